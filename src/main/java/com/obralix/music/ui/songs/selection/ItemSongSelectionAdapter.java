package com.obralix.music.ui.songs.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;
import app.songlist.SongListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows songs with a checkbox each. Tapping a row toggles that song's isCheckBoxSelected flag.
 * The selection covers every loaded song, also those a search hides, and selectedCount keeps
 * their number.
 */
public class ItemSongSelectionAdapter extends FilterableListAdapter<Song> {

    private final Context context;
    /**
     * The songs shown now: all loaded songs, or those that pass the search.
     */
    private final List<Song> songs = new ArrayList<>();
    private final SelectionListener listener;
    private int selectedCount = 0;

    public ItemSongSelectionAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rebuilds selectedCount from the flags of every loaded song.
     */
    private void recountSelected() {
        selectedCount = 0;
        for (Song song : items) {
            if (song.isCheckBoxSelected) {
                selectedCount++;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void refreshList(List<Song> songList) {
        super.refreshList(songList);
        recountSelected();
    }

    /**
     * Shows the songs and checks the one whose path is selectedPath; an empty path checks none.
     * Songs keep the flags they already hold.
     */
    public void setSongsWithSelection(List<Song> songList, String selectedPath) {
        if (!TextUtils.isEmpty(selectedPath)) {
            for (Song song : songList) {
                if (TextUtils.equals(song.getData(), selectedPath)) {
                    song.isCheckBoxSelected = true;
                }
            }
        }
        refreshList(songList);
        if (listener != null) {
            listener.onSelectionCountChanged(selectedCount);
        }
    }

    public List<Song> getSongs() {
        return songs;
    }

    public List<Song> getSelectedSongs() {
        List<Song> selectedSongs = new ArrayList<>();
        for (Song song : items) {
            if (song.isCheckBoxSelected) {
                selectedSongs.add(song);
            }
        }
        return selectedSongs;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public boolean hasSelection() {
        return selectedCount > 0;
    }

    public boolean isAllSelected() {
        return !items.isEmpty() && selectedCount == items.size();
    }

    /**
     * Sets every loaded song to the given state, redraws and reports the new count.
     */
    public void selectAll(boolean selected) {
        for (Song song : items) {
            song.isCheckBoxSelected = selected;
        }
        selectedCount = selected ? items.size() : 0;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionCountChanged(selectedCount);
        }
    }

    /**
     * Deselects all when every song is selected, else selects all.
     */
    public void toggleSelectAll() {
        selectAll(!isAllSelected());
    }

    public void deselectAll() {
        selectAll(false);
    }

    /**
     * With notifyListener false, the flags and count are reset but nothing is redrawn and the
     * listener is not told; the caller must refresh the view.
     */
    public void clearSelection(boolean notifyListener) {
        for (Song song : items) {
            song.isCheckBoxSelected = false;
        }
        selectedCount = 0;
        if (listener != null && notifyListener) {
            listener.onSelectionCountChanged(0);
        }
        if (notifyListener) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected List<Song> filterItems(CharSequence constraint) {
        if (UtilsLib.isEmptyList(items)) {
            return new ArrayList<>();
        }
        List<Song> filteredList = new ArrayList<>();
        String queryText = constraint.toString().trim().toLowerCase();
        if (TextUtils.isEmpty(queryText)) {
            return items;
        }

        for (Song song : items) {
            // The result is dropped once the query no longer matches the current filter text
            if (!TextUtils.equals(queryText, filterQuery.toLowerCase())) {
                return new ArrayList<>();
            }

            // A song matches on its title, artist or album name.
            if (song != null &&
                    ((!TextUtils.isEmpty(song.getTitle()) && song.getTitle().toLowerCase().contains(queryText))
                            || (!TextUtils.isEmpty(song.getArtistName()) && song.getArtistName().toLowerCase().contains(queryText))
                            || (!TextUtils.isEmpty(song.getAlbumName()) && song.getAlbumName().toLowerCase().contains(queryText)))) {
                filteredList.add(song);
            }
        }
        return filteredList;
    }

    @Override
    protected void prepareFiltering() {
        recountSelected();
    }

    @Override
    protected void showAllItems(List<Song> allItems) {
        songs.clear();
        songs.addAll(allItems);
        recountSelected();
        notifyDataSetChanged();
    }

    @Override
    protected void showFilteredItems(List<Song> filteredItems) {
        songs.clear();
        songs.addAll(filteredItems);
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder {
        ImageView ivAvatar;
        AutoLinkTextView tvTitle;
        TextView tvArtist;
        TextView tvDuration;
        ImageButton ibMore;
        CheckBox checkBox;
        View vDivLine;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_item_song_avatar);
            tvTitle = itemView.findViewById(R.id.tv_item_song_title);
            tvArtist = itemView.findViewById(R.id.tv_item_song_artist);
            tvDuration = itemView.findViewById(R.id.tv_item_song_duration);
            ibMore = itemView.findViewById(R.id.ib_item_song_more);
            checkBox = itemView.findViewById(com.utility.R.id.checkbox);
            vDivLine = itemView.findViewById(R.id.v_div_line);
            // The checkbox only mirrors the song's flag. It ignores taps and focus, so a tap on
            // the row reaches the row's listener, which does the toggling.
            ibMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        @Override
        protected void onBind() {
            tvTitle.setText("");
            tvArtist.setText("");
            tvDuration.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            Song song = songs.get(position);
            highlightQuery(tvTitle);
            SongListAdapter.bindSongInfo(context, song, tvTitle, tvArtist, tvDuration, ivAvatar);
            checkBox.setChecked(song.isCheckBoxSelected);

            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(v -> toggleSong(song, position));
            tvTitle.setOnClickListener(v -> toggleSong(song, position));
        }
    }

    /**
     * The count moves first. A SongSelectionListener hears of the tap after the flag flips;
     * onSongChecked hears of it before, so it still reads the state the tap changes.
     */
    private void toggleSong(Song song, int position) {
        boolean checked = !song.isCheckBoxSelected;
        selectedCount += checked ? 1 : -1;
        if (listener instanceof SongSelectionListener) {
            song.isCheckBoxSelected = checked;
            notifyItemChanged(position);
            ((SongSelectionListener) listener).onSongSelectionChanged(song, selectedCount);
        } else {
            if (listener != null) {
                listener.onSongChecked(song, selectedCount);
            }
            song.isCheckBoxSelected = checked;
            notifyItemChanged(position);
        }
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int selectedCount);

        void onSongChecked(Song song, int selectedCount);
    }

    /**
     * For hosts that show the songs at their root and read the flag after the tap.
     */
    public interface SongSelectionListener extends SelectionListener {
        void onSongSelectionChanged(Song song, int selectedCount);
    }
}
