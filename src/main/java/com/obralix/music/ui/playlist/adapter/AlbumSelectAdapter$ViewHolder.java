package com.obralix.music.ui.playlist.adapter;

import app.base.BaseViewHolder;

/**
 * Item holder for the album selection list. It passes no item view to its base.
 */
public class AlbumSelectAdapter$ViewHolder extends BaseViewHolder {

    protected AlbumSelectAdapter$ViewHolder() {
        super(null);
    }
}
