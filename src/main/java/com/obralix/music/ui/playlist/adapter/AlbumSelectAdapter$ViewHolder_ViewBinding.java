/*
 * Connects the album-art image of an album selection item holder to its layout and later detaches
 * it. The constructor has to run before unbind, and unbind can be called only once.
 */
package com.obralix.music.ui.playlist.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class AlbumSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AlbumSelectAdapter$ViewHolder target;

    public AlbumSelectAdapter$ViewHolder_ViewBinding(AlbumSelectAdapter$ViewHolder target, View source) {
        this.target = target;
        // Throws, naming this field, if the layout has no view with this id or that view is not an
        // ImageView.
        target.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    }

    @Override
    public void unbind() {
        AlbumSelectAdapter$ViewHolder target = this.target;
        // A second unbind throws, because the target was cleared on the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemAlbumArt = null;
    }
}
