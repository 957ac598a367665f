/*
 * Shows artists as checkable rows for picking several at once and keeps a running count of checked
 * rows. The adapter holds its own displayed list, artists, which the filtering hooks of
 * FilterableListAdapter clear and refill. Selection lives on each Artist's isCheckBoxSelected
 * flag, so it stays on the shared Artist objects across filtering. A tap on a row or its name
 * flips the flag, adjusts selectedCount and reports the new count to the listener.
 * ViewHolder.setPosition reads the displayed list by position to fill the name, cover, counts and
 * checkbox.
 */
package com.obralix.music.ui.add_from_artist.list.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.SongUtils;

public class ItemArtistSelectionAdapter extends FilterableListAdapter<Artist> {
    private final Context context;
    private final List<Artist> artists;
    private final ArtistSelectionListener listener;
    /**
     * Number of checked artists. It changes by one on each toggle and is rebuilt from the
     * displayed list by recountSelected, so a rebuild counts only rows currently in artists.
     */
    private int selectedCount = 0;

    /**
     * Callbacks for the hosting screen. onArtistChecked fires after each single toggle with the
     * updated count, and onSelectionCountChanged is called only from clearSelection.
     */
    public interface ArtistSelectionListener {
        void onArtistChecked(Artist artist, int selectedCount);

        void onSelectionCountChanged(int selectedCount);
    }

    /**
     * A copy of the list is displayed, and the list itself is passed to setSourceList.
     * showAllItems and showFilteredItems later clear and refill the copy in place.
     */
    public ItemArtistSelectionAdapter(Context context, List<Artist> artists,
                               ArtistSelectionListener listener) {
        this.context = context;
        this.artists = new ArrayList<>(artists);
        this.listener = listener;
        replaceItems(artists);
    }

    /**
     * Rebuilds the count from scratch over the displayed rows; for example, flags true, false,
     * true give 2.
     */
    private void recountSelected() {
        selectedCount = 0;
        for (Artist a : artists) {
            if (a.isCheckBoxSelected) {
                selectedCount++;
            }
        }
    }

