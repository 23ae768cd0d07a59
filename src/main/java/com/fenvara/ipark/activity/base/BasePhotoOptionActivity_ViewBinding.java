/*
 * Copies the photo-option screen's preview image and map container into the activity's fields, on
 * top of the toolbar and action views bound by the parent binding, and clears both layers on
 * unbind.
 */
package com.fenvara.ipark.activity.base;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class BasePhotoOptionActivity_ViewBinding extends BaseSecondLevelActivity_ViewBinding {
  private BasePhotoOptionActivity target;

  @UiThread
  public BasePhotoOptionActivity_ViewBinding(BasePhotoOptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BasePhotoOptionActivity_ViewBinding(BasePhotoOptionActivity target, View source) {
    super(target, source);

    this.target = target;

    // A missing view fails here with an error naming the field; the parent constructor has already
    // run against the same source view.
    target.ivPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'ivPreview'", ImageView.class);
    target.mapContainer = Utils.findRequiredView(source, R.id.map_container, "field 'mapContainer'");
  }

  @Override
  public void unbind() {
    BasePhotoOptionActivity target = this.target;
    // A second unbind is rejected, so the fields are cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPreview = null;
    target.mapContainer = null;

    super.unbind();
  }
}
