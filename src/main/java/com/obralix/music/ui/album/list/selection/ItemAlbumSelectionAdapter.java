/*
 * A RecyclerView adapter that shows albums with checkboxes for multi-selection and filters them by
 * text through FilterableListAdapter. Tapping a row, its name or its info text flips
 * album.isCheckBoxSelected. It then changes the running selectedCount by one, redraws that row and
 * reports the album and the new count to AlbumSelectionListener. The selected flag lives on the
 * Album objects, so it survives filtering. selectedCount is rebuilt from the shown list whenever
 * filtering starts or a result arrives. filterItems searches the base class's items, while albums
 * is the shown list that each filter result clears and refills.
 */
package com.obralix.music.ui.album.list.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;

import app.util.SongUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemAlbumSelectionAdapter extends FilterableListAdapter<Album> {

    private final Context context;
    /**
     * The caller's list is stored as is and then cleared and refilled in place by showAllItems and
     * showFilteredItems, so the caller sees those changes too.
     */
    private final List<Album> albums;
    private final AlbumSelectionListener listener;
    /**
     * The number of selected albums in the shown list only. Toggles change it by one, and
     * recountSelected rebuilds it from scratch.
     */
    private int selectedCount = 0;

    public ItemAlbumSelectionAdapter(Context context, List<Album> albums, AlbumSelectionListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    /**
     * A full scan of the shown list. Selected albums hidden by the current filter are not counted:
     * with 3 selected and a filter that hides 2 of them, the count becomes 1.
     */
    private void recountSelected() {
        selectedCount = 0;
        for (Album a : albums) {
            if (a.isCheckBoxSelected) {
                selectedCount++;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All binding work happens in ViewHolder.setPosition, which reads the album at this
        // position itself.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Clears the flags on shown albums only. When notifyListener is false, neither the listener
     * nor the RecyclerView hears of it, so the caller must refresh on its own.
     */
    public void clearSelection(boolean notifyListener) {
        for (Album album : albums) {
            album.isCheckBoxSelected = false;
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
    protected List<Album> filterItems(CharSequence constraint) {
        // An empty or missing source list gives an empty result, whatever the query.
        if (UtilsLib.isEmptyList(items)) {
            return new ArrayList<>();
        }
        List<Album> filteredList = new ArrayList<>();
        // Matching ignores case and surrounding spaces: the query "  Rock " matches the album or
        // artist name "Classic Rock".
        String queryText = constraint.toString().trim().toLowerCase();
        if (TextUtils.isEmpty(queryText)) {
            // A blank query returns the source list itself rather than a new list.
            return items;
        }

        for (Album album : items) {
            // The result is dropped once the query no longer matches the current filter text
            if (!TextUtils.equals(queryText, filterQuery.toLowerCase())) {
                return new ArrayList<>();
            }

            // Null entries are skipped. An album matches if its non-empty album name or its
            // non-empty artist name contains the query.
            if (album != null &&
                    ((!TextUtils.isEmpty(album.getAlbumName()) && album.getAlbumName().toLowerCase().contains(queryText))
                            || (!TextUtils.isEmpty(album.getArtistName()) && album.getArtistName().toLowerCase().contains(queryText)))) {
                filteredList.add(album);
            }
        }
        return filteredList;
    }

    @Override
    protected void prepareFiltering() {
        // Brings the count in line with the shown list before a new filter pass begins.
        recountSelected();
    }

    @Override
    protected void showAllItems(List<Album> filteredItems) {
        // Replaces both the shown list and, through replaceItems, the base class's source list
        // with the result.
        albums.clear();
        albums.addAll(filteredItems);

        replaceItems(filteredItems);
        recountSelected();
        notifyDataSetChanged();
    }

    @Override
    protected void showFilteredItems(List<Album> filteredItems) {
        // Only the shown list changes here. The source list stays whole, so a later, broader query
        // still searches every album.
        albums.clear();
        albums.addAll(filteredItems);
        recountSelected();
        notifyDataSetChanged();
    }

    /**
     * Returns the first shown album whose name equals the given one exactly, with case counting.
     * Returns null for a null name or when nothing matches; albums hidden by the filter are not
     * searched.
     */
    public Album findAlbumByName(String name) {
        if (name == null) return null;
        for (Album album : albums) {
            if (TextUtils.equals(album.getAlbumName(), name)) {
                return album;
            }
        }

        return null;
    }

    /**
     * Returns the position in the shown list as found by Album.equals, or -1 when the album is
     * absent.
     */
    public int indexOfAlbum(Album album) {
        return albums.indexOf(album);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemAlbumArt;

        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemAlbumName;

        @BindView(R.id.tv_item_album_info)
        AutoLinkTextView tvItemAlbumInfo;

        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemAlbumMore;

        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;

        @BindView(R.id.v_div_line)
        View vDivLine;

        /**
         * The more button is hidden and the checkbox shown. The checkbox cannot be clicked or
         * focused, so taps reach the row's listeners, and its checked state is driven only by the
         * model on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ibItemAlbumMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        /**
         * This handler, onInfoClicked and onNameClicked all toggle the album the same way and
         * ignore the clicked view.
         */
        private void onMoreClicked(Album album, int pos, View v) {
            toggleAlbum(album, pos);
        }

        private void onInfoClicked(Album album, int pos, View v) {
            toggleAlbum(album, pos);
        }

        private void onNameClicked(Album album, int pos, View v) {
            toggleAlbum(album, pos);
        }

        @Override
        protected void onBind() {
            // Blanks both text views.
            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");
        }

        @Override
        public void setPosition(int position) {
            Album album = albums.get(position);
            highlightQuery(tvItemAlbumName);
            highlightQuery(tvItemAlbumInfo);
            tvItemAlbumName.setText(String.valueOf(album.getAlbumName()));

            // A cover path stored in preferences under the album name takes priority over the
            // album's own art URI. Both paths fall back to the default album drawable.
            String coverPath = PreferenceHelper.getAlbumCover(context, album.getAlbumName());
            if (coverPath != null) {
                SongUtils.loadCoverWithDefault(context, SongUtils.getAlbumCoverPath(coverPath),
                        R.drawable.ic_cover_album_default, ivItemAlbumArt);
            } else {
                SongUtils.loadImage(context, album.getAlbumArtUri(), R.drawable.ic_cover_album_default, ivItemAlbumArt);
            }

            // A count of 0 or 1 uses the singular string, so 0 tracks gives "0 " plus the singular
            // label. A count of 5 gives "5 " plus the plural label.
            String numSongs = album.getNoOfTracks() + " ";
            if (album.getNoOfTracks() <= 1) {
                numSongs += context.getString(R.string.str_info_song_one);
            } else {
                numSongs += context.getString(R.string.str_info_song_multi);
            }

            // Set on every bind because rows are recycled; otherwise a reused row would keep the
            // previous album's check state.
            checkBox.setChecked(album.isCheckBoxSelected);

            // Produces text of the form "albumInfo - 3 " followed by the plural label.
            tvItemAlbumInfo.setText(String.format("%s - %s", album.getAlbumInfo(), numSongs));

            if (vDivLine != null) {
                if (PreferenceHelper.hideDivLine) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }
            }

            // The listeners capture the album and position at bind time. notifyItemChanged after a
            // toggle rebinds the row, which sets fresh listeners.
            itemView.setOnClickListener(v -> onMoreClicked(album, position, v));
            tvItemAlbumInfo.setOnClickListener(v -> onInfoClicked(album, position, v));
            tvItemAlbumName.setOnClickListener(v -> onNameClicked(album, position, v));
        }
    }

    private void toggleAlbum(Album album, int position) {
        album.isCheckBoxSelected = !album.isCheckBoxSelected;
        updateSelection(album, position);
    }

    /**
     * Changes the count by one instead of rescanning: a count of 2 becomes 3 when an album is
     * checked and 1 when it is unchecked. Then it redraws only that row and reports the album with
     * the new count.
     */
    private void updateSelection(Album album, int position) {
        if (album.isCheckBoxSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        notifyItemChanged(position);
        if (listener != null) {
            listener.onAlbumCheckChanged(album, selectedCount);
        }
    }

    /**
     * onAlbumCheckChanged fires on every toggle with the updated count. onSelectionCountChanged is
     * called by clearSelection, always with 0.
     */
    public interface AlbumSelectionListener {
        void onAlbumCheckChanged(Album album, int selectedCount);
        void onSelectionCountChanged(int selectedCount);
    }
}
