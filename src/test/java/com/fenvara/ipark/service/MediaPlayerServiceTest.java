/*
 * Checks MediaPlayerService's list order, shuffle and repeat, its handling of a song file that
 * cannot be read, and its foreground notification. Each test starts the service, waits for it to
 * settle with the phone's songs, and registers a callback that only records whether a stopped or a
 * playing status was reported. The next and previous helpers step the service and then read the
 * outcome: the playing title, or STOPPED when a stop was reported. Reading the outcome clears the
 * stop flag, so each step is judged on its own.
 */
package com.fenvara.ipark.service;

import android.content.ContentUris;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.model.Song;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaPlayerServiceTest extends AppTestBase {
    private static final String STOPPED = "stopped";

    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;
    /**
     * Set by the callback on any STATUS_STOPPED report; outcome() clears it after every step.
     */
    private boolean stopped;
    /**
     * Set on any STATUS_PLAYING report and never cleared, so within a test it means playing was
     * reported at least once since setup.
     */
    private boolean playingReported;

    @Before
    public void startServiceWithThePhonesSongs() throws InterruptedException {
        controller = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1);
        service = controller.get();
        // The settle comes before the callback is registered, so statuses sent during startup are
        // not recorded.
        settle();
        service.registerCallback(new MusicPlayer.Callback() {
            @Override
            public void onComplete(@Nullable Song song) {
            }

            @Override
            public void onPlayStatusChanged(int newStatus) {
                // The |= keeps a flag true once it is set, so a later status in the same step
                // cannot hide a stop.
                stopped |= newStatus == MusicPlayer.STATUS_STOPPED;
                playingReported |= newStatus == MusicPlayer.STATUS_PLAYING;
            }

            @Override
            public void onSwitchSong(@Nullable Song song) {
            }

            @Override
            public void onFirstSongReady() {
            }
        });
    }

    @Test
    public void inOrderNextAndPreviousStopAtTheEndsWithoutRepeatAndWrapWithIt() {
        service.play(song("Blue Road"));
        // The list runs Blue Road, Car Park, Night Drive, so previous from the first song reports
        // a stop while repeat is off.
        assertEquals(STOPPED, previous());
        assertEquals("Car Park", next());
        assertEquals("Night Drive", next());
        assertTrue(service.isPlaying());
        // Past the last song a stop is reported and playback ends; a further next also reports a
        // stop.
        assertEquals(STOPPED, next());
        assertFalse(service.isPlaying());
        assertEquals(STOPPED, next());

        service.setRepeat(true);
        // With repeat on, next from the end wraps to the first song, and previous from the first
        // song wraps to the last.
        assertEquals("Blue Road", next());
        assertEquals("Night Drive", previous());
    }

    @Test
    public void shuffleStartsWithTheCurrentSongAndStopsAtItsEnd() {
        service.play(song("Car Park"));
        service.setShuffle(true);
        // The list is set again after shuffle is turned on, so the shuffled order starts from Car
        // Park; the next two steps cover the other two songs in either order.
        service.setPlayList(service.getList());

        String first = next();
        String second = next();
        assertEquals(new HashSet<>(Arrays.asList("Blue Road", "Night Drive")),
                new HashSet<>(Arrays.asList(first, second)));
        assertEquals(STOPPED, next());

        service.setRepeat(true);
        // With repeat, the shuffled list wraps back to its start, Car Park, and previous from
        // there goes to the song that was second.
        assertEquals("Car Park", next());
        assertEquals(second, previous());
    }

    @Test
    public void aSongWhoseFileCannotBeReadIsNotReportedAsPlaying() {
        Song deleted = song("Car Park");
        // ShadowMediaPlayer is told to throw an IOException for this song's content URI, built
        // from its id.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, deleted.getId())), new IOException("file deleted"));

        service.play(deleted);
        idle(100);

        // Because the flag holds any playing report since setup, even a brief report before the
        // failure would fail the test.
        assertFalse(playingReported);
        assertFalse(service.isPlaying());
    }

    @Test
    public void notificationShowsThePlayingSongAndItsPlayButtonPausesTheService() {
        service.play(song("Car Park"));
        idle(100);
        // The notification's RemoteViews are inflated into a throwaway parent, so that their views
        // can be read and clicked.
        View notification = shadowOf(service).getLastForegroundNotification().contentView
                .apply(app, new FrameLayout(app));
        assertEquals("Car Park", ((TextView) notification.findViewById(R.id.text_view_name)).getText().toString());
        assertTrue(service.isPlaying());

        // Clearing the started services first makes the next started service the one sent by the
        // play-button click.
        shadowOf(app).clearStartedServices();
        notification.findViewById(R.id.button_play_toggle).performClick();
        // The intent started by the click is handed to the running service as start command 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        assertFalse(service.isPlaying());
    }

    private String next() {
        service.playNext();
        return outcome();
    }

    private String previous() {
        service.playPrevious();
        return outcome();
    }

    /** The song now playing, or STOPPED when the service reported the end of its list. */
    private String outcome() {
        idle(100);
        String outcome = stopped ? STOPPED : service.getPlayingSong().getTitle();
        stopped = false;
        return outcome;
    }

    private Song song(String title) {
        for (Song song : service.getList()) {
            if (song.getTitle().equals(title)) {
                return song;
            }
        }
        // A title that is not in the list fails the test, with the title as the message.
        throw new AssertionError(title);
    }
}
