/*
 * Starts the main screen from the manifest's launch intent and passes each gate it raises: the
 * splash started for a result, the runtime permission request, the GPS dialog and the
 * protected-app prompt. Each gate is passed as Android would, with the screen paused or stopped
 * while something else is in front. A test skips a gate by setting its flag before launch, through
 * setSplashShown(true) or setProtectedAppSettingPrompted(true). The tests expect the screen to end
 * on its searching view, or to close when permissions are refused.
 */
package com.fenvara.ipark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.SharedPrefHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gate chain of the launcher activity: splash, permissions, GPS, the one-off protected-app prompt. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherStartPassesEveryGateToTheSearchingMainScreen() {
        // Takes back the permissions that setUpPhone() granted, so the screen has to ask for them.
        shadowOf(app).denyPermissions(Phone.PERMISSIONS);
        ActivityController<MainActivity> main = launch();

        // the splash runs its time and returns RESULT_OK
        ShadowActivity.IntentForResult splashIntent = shadowOf(main.get()).getNextStartedActivityForResult();
        // The splash flag is not set in this test, so the screen's first step is to start
        // SplashActivity for a result.
        assertEquals(SplashActivity.class, classOf(splashIntent.intent));
        main.pause().stop();
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, splashIntent.intent).setup();
        // Two seconds of looper time let the splash run its course and finish.
        idle(2000);
        assertTrue(splash.get().isFinishing());
        main.restart();
        // Delivered between restart and resume, because Android calls onActivityResult before
        // onResume.
        shadowOf(main.get()).receiveResult(splashIntent.intent, shadowOf(splash.get()).getResultCode(), null);
        main.resume();
        idle(100);

        answerPermissions(main, PackageManager.PERMISSION_GRANTED);

        // The prompt preference is not set in this test, so granting permissions leads on to the
        // one-off prompt.
        AlertDialog prompt = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.protected_application_prompt), messageOf(prompt));
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);

        assertFalse(main.get().isFinishing());
        // TestIParkApplication resets BleManager's static state for each test, so Searching here
        // comes from this launch.
        assertEquals(BluetoothState.Searching, BleManager.getBluetoothState());
        assertVisible(main.get(), R.id.searching);
    }

    @Test
    public void deniedPermissionClosesTheScreen() {
        shadowOf(app).denyPermissions(Phone.PERMISSIONS);
        IParkApplication.setSplashShown(true);
        ActivityController<MainActivity> main = launch();

        // With the splash already marked as shown, the permission request is the first gate.
        answerPermissions(main, PackageManager.PERMISSION_DENIED);

        assertTrue(main.get().isFinishing());
    }

    @Test
    public void gpsOffShowsItsDialogWhoseOkOpensLocationSettingsAndTheFlowGoesOnOnReturn() {
        // Permissions stay granted from setUpPhone() and the splash and prompt flags are set, so
        // GPS is the only gate left.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        IParkApplication.setSplashShown(true);
        new SharedPrefHelper(app).setProtectedAppSettingPrompted(true);
        ActivityController<MainActivity> main = launch();

        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.turn_on_gps_message), messageOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // the user turns GPS on in settings and comes back
        main.pause().stop();
        // GPS is turned on while the screen is stopped, as in settings, so the resume finds it on.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.restart().resume();
        idle(100);

        assertVisible(main.get(), R.id.searching);
    }

    @Test
    public void protectedAppPromptIsShownOnceAndThenRecorded() {
        IParkApplication.setSplashShown(true);
        ActivityController<MainActivity> first = launch();
        AlertDialog prompt = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.protected_application_prompt), messageOf(prompt));
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(new SharedPrefHelper(app).isProtectedAppSettingPrompted());
        assertVisible(first.get(), R.id.searching);
        first.pause().stop().destroy();

        // Counted after the first screen is destroyed, so a second prompt would raise the count.
        int dialogsShown = ShadowDialog.getShownDialogs().size();
        ActivityController<MainActivity> second = launch();

        assertEquals(dialogsShown, ShadowDialog.getShownDialogs().size());
        assertVisible(second.get(), R.id.searching);
    }

    /** Starts the launcher activity the manifest names, as the launcher does. */
    private ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class, classOf(launch));
        // setup() takes the screen through create, start and resume. idle then runs the work
        // posted on resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(100);
        return main;
    }

    /** The user answers the runtime permission request the screen made, as the system delivers it. */
    private void answerPermissions(ActivityController<MainActivity> main, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        // Only the first of Phone.PERMISSIONS has to be among the permissions requested.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Phone.PERMISSIONS[0]));
        // Paused while the system permission dialog would be in front, and resumed after the
        // answer.
        main.pause();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Also granted in the shadow, so permission checks the screen makes after the callback
            // agree with the answer.
            Phone.grantPermissions(app);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, in an array as long as the request.
        Arrays.fill(results, result);
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        main.resume();
        idle(100);
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
