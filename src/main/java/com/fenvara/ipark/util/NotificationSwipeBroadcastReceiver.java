/*
 * Stops the audio played by CarLocationManager whenever a broadcast arrives, without looking at
 * the intent's action or extras.
 */
package com.fenvara.ipark.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class NotificationSwipeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("");
        CarLocationManager.stopPlayingAudio();
    }
}
