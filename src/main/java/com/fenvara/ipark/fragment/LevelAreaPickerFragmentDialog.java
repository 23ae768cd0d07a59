/*
 * Lets the user pick a parking level from a wheel of fixed labels or type a custom one, then
 * reports the choice to the host. onCreate builds the label array, initView fills the wheel with
 * it and starts at the ground level, and OK either reports the selected label or, for the
 * user-defined entry, opens a text-input dialog and reports what is typed. Cancel reports null.
 * The host context must implement LevelAreaPickedListener, which is checked in onAttach.
 */
package com.fenvara.ipark.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenvara.ipark.R;
import com.fenvara.ipark.fragment.base.BaseDialogFragment;

import timber.log.Timber;

public class LevelAreaPickerFragmentDialog
    extends BaseDialogFragment
    implements NumberPicker.OnValueChangeListener {

    private final int MAX_FLOOR_LEVEL = 3;
    private final int MAX_BASEMENT_LEVEL = 5;
    /**
     * The two extra slots hold the ground level and the user-defined entry: 3 + 5 + 2 = 10 labels.
     */
    private final int TOTAL_LEVEL_COUNT = MAX_FLOOR_LEVEL + MAX_BASEMENT_LEVEL + 2;

    @BindView(R.id.level)
    NumberPicker npLevel;

    private LevelAreaPickedListener mLevelAreaPickedListener;
    /**
     * Starts as the level passed in and is then replaced by the label under the wheel on each
     * change.
     */
    private String mLevel;
    /**
     * Ordered top to bottom: indices 0 to 2 are floors 3, 2, 1, index 3 is ground, indices 4 to 8
     * are basements 1 to 5, and index 9 is user-defined.
     */
    private String[] levels;

    public static LevelAreaPickerFragmentDialog newInstance(String level) {
        Bundle args = new Bundle();
        args.putString("level", level);

        LevelAreaPickerFragmentDialog fragment = new LevelAreaPickerFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getContext().getResources();
        mLevel = getArguments().getString("level");

        levels = new String[TOTAL_LEVEL_COUNT];
        int i, index = 0, startLevel;

        // Floors count down so the highest floor sits at the top of the wheel.
        for (startLevel = MAX_FLOOR_LEVEL; startLevel > 0; startLevel--) {
            levels[index++] = String.format(resources.getString(R.string.formatter_floor_level), startLevel);
        }
        levels[index++] = resources.getString(R.string.ground_level);
        // i only counts the five basement slots while startLevel numbers them upward from 1.
        for (i = MAX_BASEMENT_LEVEL, startLevel = 1; i > 0; i--, startLevel++) {
            levels[index++] = String.format(resources.getString(R.string.formatter_basement_level), startLevel);
        }
        // index is 9 here, the last slot, so the array is full.
        levels[index] = getString(R.string.user_defined);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_level_area_picker;
    }


    @Override
    protected void initView(View root) {
        super.initView(root);
        npLevel.setMinValue(0);
        // The wheel's values are indices into levels, so the displayed array must have exactly max
        // - min + 1 entries.
        npLevel.setMaxValue(levels.length - 1);
        npLevel.setDisplayedValues(levels);
        npLevel.setWrapSelectorWheel(false);

        npLevel.setOnValueChangedListener(this);
        // The loop finds the ground label at index 3, the first entry equal to it, so the wheel
        // starts on ground.
        int groundLevelIndex = -1;
        for (int i = 0; i < levels.length; i++) {
            String level = levels[i];
            if (level.equals(getString(R.string.ground_level))) {
                groundLevelIndex = i;
                break;
            }
        }
        npLevel.setValue(groundLevelIndex);

    }

    @OnClick(R.id.btn_ok)
    public void onOkButtonClicked() {
        if (mLevelAreaPickedListener != null) {
            // The wheel value is an index into levels, so this reads the label the user sees.
            String selectedLevel = levels[npLevel.getValue()];

            if (selectedLevel.equals(getString(R.string.user_defined))) {
                // Inflated with no parent because the AlertDialog takes it as its content view.
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.input_text, null);
                new AlertDialog.Builder(getContext())
                    .setTitle(R.string.enter_level)
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EditText editText = view.findViewById(R.id.input_text);
                            String customText = editText.getText().toString();
                            Timber.d("custom text: %s", customText);
                            onLevelSelected(customText);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            } else {
                onLevelSelected(selectedLevel);
            }
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelButtonClicked() {
        // Reports null so the host can tell a cancel apart from a picked level.
        mLevelAreaPickedListener.onLevelAreaPicked(null);
        dismiss();
    }

    private void onLevelSelected(String selected) {
        if (mLevelAreaPickedListener != null) {
            mLevelAreaPickedListener.onLevelAreaPicked(selected);
        }
        dismiss();
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // newVal is an index into levels, in the range 0 to 9 set in initView.
        mLevel = levels[newVal];
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback fails here with an exception instead of
        // later.
        if (context instanceof LevelAreaPickedListener) {
            mLevelAreaPickedListener = (LevelAreaPickedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LevelAreaPickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLevelAreaPickedListener = null;
    }

    public interface LevelAreaPickedListener {
        void onLevelAreaPicked(String level);
    }
}
