/*
 * Connects GenreFragment to its inflated layout. Each required view is looked up by id, cast to
 * its field type and stored on the fragment. The sort, list/grid and search views get debounced
 * click listeners that call the fragment's handlers, and those three views are kept here so unbind
 * can remove their listeners. unbind clears every fragment field and then delegates to the base
 * binding, and a second call throws IllegalStateException.
 */
package com.obralix.music.ui.genre.list;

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

public class GenreFragment_ViewBinding extends BaseFragment_ViewBinding {
  private GenreFragment target;

  private View sortView;

  private View listGridView;

  private View searchView;

  public GenreFragment_ViewBinding(final GenreFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.rvGenres = Utils.findRequiredViewAsType(source, R.id.rv_genres, "field 'rvGenres'", IndexFastScrollRecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.listContainer = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
    target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
    target.frGenreDetails = Utils.findRequiredViewAsType(source, R.id.fr_genre_details, "field 'frGenreDetails'", FrameLayout.class);
    // The sort view is both a field and a click target, so it is found once, cast for the field
    // and kept in sortView for unbind.
    view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortList'");
    target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", AppCompatImageView.class);
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortList();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_list_grid, "field 'ivListGridView' and method 'onChangeListGridView'");
    target.ivListGridView = Utils.castView(view, R.id.iv_list_grid, "field 'ivListGridView'", AppCompatImageView.class);
    listGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeListGridView();
      }
    });
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    // Search has a listener but no field, so the view is kept only so its listener can be cleared
    // later.
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    GenreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before anything else, which is what sends a repeated call into the
    // exception above.
    this.target = null;

    target.rvGenres = null;
    target.swipeRefresh = null;
    target.emptyAdView = null;
    target.listContainer = null;
    target.tvTotalItems = null;
    target.frGenreDetails = null;
    target.ivSort = null;
    target.ivListGridView = null;
    target.frAdTopContainer = null;

    sortView.setOnClickListener(null);
    sortView = null;
    listGridView.setOnClickListener(null);
    listGridView = null;
    searchView.setOnClickListener(null);
    searchView = null;

    super.unbind();
  }
}
