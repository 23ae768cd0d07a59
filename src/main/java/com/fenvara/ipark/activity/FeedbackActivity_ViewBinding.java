/*
 * ButterKnife binding that extends the base second-level binding. The constructor lets the
 * superclass bind its views first, then finds the feedback EditText inside source and stores it on
 * the activity. unbind nulls that field and then calls super.unbind(), so the base fields are
 * released too.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseSecondLevelActivity_ViewBinding;

/**
 * Binds FeedbackActivity's form on top of the base second-level bindings.
 */
public class FeedbackActivity_ViewBinding extends BaseSecondLevelActivity_ViewBinding {
    private FeedbackActivity target;

    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target) {
        // Uses the window's decor view as the root, so the lookup covers the whole content
        // hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        super(target, source);

        this.target = target;

        target.feedbackForm = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedbackForm'", EditText.class);
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // target is cleared on the first call, so a second unbind fails fast instead of nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.feedbackForm = null;

        super.unbind();
    }
}
