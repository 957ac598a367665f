/*
 * Binds the views of the theme-editing screen into fields of an ActivityChangeThemeNew and wires
 * two clickable views to its btActionClick and changePicClick methods. The constructor runs the
 * base binding, then finds each view by id inside the source view and casts it to its field's
 * type. unbind nulls those fields, detaches both click listeners and then hands over to the base.
 * The constructor must run first, and unbind works once per instance, since a second call finds
 * target already null and throws.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityChangeThemeNew_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Lets unbind reach the activity; unbind sets it to null, and that is how a repeated unbind is
   * detected.
   */
  private ActivityChangeThemeNew target;

  /**
   * Held only so unbind can remove the click listener from the accept view; the activity's own
   * field is cleared separately.
   */
  private View acceptView;

  /**
   * No field on the activity holds the change-picture view, so this reference is unbind's only
   * handle for removing its listener.
   */
  private View changePicView;

  /**
   * Each lookup throws if the source has no view with that id or the view is of another class,
   * quoting the description in the message; a layout missing any id fails here rather than later
   * on a null field.
   */
  public ActivityChangeThemeNew_ViewBinding(ActivityChangeThemeNew target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.toolbarChangeTheme = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarChangeTheme'", Toolbar.class);
    target.sbAlpha = Utils.findRequiredViewAsType(source, R.id.sb_alpha_vertical, "field 'sbAlpha'", VerticalRangeSeekBar.class);
    target.sbBlur = Utils.findRequiredViewAsType(source, R.id.sb_blur_vertical, "field 'sbBlur'", VerticalRangeSeekBar.class);
    target.rootContainer = Utils.findRequiredViewAsType(source, R.id.fl_preview_root_container, "field 'rootContainer'", ViewGroup.class);
    target.bgContainer = Utils.findRequiredView(source, R.id.preview_container, "field 'bgContainer'");
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.iv_main_bg, "field 'imgBg'", ImageView.class);
    target.rvPrevTabs = Utils.findRequiredViewAsType(source, R.id.rv_theme_prev_tabs, "field 'rvPrevTabs'", RecyclerView.class);
    target.rvPrevListSong = Utils.findRequiredViewAsType(source, R.id.preview_rv_list_song, "field 'rvPrevListSong'", RecyclerView.class);
    target.icSearch = Utils.findRequiredViewAsType(source, R.id.ib_song_search, "field 'icSearch'", ImageView.class);
    target.icShuffle = Utils.findRequiredViewAsType(source, R.id.prev_iv_shuffle, "field 'icShuffle'", ImageView.class);
    target.icSort = Utils.findRequiredViewAsType(source, R.id.prev_iv_sort, "field 'icSort'", ImageView.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.txt_search_title, "field 'tvSearch'", TextView.class);
    target.bgPlayer = Utils.findRequiredView(source, R.id.ll_player_main, "field 'bgPlayer'");
    target.progress = Utils.findRequiredView(source, R.id.player_progress_active, "field 'progress'");
    target.bgProgress = Utils.findRequiredView(source, R.id.player_progress_inactive, "field 'bgProgress'");
    target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayerTitle'", TextView.class);
    target.tvPlayerArtist = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayerArtist'", TextView.class);
    target.icPlayerPre = Utils.findRequiredViewAsType(source, R.id.prev_ic_pre, "field 'icPlayerPre'", ImageView.class);
    target.icPlayerPlay = Utils.findRequiredViewAsType(source, R.id.prev_ic_play, "field 'icPlayerPlay'", ImageView.class);
    target.icPlayerNext = Utils.findRequiredViewAsType(source, R.id.prev_ic_next, "field 'icPlayerNext'", ImageView.class);
    target.icPlayerList = Utils.findRequiredViewAsType(source, R.id.iv_queue_playing, "field 'icPlayerList'", ImageView.class);
    target.tvPlayerList = Utils.findRequiredViewAsType(source, R.id.tv_current_per_total, "field 'tvPlayerList'", TextView.class);
    target.ivPlayerWave = Utils.findRequiredViewAsType(source, R.id.iv_wave, "field 'ivPlayerWave'", ImageView.class);
    target.rvStyles = Utils.findRequiredViewAsType(source, R.id.rv_themes, "field 'rvStyles'", RecyclerView.class);
    // Found once as a plain View and then cast, so the same instance serves both the typed field
    // and the click listener.
    view = Utils.findRequiredView(source, R.id.iv_bt_accept, "field 'iv_bt_accept' and method 'btActionClick'");
    target.iv_bt_accept = Utils.castView(view, R.id.iv_bt_accept, "field 'iv_bt_accept'", ImageView.class);
    acceptView = view;
    // The debouncing listener drops a click that arrives before the previous one was handled, so a
    // rapid double tap calls btActionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btActionClick();
      }
    });
    // Only a listener is attached here; the activity gets no field for this view.
    view = Utils.findRequiredView(source, R.id.tv_change_picture, "method 'changePicClick'");
    changePicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changePicClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityChangeThemeNew target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so a later unbind sees null and throws instead of running twice.
    this.target = null;

    target.toolbarChangeTheme = null;
    target.sbAlpha = null;
    target.sbBlur = null;
    target.rootContainer = null;
    target.bgContainer = null;
    target.imgBg = null;
    target.rvPrevTabs = null;
    target.rvPrevListSong = null;
    target.icSearch = null;
    target.icShuffle = null;
    target.icSort = null;
    target.tvSearch = null;
    target.bgPlayer = null;
    target.progress = null;
    target.bgProgress = null;
    target.tvPlayerTitle = null;
    target.tvPlayerArtist = null;
    target.icPlayerPre = null;
    target.icPlayerPlay = null;
    target.icPlayerNext = null;
    target.icPlayerList = null;
    target.tvPlayerList = null;
    target.ivPlayerWave = null;
    target.rvStyles = null;
    target.iv_bt_accept = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which
    // reference the activity.
    acceptView.setOnClickListener(null);
    acceptView = null;
    changePicView.setOnClickListener(null);
    changePicView = null;

    // The base class unbinds last, reversing the constructor's order.
    super.unbind();
  }
}
