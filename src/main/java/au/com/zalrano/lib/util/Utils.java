/*
 * Static helpers for drawables, files, fonts, permissions, network state, unit conversion and
 * resource lookup. Most of them read one static Context that is set when the first Utils instance
 * is built, so getInstance must run before them. isNetworkAvailable and convertDpToPix take their
 * Context or Resources as arguments instead. getFontedText wraps the result of getTypeFace in the
 * TypefaceSpan defined below.
 */
package au.com.zalrano.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

import java.io.File;

import timber.log.Timber;

public class Utils {
    protected static Context mContext;
    protected static Utils instance;

    public static Utils getInstance(Context context) {
        if (instance == null) {
            instance = new Utils(context);
        }
        return instance;
    }

    protected Utils(Context context) {
        mContext = context;
    }

    /**
     * Clears only instance. mContext keeps its value until the next getInstance builds a new Utils
     * with a new context.
     */
    public static void destroyInstance() {
        instance = null;
    }

    /**
     * Draws at intrinsic size. A drawable without one, such as a colour, reports -1 and is drawn
     * at 1 pixel, since createBitmap rejects a non-positive width or height.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Deletes depth-first, since a directory must be empty before delete succeeds. Results for
     * children are only logged; the return value says whether path itself was deleted, so any
     * child left behind makes it false. A plain file has a null listFiles and is deleted directly.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        Timber.d("delete file: %s", file.getAbsolutePath());
                        boolean deleted = file.delete();
                        Timber.d("file deleted: %b", deleted);
                    }
                }
            }
        }
        Timber.d("delete folder: %s", path.getAbsolutePath());
        boolean deleted = path.delete();
        Timber.d("directory deleted: %b", deleted);
        return deleted;
    }

    public static SpannableString getFontedText(String string, int fontId, int colorId) {
        SpannableString s = new SpannableString(string);
        Typeface fontFace = getTypeFace(fontId);
        int LENGTH = s.length();
        // Both spans cover the whole text, from 0 to its length, and are exclusive at both ends,
        // so text later inserted at either edge takes neither span.
        s.setSpan(new TypefaceSpan(fontFace), 0, LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, colorId)), 0, LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static Typeface getTypeFace(int stringId) {
        // The string resource holds the asset file name, looked up under fonts. A missing asset
        // throws, since nothing here catches it.
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getString(stringId));
    }

    public static void killProcess() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public static String getUUID() {
        // Returns the ANDROID_ID secure setting as it is, or null when the setting is absent.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Timber.i("## UUID: " + androidId);
        return androidId;
    }

    public static boolean isAppPermissionGranted(String... permissions) {
        Timber.d("permissions check for :%s", permissions);
        // Starts true, so an empty list counts as granted. The loop stops at the first denial: for
        // A granted, B denied, then C, C is never checked and the result is false.
        boolean granted = true;
        for (String permission : permissions) {
            granted = ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                Timber.d("permission: %s is not granted", permission);
                break;
            }
        }
        return granted;
    }

    public static void requestAppPermission(Activity activity, String[] permissions, int requestCode) {
        // The outcome arrives later in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public static float convertDpToPix(int dp, Resources r) {
        // Multiplies by the display density: 16 dp at density 2.0 gives 32.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
    }
    public static int getResourceId(String pVariableName, String pResourcename) {
        int id;
        try {
            // getIdentifier returns 0 for an unknown name, so -1 appears only when the lookup
            // throws. getStringId("title") finds R.string.title in this app's package.
            id = mContext.getResources().getIdentifier(pVariableName, pResourcename, mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }
    public static int getStringId(String variableName) {
        return getResourceId(variableName, "string");
    }

    public static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(typeface);
            // The typeface is set for both drawing and measuring, so measured widths match the
            // drawn glyphs. The OR keeps the paint's other flags.
            ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

    }
}
