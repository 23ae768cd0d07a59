/*
 * Lets the user pick a decimal frequency as a whole part plus one tenths digit on two number
 * wheels, then reports it to the host. The current value and the allowed range come in through
 * arguments; initView sizes the whole-number wheel from the truncated range and sets both wheels
 * to the current value. Every wheel change rebuilds currentFrequency from the two digits, and OK
 * passes it to the host only if it lies within [min, max]. The host context must implement
 * FrequencyPickedListener, which is checked in onAttach.
 */
package com.fenvara.ipark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import au.com.zalrano.lib.util.ValidationUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenvara.ipark.R;
import com.fenvara.ipark.fragment.base.BaseDialogFragment;

import hugo.weaving.DebugLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import timber.log.Timber;

public class FrequencyPickerDialogFragment extends BaseDialogFragment implements NumberPicker.OnValueChangeListener {

    @BindView(R.id.digit)
    NumberPicker npDigit;
    @BindView(R.id.floating_point)
    NumberPicker npFloatingPoint;
    @BindView(R.id.dot)
    TextView lblDot;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.round_bg)
    ViewGroup roundBackground;
    @BindView(R.id.label_frequency)
    TextView lblFrequency;
    @BindView(R.id.validation_error)
    TextView validationError;

    /**
     * Inclusive range checked by validate; the whole-number wheel only spans their truncated
     * values.
     */
    private float min, max;
    /**
     * Set from the arguments, then rebuilt from the wheels on each change; OK reports this value.
     */
    private float currentFrequency;
    /**
     * The wheel values behind currentFrequency; floatingPoint stays 0 unless initView or a wheel
     * change sets it.
     */
    private int digit, floatingPoint;
    private FrequencyPickedListener mFrequencyPickedListener;
    /**
     * US symbols force '.' as the separator that initView splits on, and "#.#" keeps at most one
     * decimal digit, so the second part fits the 0 to 9 wheel.
     */
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

    public static FrequencyPickerDialogFragment newInstance(float currentValue, float min, float max) {
        Bundle args = new Bundle();
        args.putFloat("current", currentValue);
        args.putFloat("min", min);
        args.putFloat("max", max);
        FrequencyPickerDialogFragment fragment = new FrequencyPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentFrequency = getArguments().getFloat("current");
        min = getArguments().getFloat("min");
        max = getArguments().getFloat("max");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_frequency_picker;
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelButtonClicked() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onOkButtonClicked() {
        // An out-of-range value leaves the dialog open and reports nothing.
        if (!validate()) {
            return;
        }
        // The listener is null once the fragment is detached.
        if (mFrequencyPickedListener != null) {
            mFrequencyPickedListener.onFrequencyPicked(currentFrequency);
        }
        dismiss();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only the wheel that moved is updated; the other keeps its last value.
        switch (picker.getId()) {
            case R.id.digit:
                digit = newVal;
                break;
            case R.id.floating_point:
                floatingPoint = newVal;
                break;
        }
        currentFrequency = getCurrentValue();
        Timber.w("current value: " + currentFrequency);
    }

    @Override
    protected void initView(View root) {
        // Casting truncates: with min 0.5 and max 9.5 the wheel runs 0 to 9, so values such as 0.2
        // or 9.9 can be chosen but fail validate.
        npDigit.setMinValue((int) min);
        npDigit.setMaxValue((int) max);
        npDigit.setWrapSelectorWheel(false);
        npFloatingPoint.setMinValue(0);
        npFloatingPoint.setMaxValue(9);
        npFloatingPoint.setWrapSelectorWheel(false);

        // Listeners are attached before the values are set below, but NumberPicker calls
        // onValueChange only for user changes, so currentFrequency keeps the argument value until
        // a wheel moves.
        npDigit.setOnValueChangedListener(this);
        npFloatingPoint.setOnValueChangedListener(this);

        // A value of zero or less leaves the pickers at their defaults, the whole-number wheel at
        // its minimum and the tenths at 0.
        digit = npDigit.getValue();
        if (currentFrequency > 0) {
            // For 12.3 this gives ["12", "3"]; a whole value such as 12.0 formats as "12" and
            // gives a single part, leaving the tenths wheel at 0.
            String[] array = DECIMAL_FORMAT.format(currentFrequency).split("\\.");
            if (array != null) {
                if (array.length >= 1) {
                    int intVal = Integer.parseInt(array[0]);
                    digit = intVal;

                    npDigit.setValue(intVal);
                }
                if (array.length >= 2) {
                    int intVal = Integer.parseInt(array[1]);
                    floatingPoint = intVal;
                    npFloatingPoint.setValue(intVal);
                }
            }
        }

    }

    private boolean validate() {
        String error = "";
        // Both ends are inclusive; for min 1.0 and max 9.5, 9.5 passes and 9.6 fails.
        if (currentFrequency < min || currentFrequency > max) {
            error = String.format(getString(R.string.frequency_range_message), min, max);
        }
        ValidationUtils.showErrorIfExists(error, validationError);
        // True only when no range error was built.
        return error.isEmpty();
    }

    @DebugLog
    private float getCurrentValue() {
        Timber.d("digit: %d, floating point: %d", digit, floatingPoint);
        // Joins the two wheel values as text, e.g. digit 12 and floatingPoint 3 give "12.3" and
        // 12.3f.
        String number = String.valueOf(digit) + "." + String.valueOf(floatingPoint);
        return Float.parseFloat(number);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the callback; any other host fails here with an
        // exception instead of later on OK.
        if (context instanceof FrequencyPickedListener) {
            mFrequencyPickedListener = (FrequencyPickedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FrequencyPickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFrequencyPickedListener = null;
    }


    /**
     * Implemented by the host to receive the chosen value when OK passes validation.
     */
    public interface FrequencyPickedListener {
        void onFrequencyPicked(float current);
    }


}
