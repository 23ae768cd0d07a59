/*
 * Drives the Save Location screen as the main screen opens it when the car's position is unknown.
 * On its first call in a test, openUnsaved sets up a rough phone fix and a linked device that then
 * goes away. It keeps the main activity and the launching intent in fields, so later calls reopen
 * the screen from the same main screen and a result can be handed back to it. Tests move the map
 * with real touch events, save or leave, and check the spot in both CarLocationManager and
 * SharedPrefHelper; one test picks a gallery image and reads back the watermarked file.
 */
package com.fenvara.ipark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.SharedPrefHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.CarDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveLocationActivityTest extends AppTestBase {
    /**
     * The phone's fix, used to show that the saved spot came from the dragged map and not from the
     * phone.
     */
    private static final double PHONE_LAT = 51.5007, PHONE_LNG = -0.1246;

    /**
     * Null at the start of each test; set by the first openUnsaved call and reused by the later
     * ones.
     */
    private MainActivity main;
    /**
     * The intent the main screen started for a result, needed to hand Save Location's result back
     * to it.
     */
    private Intent opened;

    @Test
    public void saveFromAMovedMapStoresThatSpotAndReturnsOk() {
        SaveLocationActivity screen = openUnsaved();
        // With only the rough fix the status reads no_gps; a drag turns it into location_set.
        assertEquals(app.getString(R.string.no_gps), text(screen, R.id.gsp_status));

        LatLng spot = dragMap(screen);
        assertEquals(app.getString(R.string.location_set), text(screen, R.id.gsp_status));
        screen.findViewById(R.id.btn_save).performClick();

        // The saved latitude must differ from the phone's by more than 1e-5, so it cannot be the
        // phone's fix.
        assertNotEquals(PHONE_LAT, spot.latitude, 1e-5);
        assertStoredAt(spot);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Handing RESULT_OK back to the main screen must move it on to ToMyCarActivity.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(ToMyCarActivity.class, nextScreen(main));
    }

    @Test
    public void leavePromptSavesOnOkAndLeavesWithoutSavingOnNo() {
        SaveLocationActivity declined = openUnsaved();
        dragMap(declined);
        // finish() alone must not close the screen while the dragged spot is unsaved; a prompt
        // comes up first.
        leave(declined);
        assertFalse(declined.isFinishing());
        // Declining finishes without RESULT_OK and leaves nothing stored, either in memory or in
        // preferences.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(declined).getResultCode());
        assertFalse(CarLocationManager.isLocationSet());
        assertNull(new SharedPrefHelper(app).getCarLocation());

        SaveLocationActivity accepted = openUnsaved();
        LatLng spot = dragMap(accepted);
        leave(accepted);
        assertFalse(accepted.isFinishing());
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertStoredAt(spot);
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the blue-pixel count below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageWithAPickedLevelGivesAWatermarkedFileServedByTheFileProvider() throws Exception {
        SaveLocationActivity screen = openUnsaved();
        File photo = writePhoto(new File(app.getExternalCacheDir(), "gallery.png"));

        // Position 1 of the photo-source dialog is the gallery choice, which must start
        // ACTION_PICK on external images.
        screen.findViewById(R.id.take_photo_container).performClick();
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The picked file comes back as a file URI. The level picker then appears and cannot be
        // cancelled, so a level has to be confirmed.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(100);
        DialogFragment levelPicker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("level_picker");
        assertFalse(levelPicker.isCancelable());
        levelPicker.getDialog().findViewById(R.id.btn_ok).performClick();
        settle();

        assertVisible(screen, R.id.preview);
        assertNotNull(((ImageView) screen.findViewById(R.id.preview)).getDrawable());
        screen.findViewById(R.id.btn_save).performClick();
        // Reading the image through the content resolver shows that the provider can open the
        // saved file.
        Uri image = CarLocationManager.getImageUri();
        assertEquals("content", image.getScheme());
        assertEquals("com.fenvara.ipark.provider", image.getAuthority());
        Bitmap watermarked;
        try (InputStream in = app.getContentResolver().openInputStream(image)) {
            watermarked = BitmapFactory.decodeStream(in);
        }
        // Width 400 matches the 400 x 300 source, and more than 50 bluish pixels show that the
        // level text was drawn onto the white photo.
        assertEquals(400, watermarked.getWidth());
        assertTrue(bluePixels(watermarked) > 50);
    }

    /**
     * The car device links and then goes out of reach while the phone's GPS has only a rough (300 m) fix in London:
     * no car location can be saved, so the main screen opens Save Location as "unsaved" (on the Google map, outside
     * China); later calls open it again the same way. The no-GPS dialog is answered.
     */
    private SaveLocationActivity openUnsaved() {
        // The first call in a test builds the whole scene; later calls only ask the existing main
        // screen to open the screen again.
        if (main == null) {
            main = mainScreen();
            Location rough = new Location(LocationManager.GPS_PROVIDER);
            rough.setLatitude(PHONE_LAT);
            rough.setLongitude(PHONE_LNG);
            rough.setAccuracy(300f);
            rough.setTime(System.currentTimeMillis());
            // Both clocks are stamped with the current time so the fix reads as current.
            rough.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(rough);
            CarDevice device = linkedCar(0xFF);
            device.switchOff();
            // Waits (WAIT_PERIOD + 1) * 1000, for example 6000 when WAIT_PERIOD is 5, so the wait
            // after the switch-off has run out before the main screen opens the next screen.
            idle((CarDevice.WAIT_PERIOD + 1) * 1000);
        } else {
            main.goToSavedLocation();
        }
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        SaveLocationActivity screen = Robolectric.buildActivity(SaveLocationActivity.class, opened).setup().get();
        idle(500);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    /**
     * Back and the Cancel button end in finish() on a phone; Robolectric's onBackPressed marks the activity finished
     * without calling it, so it is called here.
     */
    private void leave(SaveLocationActivity screen) {
        screen.finish();
        idle(100);
    }

    /** Drags the map surface as a finger would; returns the map centre it leaves. */
    private LatLng dragMap(SaveLocationActivity screen) {
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.map_container);
        View surface = fragment.getView();
        long down = SystemClock.uptimeMillis();
        // Down at (100, 100) and up at (160, 200) make a 60 by 100 pixel drag; all three events
        // share one down time, so they form one gesture.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 160, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 160, 200, 0));
        // A one-slot array lets the lambda hand the map out, and the idle lets the async callback
        // run before the camera is read.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle(100);
        return map[0].getCameraPosition().target;
    }

    private void assertStoredAt(LatLng spot) {
        Location stored = CarLocationManager.getLocation();
        assertNotNull("no car location stored", stored);
        // The in-memory location and the one persisted in preferences must each match the spot to
        // within 1e-9 degrees.
        assertEquals(spot.latitude, stored.getLatitude(), 1e-9);
        assertEquals(spot.longitude, stored.getLongitude(), 1e-9);
        Location saved = new SharedPrefHelper(app).getCarLocation().getLocation();
        assertEquals(spot.latitude, saved.getLatitude(), 1e-9);
        assertEquals(spot.longitude, saved.getLongitude(), 1e-9);
    }

    private void answerLatestDialog(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        // The idle lets the button's handler finish before the caller checks its effects.
        idle(100);
    }

    /** A white 400 x 300 PNG, as a photo in the gallery. */
    private static File writePhoto(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Parent directories are created first so the output stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless, so the file stays pure white.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Pixels of the level's blue text (the photo itself is white). */
    private static int bluePixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Counts a pixel when blue exceeds red by more than 60. White (255, 255, 255)
                // gives 0 and is skipped; pure blue (0, 0, 255) gives 255 and counts.
                count += Color.blue(pixel) - Color.red(pixel) > 60 ? 1 : 0;
            }
        }
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
