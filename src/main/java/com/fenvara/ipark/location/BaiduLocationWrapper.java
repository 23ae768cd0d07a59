package com.fenvara.ipark.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.fenvara.ipark.enums.GpsCoordinateType;

import timber.log.Timber;

/**
 * Starting the Baidu client does not take effect at once, so a runnable polls until it reports
 * started and only then registers for fixes.
 */
public class BaiduLocationWrapper implements LocationWrapper<CLocation>, BDLocationListener {
    private static Context mContext;

    private LocationClient client = null;
    private LocationClientOption mOption;

    /**
     * Guards creating, starting and stopping the client and reading its last location; listener
     * registration runs outside it.
     */
    private Object objLock = new Object();
    private LocationUpdatedListener<CLocation> mLocationUpdatedListener;

    private Handler mHandler;
    private final int CLIENT_STARTED_CHECK_INTERVAL = 100;
    /**
     * Reposts itself every 100 ms until isStarted() is true, with no limit on attempts.
     */
    private final Runnable CLIENT_STARTED_WAIT_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            if (client != null && client.isStarted()) {
                // stop handler
                mHandler.removeCallbacks(this);

                Timber.i("Baidu location client started");
                // restart update if needed
                if (mLocationUpdatedListener != null) {
                    // requestUpdate registers only on a started client, which is why this waits.
                    requestUpdate(mLocationUpdatedListener);
                }
            } else {
                mHandler.postDelayed(this, CLIENT_STARTED_CHECK_INTERVAL);
            }
        }
    };

    public BaiduLocationWrapper(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(mContext);
                client.setLocOption(getDefaultLocationClientOption());
            }

            // Bound to the Looper of the constructing thread, so the wrapper must be built on a
            // thread that has one.
            mHandler = new Handler();
        }
    }

    private LocationClientOption getDefaultLocationClientOption() {
        // Built once and reused, so setCoordinateType changes this same object.
        if (mOption == null) {
            mOption = new LocationClientOption();

            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            // default use GCJ02 coordinate system
            mOption.setCoorType("gcj02");

            mOption.setScanSpan(UPDATE_INTERVAL);

            mOption.setIsNeedAddress(false);
            mOption.setNeedDeviceDirect(false);
            mOption.setLocationNotify(false);
            mOption.setIgnoreKillProcess(true);

            mOption.setIsNeedLocationDescribe(false);
            mOption.setIsNeedLocationPoiList(false);
            mOption.SetIgnoreCacheException(false);
            mOption.setIsNeedAltitude(false);
        }

        return mOption;
    }

    public void setCoordinateType(GpsCoordinateType coordinateType) {
        LocationClientOption option = getDefaultLocationClientOption();
        // Overrides the default "gcj02" on the shared option object.
        option.setCoorType(coordinateType.getType());
    }

    @Override
    public void startService(LocationUpdatedListener<CLocation> listener) {
        mLocationUpdatedListener = listener;

        synchronized (objLock) {
            // Only a stopped client is started and polled; a started one registers the listener at
            // once, as updates may have been removed since.
            if (client != null && !client.isStarted()) {
                client.start();

                mHandler.postDelayed(CLIENT_STARTED_WAIT_RUNNABLE, CLIENT_STARTED_CHECK_INTERVAL);
            } else {
                requestUpdate(listener);
            }
        }
    }

    @Override
    public void stopService() {
        removeUpdate();

        synchronized (objLock) {
            // A client still starting is stopped too, and its start is no longer waited for.
            mHandler.removeCallbacks(CLIENT_STARTED_WAIT_RUNNABLE);
            if (client != null) {
                client.stop();
            }
        }
    }

    @Override
    public void requestUpdate(LocationUpdatedListener<CLocation> listener) {
        mLocationUpdatedListener = listener;

        // Before the client starts, the listener is only stored and the polling runnable registers
        // it later.
        if (client != null && client.isStarted()) {
            client.registerLocationListener(this);
        }
    }

    @Override
    public void removeUpdate() {
        if (client != null) {
            client.unRegisterLocationListener(this);
        }
    }

    @Override
    public CLocation getLastKnownLocation() {
        CLocation loc = null;

        synchronized (objLock) {
            if (client != null) {
                BDLocation lastKnownLocation = client.getLastKnownLocation();
                loc = CLocation.convert(lastKnownLocation);
            }
        }

        return loc;
    }

    /**
     * 接收异步返回的定位结果
     *
     * @param location - 定位结果
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Skip invalid locations (zero coordinates or missing time)
        if (location != null &&
                location.getLatitude() != 0 && location.getLongitude() != 0 &&
                !TextUtils.isEmpty(location.getTime())) {
            Timber.d("###### BAIDU: onReceiveLocation(BDLocation - lat: %f, lng: %f, radius: %f, date: %s)",
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getRadius(),
                    location.getTime());

            // callback
            if (mLocationUpdatedListener != null) {
                // The filter above matches the one in CLocation.convert(BDLocation), so this never
                // passes null.
                mLocationUpdatedListener.onLocationUpdated(CLocation.convert(location));
            }
        }
    }

    /**
     * 接收异步返回的热点结果
     *
     * @param connectWifiMac - Wi-Fi热点SSID的信息
     * @param state - 表示连接ssid的结果
     */
    @Override
    public void onConnectHotSpotMessage(String connectWifiMac, int state) {
        Timber.d("onConnectHotSpotMessage(%s, %d)", connectWifiMac, state);
    }

    /**
     * @param gLat latitude from GPS (normal coordinate)
     * @param gLng longitude from GPS (normal coordinate)
     * @return latitude and longitude in the Baidu coordinate system
     */
    public static LatLng convertToBaiduLatLng(double gLat, double gLng) {
        // normal location to Baidu Location
        LatLng latLng = new LatLng(gLat, gLng);

        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(latLng);

        return converter.convert();
    }

    public static LatLng convertToStandardLatLng(double bdLat, double bdLng) {
        // decrypt returns [latitude, longitude].
        double[] latlng = decrypt(bdLat, bdLng);
        return new LatLng(latlng[0], latlng[1]);
    }

    /**
     * convert normal location to Baidu location (coordinate system)
     *
     * @param location from GPS
     */
    public static void convertToBaiduCoordinate(Location location) {
        // Null is ignored; otherwise the Location is changed in place.
        if (location != null) {
            // normal location to Baidu Location
            LatLng latLng = convertToBaiduLatLng(location.getLatitude(), location.getLongitude());

            // update location
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
        }
    }


    private static final double x_pi = 52.35987755982988;

    /**
     * convert Baidu location to normal location (coordinate system)
     *
     * @param bdLat latitude in the Baidu coordinate system
     * @param bdLng longitude in the Baidu coordinate system
     * @return [latitude, longitude]
     */
    private static double[] decrypt(double bdLat, double bdLng) {
        Timber.d("original: bdLat: %f, bdLng: %f", bdLat, bdLng);

        // Fixed offsets come off first, e.g. bdLng 116.4065 gives x = 116.4; the sin and cos terms
        // then adjust radius and angle.
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);

        double[] latlng = new double[2];
        // Index 1 holds longitude and index 0 latitude, matching the returned order.
        latlng[1] = z * Math.cos(theta);
        latlng[0] = z * Math.sin(theta);

        Timber.d("result: lat: %f, lng: %f", latlng[0], latlng[1]);
        return latlng;
    }
}
