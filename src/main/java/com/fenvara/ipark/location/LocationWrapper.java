package com.fenvara.ipark.location;

/**
 * Wrap the difference between FusedLocationProviderApi(Google) and LocationClient(Baidu) (unified interface)
 * <p>
 * Parameter of T: it's super class for abstracting Google "Location" and Baidu "BDLocation"
 */
public interface LocationWrapper<T extends CLocation> {
    /**
     * Milliseconds; Google's request uses both values, and Baidu's scan span uses
     * UPDATE_INTERVAL.
     */
    int UPDATE_INTERVAL = 3000;     // 3 seconds
    int FASTEST_INTERVAL = 1000;    // 1 second

    /**
     * Init location service (some kind of connection to location service)
     */
    void startService(LocationUpdatedListener<T> listener);

    /**
     * Stop location service
     */
    void stopService();

    /**
     * Start to listen to location changed
     *
     * @param listener listen to the location changed event
     * @throws SecurityException Missing runtime permission
     */
    void requestUpdate(LocationUpdatedListener<T> listener) throws SecurityException;

    /**
     * Stop to listen to location changed
     */
    void removeUpdate();

    /**
     * Get the last known location
     *
     * @return The last known location instance
     * @throws SecurityException Missing runtime permission
     */
    T getLastKnownLocation() throws SecurityException;

    /**
     * Listener of location updated
     */
    interface LocationUpdatedListener<T extends CLocation> {
        /**
         * Baidu only delivers fixes with nonzero coordinates and a non-empty time.
         */
        void onLocationUpdated(T location);
    }
}
