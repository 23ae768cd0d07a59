/*
 * Connects SettingsActivity's annotated fields and handlers to views. The constructor looks up
 * each required view by id, assigns the typed field, and attaches listeners that forward spinner
 * selections and row clicks to the activity's methods. The spinner and row views are kept in
 * fields so that unbind can detach those listeners again. unbind then nulls the activity's fields
 * and hands over to the base binding.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseSecondLevelActivity_ViewBinding;

public class SettingsActivity_ViewBinding extends BaseSecondLevelActivity_ViewBinding {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private SettingsActivity target;

  private View spDistanceUnitView;

  private View spChooseMapView;

  private View rowForgetDeviceView;

  private View rowFeedbackView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Without an explicit root, the activity window's decor view is searched, which covers the
    // whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    // The base binding runs first, so its own fields are bound before these.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has another type.
    target.swLocationNotifications = Utils.findRequiredViewAsType(source, R.id.switch_disable_location_notifications, "field 'swLocationNotifications'", SwitchCompat.class);
    target.swAlarmNotifications = Utils.findRequiredViewAsType(source, R.id.switch_disable_alarm_notifications, "field 'swAlarmNotifications'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.value_distance_unit, "field 'spDistanceUnit' and method 'onDistanceUnitSelected'");
    target.spDistanceUnit = Utils.castView(view, R.id.value_distance_unit, "field 'spDistanceUnit'", AppCompatSpinner.class);
    spDistanceUnitView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the row view and item id are dropped, and
        // onNothingSelected does nothing.
        target.onDistanceUnitSelected((AppCompatSpinner) Utils.castParam(p0, "onItemSelected", 0, "onDistanceUnitSelected", 0), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.value_choose_map, "field 'spChooseMap' and method 'onMapSelected'");
    target.spChooseMap = Utils.castView(view, R.id.value_choose_map, "field 'spChooseMap'", AppCompatSpinner.class);
    spChooseMapView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onMapSelected((AppCompatSpinner) Utils.castParam(p0, "onItemSelected", 0, "onMapSelected", 0), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_device_row, "field 'rowForgetDevice' and method 'onForgetDeviceRowClicked'");
    target.rowForgetDevice = Utils.castView(view, R.id.forget_device_row, "field 'rowForgetDevice'", ViewGroup.class);
    rowForgetDeviceView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // does not open two confirmation dialogs or two feedback screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetDeviceRowClicked();
      }
    });
    target.tvLinked = Utils.findRequiredViewAsType(source, R.id.linked, "field 'tvLinked'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.value_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.feedback_row, "field 'rowFeedback' and method 'onFeedbackRowClicked'");
    target.rowFeedback = Utils.castView(view, R.id.feedback_row, "field 'rowFeedback'", ViewGroup.class);
    rowFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackRowClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first, then listeners are removed from the saved views, so no late
    // selection or click can call into the activity after unbinding.
    target.swLocationNotifications = null;
    target.swAlarmNotifications = null;
    target.spDistanceUnit = null;
    target.spChooseMap = null;
    target.rowForgetDevice = null;
    target.tvLinked = null;
    target.tvVersion = null;
    target.rowFeedback = null;

    ((AdapterView<?>) spDistanceUnitView).setOnItemSelectedListener(null);
    spDistanceUnitView = null;
    ((AdapterView<?>) spChooseMapView).setOnItemSelectedListener(null);
    spChooseMapView = null;
    rowForgetDeviceView.setOnClickListener(null);
    rowForgetDeviceView = null;
    rowFeedbackView.setOnClickListener(null);
    rowFeedbackView = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
