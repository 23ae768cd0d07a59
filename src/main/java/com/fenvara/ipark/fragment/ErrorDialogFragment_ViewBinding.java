/*
 * Connects an ErrorDialogFragment to its layout by looking up the round background, title,
 * message, close button and circles view and storing them in the fragment's fields. A debounced
 * click listener sends taps on the close button to onCloseButtonClicked. unbind nulls every field
 * and detaches that listener, and throws if called a second time.
 */
package com.fenvara.ipark.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class ErrorDialogFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the check in unbind relies on this.
   */
  private ErrorDialogFragment target;

  /**
   * The close button is also held here so unbind can detach its listener after the fragment's
   * field is cleared.
   */
  private View btnActionView;

  @UiThread
  public ErrorDialogFragment_ViewBinding(final ErrorDialogFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes this throw at bind time.
    target.roundBg = Utils.findRequiredViewAsType(source, R.id.round_bg, "field 'roundBg'", ViewGroup.class);
    target.tvErrorTitle = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'tvErrorTitle'", TextView.class);
    target.tvErrorDesc = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'tvErrorDesc'", TextView.class);
    // One lookup serves both the btnClose field and the click handler.
    view = Utils.findRequiredView(source, R.id.btn_action1, "field 'btnClose' and method 'onCloseButtonClicked'");
    target.btnClose = Utils.castView(view, R.id.btn_action1, "field 'btnClose'", Button.class);
    btnActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    // circles is bound as a plain View, so no type check or cast is done.
    target.circles = Utils.findRequiredView(source, R.id.circles, "field 'circles'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorDialogFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roundBg = null;
    target.tvErrorTitle = null;
    target.tvErrorDesc = null;
    target.btnClose = null;
    target.circles = null;

    // Detaching the listener keeps late taps from calling into a fragment whose fields are now
    // null.
    btnActionView.setOnClickListener(null);
    btnActionView = null;
  }
}
