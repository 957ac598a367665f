package com.obralix.music.ui.playlist.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import app.base.BaseViewHolder;

import com.obralix.music.mp3.mp3player.R;

/**
 * Item holder for the album selection list. It passes its item view to its base.
 */
public class AlbumSelectAdapter$ViewHolder extends BaseViewHolder {
    @BindView(R.id.iv_item_album_art)
    ImageView ivItemAlbumArt;

    protected AlbumSelectAdapter$ViewHolder(View itemView) {
        super(itemView);
    }
}
