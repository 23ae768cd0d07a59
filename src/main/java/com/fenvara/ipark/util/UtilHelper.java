/*
 * Static helpers with no shared state except the CHINA_OUTLINE table. The hex and frequency
 * helpers form the codec the device protocol needs: bytesToHex and hexStringToByteArray convert
 * whole frames, reverseFrequency swaps the two bytes of a frequency field, and
 * hexadecimalToDecimal reads that field back as MHz. Other groups cover timestamps, units, process
 * and service checks, image files, MediaStore songs with album art, local notifications, and
 * teardown of the managers in cleanUpAll.
 */
package com.fenvara.ipark.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Static helpers shared by the app: log timestamps, the hex and frequency codec of the device
 * protocol, unit and time formats, system checks, image files, songs and local notifications.
 */
public class UtilHelper {

    public static String toTimestamp() {
        return toTimestamp(null);
    }

    public static String toTimestamp(Date date) {
        // Each call makes its own SimpleDateFormat, which is not safe to share between threads.
        // The output uses the default time zone and shows milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date != null ? date : new Date());
    }

    /**
     * Lower-case hex without separators, e.g. {0x0A, 0xFF} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF turns the signed byte into 0..255, so 0xFF prints as "ff" rather than
            // "ffffffff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        // Two characters per byte. With an odd length the last character is ignored, e.g. "abc"
        // gives the single byte 0xab.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A non-hex pair throws NumberFormatException. The cast wraps values above 127, e.g.
            // "ff" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String decimalToHexadecimal(int decimal) {
        // No zero padding: 10 gives "a" and 888 gives "378", so a fixed-width field needs padding
        // by the caller.
        return Integer.toHexString(decimal);
    }

    /**
     * The device sends the two frequency bytes low byte first: "0378" becomes "7803" and back.
     */
    public static String reverseFrequency(String frequencyHex) {
        // Swaps only the first two character pairs; characters after the fourth are dropped, and a
        // string shorter than four throws StringIndexOutOfBoundsException.
        return frequencyHex.substring(2, 4) + frequencyHex.substring(0, 2);
    }

    /**
     * Reads the frequency bytes of a status frame back to MHz: "7803" gives 0x0378 = 888, so 88.8.
     */
    public static Double hexadecimalToDecimal(String frequencyHex) {
        // The field holds tenths of a MHz, so dividing by 10.0 leaves one decimal place. The
        // result is a boxed Double.
        return Integer.parseInt(reverseFrequency(frequencyHex), 16) / 10.0;
    }

    public static float convertMetreToMile(float metres) {
        // 1609.344 is the number of metres in an international mile, e.g. 5000 m gives about 3.11.
        return metres / 1609.344f;
    }