    /**
     * Expects the flag to already hold its new value. A row that became checked adds one and a row
     * that became unchecked removes one, so with 2 checked a tap on an unchecked row gives 3. Only
     * the toggled row is redrawn before the listener receives the count.
     */
    private void onArtistToggled(Artist artist, int adapterPosition) {
        if (artist.isCheckBoxSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        notifyItemChanged(adapterPosition);
        if (listener != null) {
            listener.onArtistChecked(artist, selectedCount);
        }
    }

    private void toggleArtist(Artist artist, int adapterPosition) {
        artist.isCheckBoxSelected = !artist.isCheckBoxSelected;
        onArtistToggled(artist, adapterPosition);
    }

    @Override
    protected List<Artist> filterItems(CharSequence query) {
        // An empty or missing source list yields an empty result, while a blank or whitespace-only
        // query returns the source list itself unfiltered.
        if (!UtilsLib.isEmptyList(items)) {
            List<Artist> filteredModelList = new ArrayList<>();
            String filterPattern = query.toString().trim().toLowerCase();

            if (TextUtils.isEmpty(filterPattern)) {
                return items;
            }
            for (Artist song : items) {
                // Stop when the current filter query no longer matches this pattern
                if (!TextUtils.equals(filterPattern, filterQuery.toLowerCase())) {
                    return new ArrayList<>();
                }
                if (song == null || TextUtils.isEmpty(song.getArtistName())) {
                    continue;
                }
                // Matching is a case-insensitive substring test on the artist name, so the query
                // "echo" matches "Night Echo".
                if (song.getArtistName().toLowerCase().contains(filterPattern)) {
                    filteredModelList.add(song);
                }
            }
            return filteredModelList;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    protected void prepareFiltering() {
        // Recounts before the filter runs, so the count matches the rows shown at that moment.
        recountSelected();
    }

    @Override
    protected void showAllItems(List<Artist> items) {
        // Clearing and refilling keeps the same list object that setPosition and getItemCount
        // read. The count is rebuilt because the restored rows may carry flags that were toggled
        // while the list was filtered.
        artists.clear();
        artists.addAll(items);
        recountSelected();
        notifyDataSetChanged();
    }

    @Override
    protected void showFilteredItems(List<Artist> filteredList) {
        // Unlike showAllItems, this does not recount, so selectedCount keeps the value it had
        // after prepareFiltering and any later toggles.
        artists.clear();
        artists.addAll(filteredList);
        notifyDataSetChanged();
    }

    /**
     * Returns the first displayed artist whose name equals name exactly, with case counted.
     * Returns null when name is null or no displayed artist matches.
     */
    public Artist findArtistByName(String name) {
        if (name == null) {
            return null;
        }
        for (Artist a : artists) {
            if (TextUtils.equals(name, a.getArtistName())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Returns the position within the displayed, possibly filtered list, or -1 when the artist is
     * not shown.
     */
    public int indexOfArtist(Artist artist) {
        return artists.indexOf(artist);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All row filling happens in ViewHolder.setPosition.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * With notify false, only the flags and the count are reset. Neither the listener nor the
     * views are told, so the caller must refresh them itself.
     */
    public void clearSelection(boolean notify) {
        for (Artist a : artists) {
            a.isCheckBoxSelected = false;
        }
        selectedCount = 0;
        if (listener != null && notify) {
            listener.onSelectionCountChanged(0);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArtistArt;
        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemArtistName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemArtistInfo;
        @BindView(R.id.iv_album_more)
        ImageButton ibItemArtistMore;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox only mirrors the Artist flag. Making it non-clickable and non-focusable
            // lets taps fall through to the row listener, which does the toggling.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        @Override
        protected void onBind() {
            tvItemArtistName.setText("");
            tvItemArtistInfo.setText("");
            ibItemArtistMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            highlightQuery(tvItemArtistName);
            // position indexes the displayed list, which the filter hooks refill in place.
            final Artist artist = artists.get(position);
            tvItemArtistName.setText(artist.getArtistName());

            // A custom cover stored in preferences under the artist name takes precedence over the
            // album art URI. Both branches pass the default artist drawable as the fallback image.
            String customArtistCover = PreferenceHelper.getArtistCover(context, artist.getArtistName());
            if (customArtistCover != null) {
                SongUtils.loadCoverWithDefault(context, SongUtils.getArtistCoverPath(customArtistCover), R.drawable.ic_cover_artist_default, ivItemArtistArt);
            } else {
                SongUtils.loadImage(context, artist.getAlbumArtUri(), R.drawable.ic_cover_artist_default, ivItemArtistArt);
            }

            // Counts of 0 or 1 take the singular strings. For example, 1 album and 3 tracks
            // produce "1 " plus the album-one text, then ", 3 " plus the song-multi text.
            int noOfAlbums = artist.getNoOfAlbums();
            StringBuilder info = new StringBuilder();
            info.append(noOfAlbums).append(" ");
            if (noOfAlbums <= 1) {
                info.append(context.getString(R.string.str_info_album_one));
            } else {
                info.append(context.getString(R.string.str_info_album_multi));
            }
            int noOfTracks = artist.getNoOfTracks();
            info.append(", ").append(noOfTracks).append(" ");
            if (noOfTracks <= 1) {
                info.append(context.getString(R.string.str_info_song_one));
            } else {
                info.append(context.getString(R.string.str_info_song_multi));
            }
            tvItemArtistInfo.setText(info);
            if (ivItemType != null) {
                ivItemType.setImageResource(R.drawable.ic_artist_item_identify);
            }

            if (vDivLine != null) {
                // Divider visibility follows the global preference flag on every bind, so recycled
                // rows pick up a changed setting.
                if (PreferenceHelper.hideDivLine) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }
            }
            checkBox.setChecked(artist.isCheckBoxSelected);
            // The listeners are replaced on every bind so they capture this row's artist and
            // position.
            itemView.setOnClickListener(v -> {
                onRowClicked(artist, position, v);
            });
            tvItemArtistName.setOnClickListener(v -> {
                onNameClicked(artist, position, v);
            });
        }

        /**
         * Row taps and name taps do the same thing: they flip the selection for this artist.
         */
        private void onRowClicked(Artist artist, int position, View view) {
            toggleArtist(artist, position);
        }

        private void onNameClicked(Artist artist, int position, View view) {
            toggleArtist(artist, position);
        }
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }
}
