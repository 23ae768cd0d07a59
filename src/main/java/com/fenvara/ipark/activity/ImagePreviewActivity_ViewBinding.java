/*
 * Binds one required view, the gesture image at preview_image, into the activity and clears it on
 * unbind. findRequiredViewAsType throws when the id is missing or the view has another type, so a
 * layout change to preview_image shows up at bind time.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.fenvara.ipark.R;

/**
 * Binds ImagePreviewActivity's zoomable image view.
 */
public class ImagePreviewActivity_ViewBinding implements Unbinder {
    private ImagePreviewActivity target;

    @UiThread
    public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target, View source) {
        this.target = target;

        target.gestureImageView = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'gestureImageView'", GestureImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImagePreviewActivity target = this.target;
        // target doubles as the bound flag: it is null after the first unbind, so a repeat call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gestureImageView = null;
    }
}
