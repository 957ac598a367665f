/*
 * Binds the holder's cover ImageView from the inflated item layout. unbind then clears that field,
 * and a second unbind throws IllegalStateException.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class SearchCoverAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchCoverAdapter.ViewHolder target;

  public SearchCoverAdapter$ViewHolder_ViewBinding(SearchCoverAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchCoverAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
  }
}
