/*
 * Connects BookFragment2's layout to the fragment's fields and click handlers. The constructor
 * first lets the parent binding run, then looks up each required view, stores it on the fragment,
 * and gives four clickable views debouncing listeners that call fragment methods. Those four views
 * are also kept here so that unbind can detach their listeners after nulling the fragment's fields
 * and before the parent binding clears its own. Each binding can be unbound once; a second call
 * throws IllegalStateException.
 */
package com.obralix.music.ui.audiobook;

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

public class BookFragment2_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and nulled at the start of unbind, so it doubles as the flag that
   * rejects a second unbind.
   */
  private BookFragment2 target;

  private View manageView;

  private View sortView;

  private View searchView;

  private View createPlaylistView;

  /**
   * Any required id missing from the layout makes Utils throw here, with the quoted description
   * naming the field or method that needed it.
   */
  public BookFragment2_ViewBinding(final BookFragment2 target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvSongs'", IndexFastScrollRecyclerView.class);
    target.tvCheckedNumber = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvCheckedNumber'", TextView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    // iv_manage is stored as a plain View, so no cast or type check is made; the same object
    // becomes the fragment field, the click source and manageView.
    view = Utils.findRequiredView(source, R.id.iv_more_menu, "field 'iv_manage' and method 'onPlaylistMoreMenu'");
    target.iv_manage = view;
    manageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlaylistMoreMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sort, "field 'iv_sort' and method 'sortListPlayList'");
    target.iv_sort = view;
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortListPlayList();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'iv_search' and method 'onSearch'");
    target.iv_search = view;
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearch();
      }
    });
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    // The fragment names this view by its numeric id only.
    view = Utils.findRequiredView(source, 2131362493, "method 'onCreatePlaylist'");
    createPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCreatePlaylist();
      }
    });
  }

  @Override
  public void unbind() {
    BookFragment2 target = this.target;
    // The guard runs before anything is nulled, so a repeated unbind fails without touching the
    // fragment or calling setOnClickListener on views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshPlDetail = null;
    target.rvSongs = null;
    target.tvCheckedNumber = null;
    target.emptyAdView = null;
    target.iv_manage = null;
    target.iv_sort = null;
    target.iv_search = null;
    target.frAdTopContainer = null;

    // Each listener holds the final target parameter, so detaching them stops taps on views that
    // outlive the binding from calling into a fragment whose fields are now null.
    manageView.setOnClickListener(null);
    manageView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    createPlaylistView.setOnClickListener(null);
    createPlaylistView = null;

    super.unbind();
  }
}