    /**
     * m:ss, e.g. 125000 ms gives "2:05".
     */
    public static String formatDuration(int milliseconds) {
        // Integer division drops the sub-second part, e.g. 125999 ms still shows "2:05". Minutes
        // are not capped, so 90 minutes shows "90:00".
        int seconds = milliseconds / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isGpsOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so a device with only network location enabled counts as
        // off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class's full name with each entry returned. On newer Android versions, this
        // list holds only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A process of the app declared with android:process=":name" has a ':' in its name.
     */
    public static boolean isRemoteProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Finds this process by pid. If it is not listed, or the list is null, the result
                // is false.
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName.contains(":");
                }
            }
        }
        return false;
    }

    /**
     * Coarse outline of China's border, the mainland with Hainan: {latitude, longitude} points in
     * order around it.
     */
    private static final double[][] CHINA_OUTLINE = {
            {53.56, 123.3}, {53.3, 125.5}, {52.2, 126.5}, {50.25, 127.5}, {49.5, 129.4}, {48.3, 130.8},
            {48.4, 134.7}, {47.7, 134.7}, {45.2, 133.1}, {44.9, 131.9}, {43.0, 131.3}, {42.4, 130.6},
            {42.0, 128.1}, {39.8, 124.1}, {38.7, 121.2}, {37.4, 122.7}, {36.0, 120.6}, {34.6, 119.6},
            {31.9, 121.9}, {30.8, 122.1}, {27.9, 121.0}, {24.4, 118.3}, {22.7, 115.0}, {22.4, 114.3},
            {21.5, 111.5}, {20.2, 111.1}, {18.9, 110.6}, {18.1, 109.5}, {18.6, 108.6}, {19.9, 108.6},
            {21.5, 108.0}, {22.0, 106.7}, {22.8, 106.3}, {23.4, 105.3}, {22.3, 104.0}, {21.1, 101.7},
            {21.7, 100.6}, {22.1, 99.2}, {24.1, 97.6}, {25.9, 98.7}, {28.2, 98.3}, {28.0, 91.7}, {27.8, 88.9},
            {28.0, 86.9}, {28.4, 85.2}, {30.3, 81.2}, {31.0, 79.0}, {32.5, 78.4}, {35.6, 77.8}, {37.0, 75.0},
            {39.3, 73.6}, {40.5, 75.7}, {42.1, 80.2}, {44.5, 80.3}, {45.2, 82.5}, {47.2, 83.0}, {49.2, 87.3},
            {48.5, 89.9}, {45.0, 93.5}, {42.7, 96.4}, {41.6, 105.0}, {43.8, 112.0}, {45.0, 113.6},
            {46.6, 119.9}, {47.7, 118.0}, {49.9, 116.7}, {52.0, 120.7}, {53.3, 121.5}
    };

    /**
     * Whether the point lies inside CHINA_OUTLINE, by ray casting: a ray from it crosses the
     * outline an odd number of times.
     */
    public static boolean isLocationWithinChina(double lat, double lng) {
        boolean inside = false;
        // j trails i by one and starts at the last point, so the final edge joins the last point
        // back to the first.
        for (int i = 0, j = CHINA_OUTLINE.length - 1; i < CHINA_OUTLINE.length; j = i++) {
            double[] a = CHINA_OUTLINE[i];
            double[] b = CHINA_OUTLINE[j];
            // The first test keeps only edges that straddle the point's longitude, which also
            // keeps b[1] - a[1] from being zero in the division. The second test asks whether the
            // edge crosses that longitude north of the point. E.g. an edge from (30, 100) to (32,
            // 104) at longitude 102 crosses at latitude 31, so a point at latitude 25 toggles
            // inside.
            if ((a[1] > lng) != (b[1] > lng) && lat < (b[0] - a[0]) * (lng - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * A new, empty JPEG file in the app's external Pictures folder, which the FileProvider serves.
     */
    public static File createImageFile() throws IOException {
        // getExternalFilesDir can return null when external storage is unavailable; createTempFile
        // then uses the system temp directory.
        File dir = IParkApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String name = "IPARK_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        // createTempFile adds a generated part after the prefix, so two calls within the same
        // second still get different files.
        return File.createTempFile(name, ".jpg", dir);
    }

    public static File createImageFile(Bitmap bitmap) throws IOException {
        File file = createImageFile();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality is 90 of 100. The finally closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * The device's music from MediaStore, added to existing (a new list when null).
     */
    public static List<Song> getAllSongs(Context context, List<Song> existing) {
        List<Song> songs = existing != null ? existing : new ArrayList<Song>();
        // Selects only rows flagged as music, sorted by title. The projection order fixes the
        // column indexes 0 to 5 read below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // With a null cursor, the list comes back unchanged.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setId(cursor.getLong(0));
                song.setTitle(cursor.getString(1));
                song.setArtist(cursor.getString(2));
                song.setDuration(cursor.getInt(3));
                song.setPath(cursor.getString(4));
                song.setAlbumId(cursor.getLong(5));
                // Songs are appended, so passing the same list twice adds each song again.
                songs.add(song);
            }
            cursor.close();
        }
        return songs;
    }

    public static void setAlbumArt(ImageView imageView, Song song) {
        // Album art is looked up by album id under the media provider's albumart path. Glide shows
        // the default drawable while loading and when the load fails.
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.getAlbumId());
        Drawable defaultAlbum = getDefaultAlbumDrawable(imageView.getContext());
        Glide.with(imageView.getContext()).load(albumArtUri).placeholder(defaultAlbum).error(defaultAlbum).into(imageView);
    }

    public static LayerDrawable getDefaultAlbumDrawable(Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.size_album_art);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.bg_blue));
        background.setSize(size, size);
        // Layers draw in array order: the blue square first, then the play icon on top. The
        // square's set size gives the drawable its intrinsic size.
        return new LayerDrawable(new Drawable[]{background, ContextCompat.getDrawable(context, R.drawable.ic_play)});
    }

    /**
     * Tapping the notification opens MainActivity with the action; swiping it away reaches
     * NotificationSwipeBroadcastReceiver.
     */
    public static void publishLocalNotification(String message, String action, int id, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        // CLEAR_TASK together with NEW_TASK clears the existing task, so MainActivity starts as
        // its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // id is both the request code and the notification id. A later notification with the same
        // id replaces the earlier one, and FLAG_UPDATE_CURRENT updates the pending intent's extras
        // instead of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, id,
                new Intent(context, NotificationSwipeBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    public static void removeNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, whatever its id.
        notificationManager.cancelAll();
    }

    public static void logError(Throwable throwable) {
        // Sends the throwable and the current time to Timber; the message is only output if a tree
        // is planted.
        Timber.e(throwable, "uncaught exception at %s", toTimestamp());
    }

    /**
     * Ends what the managers started: the BLE link, the car location manager, the location client
     * and the Bluetooth helper.
     */
    public static void cleanUpAll() {
        BleManager.destroyInstance();
        CarLocationManager.cleanUp();
        LocationWrapperManager.stopClient();
        BluetoothHelper.cleanUp();
    }
}
