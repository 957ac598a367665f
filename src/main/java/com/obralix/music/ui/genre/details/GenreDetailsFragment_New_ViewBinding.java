/*
 * Links each @BindView field of GenreDetailsFragment_New to its view in the inflated layout after
 * the base class binds its own fields, and clears them again on unbind. Every lookup here is
 * required, so a layout that lacks any of these ids fails at bind time.
 */
package com.obralix.music.ui.genre.details;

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

public class GenreDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {
  private GenreDetailsFragment_New target;

  public GenreDetailsFragment_New_ViewBinding(GenreDetailsFragment_New target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent or has the wrong type; the quoted field
    // name appears in that error.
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
    GenreDetailsFragment_New target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLayout = null;
    target.ivDetailBanner = null;
    target.toolbar = null;
    target.tvTotalAlbumItems = null;
    target.rvAlbums = null;
    target.tvTitle = null;
    target.appBarLayout = null;

    // Clears this class's fields before the base binding releases its own.
    super.unbind();
  }
}
