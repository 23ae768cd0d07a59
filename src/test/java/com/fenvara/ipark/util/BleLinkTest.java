/*
 * Exercises the Bluetooth LE link to the car through the CarDevice and Phone helpers. The tests
 * cover linking, parking when the link is lost, ignoring bad advertisements, blacklisting a device
 * that never verifies, background notifications and sounds, and Bluetooth being turned off. Most
 * tests open the main screen first, drive the device, and let time pass with idle. They then read
 * the outcome from BleManager's state, the car location and MAC address in SharedPrefHelper,
 * CarLocationManager, the visible views and the next started screen. Helpers send raw scan records
 * to every registered LE scan callback and read posted notifications by id.
 */
package com.fenvara.ipark.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.activity.ToMyCarActivity;
import com.fenvara.ipark.enums.BluetoothState;
import com.fenvara.ipark.model.CarLocation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.CarDevice;
import stubs.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleLinkTest extends AppTestBase {

    @Test
    public void hardware3DeviceLinksUntilConnectedAndClearsTheSavedCar() {
        // A car is saved before the screen opens, so the test can show that linking clears it.
        CarLocation parked = new CarLocation();
        parked.setLocation(new Location("gps"));
        new SharedPrefHelper(app).setCarLocation(parked);
        MainActivity main = mainScreen();
        assertTrue(CarLocationManager.isLocationSet());

        linkedCar(0x01);

        assertEquals(BluetoothState.Connected, BleManager.getBluetoothState());
        assertVisible(main, R.id.connected);
        // The MAC address the link used is saved as this bare hex string.
        assertEquals("123456789abc", new SharedPrefHelper(app).getMacAddress());
        assertFalse(CarLocationManager.isLocationSet());
    }

    @Test
    public void aBondedDeviceWhoseNameIsNotKnownIsSkippedWhenTheLinkLooksForTheCarAudio() {
        MainActivity main = mainScreen();
        CarDevice device = new CarDevice(app, MAC, 0xFF);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A LinkedHashSet keeps insertion order, so the unknown device at 00:11:22:33:44:55 comes
        // before the bonded devices already known.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(adapter.getRemoteDevice("00:11:22:33:44:55"));
        bonded.addAll(adapter.getBondedDevices());
        shadowOf(adapter).setBondedDevices(bonded);

        device.switchOn();
        idle(6000);

        // After 6 s the link is up and the music button is enabled, even though the unknown device
        // was met first.
        assertEquals(BluetoothState.Connected, BleManager.getBluetoothState());
        assertTrue(main.findViewById(R.id.btn_music).isEnabled());
    }

    @Test
    public void lostHeartBeatSavesTheCarWhereThePhoneIsAndOpensToMyCar() {
        MainActivity main = mainScreen();
        CarDevice device = linkedCar(0xFF);
        parkAt(device, 48.8584, 2.2945);

        assertEquals(BluetoothState.Disconnected, BleManager.getBluetoothState());
        // The car is kept both in CarLocationManager and in the shared preferences, at the phone's
        // position when the link dropped.
        assertEquals(48.8584, CarLocationManager.getLocation().getLatitude(), 1e-6);
        assertEquals(48.8584, new SharedPrefHelper(app).getCarLocation().getLocation().getLatitude(), 1e-6);
        assertVisible(main, R.id.disconnected);
        assertEquals(ToMyCarActivity.class, nextScreen(main));
    }

    @Test
    public void hardware3DeviceSwitchedOffParksOnceLeavesToMyCarOpenAndLinksAgainWhenSwitchedOn() {
        MainActivity main = mainScreen();
        CarDevice device = linkedCar(0x01);
        Phone.fix(app, 48.8584, 2.2945);
        idle(500);

        device.switchOff();
        // Idling one second past the supervision timeout gives the lost link time to be noticed.
        idle((CarDevice.SUPERVISION_TIMEOUT + 1) * 1000);

        assertEquals(BluetoothState.Disconnected, BleManager.getBluetoothState());
        assertEquals(48.8584, new SharedPrefHelper(app).getCarLocation().getLocation().getLatitude(), 1e-6);
        assertVisible(main, R.id.disconnected);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ToMyCarActivity.class, classOf(next));
        ToMyCarActivity toMyCar = Robolectric.buildActivity(ToMyCarActivity.class, next).setup().get();
        // After the full wait period the To My Car screen is still open and the main screen has
        // started nothing more, so the car was parked only once.
        idle(CarDevice.WAIT_PERIOD_HARDWARE_3 * 1000);
        assertFalse(toMyCar.isFinishing());
        assertNull(nextScreen(main));

        device.switchOn();
        idle(6000);
        assertEquals(BluetoothState.Connected, BleManager.getBluetoothState());
        // Linking again clears the saved car and closes the To My Car screen that parking opened.
        assertNull(new SharedPrefHelper(app).getCarLocation());
        assertTrue(toMyCar.isFinishing());
    }

    @Test
    public void mainScreenOpenedAgainAfterFinishingClearsTheSavedCarWhenLinked() {
        CarLocation parked = new CarLocation();
        parked.setLocation(new Location("gps"));
        new SharedPrefHelper(app).setCarLocation(parked);
        ActivityController<MainActivity> first = launchMainScreen();
        // The first main screen is finished and destroyed before a second one opens, so the second
        // screen has to handle the link by itself.
        first.get().finish();
        first.pause().stop().destroy();

        mainScreen();
        linkedCar(0xFF);

        assertEquals(BluetoothState.Connected, BleManager.getBluetoothState());
        assertNull(new SharedPrefHelper(app).getCarLocation());
    }

    @Test
    public void advertisementsWithABadChecksumOrAnotherMacAreIgnored() {
        mainScreen();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        CarDevice device = new CarDevice(app, MAC, 0xFF);

        byte[] badChecksum = device.scanRecord();
        // Changing one byte of an otherwise valid record breaks its checksum; the state must stay
        // Searching and no GATT connection may be opened.
        badChecksum[13]++;
        scan(adapter, device, badChecksum);
        assertEquals(BluetoothState.Searching, BleManager.getBluetoothState());
        assertTrue(shadowOf(device.getDevice()).getBluetoothGatts().isEmpty());

        // With a different MAC saved, even a valid record from this device is ignored.
        new SharedPrefHelper(app).setMacAddress(new byte[]{1, 2, 3, 4, 5, 6});
        scan(adapter, device, device.scanRecord());
        assertEquals(BluetoothState.Searching, BleManager.getBluetoothState());
        assertTrue(shadowOf(device.getDevice()).getBluetoothGatts().isEmpty());
        assertNull(BleManager.getBluetoothGatt());
    }

    @Test
    public void deviceFailingVerificationRepeatedlyIsBlacklisted() {
        mainScreen();
        CarDevice device = new CarDevice(app, MAC, 0xFF);
        // A device that never answers fails every verification; 30 s allows at least four
        // connection attempts.
        device.setAnswering(false);
        device.switchOn();
        idle(30000);
        int attempts = shadowOf(device.getDevice()).getBluetoothGatts().size();
        assertTrue(attempts >= 4);

        // A further 10 s adds no attempt and leaves no MAC saved, so the device is no longer
        // tried.
        idle(10000);

        assertEquals(attempts, shadowOf(device.getDevice()).getBluetoothGatts().size());
        assertFalse(BleManager.isConnected());
        assertNull(new SharedPrefHelper(app).getMacAddress());
    }

    @Test
    public void inTheBackgroundLinkingAndParkingWithoutGpsNotifyAndPlayTheNoGpsSound() {
        final List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the sound played on parking can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        ActivityController<MainActivity> main = inTheBackground();
        CarDevice device = linkedCar(0xFF);
        assertEquals(app.getString(R.string.device_connected), notificationText(65280));

        device.switchOff();
        // Two seconds past the wait period, parking should have been tried without a location; the
        // notification under the second id says the location was not saved.
        idle((CarDevice.WAIT_PERIOD + 2) * 1000);

        assertEquals(app.getString(R.string.location_not_saved_message), notificationText(65281));
        // Tapping that notification sends the go to save location action.
        assertEquals("go to save location", shadowOf(notifications().getNotification(65281).contentIntent)
                .getSavedIntent().getAction());
        // In the background the main screen starts no screen, and the first player created must be
        // playing.
        assertNull(nextScreen(main.get()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
    }

    @Test
    public void withLocationNotificationsDisabledTheLinkPostsNothing() {
        new SharedPrefHelper(app).setDisableLocationNotifications(true);
        inTheBackground();
        linkedCar(0xFF);

        assertEquals(BluetoothState.Connected, BleManager.getBluetoothState());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void bluetoothTurnedOffShowsTheOffViewAndTheTurnOnDialog() {
        MainActivity main = mainScreen();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        shadowOf(adapter).setEnabled(false);
        // The adapter is switched off in the shadow and the state-change broadcast is sent by
        // hand, so the app sees both the state and the event.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(100);

        assertEquals(BluetoothState.Off, BleManager.getBluetoothState());
        assertVisible(main, R.id.turn_on_bluetooth);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.turn_on_bluetooth_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The main screen, then the user leaves the app. */
    private ActivityController<MainActivity> inTheBackground() {
        ActivityController<MainActivity> main = launchMainScreen();
        main.pause().stop();
        return main;
    }

    private String notificationText(int id) {
        return notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void scan(BluetoothAdapter adapter, CarDevice device, byte[] record) {
        // The callback list is copied, so a callback that stops the scan during the loop cannot
        // disturb it; -60 is the signal strength passed to onLeScan.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device.getDevice(), -60, record);
        }
        // The idle lets the app act on the record before the caller checks the state.
        idle(500);
    }
}
