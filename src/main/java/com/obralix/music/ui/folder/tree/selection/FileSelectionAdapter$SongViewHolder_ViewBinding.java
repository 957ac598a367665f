/*
 * Looks up the required child views of a song row by resource id and stores them in a
 * FileSelectionAdapter.SongViewHolder, then nulls them on unbind. The constructor performs every
 * lookup at once and fails with the quoted field name if a view is absent or has the wrong type. A
 * binding can be released only once, and a repeated unbind throws IllegalStateException.
 */
package com.obralix.music.ui.folder.tree.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class FileSelectionAdapter$SongViewHolder_ViewBinding implements Unbinder {
    private FileSelectionAdapter.SongViewHolder target;

    public FileSelectionAdapter$SongViewHolder_ViewBinding(FileSelectionAdapter.SongViewHolder target, View source) {
        this.target = target;

        target.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivSongAvatar'", ImageView.class);
        target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvSongTitle'", TextView.class);
        target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", TextView.class);
        target.tvSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvSongDuration'", TextView.class);
        target.ivSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ivSongMore'", ImageButton.class);
        // This is the same shared com.utility checkbox id that the folder row binds, so both
        // layouts must contain it.
        target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        FileSelectionAdapter.SongViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the stored target first makes the guard above throw on any later call.
        this.target = null;

        target.ivSongAvatar = null;
        target.tvSongTitle = null;
        target.tvSongArtist = null;
        target.tvSongDuration = null;
        target.ivSongMore = null;
        target.checkBox = null;
    }
}
