/*
 * Connects a LevelAreaPickerFragmentDialog to its layout by storing the level wheel in the
 * fragment's field and routing taps on OK and cancel to its handlers through debounced listeners.
 * Neither button has a field in the fragment, so both are looked up only to attach listeners.
 * unbind nulls the field, detaches both listeners and throws if called a second time.
 */
package com.fenvara.ipark.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class LevelAreaPickerFragmentDialog_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is what the guard in unbind checks.
   */
  private LevelAreaPickerFragmentDialog target;

  /**
   * The only reference to the OK button, kept so unbind can remove its listener.
   */
  private View btnOkView;

  private View btnCancelView;

  @UiThread
  public LevelAreaPickerFragmentDialog_ViewBinding(final LevelAreaPickerFragmentDialog target,
      View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout has no level view or it is not a NumberPicker.
    target.npLevel = Utils.findRequiredViewAsType(source, R.id.level, "field 'npLevel'", NumberPicker.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkButtonClicked'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelButtonClicked'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LevelAreaPickerFragmentDialog target = this.target;
    // Rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.npLevel = null;

    // Detaching the listeners stops later taps from reaching the fragment after npLevel is nulled.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
