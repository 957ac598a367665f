/*
 * Lists playlists for the manage screen, with a check box and a drag handle on each row. Which
 * rows are checked is stored as a set of playlist ids, apart from the list itself. That way,
 * refilling the list with updatePlaylists drops only ids that are gone. Every change to the
 * checked set reports the new count to the view. Moves change the shared list in place, and
 * getPlaylists and getSelectedPlaylists read it in its current order.
 */
package com.obralix.music.ui.playlist.manage;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.PlaylistSelectionView;
import app.songlist.DragAdapterWrapper;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The playlists of the manage screen: a tap checks or unchecks a row, the handle drags it. The
 * view hears onPositionChanged with the checked count, and onRefresh after each move so that it
 * saves the new order.
 */
public class ItemManagePlaylistAdapter extends RecyclerView.Adapter<ItemManagePlaylistAdapter.ViewHolder>
        implements DragAdapterWrapper.ItemMoveListener {

    private final BaseActivity activity;
    private final PlaylistSelectionView listener;
    /**
     * Owned by the adapter. It is filled only through updatePlaylists and reordered only by
     * onItemMove.
     */
    private final List<Playlist> playlists = new ArrayList<>();
    /**
     * Checked rows by playlist id, so a reload keeps what is still there.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private ItemTouchHelper itemTouchHelper;

    public ItemManagePlaylistAdapter(BaseActivity activity, PlaylistSelectionView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Copies the new list before pruning, so the caller's list is never modified. For example,
     * checked ids {1, 4} and new ids {1, 2, 3} leave {1}, and the view hears 1.
     */
    public void updatePlaylists(List<Playlist> newPlaylists) {
        playlists.clear();
        playlists.addAll(newPlaylists);
        Set<Long> ids = new HashSet<>();
        for (Playlist playlist : playlists) {
            ids.add(playlist.getId());
        }
        selectedIds.retainAll(ids);
        notifyDataSetChanged();
        listener.onPositionChanged(selectedIds.size());
    }

    /**
     * Returns the live list rather than a copy, so it shows the order after any drags.
     */
    public List<Playlist> getPlaylists() {
        return playlists;
    }

    /**
     * Returns the checked playlists in list order, not in the order they were checked.
     */
    public List<Playlist> getSelectedPlaylists() {
        List<Playlist> selected = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (selectedIds.contains(playlist.getId())) {
                selected.add(playlist);
            }
        }
        return selected;
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected, so toggleSelectAll on it adds nothing.
        // Comparing sizes works because updatePlaylists keeps selectedIds limited to ids in the
        // list.
        return !playlists.isEmpty() && selectedIds.size() == playlists.size();
    }

    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedIds.clear();
        } else {
            for (Playlist playlist : playlists) {
                selectedIds.add(playlist.getId());
            }
        }
        notifyDataSetChanged();
        listener.onPositionChanged(selectedIds.size());
    }

    private void toggle(Playlist playlist, int position) {
        // remove returns false when the id was not checked, so one call handles both directions.
        if (!selectedIds.remove(playlist.getId())) {
            selectedIds.add(playlist.getId());
        }
        notifyItemChanged(position);
        listener.onPositionChanged(selectedIds.size());
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Positions outside the list are ignored, so a stale drag cannot index past its end.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= playlists.size() || toPosition >= playlists.size()) {
            return;
        }
        // Swaps the two entries. For example, moving 2 to 3 in [A, B, C, D] gives [A, B, D, C].
        Collections.swap(playlists, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        listener.onRefresh();
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_playlist, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Playlist playlist = playlists.get(position);
        holder.tvName.setText(playlist.getShowedPlaylistName());
        holder.tvInfo.setText(activity.getString(R.string.str_restore_playlist_info, playlist.getNoOfTracks()));
        holder.checkBox.setChecked(selectedIds.contains(playlist.getId()));
        // The position is read when the row is tapped, so it stays correct after drags have moved
        // the row. The row and its check box run the same toggle.
        holder.itemView.setOnClickListener(v -> toggle(playlist, holder.getBindingAdapterPosition()));
        holder.checkBox.setOnClickListener(v -> toggle(playlist, holder.getBindingAdapterPosition()));
        holder.ivDrag.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                // A drag starts when the handle is pressed, if a touch helper has been set.
                // Returning false leaves the touch to the view's other handlers.
                itemTouchHelper.startDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvInfo;
        final CheckBox checkBox;
        final View ivDrag;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_manage_playlist_name);
            tvInfo = itemView.findViewById(R.id.tv_manage_playlist_info);
            checkBox = itemView.findViewById(R.id.cb_manage_playlist);
            ivDrag = itemView.findViewById(R.id.iv_manage_playlist_drag);
        }
    }
}
