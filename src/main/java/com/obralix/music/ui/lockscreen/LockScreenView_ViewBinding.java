/*
 * Implements the Unbinder that ButterKnife.bind returns for LockScreenView. The constructor looks
 * up each required view in the inflated layout, casts it to the field's type and stores it on the
 * target. It also attaches click listeners that call the view's handler methods. unbind reverses
 * this: it nulls the target's view fields and removes every listener it set, and it can run only
 * once.
 */
package com.obralix.music.ui.lockscreen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class LockScreenView_ViewBinding implements Unbinder {
  private LockScreenView target;

  /**
   * References to each clickable view, kept so unbind can clear the listeners after the target's
   * fields are nulled. Prev and next have no target field and are reachable only through these.
   */
  private View viewPlayMode;

  private View viewPlay;

  private View viewFavorite;

  private View viewLockScreen;

  private View viewRepeatMode;

  private View viewNext;

  private View viewPrev;

  /**
   * Every lookup fails with an exception if its id is missing or the view has the wrong type, and
   * the message names the field or method in the description string. The layout must therefore
   * contain all these ids.
   */
  public LockScreenView_ViewBinding(LockScreenView target, View source) {
    this.target = target;

    View view;
    target.msgNoSong = Utils.findRequiredViewAsType(source, R.id.msg_no_song, "field 'msgNoSong'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvSongArtist'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'tvPosition'", TextView.class);
    target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'tvDuration'", TextView.class);
    target.rvListSong = Utils.findRequiredViewAsType(source, R.id.rv_list_song, "field 'rvListSong'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_play_mode, "field 'ivPlayMode' and method 'onSetShuffleMode'");
    target.ivPlayMode = Utils.castView(view, R.id.iv_play_mode, "field 'ivPlayMode'", AppCompatImageView.class);
    viewPlayMode = view;
    // The debouncing listener drops a click that arrives while the previous one is still being
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetShuffleMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onPlay'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", AppCompatImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_favorite, "field 'ivFavorite' and method 'onFavorite'");
    target.ivFavorite = Utils.castView(view, R.id.iv_favorite, "field 'ivFavorite'", AppCompatImageView.class);
    viewFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavorite();
      }
    });
    target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sb_volume, "field 'sbVolume'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.fr_lock_screen, "field 'frLockScreen' and method 'onUnlockAndOpenApp'");
    target.frLockScreen = Utils.castView(view, R.id.fr_lock_screen, "field 'frLockScreen'", FrameLayout.class);
    viewLockScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnlockAndOpenApp();
      }
    });
    target.llControlMusic = Utils.findRequiredViewAsType(source, R.id.ll_control_music, "field 'llControlMusic'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_change_repeat_mode, "field 'btnChangeRepeatMode' and method 'onSetRepeatMode'");
    target.btnChangeRepeatMode = Utils.castView(view, R.id.bt_change_repeat_mode, "field 'btnChangeRepeatMode'", AppCompatImageView.class);
    viewRepeatMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetRepeatMode();
      }
    });
    // iv_prev and iv_next are only wired to click handlers; nothing is stored on the target for
    // them.
    view = Utils.findRequiredView(source, R.id.iv_prev, "method 'onPlayPrevSong'");
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPrevSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "method 'onPlayNextSong'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayNextSong();
      }
    });
  }

  @Override
  public void unbind() {
    LockScreenView target = this.target;
    // A second call throws, because the first call nulls target right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view reference on the target, so LockScreenView code running after detach sees
    // null fields.
    target.msgNoSong = null;
    target.ivCover = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.tvPosition = null;
    target.pbPlayingSong = null;
    target.tvDuration = null;
    target.rvListSong = null;
    target.ivPlayMode = null;
    target.ivPlay = null;
    target.ivFavorite = null;
    target.sbVolume = null;
    target.frLockScreen = null;
    target.llControlMusic = null;
    target.progressBar = null;
    target.tvMessage = null;
    target.btnChangeRepeatMode = null;

    // Removes the click listeners so the views no longer call into the target, then drops the
    // references.
    viewPlayMode.setOnClickListener(null);
    viewPlayMode = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewFavorite.setOnClickListener(null);
    viewFavorite = null;
    viewLockScreen.setOnClickListener(null);
    viewLockScreen = null;
    viewRepeatMode.setOnClickListener(null);
    viewRepeatMode = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
