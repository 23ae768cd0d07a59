/*
 * Holds a coordinate, its accuracy and a time, and converts it to and from the Android Location
 * and the Baidu BDLocation. The Parcel annotation lets it pass through the parceling class, which
 * reads and writes the package-private fields directly, and the Data annotation supplies the
 * getters and setters the converters use. Each converter returns null for null input, and the
 * Baidu one also for a fix it treats as invalid.
 */
package com.fenvara.ipark.location;

import android.location.Location;
import android.text.TextUtils;

import com.baidu.location.BDLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.parceler.Parcel;

import lombok.Data;
import timber.log.Timber;

@Parcel
@Data
public class CLocation {
    double latitude;
    double longitude;
    float accuracy;
    Date date;

    public static Location convert(CLocation cLocation) {
        Location location = null;

        if (cLocation != null) {
            // Provider is always gps here whatever the source, and the time comes from the date in
            // milliseconds.
            location = new Location("gps");
            location.setLatitude(cLocation.getLatitude());
            location.setLongitude(cLocation.getLongitude());
            location.setAccuracy(cLocation.getAccuracy());
            location.setTime(cLocation.getDate().getTime());
        }

        return location;
    }

    public static CLocation convert(Location location) {
        CLocation cl = null;

        if (location != null) {
            cl = new CLocation();
            cl.setLatitude(location.getLatitude());
            cl.setLongitude(location.getLongitude());
            cl.setAccuracy(location.getAccuracy());
            // Location time is epoch milliseconds, so it maps straight onto a Date.
            cl.setDate(new Date(location.getTime()));
        }

        return cl;
    }

    public static CLocation convert(BDLocation location) {
        CLocation cl = null;

        // A fix with latitude or longitude exactly 0 or no time string gives null, e.g. latitude 0
        // with longitude 116.4 returns null.
        if (location != null &&
                location.getLatitude() != 0 &&
                location.getLongitude() != 0 &&
                !TextUtils.isEmpty(location.getTime())) {
            cl = new CLocation();
            cl.setLatitude(location.getLatitude());
            cl.setLongitude(location.getLongitude());
            // Baidu's radius is stored as the accuracy.
            cl.setAccuracy(location.getRadius());

            String chinaTime = location.getTime();
            Timber.d("time from BDLocation: %s", chinaTime);

            // convert to date with pattern: yyyy-MM-dd HH:mm:ss
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // chinese time zone
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            // If parsing fails, the exception is only printed and the returned CLocation keeps a
            // null date.
            try {
                Date date = formatter.parse(chinaTime);
                if (date != null) {
                    cl.setDate(date);
                    Timber.d("converted: %s", cl.getDate());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return cl;
    }
}
