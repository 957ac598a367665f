/*
 * Backs a list in which each FileInfo row appears either as a folder row or as a song row,
 * depending on its isDirectory flag. RecyclerView asks getItemViewType, builds the matching holder
 * in onCreateViewHolder, and onBindViewHolder passes the position to that holder's setPosition.
 * setPosition reads the row from the shared files list and binds the views and listeners. The
 * shared selectionMode flag puts both row kinds into checkbox mode: folders are selected by path
 * in selectedPaths and reported to folderListener, while songs use their isCheckBoxSelected flag,
 * are counted in selectedCount and are reported to listener.
 */
package com.obralix.music.ui.folder.tree;

import storage.StorageUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;

import folder.browse.FileItemListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.songlist.SongItemListener;

import app.util.DebouncedClickListener;
import app.util.SongUtils;

public class FileMemoryAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * Rows in adapter order, indexed by position from both holders; setFiles stores a copy, so the
     * adapter owns this list.
     */
    private List<FileInfo> files;
    /**
     * Gets song clicks, song menu clicks and the running song-selection count. It may be null;
     * then the more button is collapsed and clicks do nothing.
     */
    private final SongItemListener listener;
    /**
     * Gets folder clicks, menu clicks and folder checkbox changes; every use is null-checked.
     */
    private final FileItemListener folderListener;
    /**
     * Paths of checked folders: folder checkboxes read it when binding, and their listener edits
     * it. Song selections are not kept here.
     */
    private Set<String> selectedPaths = new HashSet<>();
    private boolean selectionMode;
    /**
     * Number of song rows checked since the last deselectAll. It changes only when a row's flag
     * really flips, so rebinding a checked row does not count it twice.
     */
    private int selectedCount = 0;

    public FileMemoryAdapter2(Context context, List<FileInfo> data, FileItemListener folderListener, SongItemListener listener) {
        this.context = context;
        // The list starts empty; rows appear only after setFiles.
        this.files = new ArrayList<>();
        this.listener = listener;
        this.folderListener = folderListener;
    }

    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the flag on every row and resets the count before telling listener, so listener
     * receives 0. selectedPaths is not touched, so folder checkboxes keep their state.
     */
    public void deselectAll() {
        if (files != null) {
            for (FileInfo folder : files) {
                folder.isCheckBoxSelected = false;
            }
        }
        selectedCount = 0;
        if (listener != null) {
            listener.onSelectionChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int integer) {
        // All binding happens in the holder's setPosition override, which fills the holder from
        // files.
        holder.setPosition(integer);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets a song row; any other value, in practice 0, gets the folder layout.
        if (viewType == 1) {
            return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_directory, parent, false));
    }

    public void removeItem(FileInfo folderContentInfo, int pos) {
        // Removes only when pos is in range and holds the very same object, compared by identity.
        // Pos 5 in a 5-row list, or a list that has shifted so that another FileInfo sits at pos,
        // leaves the list unchanged.
        if (UtilsLib.isEmptyList(files) || files.size() <= pos || files.get(pos) != folderContentInfo)
            return;
        files.remove(pos);
        notifyDataSetChanged();
    }

    public void setFiles(List<FileInfo> files) {
        // Copies the list so later edits by the caller don't reach the adapter, then redraws all
        // rows.
        this.files = new ArrayList<>(files);
        notifyDataSetChanged();
    }

    public void setSelectedPaths(Set<String> selectedPaths) {
        // Also a copy. It triggers no redraw, so rows show the new set only when they are next
        // bound.
        this.selectedPaths = new HashSet<>();
        this.selectedPaths.addAll(selectedPaths);
    }

    public void setSelectionMode(boolean isSelectionMode) {
        this.selectionMode = isSelectionMode;
        // Leaving selection mode clears song selections through deselectAll. In both directions
        // the whole list is redrawn, so checkboxes and more buttons switch visibility.
        if (!selectionMode) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    // 0: folder row, 1: song row
    @Override
    public int getItemViewType(int position) {
        if (files.get(position).isDirectory) {
            return 0;
        }
        return 1;
    }

    /**
     * Folder row. setPosition registers it on its FileInfo as an OnChange callback, so the row can
     * refresh when the item reports a change.
     */
    public class ViewHolder extends BaseViewHolder implements FileInfo.OnChange {

        @BindView(R.id.container_folder)
        ViewGroup containerFolder;
        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;
        @BindView(R.id.ib_delete)
        ImageButton ibItemDelete;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.v_div_line)
        View vDivLine;

        /**
         * Row shown at the moment. The listeners read this field when an event fires, so after a
         * rebind they act on the new item.
         */
        private FileInfo folder;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Every folder row hides its more, add and delete buttons, and only the outer
            // container handles clicks.
            ibItemFolderMore.setVisibility(View.GONE);
            ibItemAdd.setVisibility(View.GONE);
            ibItemDelete.setVisibility(View.GONE);
            containerFolder.setEnabled(true);
            contentFolder.setEnabled(false);
            tvItemFolderTitle.setEnabled(false);

            // Checkbox visibility is set when the holder is created and again in bindFolder.
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        }

        private void bindFolder() {
            String fileName = folder.getPath();

            if (PreferenceHelper.hideDivLine) vDivLine.setVisibility(View.GONE);
            else vDivLine.setVisibility(View.VISIBLE);
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            if (selectionMode) {
                // In selection mode a folder with no subfolders cannot be opened, but its checkbox
                // still works.
                containerFolder.setEnabled(folder.subFolders > 0);
                // This listener is installed before the setChecked call below. The isPressed check
                // makes it react only to a user's touch, so restoring the state from selectedPaths
                // does not add, remove or report anything.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            boolean isSelected = false;
                            if (isChecked) {
                                selectedPaths.add(folder.getPath());
                                isSelected = true;
                            } else {
                                selectedPaths.remove(folder.getPath());
                                isSelected = false;
                            }
                            if (folderListener != null) {
                                folderListener.onItemSelected(folder, getPosition(), isSelected);
                            }
                        }
                    }
                });
            } else {
                containerFolder.setEnabled(true);
            }

            tvItemFolderTitle.setText(folder.getName());
            // Without a path only the title is refreshed; the count text and icon keep whatever
            // the recycled row showed before.
            if (fileName == null) return;
            // The row counts as a folder if it is flagged or if its path is a directory on disk.
            if (folder.isDirectory || new File(folder.getPath()).isDirectory()) {
                // Example: 2 subfolders and 3 songs give "2 " + the subfolders text + " 3 " + the
                // songs text. The singular strings are used when a count is exactly 1.
                if (folder.childSongs.size() > 0 || folder.subFolders > 0) {
                    StringBuilder builder = new StringBuilder("");
                    if (folder.subFolders > 0) {
                        String unit = String.format(Locale.getDefault(), "%d %s", folder.subFolders, context.getString(R.string.subfolder));
                        if (folder.subFolders > 1)
                            unit = String.format(Locale.getDefault(), "%d %s", folder.subFolders, context.getString(R.string.subfolders));

                        builder.append(unit);
                    }

                    if (folder.childSongs.size() > 0) {
                        builder.append(" ");
                        String unit = String.format(Locale.getDefault(), "%d %s", folder.childSongs.size(), context.getString(R.string.song));
                        if (folder.childSongs.size() > 1)
                            unit = String.format(Locale.getDefault(), "%d %s", folder.childSongs.size(), context.getString(R.string.songs));

                        builder.append(unit);
                    }
                    tvCount.setText(builder);
                } else {
                    // An empty folder reads as "no subfolders" in selection mode and as empty
                    // otherwise.
                    if (selectionMode) {
                        tvCount.setText(context.getString(R.string.no_sub_folders));
                    } else {
                        tvCount.setText(context.getString(R.string.directory_is_empty));
                    }
                }

                checkBox.setChecked(selectedPaths.contains(folder.getPath()));
                SongUtils.loadImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
            } else if (StorageUtils.isAudioFile(fileName)) {
                SongUtils.loadImage(context, R.drawable._ic_music_default, R.drawable._ic_music_default, ivItemFolderAvatar);
            }
        }

        private void onFolderMoreClick(int pos, View view) {
            if (folderListener != null) {
                folderListener.onItemMenuClick(view, folder, pos);
            }
        }

        @Override
        protected void onBind() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            folder = files.get(position);
            // The FileInfo holds this row only weakly, so the item does not keep a recycled row
            // alive; a later holder bound to the same item replaces the reference.
            folder.visual = new WeakReference<>(this);

            bindFolder();
            // The position is captured at bind time, and listeners are rebuilt on every bind, so a
            // recycled holder never reports an old position.
            ibItemFolderMore.setOnClickListener(v -> onFolderMoreClick(position, v));
            containerFolder.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (folderListener != null) {
                        folderListener.onItemClick(v, folder, position);
                    }
                }
            });
        }

        @Override
        public void onDataChange() {
            // Posting runs bindFolder on the thread that owns the views, whichever thread reported
            // the change.
            itemView.post(this::bindFolder);
        }
    }

    public class SongViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.rl_song)
        RelativeLayout rlSong;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkbox;
        @BindView(R.id.iv_wave)
        ImageView ivWave;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public SongViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // The wave icon is tinted with the theme's accent color once, when the holder is
            // created.
            ivWave.setColorFilter(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_accent_color)));
            if (listener == null) {
                // With no song listener, the more button is squeezed to zero width because its
                // clicks would do nothing.
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }

        private void onMoreClick(Song song, int position, View view) {
            if (listener != null) {
                // The view is tagged -1L just before it is passed to the menu callback.
                view.setTag(-1L);
                listener.onSongMoreClick(view, song, position);
            }
        }

        private void onSongClick(Song song, int position, View view) {
            if (listener != null) {
                listener.onSongClick(song, position);
            }
        }

        @Override
        protected void onBind() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            Song song = files.get(position).song;
            // A row with no Song is cleared: texts, cover, wave icon and listeners are reset.
            if (song == null) {
                onBind();
                Glide.clear(ivItemSongAvatar);
                ivWave.setVisibility(View.GONE);
                ibItemSongMore.setOnClickListener(null);
                itemView.setOnClickListener(null);
                checkbox.setOnCheckedChangeListener(null);
                return;
            }

            FileInfo fileInfo = files.get(position);

            if (PreferenceHelper.hideDivLine) vDivLine.setVisibility(View.GONE);
            else vDivLine.setVisibility(View.VISIBLE);

            SongUtils.loadSongCover(context, song, ivItemSongAvatar);

            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(SongUtils.formatDuration(song.getDuration()) + "");

            // A row is current when its data path equals that of the player's current song. It
            // then gets an accent-colored title and a visible wave icon: R.raw.img_playing_icon
            // through Glide while playing, a static drawable while paused. Both branches set the
            // title color and wave visibility, so a recycled row never keeps the previous song's
            // look.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_accent_color)));
                ivWave.setVisibility(View.VISIBLE);
                if (MusicPlayer.isPlaying()) {
                    Glide.with(context).load(R.raw.img_playing_icon).into(ivWave);
                } else {
                    ivWave.setImageResource(R.drawable.img_music2);
                }
            } else {
                ivWave.setVisibility(View.GONE);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_text_main_color)));
            }

            // These listeners capture the song and the position of this bind.
            ibItemSongMore.setOnClickListener(v -> SongViewHolder.this.onMoreClick(song, position, v));
            itemView.setOnClickListener(v -> SongViewHolder.this.onSongClick(song, position, v));

            // In selection mode the checkbox takes the place of the more button.
            if (selectionMode) {
                ibItemSongMore.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, so restoring this row's state
                // does not fire the listener of the item the holder showed before.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(fileInfo.isCheckBoxSelected);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ignoring unchanged states keeps selectedCount in step with the flags.
                        // For example, checking three rows and then unchecking one leaves 2.
                        if (fileInfo.isCheckBoxSelected == isChecked) {
                            return;
                        }
                        fileInfo.isCheckBoxSelected = isChecked;
                        if (isChecked) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        if (listener != null) {
                            listener.onSelectionChanged(selectedCount);
                        }
                    }
                });
            } else {
                ibItemSongMore.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
            }
        }
    }
}
