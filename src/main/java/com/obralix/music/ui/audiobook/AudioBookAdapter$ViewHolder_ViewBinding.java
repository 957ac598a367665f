/*
 * Looks up each child view of an audiobook row by its resource id and stores it, cast to the
 * expected widget type, in the matching field of the adapter's row holder. `unbind` later clears
 * those fields so the holder no longer references the views. ButterKnife's required-view lookups
 * throw when an id is absent from the row layout or the view has a different type. A row therefore
 * fails right at binding time rather than later, when a field is first used.
 */
package com.obralix.music.ui.audiobook;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class AudioBookAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields were filled, kept so unbind can clear them; it is null once unbinding
     * has happened.
     */
    private AudioBookAdapter.ViewHolder holder;

    /**
     * The row's fields are all assigned before the constructor returns, so the holder can use
     * every field straight after binding.
     */
    public AudioBookAdapter$ViewHolder_ViewBinding(AudioBookAdapter.ViewHolder targets, View sources) {
        this.holder = targets;
        targets.ivItemSongVisualization = Utils.findRequiredViewAsType(sources, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
        targets.ivItemSongAvatar = Utils.findRequiredViewAsType(sources, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
        targets.playProgress = Utils.findRequiredViewAsType(sources, R.id.playProgress, "field 'playProgress'", ProgressBar.class);
        targets.tvItemSongTitle = Utils.findRequiredViewAsType(sources, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
        targets.tvItemSongArtist = Utils.findRequiredViewAsType(sources, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
        targets.ibItemSongMore = Utils.findRequiredViewAsType(sources, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
        targets.ibItemSongDel = Utils.findRequiredViewAsType(sources, R.id.ib_item_song_del, "field 'ibItemSongDel'", ImageButton.class);
        targets.tvItemSongDuration = Utils.findRequiredViewAsType(sources, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
        targets.ivDrag = Utils.findRequiredViewAsType(sources, R.id.bestplayer_iv_item_drag, "field 'ivDrag'", ImageView.class);
        targets.rlSong = Utils.findRequiredViewAsType(sources, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
        // This id comes from the utility library's resource class rather than the app's own, so
        // the row layout must include a view with that library id.
        targets.checkbox = Utils.findRequiredViewAsType(sources, com.utility.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        // The holder is copied to a local and the field nulled first, so a second unbind call
        // finds null and reaches the exception below.
        AudioBookAdapter.ViewHolder holder2 = this.holder;
        if (holder2 != null) {
            this.holder = null;
            holder2.ivItemSongVisualization = null;
            holder2.ivItemSongAvatar = null;
            holder2.playProgress = null;
            holder2.tvItemSongTitle = null;
            holder2.tvItemSongArtist = null;
            holder2.ibItemSongMore = null;
            holder2.ibItemSongDel = null;
            holder2.tvItemSongDuration = null;
            holder2.ivDrag = null;
            holder2.rlSong = null;
            holder2.checkbox = null;
            return;
        }
        // Calling unbind twice is treated as an error rather than being ignored.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
