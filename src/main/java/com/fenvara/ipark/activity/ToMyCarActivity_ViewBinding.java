/*
 * Binds ToMyCarActivity after the base map binding has run. For take_photo_container, preview,
 * btn_navigate and btn_timer, the binding keeps its own reference to the view so unbind can detach
 * the listeners it set. Clicks go through DebouncingOnClickListener, which drops a further click
 * that arrives before the first has been handled. The long press on preview goes straight to
 * onPreviewLongClicked. unbind clears the activity fields, removes the listeners, and then lets
 * the base binding release its own part.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseMapActivity_ViewBinding;

/**
 * Binds ToMyCarActivity's views and clicks on top of the base map bindings, which the super
 * constructor sets up first.
 */
public class ToMyCarActivity_ViewBinding extends BaseMapActivity_ViewBinding {
    private ToMyCarActivity target;

    /**
     * Used only by unbind. The activity has no fields for preview, btn_navigate or btn_timer, so
     * these are the only references through which their listeners can be removed.
     */
    private View takePhotoView;
    private View previewView;
    private View navigateButtonView;
    private View timerButtonView;

    @UiThread
    public ToMyCarActivity_ViewBinding(ToMyCarActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ToMyCarActivity_ViewBinding(final ToMyCarActivity target, View source) {
        // super binds the base map views first; the fields here are set only after it returns.
        super(target, source);

        this.target = target;

        View view;
        // The same view becomes both the activity's field and the click target, so one lookup
        // serves both.
        view = Utils.findRequiredView(source, R.id.take_photo_container, "field 'takePhotoContainer' and method 'onTakePhotoClicked'");
        target.takePhotoContainer = view;
        takePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTakePhotoClicked();
            }
        });
        target.bottomContainer = Utils.findRequiredView(source, R.id.bottom_container, "field 'bottomContainer'");
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
        target.tvDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tv_distance_unit, "field 'tvDistanceUnit'", TextView.class);
        target.tvRemainingTime = Utils.findRequiredViewAsType(source, R.id.tv_remaining_time, "field 'tvRemainingTime'", TextView.class);
        // preview gets two listeners: the click is debounced, the long press is not.
        view = Utils.findRequiredView(source, R.id.preview, "method 'onPreviewClicked' and method 'onPreviewLongClicked'");
        previewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPreviewClicked();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickedView) {
                // The activity's return value decides whether the long press is consumed.
                return target.onPreviewLongClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_navigate, "method 'onNavigateClicked'");
        navigateButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNavigateClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_timer, "method 'onTimerClicked'");
        timerButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTimerClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ToMyCarActivity target = this.target;
        // target is cleared on the first unbind, so a second call throws here before touching any
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.takePhotoContainer = null;
        target.bottomContainer = null;
        target.tvDistance = null;
        target.tvDistanceUnit = null;
        target.tvRemainingTime = null;

        // Listeners are detached before the references are dropped, so the views no longer hold
        // the anonymous listeners that capture target.
        takePhotoView.setOnClickListener(null);
        takePhotoView = null;
        previewView.setOnClickListener(null);
        previewView.setOnLongClickListener(null);
        previewView = null;
        navigateButtonView.setOnClickListener(null);
        navigateButtonView = null;
        timerButtonView.setOnClickListener(null);
        timerButtonView = null;

        // super.unbind() runs last, after this class's fields, the reverse of the order in the
        // constructor.
        super.unbind();
    }
}
