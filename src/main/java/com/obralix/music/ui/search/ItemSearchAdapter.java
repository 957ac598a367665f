/*
 * Flattens grouped search results into one RecyclerView list and binds each row to a holder for
 * its media kind. setData replaces the group map, optionally carrying over expanded and show-all
 * flags. buildItems then turns the map into items: per category a header, the group's visible
 * items, a SearchMoreMarker when the list is cut, and finally a trailing null that becomes the
 * footer. getItemViewType and onCreateViewHolder map each row object to a numeric type and holder,
 * and onBindViewHolder hands the position to that holder's setPosition. Holders read the shared
 * items, groups, query and mode fields, rebuild the list on header or show-more taps, and report
 * other taps through ItemSearchListener.
 */
package com.obralix.music.ui.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseViewHolder;
import app.songlist.SongListAdapter;
import app.util.DebouncedClickListener;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.album.list.AlbumAdapter;
import com.obralix.music.ui.artist.list.ArtistAdapter;
import com.obralix.music.ui.folder.list.FolderAdapter;
import com.obralix.music.ui.genre.list.GenreAdapter;
import com.obralix.music.ui.playlist.list.ItemPlaylistAdapter;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoFolder;
import com.obralix.music.ui.video.models.VideoPlaylist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import search.MediaType;
import search.SearchCategory;
import search.SearchMoreMarker;
import search.SearchResultGroup;

