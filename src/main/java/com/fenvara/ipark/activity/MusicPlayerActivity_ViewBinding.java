/*
 * Binds MusicPlayerActivity's not-connected icon, connection label, frequency label and frequency
 * container, and sends clicks on the container to onFrequencyClicked. The base binding for the
 * parent activity runs first in the constructor and is unbound last. This means this class sets
 * its fields after the parent's and clears them before the parent's.
 */
package com.fenvara.ipark.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseSecondLevelActivity_ViewBinding;

public class MusicPlayerActivity_ViewBinding
        extends BaseSecondLevelActivity_ViewBinding {
    private MusicPlayerActivity target;

    private View frequencyContainerView;

    @UiThread
    public MusicPlayerActivity_ViewBinding(MusicPlayerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MusicPlayerActivity_ViewBinding(final MusicPlayerActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType also checks the view's class, and it fails with the field
        // description if the id is missing or the view has a different type.
        target.ivBtNotConnected = Utils.findRequiredViewAsType(source, R.id.bluetooth_not_connected_icon, "field 'ivBtNotConnected'", ImageView.class);
        target.tvConnectionStatus = Utils.findRequiredViewAsType(source, R.id.connection_status, "field 'tvConnectionStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.frequency_container, "field 'viewFrequencyContainer' and method 'onFrequencyClicked'");
        target.viewFrequencyContainer = view;
        // The container is also kept here, so unbind can still remove its listener after clearing
        // the activity's field.
        frequencyContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFrequencyClicked();
            }
        });
        target.tvFrequency = Utils.findRequiredViewAsType(source, R.id.frequency, "field 'tvFrequency'", TextView.class);
    }

    @Override
    public void unbind() {
        MusicPlayerActivity target = this.target;
        // The first unbind clears target, so any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBtNotConnected = null;
        target.tvConnectionStatus = null;
        target.viewFrequencyContainer = null;
        target.tvFrequency = null;

        frequencyContainerView.setOnClickListener(null);
        frequencyContainerView = null;

        super.unbind();
    }
}
