/*
 * Shows a dimmed error dialog with a caller-supplied title and message and a single close button.
 * newInstance packs the two strings into the argument bundle, onCreate copies them into fields,
 * and initView colours the circles view and the round background from the app's blue and fills the
 * text views. onStart then makes the window background transparent, dims what lies behind it and
 * lifts the dialog when the device reports a bottom navigation bar.
 */
package com.fenvara.ipark.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenvara.ipark.R;
import com.fenvara.ipark.fragment.base.BaseDialogFragment;
import com.fenvara.ipark.util.ViewHelper;

public class ErrorDialogFragment extends BaseDialogFragment {

    /**
     * Passed as the window's dimAmount, where 0 leaves the content behind the dialog undimmed and
     * 1 makes it fully dark.
     */
    private final float DIM = 0.8f;

    @BindView(R.id.round_bg)
    ViewGroup roundBg;
    @BindView(R.id.error_title)
    TextView tvErrorTitle;
    @BindView(R.id.error_message)
    TextView tvErrorDesc;
    @BindView(R.id.btn_action1)
    Button btnClose;
    @BindView(R.id.circles)
    View circles;

    /**
     * Copied from the arguments in onCreate and shown by initView; either is null if its argument
     * was absent.
     */
    private String mTitle, mDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_message;
    }

    public static ErrorDialogFragment newInstance(String title, String description) {
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putString("extra title", title);
        args.putString("extra desc", description);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments()
        // returns null and this line throws.
        mTitle = getArguments().getString("extra title");
        mDescription = getArguments().getString("extra desc");
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        final int PRIMARY_COLOR_HEX = ContextCompat.getColor(getContext(), R.color.bg_blue);
        final int TRANSPARENT = ContextCompat.getColor(getContext(), android.R.color.transparent);

        ViewHelper.setLayeredCirclesTheme(circles,PRIMARY_COLOR_HEX);

        final int bgColor = ViewHelper.getErrorDialogBackgroundColor(PRIMARY_COLOR_HEX, 0.15f, 0.9f);

        GradientDrawable gd = ViewHelper.createShape(
                bgColor, 1, TRANSPARENT, 8, getContext());

        roundBg.setBackground(gd);
        tvErrorTitle.setText(mTitle);
        tvErrorDesc.setText(mDescription);
        btnClose.setText(getString(R.string.close));
    }



    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // With the window's own background cleared, the drawable set on roundBg is the only
            // background shown.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = DIM;
            // dimAmount has an effect only while FLAG_DIM_BEHIND is set.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;


            int bottomNavBarHeight = ViewHelper.getBottomNavBarHeight(getContext());
            // Only a positive height moves the dialog: a 48-pixel bar gives y = -24, while 0
            // leaves the window's position unchanged.
            if(bottomNavBarHeight>0) {
                windowParams.y = -(bottomNavBarHeight / 2);
            }

            // The edited attributes take effect only once they are handed back to the window.
            window.setAttributes(windowParams);
        }
    }

    @OnClick(R.id.btn_action1)
    public void onCloseButtonClicked() {
        dismiss();
    }
}