public class ItemSearchAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Flat row list shown by the adapter; getItemCount and every holder index into it. Elements
     * are SearchCategory headers, result objects, SearchMoreMarker rows and null footer rows, so
     * code reading it must expect null entries.
     */
    public final List<Object> items = new ArrayList<>();

    private final Context context;
    /**
     * Last search text passed to setData; applyHighlight marks its matches in row titles. It stays
     * null until setData runs.
     */
    private String query;
    /**
     * When true, headers for unlisted categories such as songs show the videos title, and the
     * footer hides the scan action. It is read at bind time, so a change shows only when rows are
     * bound again.
     */
    private boolean videoMode = false;
    /**
     * Pick mode changes several rows. The footer shows only the no-result text, and folder more
     * taps go to onFolderMenuClick. Folder rows get the add icon and no row tap, and together with
     * the FOLDERS filter it drops the footer row.
     */
    private boolean folderPickMode = false;
    /**
     * Null until setFilterType runs. Any value other than ALL, null included, makes buildItems
     * list every item of every group with no show-more row, hides header arrows and disables
     * header toggling.
     */
    private MediaType filterType;

    /**
     * Category to result group in insertion order, which is also the order of sections in items.
     * Holders read and change the groups' expanded and show-all flags in this map.
     */
    private LinkedHashMap<SearchCategory, SearchResultGroup> groups = new LinkedHashMap<>();
    /**
     * Receives taps from all holders. Each call site checks it for null, so with a null listener
     * taps only do their local work, such as rebuilding rows.
     */
    private final ItemSearchListener listener;

    public ItemSearchAdapter(Context context, ItemSearchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Removes a Folder row and notifies the view; nothing happens for an out-of-range index or a
     * row that is not a Folder. Example: in pick mode with the FOLDERS filter there is no footer,
     * so [header, folder] becomes [header]. That last row is then replaced with null, which
     * getItemViewType turns into the footer type 9, and the footer shows the no-result text
     * because pick mode is on.
     */
    public void removeFolderAt(int adapterPosition) {
        try {
            if (adapterPosition >= 0 && items.size() > 0 && adapterPosition < items.size() && items.get(adapterPosition) instanceof Folder) {
                items.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                // With one row left, it is swapped for null so the list ends in a footer row;
                // notifyItemRangeChanged makes the view bind that position again under its new
                // type.
                if (items.size() == 1) {
                    items.remove(0);
                    items.add(null);
                    notifyItemRangeChanged(0, getItemCount());
                }
            }
        } catch (Exception e) {
            // Any exception from the list or notify calls is printed and swallowed, so the rows
            // stay as they were at the point of failure.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the groups and query and rebuilds all rows. With keepState, each category that
     * existed before keeps its expanded and show-all flags in the new map. Example: if SONGS was
     * expanded with show-all on, the new SONGS group is set the same way, so its full list shows
     * again for the new query.
     */
    public void setData(LinkedHashMap<SearchCategory, SearchResultGroup> groups, String query, boolean keepState) {
        this.query = query;
        items.clear();
        if (keepState) {
            // Snapshot of the old flags per category, taken before this.groups is reassigned to
            // the new map.
            LinkedHashMap<SearchCategory, SearchResultGroup> tempGroups = new LinkedHashMap<>();
            for (Map.Entry<SearchCategory, SearchResultGroup> entry : this.groups.entrySet()) {
                SearchResultGroup oldGroup = new SearchResultGroup();
                oldGroup.setExpanded(entry.getValue().isExpanded());
                oldGroup.setShowAll(entry.getValue().isShowAll());
                tempGroups.put(entry.getKey(), oldGroup);
            }

            this.groups = groups;
            for (Map.Entry<SearchCategory, SearchResultGroup> entry : this.groups.entrySet()) {
                SearchResultGroup group = entry.getValue();
                SearchResultGroup tmpGroup = tempGroups.get(entry.getKey());
                // Categories absent from the old map have no snapshot and keep the flags they
                // arrived with.
                if (tmpGroup != null) {
                    group.setExpanded(tmpGroup.isExpanded());
                    group.setShowAll(tmpGroup.isShowAll());
                }
            }
        } else {
            this.groups = groups;
        }
        buildItems();
    }

    public void setVideoMode(boolean videoMode) {
        // Only stores the flag; rows change on their next bind, which setData or a notify call
        // triggers.
        this.videoMode = videoMode;
    }

    public void setFolderPickMode(boolean folderPickMode) {
        // buildItems also reads this for the footer rule, so set it before setData for the footer
        // to match.
        this.folderPickMode = folderPickMode;
    }

    /**
     * Rebuilds items from groups in map order and refreshes the whole list. Example with filter
     * ALL: SONGS with 8 items, expanded and show-all off, yields a header, 5 songs and a
     * SearchMoreMarker. A collapsed ALBUMS group yields only its header, and the footer null comes
     * last.
     */
    private void buildItems() {
        items.clear();

        for (Map.Entry<SearchCategory, SearchResultGroup> entry : this.groups.entrySet()) {
            SearchCategory category = entry.getKey();
            SearchResultGroup searchResultGroup = entry.getValue();
            List<Object> groupItems = searchResultGroup.getItems();
            // A group with no items adds nothing, not even its header.
            if (groupItems.size() == 0) continue;

            // add header
            items.add(category);

            // add group items
            if (searchResultGroup.isExpanded() || filterType != MediaType.ALL) {
                // Rows are added only for an expanded group, or for every group when the filter is
                // not ALL. The group's visible list is emptied and refilled so it holds exactly
                // the rows appended here.
                List<Object> visibleItems = searchResultGroup.getVisibleItems();
                visibleItems.clear();
                // Show-all or a filter lists the whole group. Otherwise at most five items show,
                // and a SearchMoreMarker follows only when the group has more than five. A group
                // of exactly five shows all five and no marker.
                if (searchResultGroup.isShowAll() || filterType != MediaType.ALL) {
                    visibleItems.addAll(groupItems);
                    items.addAll(visibleItems);
                } else {
                    if (groupItems.size() > 5) {
                        visibleItems.addAll(groupItems.subList(0, 5));
                        items.addAll(searchResultGroup.getVisibleItems());
                        SearchMoreMarker more = new SearchMoreMarker(category);
                        items.add(more);
                    } else {
                        visibleItems.addAll(groupItems);
                        items.addAll(searchResultGroup.getVisibleItems());
                    }
                }
            }
        }

        // The footer is left out only when pick mode and the FOLDERS filter hold together. Only
        // then can removeFolderAt shrink items to a single row and swap a footer in.
        if (!folderPickMode || filterType != MediaType.FOLDERS) {
            items.add(null); // footer row
        }

        // Full refresh, since the count and kind of rows can change at any position.
        notifyDataSetChanged();
    }

    /**
     * Sets the view to highlight each literal match of query in the theme's accent color. With a
     * null or empty query the view's link settings are left untouched. Any failure while building
     * or applying the pattern is printed and the custom regex is cleared, so that row shows no
     * highlight.
     */
    private void applyHighlight(AutoLinkTextView autoLinkTextView) {
        if (!TextUtils.isEmpty(query)) {
            try {
                // Each of [ ] ( ) { } | + ? ^ $ \ . * is prefixed with a backslash ($0 is the matched
                // character) so the query matches literally. For example, a.b( becomes a\.b\(.
                String pattern = query.replaceAll("[\\[\\](){}|+?^$\\\\.*]", "\\\\$0");
                // Custom mode with the escaped query as the only pattern, colored from the
                // home_accent_color theme attribute.
                autoLinkTextView.setAutoLinkModes(com.auto.link.textview.AutoLinkMode.MODE_CUSTOM);
                autoLinkTextView.clearCustomRegex();
                autoLinkTextView.setCustomRegexMinLength(1);
                autoLinkTextView.setCustomModeColor(SongUtils.getContextThemeData(context, R.attr.home_accent_color));
                autoLinkTextView.setCustomRegex(pattern);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                autoLinkTextView.clearCustomRegex();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Each holder binds itself in setPosition, reading its own row from items at that index.
        holder.setPosition(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Creates the holder for a type returned by getItemViewType. Albums, artists, genres and
        // playlists share the item_album_list layout, which is why their holders bind the same
        // album ids. Type 9, the footer, uses the search-more layout, type 10, the marker, uses
        // the expand layout, and any other type, 1 included, gets a header holder.
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == 2) {
            view = inflater.inflate(R.layout.item_song, parent, false);
            return new ViewHolderSong(view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.item_album_list, parent, false);
            return new ViewHolderAlbum(view);
        } else if (viewType == 4) {
            view = inflater.inflate(R.layout.item_album_list, parent, false);
            return new ViewHolderArtist(view);
        } else if (viewType == 5) {
            view = inflater.inflate(R.layout.item_album_list, parent, false);
            return new ViewHolderGenre(view);
        } else if (viewType == 6) {
            view = inflater.inflate(R.layout.item_album_list, parent, false);
            return new ViewHolderPlaylist(view);
        } else if (viewType == 7) {
            view = inflater.inflate(R.layout.item_search_audio_book, parent, false);
            return new ViewHolderAudioBook(view);
        } else if (viewType == 8) {
            view = inflater.inflate(R.layout.item_folder, parent, false);
            return new ViewHolderFolder(view);
        } else if (viewType == 10) {
            view = inflater.inflate(R.layout.item_expand, parent, false);
            return new ExpandViewHolder(view);
        } else if (viewType == 9) {
            view = inflater.inflate(R.layout.item_search_search_more, parent, false);
            return new SearchMoreViewHolder(view);
        } else if (viewType == 11) { // video
            view = inflater.inflate(R.layout.item_video_local, parent, false);
            return new VideoViewHolder(view);
        } else if (viewType == 12) { // video folder
            // Same layout and holder as file folders; ViewHolderFolder.setPosition branches on
            // VideoFolder.
            view = inflater.inflate(R.layout.item_folder, parent, false);
            return new ViewHolderFolder(view);
        } else if (viewType == 13) { // video playlist
            view = inflater.inflate(R.layout.item_playlist_video, parent, false);
            return new VideoPlaylistViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_search_header, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    public void setFilterType(MediaType currentFilter) {
        // Only stores the filter. buildItems and header binds read it, so call setData afterwards
        // for the rows to follow it.
        this.filterType = currentFilter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps a row object to its view type by class. A null at the last index is the footer,
        // type 9. A null elsewhere, a SearchCategory or any unlisted object gets header type 1,
        // whose holder fills in only SearchCategory rows. Example: [SONGS header, song, marker,
        // null] gives 1, 2, 10, 9.
        Object item = this.items.get(position);
        if (item instanceof Song) {
            return 2;
        } else if (item instanceof Album) {
            return 3;
        } else if (item instanceof Artist) {
            return 4;
        } else if (item instanceof Genre) {
            return 5;
        } else if (item instanceof Playlist) {
            return 6;
        } else if (item instanceof AudioBook) {
            return 7;
        } else if (item instanceof Folder) {
            return 8;
        } else if (item instanceof Video) {
            return 11;
        } else if (item instanceof VideoFolder) {
            return 12;
        } else if (item instanceof VideoPlaylist) {
            return 13;
        } else if (item instanceof SearchMoreMarker) {
            return 10;
        } else if (item == null && position == this.items.size() - 1) {
            return 9;
        } else {
            return 1; // group header
        }
    }

    /**
     * Callbacks the holders fire for taps. Header and show-more taps rebuild rows locally before
     * notifying; all other taps only call these methods.
     */
    public interface ItemSearchListener {
        /**
         * Fired by more buttons on every row kind, except file folders in pick mode. position is
         * the tap-time adapter position for most rows, but genres pass their bound position and
         * video and video playlist rows pass the position stored at their last bind.
         */
        void onMenuClick(Object object, int position);

        /**
         * Receives the row's own object, for example the AudioBook rather than its Song, or a
         * Folder or VideoFolder.
         */
        void onRowClick(Object object);

        /**
         * Called after a show-more tap has already rebuilt items.
         */
        void onShowMore();

        /**
         * This and the next two come from the footer row's containers. All three are hidden in
         * pick mode, and the scan action is also hidden in video mode.
         */
        void onYoutubeSearch();

        void onOnlineSearch();

        void onScanMusic();

        /**
         * Called after every header tap; expand is true only when the filter is ALL and the tapped
         * group was collapsed.
         */
        void onHeaderToggle(boolean expand);

        /**
         * Takes the place of onMenuClick for file folder more buttons while pick mode is on.
         */
        void onFolderMenuClick(Object item, int adapterPosition);

        /**
         * Fired only by video rows, with the adapter position at tap time.
         */
        void onVideoClick(Object item, int adapterPosition);
    }

    /**
     * Section title row with an arrow that expands or collapses its group.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView arrowView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_item_header);
            this.arrowView = itemView.findViewById(R.id.img_arrow);
        }

        /**
         * With filter ALL, expanding a group first collapses every group and clears all show-all
         * flags, so afterwards only the tapped section is open and it starts cut at five items.
         * Collapsing closes only the tapped group. Under any other filter nothing is rebuilt, and
         * the listener still gets false.
         */
        private void onHeaderClick(SearchResultGroup group, View view) {
            boolean expand = false;
            if (filterType == MediaType.ALL) {
                expand = !group.isExpanded();
                if (expand) {
                    for (Map.Entry<SearchCategory, SearchResultGroup> entry : groups.entrySet()) {
                        entry.getValue().setExpanded(false);
                        entry.getValue().setShowAll(false);
                    }
                }
                group.setExpanded(expand);
                buildItems();
            }
            if (listener != null) {
                listener.onHeaderToggle(expand);
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // Only SearchCategory rows are filled in.
            Object item = items.get(position);
            if (item instanceof SearchCategory) {
                // The songs title, or the videos title in video mode, is the default for any
                // category not matched below.
                String text = context.getString(videoMode ? R.string.tab_videos : R.string.str_tab_song_title);
                if (item == SearchCategory.ALBUMS) text = context.getString(R.string.str_tab_album_title);
                else if (item == SearchCategory.ARTISTS) text = context.getString(R.string.str_tab_artist_title);
                else if (item == SearchCategory.GENRES) text = context.getString(R.string.str_tab_genre_title);
                else if (item == SearchCategory.PLAYLISTS) text = context.getString(R.string.str_tab_playlist_title);
                else if (item == SearchCategory.AUDIO_BOOKS) text = context.getString(R.string.str_audio_books_title);
                else if (item == SearchCategory.FOLDERS) text = context.getString(R.string.str_tab_folders_title);
                else if (item == SearchCategory.VIDEOS) text = context.getString(R.string.tab_videos);
                // buildItems makes headers only from map keys, so each header finds its group
                // here. The arrow shows only with filter ALL and points up for an expanded group.
                SearchResultGroup group = groups.get(item);
                if (filterType == MediaType.ALL) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
                if (group.isExpanded()) {
                    arrowView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_up));
                } else {
                    arrowView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_2));
                }
                titleView.setText(text);
                // The lambda captures this row's group, so a tap acts on the group bound last to
                // this holder.
                itemView.setOnClickListener(view -> onHeaderClick(group, view));
            }
        }
    }

    /**
     * Show-more row placed after the first five items of a cut group.
     */
    public class ExpandViewHolder extends BaseViewHolder {
        TextView textView;

        public ExpandViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }

        /**
         * Handle expand value
         */
        private void onToggleExpand(SearchResultGroup group, View view) {
            // Flips show-all and rebuilds. buildItems adds a marker only while show-all is off, so
            // the tapped row disappears and the rest of the group takes its place. Example: 8
            // items shown as 5 plus this row become 8 item rows.
            group.setShowAll(!group.isShowAll());
            buildItems();
            if (listener != null) {
                listener.onShowMore();
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // Only SearchMoreMarker rows get type 10, so the cast holds.
            SearchMoreMarker marker = (SearchMoreMarker) items.get(position);
            SearchCategory type = marker.getCategory();
            SearchResultGroup group = groups.get(type);
            String text = "";
            // The text stays empty when the group already shows all, and the spans then cover zero
            // characters; buildItems adds markers only while show-all is off.
            if (!group.isShowAll()) {
                text = context.getString(R.string.str_show_more);
            }
            SpannableString content = new SpannableString(text);
            // Accent color and underline both span the whole label.
            content.setSpan(new ForegroundColorSpan(SongUtils.getContextThemeData(context, R.attr.home_accent_color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            textView.setText(content);
            itemView.setOnClickListener(view -> onToggleExpand(group, view));
        }
    }

    /**
     * Row for a Song. The title is highlighted for the query, accent colored when it matches the
     * current song, and opens the song on tap.
     */
    public class ViewHolderSong extends BaseViewHolder {
        // Declare Variable

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        AutoLinkTextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.ib_item_song_more)
        ImageButton ivMoreMenu;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolderSong(View itemView) {
            super(itemView);
            // Fills the @BindView fields through ItemSearchAdapter$ViewHolderSong_ViewBinding; a
            // missing required view throws here.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Uses getAdapterPosition at tap time, so the reported index follows removals of rows
         * above; RecyclerView returns NO_POSITION when the holder is no longer in the list.
         */
        private void onMoreClick(Song song, View view) {
            if (listener != null) {
                listener.onMenuClick(song, getAdapterPosition());
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final Song song = (Song) items.get(position);
            // applyHighlight runs first. Any exception from bindSongInfo is swallowed, so the
            // divider, colors and listeners below are still set.
            applyHighlight(tvItemSongTitle);
            try {
                SongListAdapter.bindSongInfo(context, song, tvItemSongTitle, tvItemSongArtist, tvItemSongDuration, ivItemSongAvatar);
            } catch (Exception ignored) {
            }

            // Divider visibility follows the static PreferenceHelper.hideDivLine flag, read on
            // every bind.
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            // The title turns accent colored when this song's getData() equals that of
            // MusicPlayer's current song; otherwise it uses the main text color.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_accent_color))
                );
            } else {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_text_main_color)));
            }

            // Row and title both call onRowClick with the song through
            // DebouncedClickListener.onSingleClick.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(song);
                    }
                }
            });
            tvItemSongTitle.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(song);
                    }
                }
            });

            // The more button passes the song and the tap-time position to onMenuClick.
            ivMoreMenu.setOnClickListener(view -> onMoreClick(song, view));
        }
    }

    /**
     * Album row on the shared album-list layout; row and name taps go to onRowClick, and the more
     * button goes to onMenuClick with the tap-time adapter position.
     */
    public class ViewHolderAlbum extends BaseViewHolder {
        // Declare Variable

        @BindView(R.id.iv_item_album_art)
        ImageView ivItemAlbumArt;

        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemAlbumName;

        @BindView(R.id.tv_item_album_info)
        TextView tvItemAlbumInfo;

        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemAlbumMore;

        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolderAlbum(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClick(Album album, View view) {
            if (listener != null) {
                listener.onMenuClick(album, getAdapterPosition());
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final Album album = (Album) items.get(position);
            applyHighlight(tvItemAlbumName);
            try {
                // bindAlbum fills the name, info and art; an exception there is ignored, so the
                // row still gets its divider and listeners.
                AlbumAdapter.bindAlbum(context, album, tvItemAlbumName, tvItemAlbumInfo, ivItemAlbumArt);
            } catch (Exception ignored) {
            }
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(album);
                    }
                }
            });
            tvItemAlbumName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(album);
                    }
                }
            });
            ibItemAlbumMore.setOnClickListener(view -> onMoreClick(album, view));
        }
    }

    /**
     * Artist row on the album-list layout, with the extra type image passed to bindArtist.
     */
    public class ViewHolderArtist extends BaseViewHolder {
        // Declare Variable

        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArtistArt;

        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemArtistName;

        @BindView(R.id.tv_item_album_info)
        TextView tvItemArtistInfo;

        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;

        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemArtistMore;

        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolderArtist(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClick(Artist artist, View view) {
            if (listener != null) {
                listener.onMenuClick(artist, getAdapterPosition());
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final Artist artist = (Artist) items.get(position);
            applyHighlight(tvItemArtistName);
            try {
                // Exceptions from bindArtist are ignored so that the divider and tap handlers
                // below are still set.
                ArtistAdapter.bindArtist(context, artist, tvItemArtistName, tvItemArtistInfo, ivItemArtistArt, ivItemType);
            } catch (Exception ignored) {
            }
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            tvItemArtistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(artist);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(artist);
                    }
                }
            });
            ibItemArtistMore.setOnClickListener(view -> onMoreClick(artist, view));
        }
    }

    /**
     * Genre row on the album-list layout; taps report the Genre object.
     */
    public class ViewHolderGenre extends BaseViewHolder {
        // Declare Variable

        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArt;

        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemName;

        @BindView(R.id.tv_item_album_info)
        TextView tvItemInfo;

        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;

        @BindView(R.id.iv_album_more)
        ImageButton ibItemMore;

        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolderGenre(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Reports the position passed in at bind time, not getAdapterPosition.
         */
        private void onMoreClick(Genre genre, int position, View view) {
            if (listener != null) {
                listener.onMenuClick(genre, position);
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final Genre genre = (Genre) items.get(position);
            applyHighlight(tvItemName);
            try {
                // Exceptions from bindGenreItem are ignored, leaving the views as they were.
                GenreAdapter.bindGenreItem(context, genre, tvItemName, tvItemInfo, ivItemArt, ivItemType);
            } catch (Exception ignored) {
            }

            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            tvItemName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(genre);
                    }
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(genre);
                    }
                }
            });
            ibItemMore.setOnClickListener(view -> onMoreClick(genre, position, view));
        }
    }

    /**
     * Playlist row on the album-list layout, with a required type image passed to
     * bindPlaylistItem.
     */
    public class ViewHolderPlaylist extends BaseViewHolder {
        // Declare Variable

        @BindView(R.id.iv_item_album_art)
        ImageView ivItemPlaylistArt;

        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemPlaylistName;

        @BindView(R.id.tv_item_album_info)
        TextView tvItemPlaylistInfo;

        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemPlaylistMore;

        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;

        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolderPlaylist(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClick(Playlist playlist, View view) {
            if (listener != null) {
                listener.onMenuClick(playlist, getAdapterPosition());
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final Playlist playlist = (Playlist) items.get(position);
            applyHighlight(tvItemPlaylistName);
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            try {
                // Exceptions from bindPlaylistItem are ignored; the listeners below are set either
                // way.
                ItemPlaylistAdapter.bindPlaylistItem(
                        context,
                        playlist,
                        tvItemPlaylistName,
                        tvItemPlaylistInfo,
                        ivItemPlaylistArt,
                        ivItemType
                );
            } catch (Exception ignored) {

            }
            tvItemPlaylistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(playlist);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(playlist);
                    }
                }
            });
            ibItemPlaylistMore.setOnClickListener(view -> onMoreClick(playlist, view));
        }
    }

    /**
     * Audiobook row on the item_search_audio_book layout, bound from the book's Song.
     */
    public class ViewHolderAudioBook extends BaseViewHolder {
        // Declare Variable

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.playProgress)
        ProgressBar playProgress;
        @BindView(R.id.bestplayer_iv_item_drag)
        ImageView ivDrag;
        @BindView(R.id.tv_item_song_title)
        AutoLinkTextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkbox;

        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolderAudioBook(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The selection, drag and progress controls are hidden once here, and setPosition
            // never shows them again.
            checkbox.setVisibility(View.GONE);
            ivDrag.setVisibility(View.GONE);
            playProgress.setVisibility(View.GONE);
        }

        private void onMoreClick(AudioBook audioBook, View view) {
            if (listener != null) {
                listener.onMenuClick(audioBook, getAdapterPosition());
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final AudioBook audioBook = (AudioBook) items.get(position);
            // The book's Song supplies the text, art and current-song check, while taps report the
            // AudioBook itself.
            Song song = audioBook.getSong();
            applyHighlight(tvItemSongTitle);
            try {
                SongListAdapter.bindSongInfo(context, song, tvItemSongTitle, tvItemSongArtist, tvItemSongDuration, ivItemSongAvatar);
            } catch (Exception ignored) {
            }
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            // Same current-song test as song rows, comparing getData() of the book's Song.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_accent_color))
                );
            } else {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_text_main_color)));
            }


            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(audioBook);
                    }
                }
            });
            tvItemSongTitle.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(audioBook);
                    }
                }
            });
            ibItemSongMore.setOnClickListener(view -> onMoreClick(audioBook, view));
        }
    }

    /**
     * Folder row, also used for video folders through view type 12.
     */
    public class ViewHolderFolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        AutoLinkTextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;

        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;
        @BindView(R.id.container_folder)
        ViewGroup containerFolder;

        public ViewHolderFolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // At creation the add button is hidden and the more button shown; setPosition later
            // hides the more button for video folders and swaps its icon in pick mode.
            ibItemAdd.setVisibility(View.GONE);
            ibItemFolderMore.setVisibility(View.VISIBLE);
        }

        /**
         * Pick mode sends the more tap to onFolderMenuClick; otherwise it goes to onMenuClick,
         * both with the tap-time adapter position.
         */
        private void onMoreClick(Folder folder, View view) {
            if (listener != null) {
                if (folderPickMode) {
                    listener.onFolderMenuClick(folder, getAdapterPosition());
                } else {
                    listener.onMenuClick(folder, getAdapterPosition());
                }
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // Video folders return early from this branch, so they skip the divider setup and the
            // file-folder listeners below.
            if (items.get(position) instanceof VideoFolder) {
                // A video folder shows its name and video count, and a tap opens it. The video
                // search has no menu for folders, so the more button is hidden.
                final VideoFolder videoFolder = (VideoFolder) items.get(position);
                applyHighlight(tvItemFolderTitle);
                tvItemFolderTitle.setText(videoFolder.getName());
                // The plural string is used only above one: a count of 3 gives "3 " followed by
                // R.string.videos, while 0 or 1 use R.string.video.
                tvCount.setText(String.format(Locale.getDefault(), "%d %s", videoFolder.getCount(),
                        context.getString(videoFolder.getCount() > 1 ? R.string.videos : R.string.video)));
                ivItemFolderAvatar.setImageResource(R.drawable.ic_folder_default);
                ibItemFolderMore.setVisibility(View.GONE);
                containerFolder.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (listener != null) listener.onRowClick(videoFolder);
                    }
                });
                return;
            }
            // Past the early return the row is treated as a file Folder.
            final Folder folder = (Folder) items.get(position);
            applyHighlight(tvItemFolderTitle);
            try {
                // Exceptions from bindFolderView are ignored.
                FolderAdapter.bindFolderView(
                        context,
                        folder,
                        tvItemFolderTitle,
                        tvCount,
                        ivItemFolderAvatar
                );
            } catch (Exception ignored) {

            }
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            ibItemFolderMore.setOnClickListener(view -> onMoreClick(folder, view));

            // The inner content is made non-clickable and disabled, so it does not consume taps
            // and they reach containerFolder, which holds the row listener.
            contentFolder.setClickable(false);
            contentFolder.setEnabled(false);
            containerFolder.setClickable(true);
            containerFolder.setEnabled(true);
            // In pick mode the more button shows an add icon, its tap goes to onFolderMenuClick,
            // and no row or title listener is set on this bind.
            if (folderPickMode) {
                ibItemFolderMore.setImageResource(R.drawable.ic_add);
            } else {
                containerFolder.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (listener != null) listener.onRowClick(folder);
                    }
                });

                tvItemFolderTitle.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (listener != null) listener.onRowClick(folder);
                    }
                });
            }
        }
    }

    /**
     * Footer row bound from the trailing null. It offers search elsewhere and a music rescan, or
     * only the no-result message in pick mode.
     */
    public class SearchMoreViewHolder extends BaseViewHolder {
        ViewGroup youtubeContainer;
        ViewGroup onlineContainer;
        ViewGroup scanContainer;
        TextView emptyText;

        public SearchMoreViewHolder(View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.tv_file_not_found);
            youtubeContainer = itemView.findViewById(R.id.ll_search_youtube);
            onlineContainer = itemView.findViewById(R.id.ll_search_online);
            scanContainer = itemView.findViewById(R.id.ll_scan_music);
        }

        private void onSearchYoutube(View view) {
            if (listener != null) {
                listener.onYoutubeSearch();
            }
        }

        private void onSearchOnline(View view) {
            if (listener != null) {
                listener.onOnlineSearch();
            }
        }

        private void onScanClick(View view) {
            if (listener != null) {
                listener.onScanMusic();
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // Pick mode shows the no-result text and hides all three actions.
            if (folderPickMode) {
                emptyText.setText(R.string.msg_no_result);
                youtubeContainer.setVisibility(View.GONE);
                onlineContainer.setVisibility(View.GONE);
                scanContainer.setVisibility(View.GONE);
            } else {
                // Otherwise each container gets its listener, and the scan action is hidden in
                // video mode.
                youtubeContainer.setOnClickListener(this::onSearchYoutube);
                onlineContainer.setOnClickListener(this::onSearchOnline);
                scanContainer.setOnClickListener(this::onScanClick);
                scanContainer.setVisibility(videoMode ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Video row. Listeners are built once in the constructor and read the video and position
     * fields, which setPosition replaces on each bind.
     */
    public class VideoViewHolder extends BaseViewHolder {
        private final AutoLinkTextView titleView;
        private final TextView durationView;
        private final ImageView thumbnailView;
        private final ImageView playIcon;

        private final ViewGroup contentView;
        private final ViewGroup adsContainer;
        private final View divider;
        private final ViewGroup dragContainer;

        private Video video;
        private int position;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_video_title);
            durationView = itemView.findViewById(R.id.tv_video_duration);
            thumbnailView = itemView.findViewById(R.id.iv_video_avatar);
            playIcon = itemView.findViewById(R.id.iv_play);
            ImageButton moreBtn = itemView.findViewById(R.id.ib_item_video_more);
            contentView = itemView.findViewById(R.id.rl_content_view);
            adsContainer = itemView.findViewById(R.id.item_ads_container);
            divider = itemView.findViewById(R.id.v_div_line);
            dragContainer = itemView.findViewById(R.id.ll_drag_item);

            // Row and title share one listener, which reports the tap-time adapter position.
            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onVideoClick(video, VideoViewHolder.this.getAdapterPosition());
                    }
                }
            };
            titleView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);

            // The menu reports the position stored at the last bind.
            moreBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(video, position);
                    }
                }
            });
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            Video video = (Video) items.get(position);
            if (video != null) {
                applyHighlight(titleView);
                this.video = video;
                this.position = position;
                // The ad and drag containers are checked for null before use; when present, both
                // are hidden so only the content shows.
                if (adsContainer != null) adsContainer.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                titleView.setText(video.getDisplayName());
                if (dragContainer != null) dragContainer.setVisibility(View.GONE);
                durationView.setText(SongUtils.formatDuration(video.getDuration()));
                // The play icon shows only when the resolution string is non-empty.
                playIcon.setVisibility(video.getResolution().isEmpty() ? View.GONE : View.VISIBLE);
                // Glide loads the thumbnail from video.getData(), showing the default video
                // background until it arrives, cropped to fill the view.
                Glide.with(thumbnailView.getContext())
                        .load(video.getData())
                        .placeholder(R.drawable.bg_video_default)
                        .centerCrop()
                        .into(thumbnailView);
                // Video rows read the divider setting through isHideDivLine(context), while the
                // music rows read the static hideDivLine field.
                if (PreferenceHelper.isHideDivLine(context)) {
                    if (divider != null) divider.setVisibility(View.GONE);
                } else {
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Video playlist row; like VideoViewHolder, its listeners are built once and read the playlist
     * and position fields set on each bind.
     */
    public class VideoPlaylistViewHolder extends BaseViewHolder {
        private final ImageView avatarView;
        private final AutoLinkTextView titleView;
        private final TextView countView;
        private final ViewGroup contentView;
        private final ViewGroup adsContainer;
        private final View divider;

        private VideoPlaylist playlist;
        private int position;

        public VideoPlaylistViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_playlist_avatar);
            titleView = itemView.findViewById(R.id.tv_playlist_title);
            countView = itemView.findViewById(R.id.tv_playlist_count);
            ImageButton moreBtn = itemView.findViewById(R.id.ib_item_playlist_more);
            contentView = itemView.findViewById(R.id.rl_content_view);
            adsContainer = itemView.findViewById(R.id.item_ads_container);
            divider = itemView.findViewById(R.id.v_div_line);

            // Row and title both report the playlist to onRowClick.
            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(playlist);
                    }
                }
            };
            titleView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);

            moreBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(playlist, position);
                    }
                }
            });
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            VideoPlaylist playlist = (VideoPlaylist) items.get(position);
            if (playlist != null) {
                applyHighlight(titleView);
                this.playlist = playlist;
                this.position = position;
                contentView.setVisibility(View.VISIBLE);

                if (adsContainer != null) {
                    // Child views in the ad container are removed as well as hidden.
                    adsContainer.removeAllViews();
                    adsContainer.setVisibility(View.GONE);
                }
                titleView.setText(playlist.getDisplayName());

                // A null video count counts as 0. Counts of 0 or 1 take R.string.video and larger
                // counts take R.string.videos, so 5 gives "5 " followed by the videos string.
                int videoCount = playlist.getVideoCount() != null ? playlist.getVideoCount() : 0;
                countView.setText(String.format(Locale.getDefault(), "%d %s",
                        videoCount, videoCount > 1 ? countView.getContext().getString(R.string.videos) :
                                countView.getContext().getString(R.string.video)));

                // Every video playlist shows the same fixed icon.
                avatarView.setImageResource(R.drawable.ic_video_playlist);

                if (PreferenceHelper.isHideDivLine(context)) {
                    if (divider != null) divider.setVisibility(View.GONE);
                } else {
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
