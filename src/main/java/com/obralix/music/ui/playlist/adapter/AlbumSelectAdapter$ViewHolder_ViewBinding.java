package com.obralix.music.ui.playlist.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class AlbumSelectAdapter$ViewHolder_ViewBinding implements Unbinder {

    public AlbumSelectAdapter$ViewHolder_ViewBinding(AlbumSelectAdapter$ViewHolder target, View source) {
        // Throws if the layout has no iv_item_album_art view or that view is not an ImageView.
        ImageView ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
        // The holder has no field to receive the view, so binding always fails here.
        throw null;
    }

    @Override
    public void unbind() {
        // Nothing is kept from binding, so this always throws.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
