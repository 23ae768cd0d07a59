/*
 * Connects MainActivity's music, settings, map and share buttons to the activity's click handlers.
 * The constructor finds each view in the source hierarchy and stores the music button in the
 * activity's btnMusic field. It then gives each view a debouncing listener that calls the matching
 * activity method. unbind reverses this and may be called only once after construction, because a
 * second call throws.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * These fields keep each button view only so that unbind can remove its listener; the activity
     * itself holds just btnMusic.
     */
    private View musicButtonView;
    private View settingsButtonView;
    private View mapButtonView;
    private View shareButtonView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // With no source given, the whole window decor view is searched, so the content layout
        // must already be set when binding runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // If the id is absent, findRequiredView fails with an error built from this description
        // string; it does not return null.
        view = Utils.findRequiredView(source, R.id.btn_music, "field 'btnMusic' and method 'onMusicButtonClicked'");
        target.btnMusic = Utils.castView(view, R.id.btn_music, "field 'btnMusic'", ImageButton.class);
        musicButtonView = view;
        // The debouncing listener ignores a click that arrives before the previous click has been
        // handled, so a rapid double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMusicButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_settings, "method 'onSettingsButtonClicked'");
        settingsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSettingsButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_map, "method 'onMapButtonClicked'");
        mapButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMapButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'onShareButtonClicked'");
        shareButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShareButtonClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MainActivity target = this.target;
        // The target field also serves as the bound flag: it is cleared first, so a repeated
        // unbind throws here instead of reaching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnMusic = null;

        // Removing the listeners drops the anonymous handlers, which hold a reference to the
        // activity.
        musicButtonView.setOnClickListener(null);
        musicButtonView = null;
        settingsButtonView.setOnClickListener(null);
        settingsButtonView = null;
        mapButtonView.setOnClickListener(null);
        mapButtonView = null;
        shareButtonView.setOnClickListener(null);
        shareButtonView = null;
    }
}
