/*
 * Binds a SongsFragment's views from the inflated layout into the fragment's fields and wires six
 * clickable views to fragment methods; unbind reverses all of it. The constructor finds each view
 * by id in the source view, so a layout that lacks any of these ids makes construction throw. The
 * six clickable views are also held in this object's own fields, because unbind needs them to
 * clear listeners after the fragment's fields are nulled. unbind may run once: a second call
 * throws, and the base binding is unbound last.
 */
package com.obralix.music.ui.songs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;

public class SongsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind, which relies on that null to detect a repeat
   * call.
   */
  private SongsFragment target;

  /**
   * The clickable views are held here rather than read back from the fragment, because unbind
   * nulls the fragment's fields before it detaches their listeners.
   */
  private View shuffleView;

  private View searchView;

  private View sortView;

  private View selectionView;

  private View addSongsView;

  private View playlistAddSongsView;

  public SongsFragment_ViewBinding(final SongsFragment target, View source) {
    // The base binding is set up first, then this fragment's own fields.
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is absent or, in the typed form, if the view is not of the
    // given class; the quoted text names the field in that error.
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", IndexFastScrollRecyclerView.class);
    target.swipeRefreshSongs = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_songs, "field 'swipeRefreshSongs'", SwipeRefreshLayout.class);
    target.layoutPlaylistDetailEmpty = Utils.findRequiredViewAsType(source, R.id.layout_playlist_detail_empty, "field 'layoutPlaylistDetailEmpty'", ViewGroup.class);
    target.tvTotalSongs = Utils.findRequiredViewAsType(source, R.id.tv_total_songs, "field 'tvTotalSongs'", TextView.class);
    // ivShuffle takes the View as found, with no cast, and the same View is kept for its listener.
    view = Utils.findRequiredView(source, R.id.iv_play_shuffle, "field 'ivShuffle' and method 'playShuffleAllSongs'");
    target.ivShuffle = view;
    shuffleView = view;
    // The debouncing listener drops a repeat tap that lands before it re-enables, so a quick
    // double tap runs playShuffleAllSongs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playShuffleAllSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'searchSongs'");
    target.ivSearch = view;
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.searchSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortSongs'");
    target.ivSort = view;
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_selection, "field 'ivSelection' and method 'selectSongs'");
    target.ivSelection = view;
    selectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectSongs();
      }
    });
    // Both add-songs views, the icon and the text of the empty playlist, run the same method.
    view = Utils.findRequiredView(source, R.id.iv_add_songs, "field 'ivAddSongs' and method 'addSongsToPlaylist'");
    target.ivAddSongs = view;
    addSongsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addSongsToPlaylist();
      }
    });
    // This view runs the same method as the icon above, but it is held apart so unbind can clear
    // its listener on its own.
    view = Utils.findRequiredView(source, R.id.tv_add_songs, "field 'tvPlaylistAddSongs' and method 'addSongsToPlaylist'");
    target.tvPlaylistAddSongs = view;
    playlistAddSongsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addSongsToPlaylist();
      }
    });
    // The empty view and the ad container get no listeners, so unbind only nulls them.
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SongsFragment target = this.target;
    // A null target means unbind already ran, so calling it twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the rest of the work, so the guard above holds even if a later
    // step throws.
    this.target = null;

    target.rvSongs = null;
    target.swipeRefreshSongs = null;
    target.layoutPlaylistDetailEmpty = null;
    target.tvTotalSongs = null;
    target.ivShuffle = null;
    target.ivSearch = null;
    target.ivSort = null;
    target.ivSelection = null;
    target.ivAddSongs = null;
    target.tvPlaylistAddSongs = null;
    target.emptyAdView = null;
    target.frAdTopContainer = null;

    // Removing each listener stops the view calling back into the fragment through its click
    // callback.
    shuffleView.setOnClickListener(null);
    shuffleView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    selectionView.setOnClickListener(null);
    selectionView = null;
    addSongsView.setOnClickListener(null);
    addSongsView = null;
    playlistAddSongsView.setOnClickListener(null);
    playlistAddSongsView = null;

    // The base binding is torn down last, the reverse of the constructor's order.
    super.unbind();
  }
}
