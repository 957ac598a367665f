/*
 * Backs a RecyclerView that lists folders and songs from one list of FileInfo entries and lets the
 * user pick songs with checkboxes. Rows whose entry carries a song use the song layout, and a tap
 * toggles that song in a set of selected songs; other rows show folder counts and pass taps to a
 * FileItemListener. updateFiles, selectAll and deselectAll keep the selection set and songCount in
 * step with the list, and changes are reported through OnSelectionListener. Folder rows register
 * themselves as a weak visual on their FileInfo so that onDataChange can redraw them later.
 */
package com.obralix.music.ui.folder.tree.selection;

import storage.StorageUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;

import app.ui.callback.FileItemListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.util.DebouncedClickListener;
import app.util.SongUtils;

public class FileSelectionAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * This is the caller's own list object, so updateFiles and clearAll change the caller's list
     * as well.
     */
    private final List<FileInfo> files;
    private final Context context;
    private final FileItemListener folderClickListener;
    private final OnSelectionListener selectionListener;
    /**
     * Membership uses Song's equals and hashCode, so an equal song is held only once even if it
     * appears in several rows.
     */
    private final Set<Song> selectedSongs = new HashSet<>();
    /**
     * Number of song entries counted by the last updateFiles; it stays 0 until then, so
     * isAllSelected is false before the first update.
     */
    private int songCount = 0;

    /**
     * onSongSelectionChanged reports a single tap toggle, and onSelectionCountChanged reports the
     * bulk changes from selectAll and deselectAll.
     */
    public interface OnSelectionListener {
        void onSelectionCountChanged(int count);

        void onSongSelectionChanged(Song song, int totalSelected);
    }

    public FileSelectionAdapter(Context context,
                                List<FileInfo> files,
                                FileItemListener folderClickListener,
                                OnSelectionListener selectionListener) {
        this.context = context;
        this.files = files;
        this.folderClickListener = folderClickListener;
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an entry that carries a song and 0 marks anything else; onCreateViewHolder
        // maps these same codes to the two layouts.
        if (files.get(position).song != null) return 1;
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SongViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
        } else {
            return new FolderViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_folder_selection, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All row drawing happens in each holder's setPosition, which reads the entry from files
        // itself.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Flips the song's membership, redraws only that row and reports the new total; for example,
     * tapping an already selected song while 2 are selected reports 1.
     */
    private void toggleSelection(Song song, int position) {
        if (selectedSongs.contains(song)) {
            selectedSongs.remove(song);
        } else {
            selectedSongs.add(song);
        }

        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSongSelectionChanged(song, selectedSongs.size());
        }
    }

    /**
     * Replaces the list contents, recounts the songs and drops selected songs that are no longer
     * listed; for example, selected {A, B} with new songs B and C leaves {B} and a songCount of 2.
     * No notify call is made here.
     */
    public void updateFiles(List<FileInfo> newFiles) {
        songCount = 0;
        files.clear();
        files.addAll(newFiles);

        List<Song> songs = new ArrayList<>();

        for (FileInfo fileInfo : files) {
            if (fileInfo.song != null) songs.add(fileInfo.song);
        }

        songCount = songs.size();

        if (UtilsLib.isEmptyList(songs)) {
            selectedSongs.clear();
        } else {
            selectedSongs.retainAll(songs);
        }
    }

    public void clearAll() {
        selectedSongs.clear();
        files.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a copy, so callers cannot change the selection through it; the order follows the
     * HashSet and is not defined.
     */
    public List<Song> getSelectedSongs() {
        return new ArrayList<>(selectedSongs);
    }

    /**
     * Unlike selectAll, this also skips entries flagged as directories even when they carry a
     * song.
     */
    public List<Song> getAllSongs() {
        List<Song> allSongs = new ArrayList<>();
        for (FileInfo fileInfo : files) {
            if (!fileInfo.isDirectory && fileInfo.song != null) {
                allSongs.add(fileInfo.song);
            }
        }
        return allSongs;
    }

    public int getSelectedCount() {
        return selectedSongs.size();
    }

    /**
     * With 3 songs and 3 selected this returns true; with no songs it returns false even though
     * both counts are 0.
     */
    public boolean isAllSelected() {
        int selectedCount = selectedSongs.size();
        return selectedCount == songCount && songCount > 0;
    }

    /**
     * Adds every listed song, and songs already selected stay counted once, then reports the total
     * and redraws all rows.
     */
    public void selectAll() {
        for (FileInfo fileInfo : files) {
            if (fileInfo.song != null) {
                selectedSongs.add(fileInfo.song);
            }
        }
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedSongs.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the songs in the current list. Passing false skips both the callback and the
     * redraw, leaving the refresh to the caller.
     */
    public void deselectAll(boolean isNotify) {
        for (FileInfo fileInfo : files) {
            if (fileInfo.song != null) {
                selectedSongs.remove(fileInfo.song);
            }
        }
        if (selectionListener != null && isNotify) {
            selectionListener.onSelectionCountChanged(selectedSongs.size());
        }
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    // ===== ViewHolders =====

    public class SongViewHolder extends BaseViewHolder {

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

        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox is made neither clickable nor focusable, so taps reach the row's click
            // listener, which toggles the selection and redraws the row.
            ivSongMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        private void handleItemClick(Song song, View v) {
            toggleSelection(song, getAdapterPosition());
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            // getItemViewType gave this row type 1 only because song is non-null, so the
            // dereference below relies on that.
            FileInfo mFileInfo = files.get(position);
            Song song = mFileInfo.song;
            String filePath = song.getData();
            if (song.getCphoto()) {
                SongUtils.loadSongCoverDefault(context,
                        SongUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()), ivSongAvatar);
            } else {
                SongUtils.loadCoverFromString(context, filePath, ivSongAvatar);
            }

            // The current track is matched by its data path, not by object identity, and gets the
            // accent colour.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_accent_color)));
            } else {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_text_main_color)));
            }

            tvSongTitle.setText(song.getTitle());
            tvSongArtist.setText(song.getArtistName());
            tvSongDuration.setText(SongUtils.formatDuration(song.getDuration()));

            // Removing the listener first keeps a listener left by an earlier binding of this
            // recycled view from firing on setChecked.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedSongs.contains(song));

            // The song is captured at bind time, but the position comes from getAdapterPosition() at click time, so
            // the redraw targets the row's current position.
            itemView.setOnClickListener(view -> handleItemClick(song, view));
        }
    }

    public class FolderViewHolder extends BaseViewHolder implements FileInfo.OnChange {

        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        /**
         * The entry most recently bound; bindInfo and the click handler read it, and setPosition
         * replaces it on every bind.
         */
        FileInfo info;

        public FolderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ibItemFolderMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }

        /**
         * Redraws the row from info; it runs on each bind and again whenever onDataChange posts
         * it.
         */
        private void bindInfo() {
            String mPath = info.getPath();

            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            // The spinner stays visible until the entry's isLoaded flag is set.
            progressBar.setVisibility(info.isLoaded ? View.GONE : View.VISIBLE);

            tvItemFolderTitle.setText(info.getName());

            // With no path, only the title and spinner are updated, so the avatar and count keep
            // whatever the recycled view showed before.
            if (mPath == null) {
                return;
            }

            // A plain file gets the music icon only when its path is an audio path; otherwise the
            // avatar is left unchanged.
            if (!info.isDirectory && !(new File(info.getPath())).isDirectory()) {
                if (StorageUtils.isAudioPath(mPath))
                    SongUtils.loadImage(context, R.drawable._ic_music_default, R.drawable._ic_music_default, ivItemFolderAvatar);
            } else {
                // With 2 subfolders and 1 song the text is the count 2 with the plural subfolder
                // string, then the count 1 with the singular song string. With songs but no
                // subfolders it starts with a space.
                if (info.childSongs.size() > 0 || info.subFolders > 0) {
                    StringBuilder listCounting = new StringBuilder();
                    if (info.subFolders > 0) {
                        String itemTxt = String.format(Locale.getDefault(), "%d %s", info.subFolders, context.getString(R.string.subfolder));
                        // A count above 1 selects the plural string resource, and exactly 1 keeps
                        // the singular one.
                        listCounting.append(info.subFolders > 1 ? String.format(Locale.getDefault(), "%d %s", info.subFolders, context.getString(R.string.subfolders)) : itemTxt);
                    }
                    if (info.childSongs.size() > 0) {
                        listCounting.append(" ");
                        String itemTxt = String.format(Locale.getDefault(), "%d %s", info.childSongs.size(), context.getString(R.string.song));
                        listCounting.append(info.childSongs.size() > 1 ? String.format(Locale.getDefault(), "%d %s", info.childSongs.size(), context.getString(R.string.songs)) : itemTxt);
                    }
                    tvCount.setText(listCounting);
                } else {
                    tvCount.setText(context.getString(R.string.directory_is_empty));
                }
                SongUtils.loadImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
            }
        }

        @Override
        protected void onBind() {
            // Blanks the title; bindInfo sets it again during setPosition.
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            info = files.get(position);
            // A weak reference lets the FileInfo reach this holder for onDataChange without
            // keeping a recycled or discarded row alive.
            info.visual = new WeakReference<>(this);
            bindInfo();

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (folderClickListener != null) {
                        // Passes the current position from getAdapterPosition(), not the bind-time position.
                        folderClickListener.onItemAction(v, info, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onDataChange() {
            // Posting queues bindInfo on the view's UI thread, so the redraw runs there whichever
            // thread reports the change.
            itemView.post(this::bindInfo);
        }
    }
}
