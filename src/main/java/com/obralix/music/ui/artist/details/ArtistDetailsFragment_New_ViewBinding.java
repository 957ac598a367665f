/*
 * Connects the fragment's view fields to its inflated layout and disconnects them again, building
 * on BaseFragment_ViewBinding for the base class's own bindings. The constructor runs the base
 * bindings first and then looks up seven views by id. Each lookup is required, so a missing view
 * or a view of the wrong type fails at bind time. unbind nulls those fields and clears the target,
 * so a second call throws, and then lets the base class release its bindings.
 */
package com.obralix.music.ui.artist.details;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class ArtistDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {
  private ArtistDetailsFragment_New target;

  public ArtistDetailsFragment_New_ViewBinding(ArtistDetailsFragment_New target, View source) {
    // Base class fields are bound before this class's own fields.
    super(target, source);

    this.target = target;

    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.ivDetailBanner = Utils.findRequiredViewAsType(source, R.id.image_banner_app_detail, "field 'ivDetailBanner'", AppCompatImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTotalAlbumItems = Utils.findRequiredViewAsType(source, R.id.tv_total_album_items, "field 'tvTotalAlbumItems'", TextView.class);
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    ArtistDetailsFragment_New target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind reaches the check above and throws.
    this.target = null;

    target.toolbarLayout = null;
    target.ivDetailBanner = null;
    target.toolbar = null;
    target.tvTotalAlbumItems = null;
    target.rvAlbums = null;
    target.tvTitle = null;
    target.appBarLayout = null;

    // The base class releases its bindings only after this class has cleared its own fields.
    super.unbind();
  }
}
