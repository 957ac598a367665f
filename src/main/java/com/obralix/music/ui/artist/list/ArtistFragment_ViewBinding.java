/*
 * Connects ArtistFragment's view fields and click handlers to its layout, on top of what the base
 * fragment binding sets up. Every view here is a required lookup, so a missing id or a wrong type
 * throws during construction. The sort, list/grid and search views get click listeners that call
 * the fragment's methods, and their references are kept so unbind can detach those listeners.
 * unbind nulls the fields, clears the listeners and then unbinds the base; a second call throws.
 */
package com.obralix.music.ui.artist.list;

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

public class ArtistFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ArtistFragment target;

  private View viewSort;

  private View viewListGrid;

  private View viewSearch;

  public ArtistFragment_ViewBinding(final ArtistFragment target, View source) {
    // The base binding runs first, so its fields are set before any of these.
    super(target, source);

    this.target = target;

    View view;
    target.albumListContainer = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_main, "field 'albumListContainer'", ViewGroup.class);
    target.swipeRefreshArtists = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshArtists'", SwipeRefreshLayout.class);
    target.rvArtists = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvArtists'", IndexFastScrollRecyclerView.class);
    target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.frArtistDetails = Utils.findRequiredViewAsType(source, R.id.fr_details, "field 'frArtistDetails'", FrameLayout.class);
    // One lookup serves both the field and the click handler. The description names both so a
    // missing view reports what needed it.
    view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortListArtist'");
    target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", AppCompatImageView.class);
    viewSort = view;
    // ButterKnife's debouncing listener ignores a click that comes in while a previous one is
    // still being handled, so a double tap runs sortListArtist once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortListArtist();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_list_grid, "field 'ivListGridView' and method 'onChangeListGridView'");
    target.ivListGridView = Utils.castView(view, R.id.iv_list_grid, "field 'ivListGridView'", AppCompatImageView.class);
    viewListGrid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangeListGridView();
      }
    });
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    // Search has a click handler but no field on the fragment.
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    ArtistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumListContainer = null;
    target.swipeRefreshArtists = null;
    target.rvArtists = null;
    target.tvTotalItems = null;
    target.emptyAdView = null;
    target.frArtistDetails = null;
    target.ivSort = null;
    target.ivListGridView = null;
    target.frAdTopContainer = null;

    // The listeners are removed so the views no longer hold a reference to the fragment.
    viewSort.setOnClickListener(null);
    viewSort = null;
    viewListGrid.setOnClickListener(null);
    viewListGrid = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;

    // The base bindings are cleared last, the reverse of the order in the constructor.
    super.unbind();
  }
}
