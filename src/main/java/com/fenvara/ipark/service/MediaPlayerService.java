/*
 * Plays songs from the device media store through one lazily built MediaPlayer and reports each
 * change to the registered callbacks. A start command forwards its action to the notification
 * helper and, while no list is set, loads the songs off the main thread. play(Song) fixes the list
 * position and then either resumes or resets and prepares asynchronously, and onPrepared starts
 * the audio. onCompletion and playNext/playPrevious advance through the shared position, shuffle
 * order and repeat flag. cleanUp releases the player and restores the flags, so the next play
 * reloads from the start.
 */
package com.fenvara.ipark.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvara.ipark.model.Song;
import com.fenvara.ipark.util.UtilHelper;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * A background service to play selected media to alert. The service broadcasts song play status change using {@link com.fenvara.ipark.service.MusicPlayer.Callback}
 * To play a song, call {@link #play(Song)} first and then use {@link #pause()} to stop playing. {@link #play(Song)} has
 * no internal logic to differentiate {@link #pause()} or {@link #stopMusic()}, it just plays.
 */

public class MediaPlayerService extends Service implements MusicPlayer,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * When true, stepping past either end of the list, or of the shuffle order, wraps around
     * instead of stopping.
     */
    private boolean repeat;
    private boolean shuffle;

    private MediaPlayer player;
    private List<Song> songs;
    private Song currentSong;
    /**
     * Index into songs. It is -1 after a shuffle step runs off either end without repeat, and the
     * next step then restarts from an end of the shuffle order.
     */
    private int currentSongPosition;
    /**
     * Tells pause() whether a non-playing player was paused here or simply stopped, and is cleared
     * whenever a different song is selected.
     */
    private boolean paused;
    private List<Callback> callbacks;

    /**
     * True after creation, after cleanUp and after the list finishes without repeat, so the next
     * play(Song) reloads even the same song instead of resuming a player with nothing loaded.
     */
    private boolean forcePlayingFromStart = true;

    private final IBinder SERVICE_BINDER = new ServiceBinder();
    private NotificationMusicPlayerHelper notificationMusicPlayerHelper;
    private List<Integer> shuffledIndexes;
    /**
     * Set by onPrepared and cleared only by cleanUp. Until then getProgress reports -1.
     */
    private boolean prepared;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationMusicPlayerHelper = new NotificationMusicPlayerHelper(this);
        // Registering the helper first lets the notification follow every status change.
        registerCallback(notificationMusicPlayerHelper);
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which carries no action to forward.
        if (intent != null) {
            String action = intent.getAction();
            notificationMusicPlayerHelper.onActionReceived(action);
        }
        // Loading starts only while the list is null, so a loaded but empty list is not fetched
        // again.
        if (songs == null) {
            // retrieve all songs in the background asynchronously
            new RetrieveAllSongs().execute();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return SERVICE_BINDER;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Timber.w("onTaskRemoved(intent)");
        super.onTaskRemoved(rootIntent);
        // cleanUp also stops the service, so closing the task ends playback.
        cleanUp();
    }

    /**
     * Replaces the list and builds a fresh shuffle order of every index. For example, with 4
     * songs, the current song at index 2 and a shuffle of [3,2,0,1], the 2 is found at i=1 and
     * moved to the front, giving [2,3,0,1], so shuffled play continues from the current song.
     */
    public void setPlayList(List<Song> list) {
        songs = list;
        shuffledIndexes = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            shuffledIndexes.add(i);
        }
        Collections.shuffle(shuffledIndexes);
        if (currentSong != null) {
            // -1 when the current song is absent from the new list. The position is then left as
            // it was and the shuffle order keeps its random first entry.
            int currentPos = songs.indexOf(currentSong);
            // update current song position
            if (currentPos >= 0) {
                currentSongPosition = currentPos;
            }
            int removeIndex = -1;
            for (int i = 0; i < shuffledIndexes.size(); i++) {
                if (currentPos == shuffledIndexes.get(i)) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex >= 0) {
                shuffledIndexes.remove(removeIndex);
                // put current song at the beginning
                shuffledIndexes.add(0, currentPos);
            }
        }
    }

    @Override
    public boolean play(Song song) {
        // Songs are compared by id. A repeat play of the current song resumes rather than reloads
        // unless forcePlayingFromStart applies.
        boolean differentSong = currentSong == null || currentSong.getId() != song.getId();
        int pos = getList().indexOf(song);
        // The song must be in the loaded list; otherwise the call fails before any state changes.
        if (pos < 0) {
            throw new IllegalStateException("no song in the list: " + song.getTitle());
        }
        currentSongPosition = pos;
        if (forcePlayingFromStart) {
            differentSong = true;
            forcePlayingFromStart = false;
        }
        return play(differentSong);
    }

    @Override
    @DebugLog
    public boolean isPlaying() {
        // getPlayer() builds a new player if none exists, so this answers false after
        // releasePlayer rather than failing.
        return getPlayer().isPlaying();
    }

    @Override
    public void playNext() {
        playDifferentSong(getNextSong());
    }

    @Override
    public void playPrevious() {
        playDifferentSong(getPreviousSong());
    }

    @Override
    public Song getPlayingSong() {
        return currentSong;
    }

    @Override
    public int getProgress() {
        return prepared ? getPlayer().getCurrentPosition() : -1;
    }

    @Override
    public boolean seekTo(int position) {
        getPlayer().seekTo(position);
        return true;
    }

    @Override
    public boolean pause() {
        // If already not playing, the result is the paused flag: true if this service paused it,
        // false if it was stopped or never started.
        boolean result = true;
        if (isPlaying()) {
            getPlayer().pause();
            paused = true;
            notifyStatusChange(STATUS_PAUSED);
        } else {
            result = paused;
        }
        return result;
    }

    @Override
    public void setRepeat(boolean repeatOn) {
        this.repeat = repeatOn;
    }

    @Override
    public boolean isRepeat() {
        return repeat;
    }

    @Override
    public void setShuffle(boolean shuffleOn) {
        shuffle = shuffleOn;
    }

    @Override
    public boolean isShuffle() {
        return shuffle;
    }

    @Override
    public void registerCallback(Callback callback) {
        if (!getCallbacks().contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(Callback callback) {
        getCallbacks().remove(callback);
    }

    @Override
    public void removeCallbacks() {
        getCallbacks().clear();
    }

    /**
     * Stops and releases in order and drops the reference, so the next getPlayer() builds a new
     * player with its listeners.
     */
    public void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    public void playToggle() {
        if (isPlaying()) {
            pause();
        } else {
            // play(Song) decides between resuming the paused track and reloading it.
            play(currentSong);
        }
    }

    public void stopMusic() {
        if (isPlaying()) {
            pause();
        }
        // Removes the foreground state and its notification, but the player keeps its loaded
        // track.
        stopForeground(true);
    }

    public List<Song> getList() {
        return songs;
    }

    public void cleanUp() {
        unregisterCallback(notificationMusicPlayerHelper);
        releasePlayer();
        prepared = false;
        forcePlayingFromStart = true;
        stopForeground(true);
        stopSelf();
    }

    private List<Callback> getCallbacks() {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        return callbacks;
    }

    /**
     * The partial wake lock keeps the CPU running during playback. The completion listener is
     * attached only in start(), so a player that has never started does not advance songs.
     */
    private MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        }
        return player;
    }

    /**
     * With fromStart, the player is reset and loaded, and actual playback begins in onPrepared.
     * STATUS_PLAYING is sent here right away and again once prepared. A track whose data source
     * cannot be set returns false and sends nothing.
     */
    private boolean play(boolean fromStart) {
        if (fromStart) {
            // Reset returns the player to its idle state, which setDataSource requires whatever
            // the previous state was.
            getPlayer().reset();
            currentSong = songs.get(currentSongPosition);
            long id = currentSong.getId();
            // The media-store id is appended to the external audio URI. For example, id 42 gives
            // that URI followed by /42.
            Uri trackUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    id);
            try {
                getPlayer().setDataSource(getApplicationContext(), trackUri);
            } catch (Exception e) {
                // fail setting data source: nothing can be prepared or played
                Log.e("MUSIC SERVICE", "Error setting data source", e);
                return false;
            }
            // Returns at once, and onPrepared starts playback once loading finishes.
            getPlayer().prepareAsync();
        } else {
            // resume
            start(getPlayer());
        }
        paused = false;
        notifyStatusChange(STATUS_PLAYING);
        return true;
    }

    private void start(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.start();
    }

    private void notifyStatusChange(int status) {
        for (MusicPlayer.Callback callback : getCallbacks()) {
            callback.onPlayStatusChanged(status);
        }
    }

    private void notifyFirstSongIsReadyToPlay() {
        for (MusicPlayer.Callback callback : getCallbacks()) {
            callback.onFirstSongReady();
        }
    }

    /**
     * Does nothing while the list is empty or unloaded. When the list runs out, playback is paused
     * and STATUS_STOPPED sent.
     */
    private void playDifferentSong(Song song) {
        if (isSongListLoaded()) {
            if (song == null) {
                // no next song, stop playing
                pause();
                notifyStatusChange(STATUS_STOPPED);
            } else {
                play(song);
                for (MusicPlayer.Callback callback : getCallbacks()) {
                    callback.onSwitchSong(song);
                }
            }
        }
    }

    private boolean isSongListLoaded() {
        return songs != null && !songs.isEmpty();
    }

    /**
     * Moves currentSongPosition and returns the song there, or null at the end. Without shuffle, a
     * 3-song list at position 2 gives null with the position unchanged, or 0 with repeat. With
     * shuffle order [2,0,1] and position 0, the match at i=1 gives 1. Position 1 is last, which
     * gives 2 with repeat, or -1 and null without.
     */
    @Nullable
    private Song getNextSong() {
        if (!isSongListLoaded()) {
            return null;
        }
        int currentPos = currentSongPosition;
        if (shuffle) {
            if (currentSongPosition < 0) {
                // initial
                currentSongPosition = shuffledIndexes.get(0);
            } else {
                Timber.d("shuffle list: " + shuffledIndexes);
                Timber.d("current song position: " + currentSongPosition);
                for (int i = 0; i < shuffledIndexes.size(); i++) {
                    int songIndex = shuffledIndexes.get(i);
                    if (songIndex == currentSongPosition) {
                        if (i != shuffledIndexes.size() - 1) {
                            // not the last one, play the next
                            currentSongPosition = shuffledIndexes.get(i + 1);
                            break;
                        } else {
                            // last one
                            if (repeat) {
                                // repeat shuffle play list
                                currentSongPosition = shuffledIndexes.get(0);
                                break;
                            } else {
                                // The loop goes on, but -1 matches no index, so it ends with this
                                // value.
                                currentSongPosition = -1;
                            }
                        }
                    }
                }
            }
            Timber.i("previous pos: " + currentSongPosition);
        } else {
            if (currentSongPosition == getList().size() - 1) {
                // the last item, go to the first one
                if (repeat) {
                    currentSongPosition = 0;
                } else {
                    return null;
                }
            } else {
                currentSongPosition++;
            }
        }
        if (currentPos != currentSongPosition) {
            // a new song is selected, reset pause flag
            paused = false;
        }
        return currentSongPosition >= 0 ? getList().get(currentSongPosition) : null;
    }

    /**
     * Mirrors getNextSong going backwards. Without shuffle, position 0 gives null unless repeat
     * wraps to the last index. With shuffle, the first entry of the order gives -1 unless repeat
     * wraps to the last entry, and -1 restarts from the last entry.
     */
    private Song getPreviousSong() {
        if (!isSongListLoaded()) {
            return null;
        }

        int currentPos = currentSongPosition;
        if (shuffle) {
            if (currentSongPosition < 0) {
                // init
                currentSongPosition = shuffledIndexes.get(shuffledIndexes.size() - 1);
            } else {
                Timber.d("shuffle list: " + shuffledIndexes);
                Timber.d("current song position: " + currentSongPosition);
                for (int i = 0; i < shuffledIndexes.size(); i++) {
                    int songIndex = shuffledIndexes.get(i);
                    if (songIndex == currentSongPosition) {
                        if (i != 0) {
                            // not the first one, play the previous
                            currentSongPosition = shuffledIndexes.get(i - 1);
                            break;
                        } else {
                            // first one
                            if (repeat) {
                                // repeat shuffle play list
                                currentSongPosition = shuffledIndexes.get(shuffledIndexes.size() - 1);
                                break;
                            } else {
                                currentSongPosition = -1;
                            }
                        }
                    }
                }

            }
            Timber.i("next pos: " + currentSongPosition);
        } else {
            if (currentSongPosition == 0) {
                // the first item, go to the last one
                if (repeat) {
                    currentSongPosition = getList().size() - 1;
                } else {
                    return null;
                }
            } else {
                currentSongPosition--;
            }
        }
        if (currentPos != currentSongPosition) {
            // a new song is selected, reset pause flag
            paused = false;
        }
        return currentSongPosition >= 0 ? getList().get(currentSongPosition) : null;
    }

    /**
     * Called when a started track ends. With no next song and no repeat, the current song goes
     * back to the first of the shuffle order or list. The forced reload then makes the next
     * play(Song) start that song from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isSongListLoaded()) {
            Song song = getNextSong();
            if (song == null) {
                // all songs complete play
                notifyStatusChange(STATUS_STOPPED);
                if (!repeat) {
                    // reset current song
                    currentSong = shuffle ? songs.get(shuffledIndexes.get(0)) : songs.get(0);
                    forcePlayingFromStart = true;
                    // need to reset the first song
                    notifyFirstSongIsReadyToPlay();
                }
            } else {
                play(song);
                for (MusicPlayer.Callback callback : getCallbacks()) {
                    callback.onComplete(song);
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.e("onError(mp: %s, what: %d, extra: %d)", mp, what, extra);
        // Returning false lets the player report completion to any completion listener, which then
        // moves on through onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Sends STATUS_PLAYING a second time, now that audio has actually started.
        prepared = true;
        start(mp);
        notifyStatusChange(STATUS_PLAYING);
    }

    /**
     * Lets clients in the same process call this service object directly.
     */
    public class ServiceBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Queries the songs in the background. onPostExecute runs on the main thread, makes the first
     * song current (its position 0 matches the default position) and then notifies
     * onFirstSongReady.
     */
    private class RetrieveAllSongs extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... params) {
            return UtilHelper.getAllSongs(MediaPlayerService.this, null);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            super.onPostExecute(songs);
            if (songs != null && !songs.isEmpty()) {
                // save first song in the list
                currentSong = songs.get(0);
            }
            setPlayList(songs);
            notifyFirstSongIsReadyToPlay();
        }
    }
}
