/*
 * Binds the details fragment's collapsing toolbar, banner image and toolbar from the inflated
 * view, after the base binding has handled the inherited fields. unbind clears these three fields
 * and then lets the base clear its own.
 */
package com.obralix.music.ui.playlist.details;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PlaylistDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {
  private PlaylistDetailsFragment_New target;

  public PlaylistDetailsFragment_New_ViewBinding(PlaylistDetailsFragment_New target,
      View source) {
    // The base binding runs first, so the inherited fields are set before these lookups.
    super(target, source);

    this.target = target;

    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.ivDetailBanner = Utils.findRequiredViewAsType(source, R.id.image_banner_app_detail, "field 'ivDetailBanner'", AppCompatImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    PlaylistDetailsFragment_New target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLayout = null;
    target.ivDetailBanner = null;
    target.toolbar = null;

    super.unbind();
  }
}
