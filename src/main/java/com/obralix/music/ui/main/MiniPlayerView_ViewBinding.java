/*
 * Binds MiniPlayerView's annotated fields and click handlers to views in an inflated layout, and
 * reverses both in unbind. The constructor looks up each required id, casts where the field needs
 * a specific type, and attaches debouncing listeners that call the target's handler methods; both
 * the cover and the title/author area lead to onOpenPlayerScreen. Clickable views are kept in
 * fields so unbind can detach their listeners. The target is cleared first, so a second unbind
 * throws.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jivimberg.library.AutoResizeTextView;
import com.obralix.music.mp3.mp3player.R;

public class MiniPlayerView_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards, which is how unbind detects a repeated call.
   */
  private MiniPlayerView target;

  /**
   * Clickable views are kept only so unbind can remove their listeners.
   */
  private View viewQueuePlaying;

  private View viewPlayingPlay;

  private View viewPlayingNext;

  private View viewPlayingPrev;

  private View viewCoverPlayingSong;

  private View viewSongTitleAuthor;

  public MiniPlayerView_ViewBinding(final MiniPlayerView target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or has another type; the description string
    // names the field in that error.
    target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
    target.pbProgressbar = Utils.findRequiredViewAsType(source, R.id.pb_progressbar, "field 'pbProgressbar'", ProgressBar.class);
    // A single lookup serves both the field and the click handler, and castView then checks the
    // type separately.
    view = Utils.findRequiredView(source, R.id.iv_cover_playing_song, "field 'ivCoverPlayingSong' and method 'onOpenPlayerScreen'");
    target.ivCoverPlayingSong = Utils.castView(view, R.id.iv_cover_playing_song, "field 'ivCoverPlayingSong'", ImageView.class);
    viewCoverPlayingSong = view;
    // The debouncing listener ignores further clicks until its debounce resets, so quick repeated
    // taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPlayerScreen();
      }
    });
    target.tvPlayingSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'", TextView.class);
    target.tvPlayingSongAuthor = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayingSongAuthor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_playing_play, "field 'ivPlayingPlay' and method 'onPlay'");
    target.ivPlayingPlay = Utils.castView(view, R.id.iv_playing_play, "field 'ivPlayingPlay'", AppCompatImageView.class);
    viewPlayingPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    target.tvNextSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_next_song_title, "field 'tvNextSongTitle'", AutoResizeTextView.class);
    target.tvNextSongIndex = Utils.findRequiredViewAsType(source, R.id.tv_next_song_index, "field 'tvNextSongIndex'", AutoResizeTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_queue_playing, "field 'ivPlayingQueue' and method 'onOpenPlayerScreenQueuePage'");
    target.ivPlayingQueue = Utils.castView(view, R.id.iv_queue_playing, "field 'ivPlayingQueue'", AppCompatImageView.class);
    viewQueuePlaying = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPlayerScreenQueuePage();
      }
    });
    // Next and previous have handlers but no field.
    view = Utils.findRequiredView(source, R.id.iv_playing_next, "method 'onPlayNext'");
    viewPlayingNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_playing_prev, "method 'onPlayPrev'");
    viewPlayingPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPrev();
      }
    });
    // A second view leading to onOpenPlayerScreen, next to the cover.
    view = Utils.findRequiredView(source, R.id.iv_song_title_author, "method 'onOpenPlayerScreen'");
    viewSongTitleAuthor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPlayerScreen();
      }
    });
  }

  @Override
  public void unbind() {
    MiniPlayerView target = this.target;
    // Reading and clearing target first makes a second call fail fast instead of touching null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once cleared, MiniPlayerView's null checks turn its update methods into no-ops.
    target.pbPlayingSong = null;
    target.pbProgressbar = null;
    target.ivCoverPlayingSong = null;
    target.tvPlayingSongTitle = null;
    target.tvPlayingSongAuthor = null;
    target.ivPlayingPlay = null;
    target.tvNextSongTitle = null;
    target.tvNextSongIndex = null;
    target.ivPlayingQueue = null;

    // Removing listeners drops their references to the target before the views are released.
    viewCoverPlayingSong.setOnClickListener(null);
    viewCoverPlayingSong = null;
    viewPlayingPlay.setOnClickListener(null);
    viewPlayingPlay = null;
    viewQueuePlaying.setOnClickListener(null);
    viewQueuePlaying = null;
    viewPlayingNext.setOnClickListener(null);
    viewPlayingNext = null;
    viewPlayingPrev.setOnClickListener(null);
    viewPlayingPrev = null;
    viewSongTitleAuthor.setOnClickListener(null);
    viewSongTitleAuthor = null;
  }
}
