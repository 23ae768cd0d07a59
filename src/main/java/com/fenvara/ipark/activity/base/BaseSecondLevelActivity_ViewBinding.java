/*
 * Finds every view the second-level base screen needs under a source view and stores each one in
 * the activity's fields. It wires the cancel and action taps to the activity's handlers through
 * debouncing listeners. unbind nulls those fields and detaches both listeners. The photo-option
 * binding extends this one and calls it after clearing its own fields.
 */
package com.fenvara.ipark.activity.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class BaseSecondLevelActivity_ViewBinding implements Unbinder {
  private BaseSecondLevelActivity target;

  /**
   * Kept so unbind can still detach the click listeners after the activity's fields are nulled.
   */
  private View cancelButtonView;
  private View actionButtonView;

  @UiThread
  public BaseSecondLevelActivity_ViewBinding(BaseSecondLevelActivity target) {
    // Using the window's decor view as the root searches the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseSecondLevelActivity_ViewBinding(final BaseSecondLevelActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvScreenTitle = Utils.findRequiredViewAsType(source, R.id.screen_title, "field 'tvScreenTitle'", TextView.class);
    // Looked up as a plain View and then cast, so a view of the wrong type fails with a message
    // naming the field.
    View view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'tvCancelButton' and method 'onTextCancelButtonClicked'");
    target.tvCancelButton = Utils.castView(view, R.id.btn_cancel, "field 'tvCancelButton'", TextView.class);
    cancelButtonView = view;
    // The debouncing listener ignores a repeated tap that arrives before the previous one has been
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextCancelButtonClicked();
      }
    });
    target.actionButtonContainer = Utils.findRequiredViewAsType(source, R.id.action_button_container, "field 'actionButtonContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_action, "field 'btnAction' and method 'onTextActionButtonClicked'");
    target.btnAction = Utils.castView(view, R.id.btn_action, "field 'btnAction'", TextView.class);
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextActionButtonClicked();
      }
    });
    target.actionProgress = Utils.findRequiredViewAsType(source, R.id.action_progress, "field 'actionProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSecondLevelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvScreenTitle = null;
    target.tvCancelButton = null;
    target.actionButtonContainer = null;
    target.btnAction = null;
    target.actionProgress = null;

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // activity reachable.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
