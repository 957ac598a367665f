/*
 * Finds the delete icon and the text view inside one search-history row, stores them on the given
 * holder, and clears those holder fields again on unbind.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class SearchHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchHistoryAdapter.ViewHolder target;

  public SearchHistoryAdapter$ViewHolder_ViewBinding(SearchHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row layout lacks this id or the view there is not an
    // AppCompatImageView, so a layout mismatch fails here when the row is bound.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", AppCompatImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchHistoryAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDelete = null;
    target.textView = null;
  }
}
