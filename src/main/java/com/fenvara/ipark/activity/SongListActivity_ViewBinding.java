/*
 * Standalone Unbinder with no base binding. The constructor finds the RecyclerView and the title
 * TextView by id inside source and writes them into the activity's fields, and unbind clears them
 * again. Both are marked for the UI thread, and unbind may run only once per instance.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

/**
 * Binds SongListActivity's list and title.
 */
public class SongListActivity_ViewBinding implements Unbinder {
    private SongListActivity target;

    @UiThread
    public SongListActivity_ViewBinding(SongListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SongListActivity_ViewBinding(SongListActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The activity's layout must contain a TextView with the screen_title id, or binding
        // throws here.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.screen_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SongListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvTitle = null;
    }
}
