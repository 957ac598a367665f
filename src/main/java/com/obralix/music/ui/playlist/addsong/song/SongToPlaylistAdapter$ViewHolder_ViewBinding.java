/*
 * Fills a SongToPlaylistAdapter.ViewHolder's avatar, name and checkbox fields from its item view
 * by id, and sets them back to null on unbind.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class SongToPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SongToPlaylistAdapter.ViewHolder target;

    public SongToPlaylistAdapter$ViewHolder_ViewBinding(SongToPlaylistAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type throws, with the quoted
        // field name in the message.
        target.ivItemSongToPlAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_to_pl_avatar, "field 'ivItemSongToPlAvatar'", ImageView.class);
        target.tvItemSongToPlName = Utils.findRequiredViewAsType(source, R.id.tv_item_song_to_pl_name, "field 'tvItemSongToPlName'", TextView.class);
        target.cbItemPlaylistSelected = Utils.findRequiredViewAsType(source, R.id.cb_item_playlist_selected, "field 'cbItemPlaylistSelected'", CheckBox.class);
    }

    @Override
    public void unbind() {
        SongToPlaylistAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemSongToPlAvatar = null;
        target.tvItemSongToPlName = null;
        target.cbItemPlaylistSelected = null;
    }
}
