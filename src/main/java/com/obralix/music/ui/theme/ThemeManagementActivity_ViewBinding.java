/*
 * Fills a ThemeManagementActivity's fields with views found by id in the source layout. The accept
 * button is also kept in this object's own field, so unbind can detach its listener after the
 * activity's fields are cleared. A missing id, or a view of the wrong class in a typed lookup,
 * makes construction throw with the field named in the message. The base binding is set up before
 * these fields and torn down after them.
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

import com.google.android.material.tabs.TabLayout;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

/**
 * Binds ThemeManagementActivity's views into its fields and the accept button to btActionClick.
 * unbind() undoes this exactly once.
 */
public class ThemeManagementActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Null after unbind; that null is what makes a second unbind throw.
   */
  private ThemeManagementActivity target;

  /**
   * Held apart from target.iv_bt_accept because unbind nulls the activity's field before it
   * removes the listener.
   */
  private View acceptView;

  public ThemeManagementActivity_ViewBinding(ThemeManagementActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The button is looked up untyped first, so the same View can be cast for the field and still
    // be kept for its listener.
    view = Utils.findRequiredView(source, R.id.iv_bt_accept, "field 'iv_bt_accept' and method 'btActionClick'");
    // castView throws if the found view is not an ImageView, naming the field in the message.
    target.iv_bt_accept = Utils.castView(view, R.id.iv_bt_accept, "field 'iv_bt_accept'", ImageView.class);
    acceptView = view;
    // The debouncing listener drops a repeat tap that lands before it re-enables, so a double tap
    // does not run btActionClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btActionClick();
      }
    });
    // bgPlayer, bgProgress and progress take plain Views, so they are found without a class check.
    target.bgPlayer = Utils.findRequiredView(source, R.id.ll_player_main, "field 'bgPlayer'");
    target.bgProgress = Utils.findRequiredView(source, R.id.player_progress_inactive, "field 'bgProgress'");
    // Typed lookups check each view's class, so a layout change that alters a view's class fails
    // here at bind time rather than later at use.
    target.rvStyles = Utils.findRequiredViewAsType(source, R.id.rv_themes, "field 'rvStyles'", RecyclerView.class);
    target.icSearch = Utils.findRequiredViewAsType(source, R.id.ib_song_search, "field 'icSearch'", ImageView.class);
    target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayerTitle'", TextView.class);
    target.tvPlayerList = Utils.findRequiredViewAsType(source, R.id.tv_current_per_total, "field 'tvPlayerList'", TextView.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.txt_search_title, "field 'tvSearch'", TextView.class);
    target.tvPlayerArtist = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayerArtist'", TextView.class);
    target.icPlayerPre = Utils.findRequiredViewAsType(source, R.id.prev_ic_pre, "field 'icPlayerPre'", ImageView.class);
    target.icPlayerPlay = Utils.findRequiredViewAsType(source, R.id.prev_ic_play, "field 'icPlayerPlay'", ImageView.class);
    target.icPlayerNext = Utils.findRequiredViewAsType(source, R.id.prev_ic_next, "field 'icPlayerNext'", ImageView.class);
    target.progress = Utils.findRequiredView(source, R.id.player_progress_active, "field 'progress'");
    target.rvImages = Utils.findRequiredViewAsType(source, R.id.rv_themes_img, "field 'rvImages'", RecyclerView.class);
    target.toolbarChangeTheme = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarChangeTheme'", Toolbar.class);
    target.rootContainer = Utils.findRequiredViewAsType(source, R.id.fl_preview_root_container, "field 'rootContainer'", ViewGroup.class);
    target.icShuffle = Utils.findRequiredViewAsType(source, R.id.prev_iv_shuffle, "field 'icShuffle'", ImageView.class);
    target.icSort = Utils.findRequiredViewAsType(source, R.id.prev_iv_sort, "field 'icSort'", ImageView.class);
    target.icPlayerList = Utils.findRequiredViewAsType(source, R.id.iv_queue_playing, "field 'icPlayerList'", ImageView.class);
    target.rvPrevListSong = Utils.findRequiredViewAsType(source, R.id.preview_rv_list_song, "field 'rvPrevListSong'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.rvPrevTabs = Utils.findRequiredViewAsType(source, R.id.rv_theme_prev_tabs, "field 'rvPrevTabs'", RecyclerView.class);
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.iv_main_bg, "field 'imgBg'", ImageView.class);
    target.ivPlayerWave = Utils.findRequiredViewAsType(source, R.id.iv_wave, "field 'ivPlayerWave'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThemeManagementActivity target = this.target;
    // A second call throws rather than doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling the fields drops the activity's references to the old view tree; the accept listener
    // is cleared after.
    target.iv_bt_accept = null;
    target.bgPlayer = null;
    target.bgProgress = null;
    target.rvStyles = null;
    target.icSearch = null;
    target.tvPlayerTitle = null;
    target.tvPlayerList = null;
    target.tvSearch = null;
    target.tvPlayerArtist = null;
    target.icPlayerPre = null;
    target.icPlayerPlay = null;
    target.icPlayerNext = null;
    target.progress = null;
    target.rvImages = null;
    target.toolbarChangeTheme = null;
    target.rootContainer = null;
    target.icShuffle = null;
    target.icSort = null;
    target.icPlayerList = null;
    target.rvPrevListSong = null;
    target.tabLayout = null;
    target.rvPrevTabs = null;
    target.imgBg = null;
    target.ivPlayerWave = null;

    // Removing the listener stops the button calling back into the activity.
    acceptView.setOnClickListener(null);
    acceptView = null;

    // The base binding is cleared last, the reverse of the constructor's order.
    super.unbind();
  }
}
