/*
 * Binds the exclude fragment's list, empty ad view and floating button to its fields, and unbind
 * clears them again before passing on to the superclass.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class ExcludeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ExcludeFragment target;

  public ExcludeFragment_ViewBinding(ExcludeFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with a message naming the field if the view is missing or has the wrong
    // type.
    target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.floatingAdd = Utils.findRequiredViewAsType(source, R.id.flt_add, "field 'floatingAdd'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    ExcludeFragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvExInSongs = null;
    target.emptyAdView = null;
    target.floatingAdd = null;

    // The superclass unbinds its own fields only after this class has cleared its own.
    super.unbind();
  }
}
