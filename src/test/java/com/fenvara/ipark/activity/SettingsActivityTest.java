/*
 * Checks the settings screen against the choices kept in SharedPrefHelper, and checks the
 * forget-device flow. Each test first arranges installed map packages, stored choices or a linked
 * device, then builds the activity with Robolectric. Results are read back from the spinners, the
 * preferences, the alarm manager's shadow and the Bluetooth adapter's shadow, which together show
 * what forgetting a device clears and restarts.
 */
package com.fenvara.ipark.activity;

import android.app.AlarmManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.model.CarLocation;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void storedUnitAndMapComeBackSelectedAndANewChoiceIsStored() {
        // Two map packages give the map spinner exactly two entries, with the stored Google choice
        // preselected.
        Phone.install(app, "com.baidu.BaiduMap");
        Phone.install(app, "com.google.android.apps.maps");
        SharedPrefHelper prefs = new SharedPrefHelper(app);
        prefs.setDistanceUnit(app.getString(R.string.miles));
        prefs.setSelectedMap(app.getString(R.string.google_map));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(100);

        Spinner unit = settings.findViewById(R.id.value_distance_unit);
        Spinner map = settings.findViewById(R.id.value_choose_map);
        assertEquals(app.getString(R.string.miles), unit.getSelectedItem().toString());
        assertEquals(app.getString(R.string.google_map), map.getSelectedItem().toString());
        assertEquals(2, map.getCount());

        // Selecting index 0 in each spinner must store metres and baidu_map; the idle lets the
        // spinners' selection listeners fire.
        unit.setSelection(0);
        map.setSelection(0);
        idle(100);
        assertEquals(app.getString(R.string.metres), prefs.getDistanceUnit());
        assertEquals(app.getString(R.string.baidu_map), prefs.getSelectedMap());
    }

    @Test
    public void withNoMapAppInstalledTheScreenOpensWithAnEmptyMapList() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals(0, ((Spinner) settings.findViewById(R.id.value_choose_map)).getCount());
        // An empty map list leaves the selected map unset rather than storing a default.
        assertNull(new SharedPrefHelper(app).getSelectedMap());
    }

    @Test
    public void forgetDeviceAfterConfirmationClearsTheLinkAndScansAgain() {
        SharedPrefHelper prefs = new SharedPrefHelper(app);
        prefs.setMacAddress(MAC);
        CarLocation parked = new CarLocation();
        parked.setLocation(Phone.fix(app, 48.8584, 2.2945));
        prefs.setCarLocation(parked);
        // Setting an expiry schedules one alarm, so the empty check later shows that forgetting
        // cancelled it.
        CarLocationManager.setExpireDate(3600000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.forget_device_row).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        // The confirm dialog must ask the forget-device question before anything is cleared.
        assertEquals(app.getString(R.string.forget_device_conform), messageOf(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        // Confirming clears the stored address, the stored and in-memory car location and the
        // alarm. It also empties the linked label and restarts BLE scanning, which shows as a
        // registered LE scan callback.
        assertNull(prefs.getMacAddress());
        assertNull(prefs.getCarLocation());
        assertNull(CarLocationManager.getCarLocation());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("", ((TextView) settings.findViewById(R.id.linked)).getText().toString());
        assertFalse(shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .getLeScanCallbacks().isEmpty());
    }

    @Test
    public void forgetDeviceDoesNothingWithoutALinkAndAsksToDisconnectWhileConnected() {
        SettingsActivity unlinked = openSettings();
        unlinked.findViewById(R.id.forget_device_row).performClick();
        // With no stored address, no dialog opens at all.
        assertNull(latestDialog());

        mainScreen();
        linkedCar(0xFF);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.forget_device_row).performClick();

        AlertDialog dialog = (AlertDialog) latestDialog();
        // While the device is connected the user is only told to disconnect; OK keeps both the
        // stored address and the connection.
        assertEquals(app.getString(R.string.forget_device_please_disconnect), messageOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("123456789abc", new SharedPrefHelper(app).getMacAddress());
        assertTrue(BleManager.isConnected());
    }

    /** Settings on a phone with Google Maps installed. */
    private SettingsActivity openSettings() {
        Phone.install(app, "com.google.android.apps.maps");
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String messageOf(AlertDialog dialog) {
        // android.R.id.message is the platform view in which AlertDialog shows its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
