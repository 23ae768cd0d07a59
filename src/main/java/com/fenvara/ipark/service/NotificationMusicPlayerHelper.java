/*
 * Keeps a foreground playback notification in step with the music player. Each player callback for
 * a song switch, completion or status change rebuilds the notification from the service's current
 * song and play state, then reposts it through startForeground. The small and big RemoteViews are
 * built once, with buttons wired to PendingIntents that send an action string to
 * MediaPlayerService, and are refreshed on every repost. onActionReceived maps those action
 * strings back to playback calls on the service. Album art comes from the audio file's embedded
 * picture, or from a default drawable when there is none.
 */
package com.fenvara.ipark.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import au.com.zalrano.lib.util.Utils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.MainActivity;
import com.fenvara.ipark.model.Song;
import com.fenvara.ipark.util.UtilHelper;

import java.io.File;

import timber.log.Timber;

public class NotificationMusicPlayerHelper implements MusicPlayer.Callback {

    /**
     * Every repost uses this one id, so each call replaces the shown notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = -1602381734;

    /**
     * getPendingIntent puts these strings on the service intents and onActionReceived compares
     * against them, so both sides must use the same values.
     */
    private static final String ACTION_PLAY_TOGGLE = "com.fenvara.ipark.services.music.ACTION.PLAY_TOGGLE";
    private static final String ACTION_PLAY_NEXT = "com.fenvara.ipark.services.music.ACTION.PLAY_NEXT";
    private static final String ACTION_PLAY_PREVIOUS = "com.fenvara.ipark.services.music.ACTION.PLAY_PREVIOUS";
    private static final String ACTION_STOP_SERVICE = "com.fenvara.ipark.services.music.ACTION.STOP_SERVICE";

    /**
     * mService and mContext hold the same object: one typed for playback calls, one as a plain
     * Context.
     */
    private MediaPlayerService mService;
    /**
     * Built lazily on the first notification, then reused and only refreshed by updateRemoteViews.
     */
    private RemoteViews mContentViewSmall;
    private RemoteViews mContentViewBig;
    private Context mContext;

    public NotificationMusicPlayerHelper(MediaPlayerService service) {
        mService = service;
        mContext = service;
    }

    @Override
    public void onSwitchSong(@Nullable Song song) {
        showNotification();
    }

    @Override
    public void onComplete(@Nullable Song song) {
        showNotification();
    }

    @Override
    public void onPlayStatusChanged(int status) {
        showNotification();
    }

    /**
     * Leaves the notification untouched; it first appears on a switch, completion or status
     * change.
     */
    @Override
    public void onFirstSongReady() {
    }

