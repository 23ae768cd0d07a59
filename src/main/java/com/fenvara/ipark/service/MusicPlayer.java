/*
 * Defines the playback contract that MediaPlayerService implements: list setup, play, pause and
 * seek control, and repeat and shuffle flags. Registered Callback objects receive status changes,
 * song switches and completions.
 */
package com.fenvara.ipark.service;

import android.support.annotation.Nullable;

import com.fenvara.ipark.model.Song;

import java.util.List;

public interface MusicPlayer {

    /**
     * Status codes passed to Callback.onPlayStatusChanged.
     */
    int STATUS_STOPPED = 0;
    int STATUS_PAUSED = 1;
    int STATUS_PLAYING = 2;

    void setPlayList(List<Song> list);

    boolean play(Song song);

    boolean isPlaying();

    void playNext();

    void playPrevious();

    Song getPlayingSong();

    int getProgress();

    boolean seekTo(int position);

    boolean pause();

    void setRepeat(boolean repeatOn);

    boolean isRepeat();

    void setShuffle(boolean shuffleOn);

    boolean isShuffle();

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    void removeCallbacks();

    void releasePlayer();

    /**
     * onComplete and onSwitchSong receive the newly selected song.
     */
    interface Callback {
        void onComplete(@Nullable Song song);
        void onPlayStatusChanged(int newStatus);
        void onSwitchSong(@Nullable Song song);
        void onFirstSongReady();
    }

}
