/*
 * Binds and releases the toolbar layout, banner and toolbar views of AlbumDetailsFragment_New on
 * top of BaseFragment_ViewBinding. The base binding runs first in the constructor and is unbound
 * last, after this class has cleared its own fields.
 */
package com.obralix.music.ui.album.details;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AlbumDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {
    private AlbumDetailsFragment_New target;

    public AlbumDetailsFragment_New_ViewBinding(AlbumDetailsFragment_New target, View source) {
        super(target, source);

        this.target = target;

        target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
        target.ivDetailBanner = Utils.findRequiredViewAsType(source, R.id.image_banner_app_detail, "field 'ivDetailBanner'", AppCompatImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        AlbumDetailsFragment_New target = this.target;
        // A second unbind throws instead of repeating the work. The base class's views are
        // released by super.unbind only after these three.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarLayout = null;
        target.ivDetailBanner = null;
        target.toolbar = null;

        super.unbind();
    }
}
