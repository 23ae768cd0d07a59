/*
 * Binds SaveLocationActivity's photo area, GPS status label and bottom container, and sends clicks
 * on the photo area, preview and save button to the activity's handlers. The map activity's base
 * binding runs first in the constructor. unbind clears this class's fields and listeners, then
 * calls the parent's unbind. Construction requires every listed id to be present in the source,
 * because a missing one throws.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseMapActivity_ViewBinding;

public class SaveLocationActivity_ViewBinding extends BaseMapActivity_ViewBinding {
    private SaveLocationActivity target;

    /**
     * These fields are kept only so unbind can remove the listeners; the preview and save button
     * are not fields of the activity.
     */
    private View takePhotoView;
    private View previewImageView;
    private View saveButtonView;

    @UiThread
    public SaveLocationActivity_ViewBinding(SaveLocationActivity target) {
        // Without an explicit source, the activity's decor view is searched, so the content layout
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SaveLocationActivity_ViewBinding(final SaveLocationActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.take_photo_container, "field 'takePhotoContainer' and method 'onTakePhotoClicked'");
        target.takePhotoContainer = view;
        takePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTakePhotoClicked();
            }
        });
        target.tvGpsStatus = Utils.findRequiredViewAsType(source, R.id.gsp_status, "field 'tvGpsStatus'", TextView.class);
        // The bottom container is bound as a plain View, so no type check applies.
        target.bottomContainer = Utils.findRequiredView(source, R.id.bottom_container, "field 'bottomContainer'");
        // The preview and the photo area both lead to onPhotoOptionClicked, so either view opens
        // the photo options.
        view = Utils.findRequiredView(source, R.id.preview, "method 'onPreviewImageClicked'");
        previewImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPreviewImageClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save, "method 'onSaveButtonClicked'");
        saveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSaveButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SaveLocationActivity target = this.target;
        // The first unbind clears target, so calling unbind again throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.takePhotoContainer = null;
        target.tvGpsStatus = null;
        target.bottomContainer = null;

        takePhotoView.setOnClickListener(null);
        takePhotoView = null;
        previewImageView.setOnClickListener(null);
        previewImageView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;

        // The parent binding is released last, after this class has cleared its own fields and
        // listeners.
        super.unbind();
    }
}
