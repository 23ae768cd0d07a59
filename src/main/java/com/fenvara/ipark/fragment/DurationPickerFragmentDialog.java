/*
 * Dialog for picking a timer length from hour (0 to 23) and minute (0 to 59) number pickers,
 * seeded from the values stored in SharedPrefHelper. Picker changes are tracked in the hour and
 * minute fields. The OK button saves them back, passes the total in milliseconds to the attached
 * context and dismisses; Cancel dismisses without saving. onAttach requires the context to
 * implement DurationPickedListener.
 */
package com.fenvara.ipark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenvara.ipark.R;
import com.fenvara.ipark.fragment.base.BaseDialogFragment;
import com.fenvara.ipark.util.SharedPrefHelper;

import timber.log.Timber;

public class DurationPickerFragmentDialog extends BaseDialogFragment implements NumberPicker.OnValueChangeListener {
    @BindView(R.id.hour) NumberPicker npHour;
    @BindView(R.id.minute) NumberPicker npMinute;
    @BindView(R.id.btn_ok) TextView btnOk;

    /**
     * The current selection. It starts from the saved values and is updated by onValueChange.
     */
    private int hour, minute;
    private SharedPrefHelper mSharedPrefHelper;
    private DurationPickedListener mDurationPickedListener;

    public interface DurationPickedListener {
        void onDurationPicked(long milliseconds);
    }

    public static DurationPickerFragmentDialog newInstance() {
        Bundle args = new Bundle();
        DurationPickerFragmentDialog fragment = new DurationPickerFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefHelper = new SharedPrefHelper(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_duration_picker;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        btnOk.setText(R.string.done);

        npHour.setMinValue(0);
        npHour.setMaxValue(23);
        // Wrapping is disabled so scrolling stops at the ends instead of jumping from 23 to 0 or
        // from 59 to 0.
        npHour.setWrapSelectorWheel(false);
        npMinute.setMinValue(0);
        npMinute.setMaxValue(59);
        npMinute.setWrapSelectorWheel(false);

        npHour.setOnValueChangedListener(this);
        npMinute.setOnValueChangedListener(this);

        // Seeding the fields means that pressing OK without touching the pickers saves and reports
        // the stored duration unchanged.
        hour = mSharedPrefHelper.getTimerHour();
        minute = mSharedPrefHelper.getTimerMinute();

        npHour.setValue(hour);
        npMinute.setValue(minute);
    }

    @OnClick(R.id.btn_ok)
    public void onOkButtonClicked() {
        mSharedPrefHelper.setTimerHour(hour);
        mSharedPrefHelper.setTimerMinute(minute);
        if (mDurationPickedListener != null) {
            mDurationPickedListener.onDurationPicked(getDuration());
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelButtonClicked() {
        dismiss();
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // The view id tells the two pickers apart, since both share this listener.
        switch (numberPicker.getId()) {
            case R.id.hour:
                Timber.d("HOUR - onValueChange(oldVal: %d, newVal: %d)", oldVal, newVal);
                hour = newVal;
                break;
            case R.id.minute:
                Timber.d("MINUTE - onValueChange(oldVal: %d, newVal: %d)", oldVal, newVal);
                minute = newVal;
                break;
        }
    }

    // return milliseconds
    private long getDuration() {
        // Uses int arithmetic, which is enough for the largest pick. For example, 2 h 30 m gives
        // 7,200,000 + 1,800,000 = 9,000,000 ms, and 23 h 59 m gives 86,340,000, well under the int
        // limit.
        return (hour * 1000 * 60 * 60) + (minute * 1000 * 60);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails as soon as the dialog is attached, not
        // later when OK is pressed.
        if (!(context instanceof DurationPickedListener)) {
            throw new RuntimeException(context.toString() + " must implement DurationPickedListener");
        }
        mDurationPickedListener = (DurationPickedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach so that the dialog holds no reference to the old host.
        // onOkButtonClicked checks for null before using it.
        mDurationPickedListener = null;
    }
}
