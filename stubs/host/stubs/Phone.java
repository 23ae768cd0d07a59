package stubs;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone the app runs on (hardware and other apps, not available here), set up
 * through Robolectric's shadows: Bluetooth LE supported and on, GPS on, fixes on request, the
 * normal permissions granted at install and the runtime ones on request, a music library in
 * MediaStore that the media player can play, and other installed apps, each signed with a
 * certificate.
 */
public class Phone {
    public static final String[] PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /** The platform's permissions of protection level normal among those apps here ask for. */
    private static final List<String> NORMAL_PERMISSIONS = Arrays.asList("android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN", "android.permission.WAKE_LOCK");

    public static void setUp(Application app) {
        // installing grants the normal permissions that the manifest asks for
        try {
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                // Only the five listed names are granted. Android grants every normal-protection
                // permission at install, so any other normal one the manifest asks for stays
                // denied here.
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((android.bluetooth.BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source plays as a 180-second file that is ready at once, whatever it
                // points to, whereas a real player reads the length from the file.
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        Robolectric.setupContentProvider(MusicLibrary.class, MediaStore.AUTHORITY);
    }

    public static void grantPermissions(Application app) {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** A GPS fix at lat/lng (accuracy 5 m, now), as the phone's GPS reports it. */
    public static Location fix(Application app, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return location;
    }

    /**
     * Installs another app, signed with its certificate, with a launcher activity that also takes
     * ACTION_SEND and ACTION_VIEW.
     */
    public static void install(Application app, String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.signatures = new Signature[]{certificateOf(packageName)};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = packageInfo.applicationInfo;
        packageInfo.activities = new ActivityInfo[]{activity};
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        for (String action : new String[]{Intent.ACTION_MAIN, Intent.ACTION_SEND, Intent.ACTION_VIEW}) {
            Intent intent = new Intent(action);
            if (Intent.ACTION_MAIN.equals(action)) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            intent.setPackage(packageName);
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = activity;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        }
    }

    /**
     * An app's own certificate; WeChat's is the one the WeChat SDK checks it for, read from the SDK.
     */
    private static Signature certificateOf(String packageName) {
        if (!"com.tencent.mm".equals(packageName)) {
            // Other apps are signed with their package name's bytes rather than a real
            // certificate.
            return new Signature(packageName.getBytes());
        }
        try {
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            return new Signature((String) field.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's music: three songs, answered for MediaStore's audio queries. */
    public static class MusicLibrary extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI, selection, arguments and sort order, returning the same three songs
            // for any query, whereas MediaStore filters and sorts. A null projection, which
            // MediaStore answers with all columns, fails here.
            MatrixCursor cursor = new MatrixCursor(projection);
            String[][] songs = {{"1", "Blue Road", "The Drivers"}, {"2", "Car Park", "Level Two"},
                    {"3", "Night Drive", "The Drivers"}};
            for (String[] song : songs) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Audio.Media._ID:
                        case MediaStore.Audio.Media.ALBUM_ID:
                            row[i] = Long.parseLong(song[0]);
                            break;
                        case MediaStore.Audio.Media.TITLE:
                            row[i] = song[1];
                            break;
                        case MediaStore.Audio.Media.ARTIST:
                            row[i] = song[2];
                            break;
                        case MediaStore.Audio.Media.DURATION:
                            row[i] = 180000;
                            break;
                        default:
                            // Any other requested column gets a made-up path named after the
                            // title, whatever that column holds in MediaStore.
                            row[i] = "/sdcard/Music/" + song[1] + ".mp3";
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
