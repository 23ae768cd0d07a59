/*
 * Connects a DurationPickerFragmentDialog to its layout: the constructor looks up the hour and
 * minute pickers and the OK button and stores them in the dialog's fields, then routes clicks on
 * OK and cancel to the dialog's handlers through debounced listeners. unbind reverses all of this
 * and may run only once per binding.
 */
package com.fenvara.ipark.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class DurationPickerFragmentDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so a null here means the bindings are already
   * cleared.
   */
  private DurationPickerFragmentDialog target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View btnOkView;

  private View btnCancelView;

  @UiThread
  public DurationPickerFragmentDialog_ViewBinding(final DurationPickerFragmentDialog target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view is not of the
    // given type, so a broken layout fails at bind time, not on first use.
    target.npHour = Utils.findRequiredViewAsType(source, R.id.hour, "field 'npHour'", NumberPicker.class);
    target.npMinute = Utils.findRequiredViewAsType(source, R.id.minute, "field 'npMinute'", NumberPicker.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOkButtonClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClicked();
      }
    });
    // The cancel button gets a click handler but no field in the dialog, so it is looked up
    // without a cast.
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
    DurationPickerFragmentDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.npHour = null;
    target.npMinute = null;
    target.btnOk = null;

    // Clearing the listeners stops later clicks from reaching a dialog whose view fields are
    // already null.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
