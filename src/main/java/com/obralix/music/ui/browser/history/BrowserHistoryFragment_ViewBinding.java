/*
 * Binds the history screen's five views into the fragment's fields once the base binding has run.
 * unbind() clears those fields and then lets the base class unbind its own.
 */
package com.obralix.music.ui.browser.history;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class BrowserHistoryFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BrowserHistoryFragment target;

  public BrowserHistoryFragment_ViewBinding(BrowserHistoryFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from source or the view is of another type, and
    // names the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivDeleteAll = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDeleteAll'", AppCompatImageView.class);
    target.rvHistories = Utils.findRequiredViewAsType(source, R.id.rv_histories, "field 'rvHistories'", RecyclerView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    BrowserHistoryFragment target = this.target;
    // A second unbind() throws, because the first call nulls target. This class's fields are
    // cleared before super.unbind(), so the base class clears its state last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.ivDeleteAll = null;
    target.rvHistories = null;
    target.emptyAdView = null;
    target.searchView = null;

    super.unbind();
  }
}
