/*
 * Shows one row per playlist with a checkbox and collects the ids the user ticks in selectedIds,
 * which the activity reads when saving. The playlist list is held by reference, so its owner
 * changes it and calls notifyDataSetChanged. Each bind sets a row's name, tick and enabled state
 * from selectedIds and currentPlaylistId, and tapping either the row or the checkbox toggles that
 * id and refreshes every row. The playlist whose id equals currentPlaylistId, unless that value is
 * -1, can't be chosen.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import app.util.SongUtils;

import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Playlist> playlists;
    /**
     * Ticked playlist ids in tap order; an id is added only when absent, so it holds no
     * duplicates. getSelectedPlaylistIds hands out this same list.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * -1 means no playlist is excluded from selection.
     */
    private long currentPlaylistId;

    public SongToPlaylistAdapter(Context context, List<Playlist> playlists, long currentPlaylistId) {
        this.context = context;
        this.playlists = playlists;
        this.currentPlaylistId = currentPlaylistId;
    }

    public List<Long> getSelectedPlaylistIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All per-row work happens in the holder's setPosition.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View groupView = LayoutInflater.from(context).inflate(R.layout.item_playlist_add_song, parent, false);
        return new ViewHolder(groupView);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_to_pl_avatar)
        ImageView ivItemSongToPlAvatar;
        @BindView(R.id.tv_item_song_to_pl_name)
        TextView tvItemSongToPlName;
        @BindView(R.id.cb_item_playlist_selected)
        CheckBox cbItemPlaylistSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
            tvItemSongToPlName.setText("");
        }

        @Override
        public void setPosition(int pos) {
            super.setPosition(pos);
            // Example: with currentPlaylistId 7 and rows for ids 3 and 7, row 7's checkbox is
            // disabled; tapping row 3 adds 3 and it shows ticked after the refresh, and tapping it
            // again removes 3.
            Playlist playlist = playlists.get(pos);

            ivItemSongToPlAvatar.setImageResource(R.drawable._ic_img_playlist_default);
            tvItemSongToPlName.setText(playlist.getShowedPlaylistName());

            // Both branches set the state because holders are reused for other rows and would
            // otherwise keep a previous row's tick.
            if (selectedIds.contains(playlist.getId())) {
                cbItemPlaylistSelected.setChecked(true);
            } else {
                cbItemPlaylistSelected.setChecked(false);
            }
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                cbItemPlaylistSelected.setEnabled(false);
            } else {
                cbItemPlaylistSelected.setEnabled(true);
            }

            // The listeners are replaced on every bind so they act on this row's playlist and not
            // one the holder showed before.
            cbItemPlaylistSelected.setOnClickListener(v -> onCheckboxClicked(playlist, v));
            itemView.setOnClickListener(v -> onRowClicked(playlist, v));
        }

        /**
         * A click toggles the CheckBox itself; the refresh below then rebinds it, so the tick
         * always follows selectedIds.
         */
        private void onCheckboxClicked(Playlist playlist, View v) {
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                SongUtils.showStringResourceToast(context, R.string.str_msg_add_playlist_to_self, "stpladap1");
                return;
            }
            if (selectedIds.contains(playlist.getId())) {
                selectedIds.remove(playlist.getId());
            } else {
                selectedIds.add(playlist.getId());
            }
            // Rebinds every row, which brings each checkbox back in line with selectedIds.
            notifyDataSetChanged();
        }

        private void onRowClicked(Playlist playlist, View v) {
            // A disabled checkbox takes no clicks, but the row still does, so this guard is what
            // shows the toast for the excluded playlist.
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                SongUtils.showStringResourceToast(context, R.string.str_msg_add_playlist_to_self, "stpladap2");
                return;
            }

            if (selectedIds.contains(playlist.getId())) {
                selectedIds.remove(playlist.getId());
            } else {
                selectedIds.add(playlist.getId());
            }
            notifyDataSetChanged();
        }
    }
}
