/*
 * Connects a FrequencyPickerDialogFragment to its layout: the constructor stores the round
 * background, frequency label, validation error text, dot label, both number wheels and the cancel
 * and OK buttons in the fragment's fields. Debounced listeners send taps on cancel to
 * onCancelButtonClicked and taps on OK to onOkButtonClicked. unbind nulls every field, detaches
 * both listeners, and throws if the bindings were already cleared.
 */
package com.fenvara.ipark.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class FrequencyPickerDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here marks the bindings as released.
   */
  private FrequencyPickerDialogFragment target;

  /**
   * Held so unbind can detach the cancel listener after the fragment's own btnCancel field is
   * nulled.
   */
  private View btnCancelView;

  /**
   * Held for the same reason for the OK listener.
   */
  private View btnOkView;

  @UiThread
  public FrequencyPickerDialogFragment_ViewBinding(final FrequencyPickerDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws at bind time if the id is absent or the view is not of the requested
    // type.
    target.roundBackground = Utils.findRequiredViewAsType(source, R.id.round_bg, "field 'roundBackground'", ViewGroup.class);
    target.lblFrequency = Utils.findRequiredViewAsType(source, R.id.label_frequency, "field 'lblFrequency'", TextView.class);
    target.validationError = Utils.findRequiredViewAsType(source, R.id.validation_error, "field 'validationError'", TextView.class);
    target.lblDot = Utils.findRequiredViewAsType(source, R.id.dot, "field 'lblDot'", TextView.class);
    target.npDigit = Utils.findRequiredViewAsType(source, R.id.digit, "field 'npDigit'", NumberPicker.class);
    target.npFloatingPoint = Utils.findRequiredViewAsType(source, R.id.floating_point, "field 'npFloatingPoint'", NumberPicker.class);
    // This lookup serves both the btnCancel field and its click handler, so the two always refer
    // to the same view.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelButtonClicked'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
    // OK is bound the same way; its handler runs range validation before anything is reported.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOkButtonClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FrequencyPickerDialogFragment target = this.target;
    // A second unbind throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roundBackground = null;
    target.lblFrequency = null;
    target.validationError = null;
    target.lblDot = null;
    target.npDigit = null;
    target.npFloatingPoint = null;
    target.btnCancel = null;
    target.btnOk = null;

    // Removing the listeners stops clicks from reaching a fragment whose view fields are now null.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
