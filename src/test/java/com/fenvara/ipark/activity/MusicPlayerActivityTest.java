/*
 * Exercises the music player screen against a linked car device stub and a MediaPlayerService
 * bound through Robolectric. Each test opens the main screen, links the device, and then registers
 * the service so that the player's bindService reaches it; linkAndRunThePlayerService keeps that
 * order. Frequency checks go through the picker dialog found by its "pick_frequency" tag. Its
 * wheels are turned by pick, and the results are read back from both the device stub and the
 * player's frequency text.
 */
package com.fenvara.ipark.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.fragment.FrequencyPickerDialogFragment;
import com.fenvara.ipark.service.MediaPlayerService;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.CarDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicPlayerActivityTest extends AppTestBase {

    @Test
    public void linkedDeviceOpensThePlayerWhoseFrequencyPickRejectsOutOfRangeAndSendsAValidOne() {
        MainActivity main = mainScreen();
        CarDevice device = linkedCar(0xFF);
        playerServiceRuns();

        View musicButton = main.findViewById(R.id.btn_music);
        // The music button must be enabled once a device is linked; the intent it starts is then
        // replayed into a real player activity.
        assertTrue(musicButton.isEnabled());
        musicButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class, classOf(next));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, next).setup().get();
        idle(100);

        assertEquals(app.getString(R.string.connected), text(player, R.id.connection_status));
        // Frequencies are held in tenths: the stub's 888 shows as 88.8, and 985 later shows as
        // 98.5.
        assertEquals("88.8 ", text(player, R.id.frequency));

        player.findViewById(R.id.frequency_container).performClick();
        idle(100);
        FrequencyPickerDialogFragment picker = frequencyPicker(player);
        // 87 on the whole-number wheel and 4 on the decimal wheel make 87.4, below the 87.5 floor.
        // OK must therefore leave the dialog open with the error showing and the device still at
        // 888.
        pick(picker, R.id.digit, 87);
        pick(picker, R.id.floating_point, 4);
        picker.getDialog().findViewById(R.id.btn_ok).performClick();
        idle(100);

        TextView error = picker.getDialog().findViewById(R.id.validation_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Frequency must be between 87.5 and 107.9 MHz", error.getText().toString());
        assertTrue(picker.getDialog().isShowing());
        assertEquals(888, device.getFrequency());

        // 98.5 lies inside the range, so the dialog closes, its fragment is gone, and both the
        // device and the label take 985.
        pick(picker, R.id.digit, 98);
        pick(picker, R.id.floating_point, 5);
        picker.getDialog().findViewById(R.id.btn_ok).performClick();
        idle(500);

        assertNull(player.getSupportFragmentManager().findFragmentByTag("pick_frequency"));
        assertEquals(985, device.getFrequency());
        assertEquals("98.5 ", text(player, R.id.frequency));
    }

    @Test
    public void thePickerOpensAtTheCurrentFrequencyWhereTheDecimalSeparatorIsAComma() {
        linkAndRunThePlayerService();
        // The default locale becomes one that writes 88,8, and finally restores it so later tests
        // are unaffected. The wheels must still open at 88 and 8.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
            player.findViewById(R.id.frequency_container).performClick();
            idle(100);

            FrequencyPickerDialogFragment picker = frequencyPicker(player);
            assertEquals(88, ((NumberPicker) picker.getDialog().findViewById(R.id.digit)).getValue());
            assertEquals(8, ((NumberPicker) picker.getDialog().findViewById(R.id.floating_point)).getValue());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRotatedPlayerHoldsOnePlayerAndClosingItLeavesTheServiceUnbound() {
        linkAndRunThePlayerService();
        ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        idle(100);

        // After recreate the screen must hold exactly one fragment, not one for each creation.
        player.recreate();
        idle(100);
        assertEquals(1, player.get().getSupportFragmentManager().getFragments().size());

        player.pause().stop().destroy();
        idle(100);
        // Destroying the activity must unbind, leaving no service connections registered on the
        // application.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private void linkAndRunThePlayerService() {
        mainScreen();
        linkedCar(0xFF);
        playerServiceRuns();
    }

    /** The player service, as the system would create and start it for the player screen's binding. */
    private void playerServiceRuns() {
        // The service is created but not started. Its binder is registered for the service's
        // component so that a bindService call from the player receives it.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
    }

    private static FrequencyPickerDialogFragment frequencyPicker(MusicPlayerActivity player) {
        // Returns null once the dialog has been dismissed, which the range test relies on.
        return (FrequencyPickerDialogFragment) player.getSupportFragmentManager().findFragmentByTag("pick_frequency");
    }

    /** Turns a wheel of the picker to value, as a fling ends: the picker tells its listener. */
    private static void pick(FrequencyPickerDialogFragment picker, int wheelId, int value) {
        NumberPicker wheel = picker.getDialog().findViewById(wheelId);
        int old = wheel.getValue();
        // setValue does not call the wheel's value-change listener, so the fragment's
        // onValueChange is called by hand with the old and new values.
        wheel.setValue(value);
        picker.onValueChange(wheel, old, value);
    }

    private static String text(MusicPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
