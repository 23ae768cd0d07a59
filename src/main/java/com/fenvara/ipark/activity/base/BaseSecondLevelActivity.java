/*
 * Base for secondary screens that use a toolbar. Once the layout is set, it installs the bound
 * toolbar as the action bar and chooses between a text cancel button and an up arrow. It also
 * fills the title from the subclass's string id. Tapping the right-side action button swaps it for
 * a progress spinner until the subclass calls onActionDone.
 */
package com.fenvara.ipark.activity.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenvara.ipark.R;

/**
 * 二级页面基类
 */
public abstract class BaseSecondLevelActivity extends BaseSocialShareActivity {
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.screen_title)
    protected TextView tvScreenTitle;

    @BindView(R.id.btn_cancel)
    TextView tvCancelButton;

    @BindView(R.id.action_button_container)
    protected ViewGroup actionButtonContainer;
    @BindView(R.id.btn_action)
    protected TextView btnAction;
    @BindView(R.id.action_progress)
    protected ProgressBar actionProgress;

    /**
     * Passed straight to setText, so it must be a valid string resource id.
     */
    protected abstract int getScreenTitleStringId();

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getTvScreenTitle() {
        return tvScreenTitle;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The bound views are used right after this call, so they must already be bound when it
        // returns.
        super.setContentView(layoutResID);
        setSupportActionBar(toolbar);
        // The default action bar title is blanked because the title is shown in tvScreenTitle
        // instead.
        getSupportActionBar().setTitle("");
        if (showCancelTextButton()) {
            tvCancelButton.setVisibility(View.VISIBLE);
        } else {
            tvCancelButton.setVisibility(View.GONE);
            // Without the text cancel button, the up arrow is the way back, and its tap reaches
            // the navigation listener below.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if (tvScreenTitle != null) {
            tvScreenTitle.setText(getScreenTitleStringId());
        }
        // The navigation icon finishes the activity directly, while the text cancel button goes
        // through onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Subclasses return true to show the text cancel button instead of the up arrow.
     */
    protected boolean showCancelTextButton() {
        return false;
    }

    @OnClick(R.id.btn_cancel)
    public void onTextCancelButtonClicked() {
        onBackPressed();
    }

    @OnClick(R.id.btn_action)
    public void onTextActionButtonClicked() {
        // INVISIBLE keeps the button's space, so the spinner takes its place without shifting the
        // toolbar; overriding methods call this and later onActionDone.
        btnAction.setVisibility(View.INVISIBLE);
        actionProgress.setVisibility(View.VISIBLE);
    }

    protected void onActionDone() {
        btnAction.setVisibility(View.VISIBLE);
        actionProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the label and shows the action area; the button is usable only after this.
     */
    protected void showActionButton(@StringRes int actionButtonStringId) {
        btnAction.setText(actionButtonStringId);
        actionButtonContainer.setVisibility(View.VISIBLE);
    }
}
