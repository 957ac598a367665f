/*
 * Connects ActivityPlayingQueue's bound fields and click handlers to the views under a given root.
 * The constructor looks up each view by id, casts it where a typed field needs it, and attaches
 * debouncing click listeners that forward to the activity's handlers. unbind reverses all of this.
 * Views that carry listeners are kept here only so unbind can detach them later.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityPlayingQueue_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind. A second unbind sees null and throws.
   */
  private ActivityPlayingQueue target20;

  private View moreQueueView;

  private View shuffleView;

  private View repeatView;

  private View addSongsView;

  public ActivityPlayingQueue_ViewBinding(ActivityPlayingQueue target, View source) {
    super(target, source);
    target20 = target;

    View view;
    // findRequiredView and its typed variants throw if the id is missing from source, naming the
    // field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvPlayingSongs = Utils.findRequiredViewAsType(source, R.id.rv_playing_songs, "field 'rvPlayingSongs'", RecyclerView.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'layoutContent'", ViewGroup.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, com.utility.R.id.container, "field 'mainContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_play_queue_more, "field 'ivQueueMore' and method 'onMoreQueueClick'");
    target.ivQueueMore = view;
    moreQueueView = view;
    // DebouncingOnClickListener drops clicks that arrive right after a handled one, so a double
    // tap opens only one bottom sheet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreQueueClick();
      }
    });
    target.llNoSong = Utils.findRequiredView(source, R.id.ll_no_song, "field 'llNoSong'");
    target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
    target.tvQueueSize = Utils.findRequiredViewAsType(source, R.id.tv_queue_size, "field 'tvQueueSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_shuffle, "field 'btnShuffle' and method 'onShuffleClick'");
    target.btnShuffle = Utils.castView(view, R.id.ib_shuffle, "field 'btnShuffle'", AppCompatImageView.class);
    shuffleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShuffleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_change_repeat_mode, "field 'btnRepeat' and method 'onRepeatClick'");
    target.btnRepeat = Utils.castView(view, R.id.bt_change_repeat_mode, "field 'btnRepeat'", AppCompatImageView.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClick();
      }
    });
    // Only a listener is bound here, because the activity keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.iv_add_songs, "method 'onAddSongsClicked'");
    addSongsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSongsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityPlayingQueue target = target20;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeat call fails at the check above.
    target20 = null;
    // Clearing all the requisites as unbinding the layout

    target.toolbar = null;
    target.rvPlayingSongs = null;
    target.layoutContent = null;
    target.mainContainer = null;
    target.ivQueueMore = null;
    target.llNoSong = null;
    target.frPlayerControls = null;
    target.tvQueueSize = null;
    target.btnShuffle = null;
    target.btnRepeat = null;

    // Removing the listeners stops these views from holding references back to the activity.
    moreQueueView.setOnClickListener(null);
    moreQueueView = null;
    shuffleView.setOnClickListener(null);
    shuffleView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
    addSongsView.setOnClickListener(null);
    addSongsView = null;

    super.unbind();
  }
}
