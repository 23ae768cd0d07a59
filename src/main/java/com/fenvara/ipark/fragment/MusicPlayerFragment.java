/*
 * Drives a music player screen that mirrors and controls a bound media service. onStart binds and
 * starts the service once, and when the connection arrives the fragment registers as the player's
 * callback, copies its song and play, repeat and shuffle flags, redraws the views and starts a
 * handler ticker that moves the seek bar. Button handlers send play, pause, skip, seek, shuffle
 * and repeat requests to the player, while the player's callbacks update the local song and flags,
 * which the icon setters then render. Songs picked in the list screen come back through
 * onActivityResult under request code 1004.
 */
package com.fenvara.ipark.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.SongListActivity;
import com.fenvara.ipark.fragment.base.BaseFragment;
import com.fenvara.ipark.model.Song;
import com.fenvara.ipark.service.MediaPlayerService;
import com.fenvara.ipark.service.MusicPlayer;
import com.fenvara.ipark.util.UtilHelper;
import com.fenvara.ipark.util.ViewHelper;

import hugo.weaving.DebugLog;

import org.parceler.Parcels;

import timber.log.Timber;

public class MusicPlayerFragment extends BaseFragment implements MusicPlayer.Callback {

    /**
     * Filled by ButterKnife.bind in onCreateView, so every method that touches these views runs
     * only while the view hierarchy exists.
     */
    @BindView(R.id.song_title)
    TextView tvSongTitle;
    @BindView(R.id.song_artist)
    TextView tvArtist;
    @BindView(R.id.song_image)
    ImageView songImage;
    @BindView(R.id.previous_song)
    ImageView btnPreviousSong;
    @BindView(R.id.play_pause)
    ImageView btnPlayPause;
    @BindView(R.id.next_song)
    ImageView btnNextSong;
    @BindView(R.id.song_progress)
    SeekBar songProgress;
    @BindView(R.id.progress_time)
    TextView tvProgressTime;
    @BindView(R.id.total_time)
    TextView tvTotalTime;
    @BindView(R.id.btn_shuffle)
    ImageView btnShuffle;
    @BindView(R.id.btn_repeat)
    ImageView btnRepeat;
    @BindView(R.id.btn_selection)
    ImageView btnSelection;
    @BindView(R.id.btn_queue)
    ImageView btnQueue;

    /**
     * Local mirror of the player's state; the set*Icon methods read these flags, so a flag must
     * change before its icon setter is called.
     */
    private boolean playing;
    private boolean shuffleOn;
    private boolean repeatOn;

    /**
     * The song the UI shows, from the service or the list screen; null until one of them supplies
     * a song.
     */
    private Song currentSong;
    /**
     * Assigned only in onServiceConnected.
     */
    private MusicPlayer player;
    /**
     * Set true by the long-click handlers and cleared on ACTION_UP; the 200 ms stepping loop
     * checks them before each reschedule.
     */
    private boolean nextBeingLongPressed;
    private boolean previousBeingLongPressed;
    /**
     * Delay between progress ticks, chosen on each tick from song length: 50 for songs up to 5000,
     * 500 up to 10000, otherwise 1000.
     */
    private int updateProgressInterval;

    /**
     * Non-null once onStart has bound the service; it serves as the bound marker that onStart and
     * onDestroy check.
     */
    private Intent playIntent;

    /**
     * The arguments bundle is empty; the fragment takes all its state from the service.
     */
    public static MusicPlayerFragment newInstance() {

        Bundle args = new Bundle();

        MusicPlayerFragment fragment = new MusicPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_player, container, false);
        ButterKnife.bind(this, view);

        // init reads the bound views, so it must run after ButterKnife.bind.
        init();

