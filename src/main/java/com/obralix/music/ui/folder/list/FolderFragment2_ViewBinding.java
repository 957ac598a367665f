/*
 * Wires a folder list fragment to its inflated layout. The constructor looks up the recycler view,
 * pinned-folder count label, swipe refresh layout, empty view and top ad container, and stores
 * them on the fragment. It then routes taps on the search, sort and more icons to the fragment's
 * single onClickView handler. The three icon views are kept so that unbind can detach their
 * listeners. The base binding handles the views it owns itself.
 */
package com.obralix.music.ui.folder.list;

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

public class FolderFragment2_ViewBinding extends BaseFragment_ViewBinding {
  private FolderFragment2 target;

  private View ivSearchView;

  private View ivSortView;

  private View ivMoreView;

  /**
   * Each required lookup throws an exception naming the field or method if its id is absent, so
   * the layout must contain every one of these ids.
   */
  public FolderFragment2_ViewBinding(final FolderFragment2 target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvFolders = Utils.findRequiredViewAsType(source, R.id.rv_folders, "field 'rvFolders'", IndexFastScrollRecyclerView.class);
    target.tvPinFolderCount = Utils.findRequiredViewAsType(source, R.id.tv_pin_folder, "field 'tvPinFolderCount'", TextView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClickView'");
    ivSearchView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap calls onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sort, "method 'onClickView'");
    ivSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'onClickView'");
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  public void unbind() {
    FolderFragment2 target = this.target;
    // Target is cleared before anything else, so a second unbind fails here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolders = null;
    target.tvPinFolderCount = null;
    target.swipeRefreshFolders = null;
    target.emptyAdView = null;
    target.frAdTopContainer = null;

    // Detaching the listeners stops the icons from holding the fragment through their click
    // callbacks.
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
    ivSortView.setOnClickListener(null);
    ivSortView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;

    super.unbind();
  }
}
