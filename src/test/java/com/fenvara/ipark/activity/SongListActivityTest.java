/*
 * Tests song selection between the music player and SongListActivity, backed by a started
 * MediaPlayerService. The @Before method links the device, starts the service so it holds the
 * phone's three songs, binds it and opens the player. openSelection clicks the selection button
 * and builds the screen that was started; tap clicks rows by title, done presses the menu action,
 * and returnToPlayer passes the result back through the stored request. Assertions read the
 * service's play list and playing song, and the player's title view.
 */
package com.fenvara.ipark.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;
import com.fenvara.ipark.model.Song;
import com.fenvara.ipark.service.MediaPlayerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongListActivityTest extends AppTestBase {
    /**
     * Set by openThePlayer; tests read the play list and the current song straight from it.
     */
    private MediaPlayerService service;
    private MusicPlayerActivity player;
    /**
     * Kept by openSelection so that returnToPlayer can deliver the result against the request the
     * player made.
     */
    private Intent selectionRequest;

    /** The player screen with the device linked and the player service holding the phone's songs. */
    @Before
    public void openThePlayer() throws InterruptedException {
        mainScreen();
        linkedCar(0xFF);
        // The service runs its start path, and settle lets that work finish so the songs are
        // present when the player binds.
        service = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1).get();
        settle();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        idle(100);
    }

    @Test
    public void selectedSongsBecomeThePlayListAndThePlayerPlaysTheFirst() throws InterruptedException {
        SongListActivity selection = openSelection();
        tap(selection, "Blue Road");
        tap(selection, "Car Park");
        tap(selection, "Night Drive");
        // A second tap on Blue Road deselects it, leaving Car Park and Night Drive in list order.
        tap(selection, "Blue Road");
        done(selection);

        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The result carries the first selected song, wrapped by Parceler, under "extra song".
        Song chosen = Parcels.unwrap(shadowOf(selection).getResultIntent().getParcelableExtra("extra song"));
        assertEquals("Car Park", chosen.getTitle());
        assertEquals(Arrays.asList("Car Park", "Night Drive"), titles(service.getList()));

        returnToPlayer(selection);
        // Once the result reaches the player, the service plays Car Park and the player's title
        // follows.
        assertEquals("Car Park", service.getPlayingSong().getTitle());
        assertTrue(service.isPlaying());
        assertEquals("Car Park", ((TextView) player.findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void aTapOnARowWhileTheListIsRefreshedIsIgnored() throws InterruptedException {
        SongListActivity selection = openSelection();
        RecyclerView list = selection.findViewById(R.id.recyclerView);
        // The refresh marks the rows stale, so the first tap lands before the list has laid out
        // again and must be ignored. The idle inside tap lets the layout finish, so the Car Park
        // tap counts.
        list.getAdapter().notifyDataSetChanged();
        tap(selection, "Blue Road");
        tap(selection, "Car Park");
        done(selection);

        assertEquals(Arrays.asList("Car Park"), titles(service.getList()));
    }

    @Test
    public void choosingTheSongAlreadyShownThenPlayPlaysItFromTheNewList() throws InterruptedException {
        SongListActivity selection = openSelection();
        tap(selection, "Blue Road");
        tap(selection, "Night Drive");
        done(selection);
        returnToPlayer(selection);

        // Play starts Blue Road from the new list, so next goes to Night Drive and skips Car Park,
        // which was not chosen.
        player.findViewById(R.id.play_pause).performClick();
        idle(100);
        assertEquals("Blue Road", service.getPlayingSong().getTitle());
        assertTrue(service.isPlaying());
        player.findViewById(R.id.next_song).performClick();
        idle(100);
        assertEquals("Night Drive", service.getPlayingSong().getTitle());
    }

    @Test
    public void choosingThePlayingSongLetsNextFollowTheNewList() throws InterruptedException {
        player.findViewById(R.id.play_pause).performClick();
        idle(100);
        player.findViewById(R.id.next_song).performClick();
        idle(100);
        // Play followed by next leaves Car Park playing before the selection screen opens.
        assertEquals("Car Park", service.getPlayingSong().getTitle());

        SongListActivity selection = openSelection();
        tap(selection, "Car Park");
        tap(selection, "Night Drive");
        done(selection);
        returnToPlayer(selection);
        // Car Park keeps playing through the list change, and next then follows the new list to
        // Night Drive.
        assertEquals("Car Park", service.getPlayingSong().getTitle());

        player.findViewById(R.id.next_song).performClick();
        idle(100);
        assertEquals("Night Drive", service.getPlayingSong().getTitle());
    }

    /** Taps the player's selection button and opens the screen it asked for, with the phone's songs listed. */
    private SongListActivity openSelection() throws InterruptedException {
        player.findViewById(R.id.btn_selection).performClick();
        selectionRequest = shadowOf(player).getNextStartedActivity();
        // The player must ask for SongListActivity; its intent is replayed into a real activity.
        assertEquals(SongListActivity.class, classOf(selectionRequest));
        SongListActivity selection = Robolectric.buildActivity(SongListActivity.class, selectionRequest).setup().get();
        // settle and idle let the screen's loading and layout finish, so all three rows exist when
        // they are read.
        settle();
        idle(100);
        assertEquals(Arrays.asList("Blue Road", "Car Park", "Night Drive"), shownTitles(selection));
        return selection;
    }

    private void done(SongListActivity selection) {
        // The done menu action ends the selection, and the idle lets its result be set.
        shadowOf(selection).clickMenuItem(R.id.menu_done);
        idle(200);
    }

    private void returnToPlayer(SongListActivity selection) {
        shadowOf(player).receiveResult(selectionRequest, shadowOf(selection).getResultCode(),
                shadowOf(selection).getResultIntent());
        idle(100);
    }

    private void tap(SongListActivity selection, String title) {
        RecyclerView list = selection.findViewById(R.id.recyclerView);
        // Only rows attached to the RecyclerView are searched, and a title not found among them
        // fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.song_title)).getText().toString())) {
                row.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> shownTitles(SongListActivity selection) {
        RecyclerView list = selection.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
