/*
 * Connects BaseMapActivity's annotated fields and click handlers to views in its layout, after the
 * parent binding has run, and undoes all of it in unbind. A lookup fails at once if a required id
 * is missing from the layout. Click listeners are debounced, so a fast double tap runs the handler
 * only once.
 */
package com.fenvara.ipark.activity.base;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class BaseMapActivity_ViewBinding extends BasePhotoOptionActivity_ViewBinding {
  private BaseMapActivity target;

  private View btnFullScreenView;

  private View mapCentreButtonView;

  @UiThread
  public BaseMapActivity_ViewBinding(BaseMapActivity target) {
    // Using the window's decor view as the root lets lookups reach every view in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseMapActivity_ViewBinding(final BaseMapActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mapButtonContainer = Utils.findRequiredView(source, R.id.map_buttons_container, "field 'mapButtonContainer'");
    target.tvGpsLocation = Utils.findRequiredViewAsType(source, R.id.gps_location, "field 'tvGpsLocation'", TextView.class);
    target.tvCentreLocation = Utils.findRequiredViewAsType(source, R.id.centre_location, "field 'tvCentreLocation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_fullscreen, "field 'btnFullScreen' and method 'onFullscreenButtonClicked'");
    target.btnFullScreen = view;
    // The view is kept in its own field so unbind can still remove its listener after the activity
    // field is cleared.
    btnFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullscreenButtonClicked();
      }
    });
    target.shrinkExpandContainer = Utils.findRequiredViewAsType(source, R.id.shrink_expand_container, "field 'shrinkExpandContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_map_centre, "method 'onButtonMapCentreClicked'");
    mapCentreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonMapCentreClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseMapActivity target = this.target;
    // A second unbind fails instead of acting on bindings that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapButtonContainer = null;
    target.tvGpsLocation = null;
    target.tvCentreLocation = null;
    target.btnFullScreen = null;
    target.shrinkExpandContainer = null;

    // Listeners are removed so the views stop calling into the activity after unbinding.
    btnFullScreenView.setOnClickListener(null);
    btnFullScreenView = null;
    mapCentreButtonView.setOnClickListener(null);
    mapCentreButtonView = null;

    super.unbind();
  }
}
