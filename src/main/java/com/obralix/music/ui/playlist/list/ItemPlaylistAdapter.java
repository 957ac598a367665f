/*
 * Supplies rows for a list of playlists. The entry whose id equals
 * PlaylistDefaults.lowestSpecialId becomes a title row, and every other entry becomes a playlist
 * row showing the name, song count with duration, cover art and a more button. Taps on a row and
 * on its more button are forwarded to the PlaylistListener, and a tapped row is recorded in
 * PlaylistHolderTracker. The tracker lets a details screen redraw the matching row after reloading
 * its playlist, through bindPlaylistItem, the same static routine that fills rows.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;

import app.ui.adapter.IndexedAdapter;
import app.base.BaseViewHolder;
import app.playlist.PlaylistDefaults;
import app.playlist.PlaylistListener;
import app.util.DebouncedClickListener;
import app.util.SongUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ItemPlaylistAdapter extends IndexedAdapter {

    private final Context context;
    /**
     * Held by reference, not copied. replacePlaylists clears and refills this same list, so the
     * caller's list changes with it.
     */
    private final List<Playlist> playlists;
    private final PlaylistListener listener;
    /**
     * Read in setPosition, so it affects rows bound after it is set.
     */
    private boolean hideMoreButtons;

    public ItemPlaylistAdapter(Context context, List<Playlist> playlists, PlaylistListener listener) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public List<String> getItemTitles() {
        // Index titles come only from non-special playlists, in list order.
        final List<String> titles = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (!PlaylistDefaults.isSpecialPlaylist(playlist) && playlist != null) {
                titles.add(playlist.getShowedPlaylistName());
            }
        }
        return titles;
    }

    // Binds the holder at the given position
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is left to the holder's setPosition, which ViewHolder overrides to fill the row.
        holder.setPosition(position);
    }

    // Creates a holder for the given view type
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 comes from getItemViewType() for the lowestSpecialId entry only.
        if (viewType == 2) { //View item playlist title
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_type_title, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false));
        }
    }

    // Keeps a weak reference to the last playlist holder passed here
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        if (holder instanceof ViewHolder) {
            // Overwritten on every attach, so it points to whichever playlist row most recently
            // came on screen. refreshHolder uses it as a fallback.
            PlaylistHolderTracker.lastBoundHolder = new WeakReference<>((ViewHolder) holder);
        }
    }

    public void replacePlaylists(List<Playlist> newPlaylists) {
        // A null argument leaves the adapter empty.
        playlists.clear();
        if (newPlaylists != null) {
            playlists.addAll(newPlaylists);
        }
        // Refresh the whole list
        notifyDataSetChanged();
    }

    public void setHideMoreButtons(boolean hideOps) {
        this.hideMoreButtons = hideOps;
    }

    // Number of items
    @Override
    public int getItemCount() {
        return playlists.size();
    }

    // View type of the item at the given position
    @Override
    public int getItemViewType(int position) {
        // Example: if the entry at position 0 has id lowestSpecialId, this returns 2 for it, and
        // onCreateViewHolder inflates the title layout.
        Playlist playlist = playlists.get(position);
        if (playlist.getId() == PlaylistDefaults.lowestSpecialId) {
            // Title for item playlist
            return 2;
        }
        return 1;
    }

    public class TitleViewHolder extends BaseViewHolder {

        public TitleViewHolder(View view) {
            super(view);
        }
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_item_album_name)
        TextView tvItemPlaylistName;
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemPlaylistArt;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemPlaylistInfo;
        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemPlaylistMore;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;
        /**
         * Reset on every setPosition, so the tracker can tell which playlist a recycled holder is
         * showing now.
         */
        private long playlistId;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            Playlist playlist = playlists.get(position);
            playlistId = playlist.getId();
            bindPlaylistItem(context, playlist, tvItemPlaylistName, tvItemPlaylistInfo, ivItemPlaylistArt, ivItemType);
            // Both branches set the divider, because a recycled row may still carry the other
            // state.
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            if (hideMoreButtons) {
                ibItemPlaylistMore.setVisibility(View.GONE);
            }
            // The lambda captures this bind's playlist and position. Rebinding replaces the
            // listener, so a tap always reports the playlist the row currently shows.
            ibItemPlaylistMore.setOnClickListener(v -> onMoreClicked(playlist, position, v));
            // The name and the whole row report the same selection. The holder is recorded as
            // current only when a listener is there to receive it.
            tvItemPlaylistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onPlaylistSelected(playlist);
                        PlaylistHolderTracker.setCurrent(ViewHolder.this);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onPlaylistSelected(playlist);
                        PlaylistHolderTracker.setCurrent(ViewHolder.this);
                    }
                }
            });
        }

        private void onMoreClicked(Playlist playlist, int pos, View v) {
            if (listener != null) listener.onPlaylistMenuClick(v, playlist, pos);
        }

        long getPlaylistId() {
            return playlistId;
        }

        public void bindPlaylist(Playlist playlist) {
            // Redraws the row's views from a newer copy of the playlist. The position and click
            // listeners still refer to the playlist from the last setPosition.
            bindPlaylistItem(context, playlist, tvItemPlaylistName, tvItemPlaylistInfo, ivItemPlaylistArt, ivItemType);
        }

    }

    /**
     * Tracks which row to redraw when a details screen reloads its playlist: the row tapped last,
     * or else the last row passed to onViewAttachedToWindow. Weak references keep rows from being held alive.
     */
    public static class PlaylistHolderTracker {
        /**
         * Starts as an empty reference, so get() can be called before any tap. clearCurrent
         * empties it in place instead of replacing it.
         */
        static WeakReference<ViewHolder> currentHolder = new WeakReference<>(null);
        /**
         * Stays null until the first playlist row is attached, which refreshHolder checks for.
         */
        static WeakReference<ViewHolder> lastBoundHolder;

        public static void clearCurrent() {
            currentHolder.clear();
        }

        static void setCurrent(ViewHolder holder) {
            currentHolder = new WeakReference<>(holder);
        }

        public static void refreshHolder(Playlist playlist) {
            if (playlist == null) return;

            // The tapped row and the fallback row are each redrawn only when their id matches.
            ViewHolder direct = currentHolder.get();
            // Example: a tap on playlist 7 records its holder, and a reload of playlist 7 redraws
            // that holder. If the holder has since been recycled to playlist 9, the ids differ and
            // the last attached row is tried instead.
            if (direct != null && direct.getPlaylistId() == playlist.getId()) {
                direct.bindPlaylist(playlist);
                return;
            }
            if (lastBoundHolder != null) {
                ViewHolder known = lastBoundHolder.get();
                if (known != null && known.getPlaylistId() == playlist.getId()) {
                    known.bindPlaylist(playlist);
                }
            }
        }
    }

    public static void bindPlaylistItem(
            Context context,
            Playlist playlist,
            TextView tvName,
            TextView tvInfo,
            ImageView ivArt,
            ImageView ivTitle
    ) {
        int noOfSongs = playlist.getNoOfTracks();
        // Example: 1 track gets the singular string, 0 tracks also gets the singular, and 3 tracks
        // get the plural.
        String songText = noOfSongs + " ";
        if (noOfSongs <= 1) {
            songText += context.getString(R.string.str_info_song_one);
        } else {
            songText += context.getString(R.string.str_info_song_multi);
        }

        // Append total duration
        int threshold = 500;
        // At 499 songs the total time is appended in brackets. At 500 or more it is left off.
        boolean displayDuration = noOfSongs < threshold;
        if (displayDuration) {
            String totalTime = SongUtils.formatDuration(playlist.totalTime);
            songText += " [" + totalTime + "]";
        }

        String playlistPosterPath = SongUtils.getPlaylistCoverFilePath(playlist.getId() + "");
        File playlistPoster = new File(playlistPosterPath);

        String artPath = "";
        // Special playlists show their fixed cover resource at once, and the load call is given
        // that same resource as its default.
        if (PlaylistDefaults.isSpecialPlaylist(playlist)) {
            int idCoverPlaylist = PlaylistDefaults.getCoverResId(playlist);
            ivArt.setImageResource(idCoverPlaylist);
            SongUtils.loadCoverWithDefault(context, artPath, idCoverPlaylist, ivArt);
        } else if (playlist.getCphoto() || playlistPoster.exists()) {
            artPath = playlistPoster.getPath();
            SongUtils.loadCoverWithDefault(context, artPath, R.drawable.ic_cover_album_default, ivArt);
        } else {
            // With no playlist cover, the art comes from the avatar song. Its stored cover is used
            // when it has one, otherwise a lookup from its data path, or an empty path when there
            // is no avatar song. Each falls back to the default album cover.
            if (playlist.getSongAvatar() != null && playlist.getSongAvatar().getCphoto()) {
                String imageUri = SongUtils.resolveCoverPath(playlist.getSongAvatar().getCursorId(), playlist.getSongAvatar().getId(), playlist.getSongAvatar().getPhotoName());
                SongUtils.loadCoverWithDefault(context, imageUri, R.drawable.ic_cover_album_default, ivArt);
            } else {
                String dataPath = playlist.getSongAvatar() != null ? playlist.getSongAvatar().data : "";
                SongUtils.loadCoverByTimestamp(context, dataPath, R.drawable.ic_cover_album_default, ivArt);
            }
        }

        tvName.setText(playlist.getShowedPlaylistName());
        tvInfo.setText(songText);
        // Set icon item type of playlist
        ivTitle.setImageResource(R.drawable.ic_playlist_item_identify);
    }
}
