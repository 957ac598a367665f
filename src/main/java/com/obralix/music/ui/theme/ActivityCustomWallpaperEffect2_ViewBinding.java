/*
 * Wires the wallpaper-effect activity to its layout the way ButterKnife does: the constructor
 * finds each required view by id, casts it and assigns it to the matching activity field. The
 * accept view and the change-picture view also get click listeners that call btActionClick and
 * changePicClick. The two views are kept so unbind can detach their listeners. unbind then clears
 * every field the constructor set and works only once.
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

public class ActivityCustomWallpaperEffect2_ViewBinding extends BaseActivity_ViewBinding {
  private ActivityCustomWallpaperEffect2 target;

  private View acceptView;

  private View changePictureView;

  public ActivityCustomWallpaperEffect2_ViewBinding(ActivityCustomWallpaperEffect2 target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // description string names the field in that error.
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
    // The accept view is looked up once and serves both the iv_bt_accept field and the click
    // handler, so its description names both.
    view = Utils.findRequiredView(source, R.id.iv_bt_accept, "field 'iv_bt_accept' and method 'btActionClick'");
    target.iv_bt_accept = Utils.castView(view, R.id.iv_bt_accept, "field 'iv_bt_accept'", ImageView.class);
    // Kept so unbind can remove this listener later.
    acceptView = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap
    // triggers only one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btActionClick();
      }
    });
    // tv_change_picture has no field in the activity; it is looked up only to attach the click
    // handler.
    view = Utils.findRequiredView(source, R.id.tv_change_picture, "method 'changePicClick'");
    changePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePicClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityCustomWallpaperEffect2 target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields releases the view hierarchy after unbind.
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
    target.iv_bt_accept = null;

    // Removing the listeners means a click after unbind can no longer reach the activity.
    acceptView.setOnClickListener(null);
    acceptView = null;
    changePictureView.setOnClickListener(null);
    changePictureView = null;

    super.unbind();
  }
}
