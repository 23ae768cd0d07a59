/*
 * Chooses between a Baidu and a Google location wrapper depending on whether the device is judged
 * to be in China. All state is kept in static fields that the private constructor fills when
 * getInstance first runs. checkLocationInChina starts Baidu in common coordinates and waits for
 * the next "location updated" broadcast. The receiver then sets inChina from a resource flag or
 * the coordinates, stops Baidu when outside China, starts the chosen wrapper and unregisters
 * itself. It also broadcasts "in china changed" when the answer flipped. Both wrappers report
 * through one shared listener that rebroadcasts each fix, and inChina starts true, so Baidu serves
 * until a check completes.
 */
package com.fenvara.ipark.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import au.com.zalrano.lib.util.BroadcastHelper;

import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.GpsCoordinateType;
import com.fenvara.ipark.location.BaiduLocationWrapper;
import com.fenvara.ipark.location.CLocation;
import com.fenvara.ipark.location.GoogleLocationWrapper;
import com.fenvara.ipark.location.LocationWrapper;

import timber.log.Timber;

public class LocationWrapperManager {

    /**
     * Static state that the private constructor fills; getInstance must run before any static
     * method that uses the wrappers.
     */
    private static Context mContext;
    private static Handler mHandler;
    private static LocationWrapperManager instance;

    /*
        for china
     */
    private static BaiduLocationWrapper mBaiduLocationWrapper;

    /**
     * False until the first check has completed in the receiver.
     */
    public static boolean isInChinaSet() {
        return inChinaSet;
    }

    private static boolean inChinaSet;

    private static final BroadcastReceiver IN_CHINA_CHECK_BROADCAST_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The shared listener sends this action for every fix, so the receiver acts on the
            // first fix after it is registered.
            if (intent == null || !"location updated".equals(intent.getAction()))
                return;

            Location location = intent.getParcelableExtra("location");
            boolean wasInChina = inChina;

            // When the resource flag is true, the device is treated as in China whatever the
            // coordinates are.
            inChina = mContext.getResources().getBoolean(R.bool.force_to_show_baidu_map) ||
                    UtilHelper.isLocationWithinChina(location.getLatitude(), location.getLongitude());
            inChinaSet = true;

            Timber.w("###### wasInChina %b, inChina? %b", wasInChina, inChina);

            if (!isInChina()) {
                mBaiduLocationWrapper.stopService(); // turn off baidu location as user is not in china.
            }

            // Starts whichever wrapper now applies, with the same shared listener.
            getWrapper().startService(getLocationUpdatedListener());

            // Unregistering makes each check one-shot; calling checkLocationInChina again repeats
            // it.
            BroadcastHelper.unregister(IN_CHINA_CHECK_BROADCAST_RECEIVER);

            if (wasInChina != inChina) {
                switchingMap = true;
                // Baidu's last fix is kept so that getLastKnownLocation can return it while the
                // newly chosen wrapper has no fix of its own.
                previousLocation = mBaiduLocationWrapper.getLastKnownLocation();
                Timber.d("send broadcast: ACTION_IN_CHINA_CHANGED");
                BroadcastHelper.sendBroadcast("in china changed");
            }

        }
    };


    private static GoogleLocationWrapper mGoogleLocationWrapper;

    private static boolean inChina = true;
    private static LocationWrapper.LocationUpdatedListener mLocationUpdatedListener;

    public static LocationWrapperManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationWrapperManager(context);
        }
        return instance;
    }

    private LocationWrapperManager(Context context) {
        mContext = context;
        // A Handler built without a looper binds to the looper of the thread that first calls
        // getInstance.
        mHandler = new Handler();
        mBaiduLocationWrapper = new BaiduLocationWrapper(mContext);
        mGoogleLocationWrapper = new GoogleLocationWrapper(mContext);
    }

    public static void checkLocationInChina() {
        Timber.w(">>>>>>>>>>>>>> checkLocationInChina()");
        mBaiduLocationWrapper.setCoordinateType(GpsCoordinateType.Common);
        BroadcastHelper.register(IN_CHINA_CHECK_BROADCAST_RECEIVER, new String[]{"location updated"});
        mBaiduLocationWrapper.startService(getLocationUpdatedListener());
    }

    /**
     * One listener instance is shared by both wrappers and by checkLocationInChina, turning each
     * fix into a "location updated" broadcast.
     */
    private static LocationWrapper.LocationUpdatedListener getLocationUpdatedListener() {
        if (mLocationUpdatedListener == null) {
            mLocationUpdatedListener = new LocationWrapper.LocationUpdatedListener() {
                @Override
                public void onLocationUpdated(CLocation location) {
                    Intent intent = new Intent();
                    intent.setAction("location updated");
                    intent.putExtra("location", CLocation.convert(location));
                    BroadcastHelper.sendBroadcast(intent);
                }
            };
        }
        return mLocationUpdatedListener;
    }

    public static boolean isInChina() {
        return inChina;
    }

    /**
     * Returns the Baidu wrapper until a check decides otherwise, because inChina starts true.
     */
    public static LocationWrapper getWrapper() {
        return isInChina() ? mBaiduLocationWrapper : mGoogleLocationWrapper;
    }

    public static void stopClient() {
        if (getWrapper() != null) {
            getWrapper().stopService();
        }
    }

    public static void requestLocationUpdate() {
        getWrapper().startService(getLocationUpdatedListener());
    }

    public static void removeLocationUpdate() {
        // Google updates are always removed. Baidu updates are removed only when the app is in the
        // background, so Baidu keeps updating while the app is in the foreground.
        if (getWrapper() instanceof GoogleLocationWrapper || !IParkApplication.isAppInForeground())
            getWrapper().removeUpdate();
    }

    private static boolean switchingMap;
    private static CLocation previousLocation;

    public static Location getLastKnownLocation() {
        Location result = null;
        // The previous provider's fix stands in only while the new one has none of its own.
        if (switchingMap && getWrapper().getLastKnownLocation() == null) {
            result = CLocation.convert(previousLocation);
        } else {
            // Even outside a map switch, the saved Baidu fix is used when the current wrapper has
            // none.
            result = CLocation.convert(getWrapper().getLastKnownLocation());
            if (result == null) {
                result = CLocation.convert(previousLocation);
            }
        }
        return result;
    }

    public static void onDefaultLocationShown() {
        // Clears only the flag. previousLocation is kept and still serves as the fallback when the
        // current wrapper has no fix.
        switchingMap = false;
    }

}