    //region Show Notification
    private void showNotification() {
        // Tapping the notification body opens MainActivity.
        Intent intent = new Intent(mContext, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setCustomContentView(getSmallContentView())
                .setCustomBigContentView(getBigContentView())
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .build();
        // With the same id each time, this keeps the service in the foreground and swaps in the
        // new content; setOngoing above keeps the user from swiping it away.
        mService.startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Each constant is compared on the left, so a null or unknown action matches nothing and is
     * ignored.
     */
    public void onActionReceived(String action) {
        if (ACTION_PLAY_TOGGLE.equals(action)) {
            mService.playToggle();
        } else if (ACTION_PLAY_NEXT.equals(action)) {
            mService.playNext();
        } else if (ACTION_PLAY_PREVIOUS.equals(action)) {
            mService.playPrevious();
        } else if (ACTION_STOP_SERVICE.equals(action)) {
            mService.stopMusic();
        }
    }

    /**
     * Creation and click wiring happen once, but updateRemoteViews runs on every call so the
     * title, toggle icon and art match the current state.
     */
    private RemoteViews getSmallContentView() {
        if (mContentViewSmall == null) {
            mContentViewSmall = new RemoteViews(mContext.getPackageName(), R.layout.notification_music_player_small);
            setUpRemoteView(mContentViewSmall);
        }
        updateRemoteViews(mContentViewSmall);
        return mContentViewSmall;
    }

    private RemoteViews getBigContentView() {
        if (mContentViewBig == null) {
            mContentViewBig = new RemoteViews(mContext.getPackageName(), R.layout.notification_music_player);
            setUpRemoteView(mContentViewBig);
        }
        updateRemoteViews(mContentViewBig);
        return mContentViewBig;
    }

    /**
     * Only the fixed icons and click targets are set here; the play/pause icon changes with state,
     * so updateRemoteViews sets it.
     */
    private void setUpRemoteView(RemoteViews remoteView) {
        remoteView.setImageViewResource(R.id.image_view_close, R.drawable.ic_cancel);
        remoteView.setImageViewResource(R.id.image_view_play_previous, R.drawable.ic_play_previous);
        remoteView.setImageViewResource(R.id.image_view_play_next, R.drawable.ic_play_next);
        remoteView.setOnClickPendingIntent(R.id.button_close,
                getPendingIntent(ACTION_STOP_SERVICE));
        remoteView.setOnClickPendingIntent(R.id.button_play_previous,
                getPendingIntent(ACTION_PLAY_PREVIOUS));
        remoteView.setOnClickPendingIntent(R.id.button_play_next,
                getPendingIntent(ACTION_PLAY_NEXT));
        remoteView.setOnClickPendingIntent(R.id.button_play_toggle,
                getPendingIntent(ACTION_PLAY_TOGGLE));
    }

    /**
     * All four intents share request code 0 but differ in action, so the system keeps them as
     * separate PendingIntents rather than merging them.
     */
    private PendingIntent getPendingIntent(String action) {
        return PendingIntent
                .getService(mContext, 0, new Intent(mContext, MediaPlayerService.class).setAction(action), 0);
    }

    /**
     * With no playing song the text views are not touched, so they keep whatever this RemoteViews
     * last showed.
     */
    private void updateRemoteViews(RemoteViews remoteView) {
        Song song = mService.getPlayingSong();
        if (song != null) {
            remoteView.setTextViewText(R.id.text_view_name, song.getTitle());
            remoteView.setTextViewText(R.id.text_view_artist, song.getArtist());
        }

        int resPlayToggle;
        if (mService.isPlaying()) {
            resPlayToggle = R.drawable.ic_pause;
        } else {
            resPlayToggle = R.drawable.ic_play;
        }
        remoteView.setImageViewResource(R.id.image_view_play_toggle, resPlayToggle);

        // parseAlbum is skipped without a song, and a null result from it also selects the default
        // art.
        Bitmap albumBitmap = song != null ? parseAlbum(song) : null;
        if (albumBitmap == null) {
            LayerDrawable defaultAlbumDrawable = UtilHelper.getDefaultAlbumDrawable(mContext);
            Bitmap bitmap = Utils.convertDrawableToBitmap(defaultAlbumDrawable);
            remoteView.setImageViewBitmap(R.id.image_view_album, bitmap);
        } else {
            // The rounded corners exist only on the drawable, so it is flattened to a bitmap below
            // because the image view is given a bitmap.
            RoundedBitmapDrawable roundedDrawable =
                    RoundedBitmapDrawableFactory.create(mContext.getResources(), albumBitmap);
            roundedDrawable.setCornerRadius(mContext.getResources()
                    .getDimension(R.dimen.radius_album_image_corner));
            Bitmap bitmap = Utils.convertDrawableToBitmap(roundedDrawable);
            remoteView.setImageViewBitmap(R.id.image_view_album, bitmap);
        }
    }
    //endregion

    //region Parsing Album
    private Bitmap parseAlbum(Song song) {
        // song.getPath() must be a file path that MediaMetadataRetriever can open.
        return parseAlbum(new File(song.getPath()));
    }

    /**
     * Returns null when the file has no embedded picture or the bytes fail to decode.
     */
    private static Bitmap parseAlbum(File audioFile) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(audioFile.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            // A bad path is only logged; the code still asks for the picture afterwards.
            Timber.e("parseAlbum: ", e);
        }
        byte[] bytes = metadataRetriever.getEmbeddedPicture();
        try {
            // Release sits in its own try so that an error there cannot lose the picture bytes
            // already read.
            metadataRetriever.release();
        } catch (Exception e) {
            Timber.e("parseAlbum: ", e);
        }
        return bytes != null
                ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
                : null;
    }
    //endregion

}
