/*
 * Wires MusicPlayerFragment's views and handlers: the constructor looks up each required view in
 * the inflated layout, stores it in the fragment's field and attaches listeners that forward
 * clicks, long clicks and touches to the fragment's methods. unbind reverses this, nulling the
 * fragment's view fields and detaching every listener the constructor attached. The binding keeps
 * its own reference to each listener-bearing view so unbind can still reach them after the
 * fragment's fields are cleared. ButterKnife.bind creates the instance from onCreateView, and
 * unbind can succeed once only.
 */
package com.fenvara.ipark.fragment;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvara.ipark.R;

public class MusicPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  private MusicPlayerFragment target;

  /**
   * Each *View field keeps a view that got listeners so that unbind() can detach them.
   */
  private View btnPreviousSongView;

  private View btnPlayPauseView;

  private View btnNextSongView;

  private View btnShuffleView;

  private View btnRepeatView;

  private View btnSelectionView;

  private View btnQueueView;

  /**
   * findRequiredView and findRequiredViewAsType throw if an id is missing or has the wrong type;
   * the description strings name the affected fields and methods in that error.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public MusicPlayerFragment_ViewBinding(final MusicPlayerFragment target, View source) {
    this.target = target;

    View view;
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'tvSongTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'tvArtist'", TextView.class);
    target.songImage = Utils.findRequiredViewAsType(source, R.id.song_image, "field 'songImage'", ImageView.class);
    // The previous button carries three listeners; the fragment's touch handler returns false, so
    // the click and long-click listeners still receive the gesture.
    view = Utils.findRequiredView(source, R.id.previous_song, "field 'btnPreviousSong', method 'onButtonPreviousSongClick', method 'onLongButtonPreviousClicked', and method 'onPreviousButtonTouched'");
    target.btnPreviousSong = Utils.castView(view, R.id.previous_song, "field 'btnPreviousSong'", ImageView.class);
    btnPreviousSongView = view;
    // DebouncingOnClickListener ignores a click that arrives too soon after the previous one, so a
    // quick double tap skips only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonPreviousSongClick();
      }
    });
    // Passes the fragment's result through; true keeps the click listener from also firing on
    // release.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongButtonPreviousClicked();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onPreviousButtonTouched(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'btnPlayPause' and method 'onButtonPlayPauseClick'");
    target.btnPlayPause = Utils.castView(view, R.id.play_pause, "field 'btnPlayPause'", ImageView.class);
    btnPlayPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonPlayPauseClick();
      }
    });
    // Wired the same way as the previous button, for skipping and fast-forward.
    view = Utils.findRequiredView(source, R.id.next_song, "field 'btnNextSong', method 'onButtonNextSongClick', method 'onLongButtonNextClicked', and method 'onNextButtonTouched'");
    target.btnNextSong = Utils.castView(view, R.id.next_song, "field 'btnNextSong'", ImageView.class);
    btnNextSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonNextSongClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongButtonNextClicked();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onNextButtonTouched(p0, p1);
      }
    });
    // These views get no listeners, so unbind only nulls their fields.
    target.songProgress = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'songProgress'", SeekBar.class);
    target.tvProgressTime = Utils.findRequiredViewAsType(source, R.id.progress_time, "field 'tvProgressTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'tvTotalTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_shuffle, "field 'btnShuffle' and method 'onButtonShuffleClick'");
    target.btnShuffle = Utils.castView(view, R.id.btn_shuffle, "field 'btnShuffle'", ImageView.class);
    btnShuffleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonShuffleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_repeat, "field 'btnRepeat' and method 'onButtonRepeatClick'");
    target.btnRepeat = Utils.castView(view, R.id.btn_repeat, "field 'btnRepeat'", ImageView.class);
    btnRepeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonRepeatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_selection, "field 'btnSelection' and method 'onButtonSelectionClick'");
    target.btnSelection = Utils.castView(view, R.id.btn_selection, "field 'btnSelection'", ImageView.class);
    btnSelectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonSelectionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_queue, "field 'btnQueue' and method 'onButtonQueueClick'");
    target.btnQueue = Utils.castView(view, R.id.btn_queue, "field 'btnQueue'", ImageView.class);
    btnQueueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonQueueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field so the rest of unbind can still null
    // the fragment's views.
    MusicPlayerFragment target = this.target;
    // A second unbind fails here instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSongTitle = null;
    target.tvArtist = null;
    target.songImage = null;
    target.btnPreviousSong = null;
    target.btnPlayPause = null;
    target.btnNextSong = null;
    target.songProgress = null;
    target.tvProgressTime = null;
    target.tvTotalTime = null;
    target.btnShuffle = null;
    target.btnRepeat = null;
    target.btnSelection = null;
    target.btnQueue = null;

    // Listeners are detached through the stored views, since the fragment's fields were nulled
    // above.
    btnPreviousSongView.setOnClickListener(null);
    btnPreviousSongView.setOnLongClickListener(null);
    btnPreviousSongView.setOnTouchListener(null);
    btnPreviousSongView = null;
    btnPlayPauseView.setOnClickListener(null);
    btnPlayPauseView = null;
    btnNextSongView.setOnClickListener(null);
    btnNextSongView.setOnLongClickListener(null);
    btnNextSongView.setOnTouchListener(null);
    btnNextSongView = null;
    btnShuffleView.setOnClickListener(null);
    btnShuffleView = null;
    btnRepeatView.setOnClickListener(null);
    btnRepeatView = null;
    btnSelectionView.setOnClickListener(null);
    btnSelectionView = null;
    btnQueueView.setOnClickListener(null);
    btnQueueView = null;
  }
}
