/*
 * Connects the fragment's annotated fields to the views of the inflated root and wires four click
 * targets to the fragment's handlers through debounced listeners. The constructor does all
 * lookups, and a missing id or a view of the wrong type fails at bind time rather than later.
 * unbind reverses the work: it clears every field, removes each stored listener and then calls the
 * base class, and a second call throws because target is already null.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class LyricsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Doubles as the bound state: it is non-null only between construction and unbind.
   */
  private LyricsFragment target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View editView;

  private View sizeSettingView;

  private View searchView;

  private View editTopView;

  public LyricsFragment_ViewBinding(final LyricsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", ViewGroup.class);
    target.tvSongTile = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTile'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_song_artist, "field 'tvSongArtist'", TextView.class);
    View view;
    // One lookup serves both the size-setting field and its click handler; castView then checks
    // the type.
    view = Utils.findRequiredView(source, R.id.bt_change_text_size, "field 'iv_size_setting' and method 'onSizeSetting'");
    target.iv_size_setting = Utils.castView(view, R.id.bt_change_text_size, "field 'iv_size_setting'", ImageView.class);
    sizeSettingView = view;
    // The debouncing listener ignores rapid repeat taps, so the style popup is not opened twice
    // from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSizeSetting();
      }
    });
    target.tvLyricsDetail = Utils.findRequiredViewAsType(source, R.id.tv_lyrics_detail, "field 'tvLyricsDetail'", TextView.class);
    target.tvLyricNotFound = Utils.findRequiredViewAsType(source, R.id.tv_lyric_not_found, "field 'tvLyricNotFound'", TextView.class);
    target.sv_lyrics = Utils.findRequiredViewAsType(source, R.id.sv_lyrics, "field 'sv_lyrics'", NestedScrollView.class);
    target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
    target.layoutNoConnection = Utils.findRequiredView(source, R.id.layout_no_connection, "field 'layoutNoConnection'");
    // Both bt_lyric_edit_top and bt_lyric_edit route to onEditLyrics.
    view = Utils.findRequiredView(source, R.id.bt_lyric_edit_top, "field 'btLyricEditTop' and method 'onEditLyrics'");
    target.btLyricEditTop = view;
    editTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditLyrics();
      }
    });
    target.llLyricsNotFoundButtons = Utils.findRequiredViewAsType(source, R.id.ll_lyrics_not_found_buttons, "field 'llLyricsNotFoundButtons'", ViewGroup.class);
    target.containerLoading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'containerLoading'", ViewGroup.class);
    target.frEmptyAds = Utils.findRequiredViewAsType(source, R.id.fr_empty_ads, "field 'frEmptyAds'", ViewGroup.class);
    target.frLyricsAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_lyrics_ad_container, "field 'frLyricsAdsContainer'", ViewGroup.class);
    // The search row is bound only for its click and has no field in the fragment.
    view = Utils.findRequiredView(source, R.id.rl_search_lyric_manual, "method 'onSearchLyricsOnWebsite'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchLyricsOnWebsite(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_lyric_edit, "method 'onEditLyrics'");
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditLyrics();
      }
    });
  }

  @Override
  public void unbind() {
    LyricsFragment target = this.target;
    // A second unbind call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHeader = null;
    target.tvSongTile = null;
    target.tvSongArtist = null;
    target.iv_size_setting = null;
    target.tvLyricsDetail = null;
    target.tvLyricNotFound = null;
    target.sv_lyrics = null;
    target.frPlayerControls = null;
    target.layoutNoConnection = null;
    target.btLyricEditTop = null;
    target.llLyricsNotFoundButtons = null;
    target.containerLoading = null;
    target.frEmptyAds = null;
    target.frLyricsAdsContainer = null;

    // Listeners are removed so the detached views no longer reference the fragment.
    sizeSettingView.setOnClickListener(null);
    sizeSettingView = null;
    editTopView.setOnClickListener(null);
    editTopView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    editView.setOnClickListener(null);
    editView = null;

    super.unbind();
  }
}
