/*
 * Binds the bookmark screen's five views after the base constructor has bound the optional ad
 * views. On unbind it clears its own fields before delegating to the base unbind.
 */
package com.obralix.music.ui.browser.bookmark;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class BrowserBookmarkFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BrowserBookmarkFragment target;

  public BrowserBookmarkFragment_ViewBinding(BrowserBookmarkFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookups throw if an id is missing from the layout or the view has another type,
    // unlike the optional lookups in the base binding.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivDeleteAll = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDeleteAll'", AppCompatImageView.class);
    target.rvBookmarks = Utils.findRequiredViewAsType(source, R.id.rv_bookmarks, "field 'rvBookmarks'", RecyclerView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    BrowserBookmarkFragment target = this.target;
    // A second call throws, because this.target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.ivDeleteAll = null;
    target.rvBookmarks = null;
    target.emptyAdView = null;
    target.searchView = null;

    // The base unbind runs last with its own target reference, so it clears the ad views
    // separately.
    super.unbind();
  }
}
