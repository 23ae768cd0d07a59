/*
 * Generated-style view binding for BluetoothStateFragment: the constructor looks up each view by
 * id in the inflated layout and stores it into the fragment's package-private fields, and it
 * attaches debounced click listeners that call the fragment's two button handlers. unbind reverses
 * this by nulling the fragment's fields and removing both listeners. It must be called at most
 * once, since a second call throws.
 */
package com.fenvara.ipark.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class BluetoothStateFragment_ViewBinding implements Unbinder {
  private BluetoothStateFragment target;

  /**
   * These two references are kept only so that unbind can remove the click listeners from the same
   * views.
   */
  private View btnTurnOnBluetoothView;

  private View btnTakeMeToMyCarView;

  @UiThread
  public BluetoothStateFragment_ViewBinding(final BluetoothStateFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception if the id is missing from the layout or has the wrong
    // type. The quoted text names the field in that error.
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ViewGroup.class);
    target.mPulsator = Utils.findRequiredViewAsType(source, R.id.pulsator, "field 'mPulsator'", PulsatorLayout.class);
    target.bluetoothImage = Utils.findRequiredViewAsType(source, R.id.bluetooth_icon, "field 'bluetoothImage'", ImageView.class);
    target.iconContainer = Utils.findRequiredViewAsType(source, R.id.icon_container, "field 'iconContainer'", ViewGroup.class);
    target.circles = Utils.findRequiredViewAsType(source, R.id.circles, "field 'circles'", ViewGroup.class);
    target.viewSearching = Utils.findRequiredView(source, R.id.searching, "field 'viewSearching'");
    target.viewConnected = Utils.findRequiredView(source, R.id.connected, "field 'viewConnected'");
    target.viewConnecting = Utils.findRequiredView(source, R.id.connecting, "field 'viewConnecting'");
    target.tvConnecting = Utils.findRequiredViewAsType(source, R.id.tv_connecting, "field 'tvConnecting'", TextView.class);
    target.tvSearching = Utils.findRequiredViewAsType(source, R.id.tv_searching, "field 'tvSearching'", TextView.class);
    target.viewDisconnected = Utils.findRequiredView(source, R.id.disconnected, "field 'viewDisconnected'");
    view = Utils.findRequiredView(source, R.id.turn_on_bluetooth, "field 'btnTurnOnBluetooth' and method 'onTurnOnBluetoothClicked'");
    target.btnTurnOnBluetooth = view;
    btnTurnOnBluetoothView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before it forwards to the
    // fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTurnOnBluetoothClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.take_me_to_my_car, "field 'btnTakeMeToMyCar' and method 'onTakeMeToMyCarButtonClicked'");
    target.btnTakeMeToMyCar = view;
    btnTakeMeToMyCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakeMeToMyCarButtonClicked();
      }
    });
    target.tvTakeMeToMyCar = Utils.findRequiredViewAsType(source, R.id.tv_take_me_to_my_car, "field 'tvTakeMeToMyCar'", TextView.class);
    target.tvGpsLocation = Utils.findRequiredViewAsType(source, R.id.gps_location, "field 'tvGpsLocation'", TextView.class);
    target.bleStatusDebugContainer = Utils.findRequiredViewAsType(source, R.id.ble_status_debug_message, "field 'bleStatusDebugContainer'", ViewGroup.class);
    target.tvStatusNumber = Utils.findRequiredViewAsType(source, R.id.status_number, "field 'tvStatusNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothStateFragment target = this.target;
    // The target is cleared first, so a repeated unbind fails fast instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.mPulsator = null;
    target.bluetoothImage = null;
    target.iconContainer = null;
    target.circles = null;
    target.viewSearching = null;
    target.viewConnected = null;
    target.viewConnecting = null;
    target.tvConnecting = null;
    target.tvSearching = null;
    target.viewDisconnected = null;
    target.btnTurnOnBluetooth = null;
    target.btnTakeMeToMyCar = null;
    target.tvTakeMeToMyCar = null;
    target.tvGpsLocation = null;
    target.bleStatusDebugContainer = null;
    target.tvStatusNumber = null;

    // The listeners are removed so that the views no longer hold references to the fragment.
    btnTurnOnBluetoothView.setOnClickListener(null);
    btnTurnOnBluetoothView = null;
    btnTakeMeToMyCarView.setOnClickListener(null);
    btnTakeMeToMyCarView = null;
  }
}
