/*
 * Forwards every broadcast it receives to CarLocationManager.onTimerExpired and ignores the
 * intent's contents.
 */
package com.fenvara.ipark.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParkingExpiredNotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CarLocationManager.onTimerExpired();
    }
}