        // Enlarges the touch targets of the three transport buttons by 20, as ViewHelper
        // interprets that value.
        ViewHelper.expandClickableArea(20, btnNextSong, btnPlayPause, btnPreviousSong);
        return view;
    }

    /**
     * Redraws song details and all three toggle icons from the local fields; called at view
     * creation and when the service connects.
     */
    private void populatePlayerDetails() {
        populateSongDetails();
        setPlayPauseIcon();
        setShuffleIcon();
        setRepeatIcon();
    }

    private void init() {
        populatePlayerDetails();

        // While dragging, only the time label follows the thumb; the actual seek happens on
        // release.
        songProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out setProgress calls made by the ticker and the stepping loop,
                // so they do not rewrite the label here.
                if (fromUser && currentSong != null) {
                    updateProgressTextWithProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticker so it does not move the thumb away from under the user's
                // finger.
                mHandler.removeCallbacks(mProgressCallback);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Bar max equals the song duration after populateSongDetails, so progress 30000 of
                // max 180000 on a 180000-long song seeks to 30000.
                player.seekTo(progressToPosition(seekBar.getProgress()));
                // Restarts the ticker only while playing; removing before posting keeps a single
                // tick queued.
                if (player.isPlaying()) {
                    mHandler.removeCallbacks(mProgressCallback);
                    mHandler.post(mProgressCallback);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks and callbacks so the service never calls back into a destroyed
        // fragment, and releases this instance's binding.
        mHandler.removeCallbacks(mProgressCallback);
        if (player != null) {
            player.unregisterCallback(this);
        }
        if (playIntent != null) {
            getActivity().getApplicationContext().unbindService(musicConnection);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binds only once per fragment instance, through the application context, until onDestroy.
        // Starting the service as well keeps it running after clients unbind.
        if (playIntent == null) {
            playIntent = new Intent(getActivity().getApplicationContext(), MediaPlayerService.class);
            getActivity().getApplicationContext().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            getActivity().getApplicationContext().startService(playIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1004 is the request code both list buttons use when opening SongListActivity.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // The picked song arrives as a Parceler-wrapped extra under the key "extra song".
            Song song = Parcels.unwrap(data.getParcelableExtra("extra song"));
            Timber.d("song: " + song);
            if (song != null) {
                // Re-picking the song already shown (same id) does nothing, so it neither restarts
                // nor toggles playback.
                boolean differentSong = currentSong == null || currentSong.getId() != song.getId();
                if (differentSong) {
                    // onSwitchSong clears playing for a different song, so the following
                    // play/pause call always takes the play branch and starts the new song.
                    onSwitchSong(song);
                    onButtonPlayPauseClick();
                }
            }
        }
    }

    /**
     * Receives the service binder; the fragment reaches the service only through the player it
     * yields.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.ServiceBinder binder = (MediaPlayerService.ServiceBinder) service;
            player = binder.getService();

            // From here the service can call the Callback methods below on this fragment until
            // onDestroy unregisters it.
            player.registerCallback(MusicPlayerFragment.this);

            // If the service already holds a song, the UI adopts that song and the service's flags
            // instead of its own defaults.
            if (player.getPlayingSong() != null) {
                currentSong = player.getPlayingSong();
                playing = player.isPlaying();
                repeatOn = player.isRepeat();
                shuffleOn = player.isShuffle();
                populatePlayerDetails();

                // Starts the ticker so the bar moves to the service's current position right away.
                mHandler.post(mProgressCallback);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @OnClick(R.id.play_pause)
    public void onButtonPlayPauseClick() {
        Timber.d("play pause clicked");
        if (playing) {
            player.pause();
        } else {
            // With no song yet, a play press does nothing.
            if (currentSong != null) {
                player.play(currentSong);
            }
        }
    }

    /**
     * Steps the bar 5000 units back or forward, seeks the player to the matching position and
     * schedules the next step while the button is held; at progress 12000 a rewind targets 7000.
     */
    private void rewindFastForward(boolean rewind) {
        int currentProgress = songProgress.getProgress();
        // Ends the loop at the bar's bounds: no rewind at 0 or below, no fast-forward at or past
        // max.
        if (!(rewind && currentProgress <= 0) && !(!rewind && currentProgress >= songProgress.getMax())) {
            int targetProgress;
            if (rewind) {
                targetProgress = currentProgress - 5000;
            } else {
                targetProgress = currentProgress + 5000;
            }
            Timber.w("target progress: %d", targetProgress);
            player.seekTo(progressToPosition(targetProgress));
            songProgress.setProgress(targetProgress);
            // keep stepping while the button is still held down
            if (rewind) {
                rewindSong();
            } else {
                fastforwardSong();
            }
        }
    }

    /**
     * Posted with a 200 ms delay while previous is held; each run steps once and reposts itself
     * through rewindSong.
     */
    private final Runnable REWIND_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            Timber.w(">>>>> REWIND");
            rewindFastForward(true);
        }
    };

    /**
     * Same loop as rewind, driven by nextBeingLongPressed.
     */
    private final Runnable FASTFORWARD_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            Timber.w(">>>>> FASTFORWARD");
            rewindFastForward(false);
        }
    };

    /**
     * Reposts only while the flag is set, so after ACTION_UP at most one queued step still runs
     * and it does not reschedule.
     */
    private void rewindSong() {
        if (previousBeingLongPressed) {
            mHandler.postDelayed(REWIND_RUNNABLE, 200);
        }
    }

    private void fastforwardSong() {
        if (nextBeingLongPressed) {
            mHandler.postDelayed(FASTFORWARD_RUNNABLE, 200);
        }
    }

    /**
     * Returning true consumes the long press, so the click listener does not also skip to the
     * previous song on release.
     */
    @OnLongClick(R.id.previous_song)
    public boolean onLongButtonPreviousClicked() {
        Timber.d("onLongButtonPreviousClicked()");
        previousBeingLongPressed = true;
        rewindSong();
        return true;
    }

    @OnClick(R.id.previous_song)
    public void onButtonPreviousSongClick() {
        Timber.d("previous song clicked");
        player.playPrevious();
    }

    @OnTouch(R.id.previous_song)
    public boolean onPreviousButtonTouched(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                previousBeingLongPressed = false;
                break;
        }
        return false;
    }

    @OnClick(R.id.next_song)
    public void onButtonNextSongClick() {
        Timber.d("next song clicked");
        player.playNext();
    }

    @OnLongClick(R.id.next_song)
    public boolean onLongButtonNextClicked() {
        Timber.d("onLongButtonNextClicked()");
        nextBeingLongPressed = true;
        fastforwardSong();
        return true;
    }

    @OnTouch(R.id.next_song)
    public boolean onNextButtonTouched(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                nextBeingLongPressed = false;
                break;
        }
        return false;
    }

    @OnClick(value = R.id.btn_shuffle)
    public void onButtonShuffleClick() {
        Timber.d("shuffle clicked");
        // Flips the local flag first, then pushes it to the player and redraws the icon from it.
        shuffleOn = !shuffleOn;
        player.setShuffle(shuffleOn);
        setShuffleIcon();
    }

    @OnClick(value = R.id.btn_repeat)
    public void onButtonRepeatClick() {
        Timber.d("repeat clicked");
        repeatOn = !repeatOn;
        player.setRepeat(repeatOn);
        setRepeatIcon();
    }

    @OnClick(value = R.id.btn_selection)
    public void onButtonSelectionClick() {
        Timber.d("selection clicked");
        // Opens the song list for selection; the pick returns through onActivityResult.
        Intent intent = new Intent(getActivity(), SongListActivity.class);
        intent.putExtra("extra screen title", getString(R.string.song_selection));
        startActivityForResult(intent, 1004);
    }

    @OnClick(value = R.id.btn_queue)
    public void onButtonQueueClick() {
        Timber.d("queue clicked");
        Intent intent = new Intent(getActivity(), SongListActivity.class);
        intent.putExtra("extra screen title", getString(R.string.song_queue));
        // Same screen and request code as selection with the queue flag set, so a pick from either
        // list is handled the same way.
        intent.putExtra("extra is song queue", true);
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onSwitchSong(@Nullable Song song) {
        if (song != null) {
            boolean differentSong = currentSong == null || currentSong.getId() != song.getId();
            if (differentSong) {
                playing = false;
                currentSong = song;
                populateSongDetails();
            }
        }
    }

    @Override
    public void onComplete(@Nullable Song next) {
        if (next != null) {
            onSwitchSong(next);
        }
    }

    @Override
    @DebugLog
    public void onPlayStatusChanged(int playStatus) {
        // STATUS_STOPPED leaves the playing flag and icon as they are. STATUS_PAUSED clears playing
        // and STATUS_PLAYING sets it.
        switch (playStatus) {
            case MusicPlayer.STATUS_STOPPED:
                Timber.d("finished playing the last song in the list. No repeat.");
                mHandler.removeCallbacks(mProgressCallback);
                return;
            case MusicPlayer.STATUS_PAUSED:
                playing = false;
                mHandler.removeCallbacks(mProgressCallback);
                setPlayPauseIcon();
                return;
            case MusicPlayer.STATUS_PLAYING:
                // The ticker reads currentSong without a null check, so it only starts when a song
                // is set. Removing before posting stops repeated STATUS_PLAYING from stacking tickers.
                if (currentSong != null) {
                    playing = true;
                    mHandler.removeCallbacks(mProgressCallback);
                    mHandler.post(mProgressCallback);
                }
                setPlayPauseIcon();
                return;
            default:
                return;
        }
    }

    @Override
    public void onFirstSongReady() {
        currentSong = player.getPlayingSong();
        populateSongDetails();
        playing = false;
        setPlayPauseIcon();
    }

    private void setPlayPauseIcon() {
        int iconRes = playing ? R.drawable.ic_pause : R.drawable.ic_play;
        btnPlayPause.setImageResource(iconRes);
    }

    private void setShuffleIcon() {
        int iconRes = shuffleOn ? R.drawable.ic_shuffle_on : R.drawable.ic_shuffle_off;
        btnShuffle.setImageResource(iconRes);
    }

    private void setRepeatIcon() {
        int iconRes = repeatOn ? R.drawable.ic_repeat_on : R.drawable.ic_repeat_off;
        btnRepeat.setImageResource(iconRes);
    }

    /**
     * Resets the elapsed label and bar to 0 and sets bar max to the song duration, so one bar unit
     * equals one unit of duration; does nothing without a song.
     */
    private void populateSongDetails() {
        if (currentSong != null) {
            tvSongTitle.setText(currentSong.getTitle());
            tvArtist.setText(currentSong.getArtist());
            tvProgressTime.setText(UtilHelper.formatDuration(0));
            tvTotalTime.setText(UtilHelper.formatDuration(currentSong.getDuration()));
            songProgress.setMax(currentSong.getDuration());
            songProgress.setProgress(0);

            UtilHelper.setAlbumArt(songImage, currentSong);
        }
    }

    /**
     * Scales bar progress to a position by its ratio to bar max; 45000 of max 180000 on a
     * 180000-long song gives 45000, and with no song the duration is 0 so the result is 0.
     */
    private int progressToPosition(int progress) {
        return (int) (getCurrentSongDuration() * ((float) progress / (float) songProgress.getMax()));
    }

    private int getCurrentSongDuration() {
        int duration = 0;
        if (currentSong != null) {
            duration = currentSong.getDuration();
        }
        return duration;
    }

    /**
     * The label shows where a drag would seek to, not the player's current position.
     */
    private void updateProgressTextWithProgress(int progress) {
        int targetPosition = progressToPosition(progress);
        tvProgressTime.setText(UtilHelper.formatDuration(targetPosition));
    }

    private void updateProgressTextWithDuration(int duration) {
        tvProgressTime.setText(UtilHelper.formatDuration(duration));
    }

    /**
     * Self-rescheduling ticker: reads the player position, scales it to bar units, updates label
     * and bar, and reposts until the bar is full.
     */
    private Runnable mProgressCallback = new Runnable() {
        @Override
        public void run() {

            if (!isDetached()) {
                // shorter songs get a finer refresh rate
                if (currentSong.getDuration() <= 5 * 1000) {
                    updateProgressInterval = 50;
                } else if (currentSong.getDuration() <= 10 * 1000) {
                    updateProgressInterval = 500;
                } else {
                    updateProgressInterval = 1000;
                }

                // A negative position skips the whole update and ends rescheduling.
                int currentProgressFromPlayer = player.getProgress();
                if (currentProgressFromPlayer >= 0) {
                    // Max 180000 with the player at 90000 on a 180000-long song gives 90000; the
                    // clamp below keeps values past the end inside the bar.
                    int progress = (int) (songProgress.getMax() * ((float) currentProgressFromPlayer / (float) currentSong.getDuration()));
                    Timber.w("progress: %d, song progress max: %d, player progress: %d, song duration: %d",
                            progress, songProgress.getMax(), player.getProgress(), currentSong.getDuration());
                    // The label takes the raw player position, while the bar takes the scaled
                    // value.
                    updateProgressTextWithDuration(player.getProgress());
                    if (progress > songProgress.getMax()) {
                        progress = songProgress.getMax();
                    }
                    if (progress >= 0) {
                        songProgress.setProgress(progress);
                    }
                    // Rescheduling stops at the bar max. A later STATUS_PLAYING or seek starts it again.
                    if (progress < songProgress.getMax()) {
                        mHandler.postDelayed(this, updateProgressInterval);
                    }
                }
            }
        }
    };

}
