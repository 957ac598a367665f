/*
 * Binds the album fragment's views and three click handlers to an inflated layout after the base
 * binding has run. Each looked-up view must exist with the expected type. The three clickable
 * views get debounced listeners and are kept so unbind can detach them. unbind nulls the fields,
 * clears the listeners and then runs the base unbind; a second call fails.
 */
package com.obralix.music.ui.album.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;

public class AlbumFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AlbumFragment target;

  private View listGridView;

  private View sortView;

  private View searchView;

  public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
    super(target, source);

    this.target = target;

    target.albumListContainer = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_main, "field 'albumListContainer'", ViewGroup.class);
    target.swipeRefreshAlbums = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_albums, "field 'swipeRefreshAlbums'", SwipeRefreshLayout.class);
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'", IndexFastScrollRecyclerView.class);
    target.tvTotalAlbums = Utils.findRequiredViewAsType(source, R.id.tv_total_albums, "field 'tvTotalAlbums'", TextView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.frAlbumDetails = Utils.findRequiredViewAsType(source, R.id.fr_album_details, "field 'frAlbumDetails'", FrameLayout.class);
    // The view is found once and serves as both field and click target; the description names both
    // for the error message.
    View view = Utils.findRequiredView(source, R.id.iv_list_grid, "field 'ivListGridView' and method 'onChangeListGridView'");
    target.ivListGridView = Utils.castView(view, R.id.iv_list_grid, "field 'ivListGridView'", AppCompatImageView.class);
    listGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangeListGridView();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortListAlbum'");
    target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", AppCompatImageView.class);
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortListAlbum();
      }
    });
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    // The search icon has no field and is kept only in searchView so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumListContainer = null;
    target.swipeRefreshAlbums = null;
    target.rvAlbums = null;
    target.tvTotalAlbums = null;
    target.emptyAdView = null;
    target.frAlbumDetails = null;
    target.ivListGridView = null;
    target.ivSort = null;
    target.frAdTopContainer = null;

    // Clearing the listeners drops the views' references to the fragment held by the anonymous
    // classes.
    listGridView.setOnClickListener(null);
    listGridView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    searchView.setOnClickListener(null);
    searchView = null;

    // The base unbind runs last, after this class has cleared its own fields.
    super.unbind();
  }
}
