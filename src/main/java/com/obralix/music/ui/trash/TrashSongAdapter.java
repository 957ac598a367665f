/*
 * Shows a list of songs, each with a checkbox, and tracks which songs are picked. A selection is
 * stored twice: as the isCheckBoxSelected flag on each Song and as the selectedSongs set, whose
 * size is reported to the listener after each change. Row clicks toggle the checkbox, and its
 * change listener updates both stores. Filtering reads the base list in filteredSongs and copies
 * the matches into songs, which is the caller's list mutated in place and the one the RecyclerView
 * displays. setKeyword must be called with the same trimmed text before filtering, or the results
 * are dropped.
 */
package com.obralix.music.ui.trash;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;
import app.songlist.SongItemListener;
import app.util.SongUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * RecyclerView Adapter for trash screen with checkbox selection.
 */
public class TrashSongAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    /**
     * Rows are bound from this list and counted by it. updateSongs and the filter both clear and
     * refill it, so the caller's list reference stays the same.
     */
    private final List<Song> songs; // Songs currently displayed; list passed in by the caller
    private final Set<Song> selectedSongs = new HashSet<>();
    private final SongItemListener listener;
    /**
     * This is the base list for filtering. updateSongs replaces it with the list passed in, so
     * later filters search the latest full list and not the last filtered output.
     */
    private List<Song> filteredSongs = new ArrayList<>();
    private String keyword = "";
    private Filter filter;

    public TrashSongAdapter(Context context, List<Song> songs, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        filteredSongs.addAll(songs);
    }

    /**
     * Called after a row's flag changes. A newly set flag adds the song, a cleared flag removes
     * it, and the listener then receives the set's size.
     */
    private void updateSelection(Song song) {
        if (song.isCheckBoxSelected && !selectedSongs.contains(song)) {
            selectedSongs.add(song);
        } else {
            selectedSongs.remove(song);
        }

        if (listener != null) {
            listener.onSelectionChanged(selectedSongs.size());
        }
    }

    /**
     * Only the songs currently shown are selected. After a filter leaves 3 of 10 songs visible,
     * this marks those 3 and reports the set's size.
     */
    void selectAll() {
        for (Song song : songs) {
            song.isCheckBoxSelected = true;
            selectedSongs.add(song);
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedSongs.size());
        }
        notifyDataSetChanged();
    }

    public void updateSongs(List<Song> songs) {
        // With an existing selection, songs in the new list that are already in the set get their
        // flags restored, so the selection survives a refresh. With no selection, every flag is
        // reset and the listener receives 0.
        if (!UtilsLib.isEmptyList(selectedSongs)) {
            for (Song song : songs) {
                if (selectedSongs.contains(song)) {
                    song.isCheckBoxSelected = true;
                }
            }
        } else {
            for (Song song : songs) {
                song.isCheckBoxSelected = false;
            }
            clearSelection();
        }

        this.songs.clear();
        this.songs.addAll(songs);
        // The new list, not a copy of it, becomes the filter's base list.
        setFilteredSongs(songs);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is delegated to the holder, which reads songs at this position.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View stubView = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        return new ViewHolder(stubView);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Holds one row of the shared item_song layout, adapted for selection.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvSongArtist;
        @BindView(R.id.tv_item_song_duration)
        TextView tvSongDuration;
        @BindView(R.id.ib_item_song_more)
        ImageButton ivSongMore;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The shared layout's more button is hidden and its checkbox shown, because rows on
            // this screen only toggle selection.
            ivSongMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }

        /**
         * The click only flips the checkbox. The checkbox's change listener then sets the flag and
         * updates the set, so both stores change through a single path.
         */
        private void onRowClick(Song song, View v) {
            checkBox.setChecked(!song.isCheckBoxSelected);
        }

        private void onCheckChanged(Song song, CompoundButton buttonView, boolean isChecked) {
            song.isCheckBoxSelected = isChecked;
            updateSelection(song);
        }

        /**
         * Rebinds every view for the song at pos and replaces both listeners. The lambdas capture
         * this song, so a recycled holder never updates a previously bound song.
         */
        @Override
        public void setPosition(int pos) {
            super.setPosition(pos);

            Song song = songs.get(pos);
            String songPath = song.getData();

            // Songs with a stored cover load it from a resolved cover path. All others load
            // artwork using the song's file path.
            if (song.getCphoto()) {
                String coverPath = SongUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName());
                SongUtils.loadSongCoverDefault(context, coverPath, ivSongAvatar);
            } else {
                SongUtils.loadCoverFromString(context, songPath, ivSongAvatar);
            }
            tvSongTitle.setText(song.getTitle());
            tvSongArtist.setText(song.getArtistName());
            tvSongDuration.setText(SongUtils.formatDuration(song.getDuration()));
            // Detach the listener so restoring the checked state does not count as a user change
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(song.isCheckBoxSelected);

            itemView.setOnClickListener(v -> onRowClick(song, v));
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(song, buttonView, isChecked));
        }
    }

    public void setFilteredSongs(List<Song> filteredSongs) {
        this.filteredSongs = filteredSongs;
    }

    /**
     * Reads the per-song flags over the filter's base list, not the selectedSongs set, so its
     * result can differ from getSelectedCount.
     */
    public List<Song> getSelectedSongs() {
        List<Song> selected = new ArrayList<>();
        for (Song song : filteredSongs) {
            if (song.isCheckBoxSelected) {
                selected.add(song);
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        return selectedSongs.size();
    }

    public List<Song> getSourceSongs() {
        return songs;
    }

    public int getFilteredCount() {
        return filteredSongs.size();
    }

    /**
     * An empty list or an empty selection returns false. Otherwise the check passes only when
     * every displayed song is in the set, and selected songs that are not displayed do not matter.
     */
    public boolean isAllSelected() {
        if (UtilsLib.isEmptyList(songs) || UtilsLib.isEmptyList(selectedSongs)) return false;
        return selectedSongs.containsAll(songs);
    }

    /**
     * Only the set is emptied. Song flags, the listener and the view are untouched, unlike
     * clearSelection.
     */
    public void clearSelectedSongs() {
        selectedSongs.clear();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Empties the set and clears each held song's isCheckBoxSelected flag.
     */
    public void clearSelection() {
        for (Song song : songs) {
            song.isCheckBoxSelected = false;
        }
        if (filteredSongs != null) {
            for (Song song : filteredSongs) {
                song.isCheckBoxSelected = false;
            }
        }
        selectedSongs.clear();
        if (listener != null) {
            listener.onSelectionChanged(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Only displayed songs are removed. If 5 songs are selected and 3 of them are shown, the 2
     * hidden ones stay in the set and the listener receives 2.
     */
    void deselectAll() {
        for (Song song : songs) {
            song.isCheckBoxSelected = false;
            selectedSongs.remove(song);
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedSongs.size());
        }
        notifyDataSetChanged();
    }

    /**
     * The filter is created on first request and reused. Android runs performFiltering on a worker
     * thread and publishResults on the UI thread.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    List<Song> filtered = new ArrayList<>();

                    if (filteredSongs != null) {
                        if (TextUtils.isEmpty(charSequence)) {
                            // An empty query returns the base list itself, so publishing it
                            // restores every song.
                            filtered = filteredSongs;
                        } else {
                            for (Song song : filteredSongs) {
                                // Only the title is lower-cased and passed through removeAccents.
                                // The query is only trimmed, so the caller must pass it
                                // already normalized.
                                String title = UtilsLib.removeAccents(song.getTitle().toLowerCase(Locale.ROOT));
                                // The query is trimmed before matching, so " rock " searches for
                                // "rock" as a substring of the normalized title.
                                if (title.contains(charSequence.toString().trim())) {
                                    filtered.add(song);
                                }
                            }
                        }
                    }

                    Filter.FilterResults results = new Filter.FilterResults();
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only apply results that still match the current keyword
                    if (keyword != null && keyword.equals(constraint.toString().trim())) {
                        songs.clear();
                        // The values are the list built in performFiltering, either a new list of
                        // matches or the base list itself.
                        songs.addAll((List<Song>) results.values);
                        notifyDataSetChanged();
                    }
                }
            };
        }

        return filter;
    }

}
