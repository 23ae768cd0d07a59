/*
 * ButterKnife binding for LocationTestActivity. The constructor finds the result TextView and the
 * three buttons in the source view. It assigns the TextView to the activity and attaches
 * debouncing click listeners that call the matching activity methods. unbind reverses this once.
 * It clears the activity field and the listeners, so the views no longer reference the activity.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class LocationTestActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a second unbind is detected.
     */
    private LocationTestActivity target;

    /**
     * Each button view is kept only so unbind can detach its listener.
     */
    private View startButtonView;
    private View stopButtonView;
    private View lastLocationButtonView;

    @UiThread
    public LocationTestActivity_ViewBinding(LocationTestActivity target) {
        // The activity form binds against the window's decor view, so all views of the content
        // layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LocationTestActivity_ViewBinding(final LocationTestActivity target, View source) {
        this.target = target;

        View view;
        // The findRequired lookups throw if the id is missing from the layout or has the wrong
        // type, so binding fails at once rather than leaving a null field.
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.result, "field 'tvResult'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_start, "method 'onStartClicked'");
        startButtonView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_stop, "method 'onStopClicked'");
        stopButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStopClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_last_location, "method 'onLastLocationClicked'");
        lastLocationButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLastLocationClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationTestActivity target = this.target;
        // unbind is one-shot: a second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvResult = null;

        startButtonView.setOnClickListener(null);
        startButtonView = null;
        stopButtonView.setOnClickListener(null);
        stopButtonView = null;
        lastLocationButtonView.setOnClickListener(null);
        lastLocationButtonView = null;
    }
}
