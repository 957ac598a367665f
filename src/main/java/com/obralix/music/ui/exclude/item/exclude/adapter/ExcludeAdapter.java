/*
 * Shows one RecyclerView list that mixes Header, Song and Folder objects, picks a row layout from
 * each element's class, and diffs updates with ItemDiffCallback. Updates go through submitItems,
 * which attaches updateCallback; removeFolder builds such an update from a copy of the current
 * list. Each holder rebinds by rereading the adapter's current list at its position and casting
 * the element. Song rows and song-list headers report clicks to the ResultCallback, and folder
 * rows and other headers report to the HeaderListener; either listener may be null.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ListAdapter;

import app.base.BaseViewHolder;
import app.header.callback.HeaderListener;
import app.header.callback.ResultCallback;
import app.util.SongUtils;

import diff.ItemDiffCallback;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExcludeAdapter extends ListAdapter<Object, BaseViewHolder> {
    private final HeaderListener folderListener;
    private final ResultCallback songListener;

    private final Context context;

    /**
     * Given to submitList as the commit callback, so it runs after each list passed to submitItems
     * has been diffed and applied; it may be null.
     */
    private Runnable updateCallback;

    public ExcludeAdapter(Context context,
                          HeaderListener folderListener,
                          ResultCallback songListener,
                          Runnable updateCallback) {
        super(new ItemDiffCallback());
        this.context = context;
        this.folderListener = folderListener;
        this.songListener = songListener;
        this.updateCallback = updateCallback;
    }

    /**
     * The holder does all the binding, because setPosition reads getCurrentList itself; the
     * adapter passes only the index.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    /**
     * Type 1 gives a song row and type 2 a folder row; 0 and every other value get the header
     * layout. An element of an unrecognized class therefore gets a HeaderViewHolder, which then
     * skips it because it is not a Header.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song_blacklist, parent, false));
            case 2:
                return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_blacklist, parent, false));
            default:
                return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_header, parent, false));
        }
    }

    /**
     * Removes the first element equal to folder, found through indexOf, and submits the result.
     * Nothing is submitted if the list is empty or the folder is absent. The edit is made on a
     * copy because getCurrentList is read-only.
     */
    public void removeFolder(Folder folder) {
        if (UtilsLib.isEmptyList(getCurrentList())) return;

        List<Object> newFolders = new ArrayList<>(getCurrentList());
        int removeIndex = newFolders.indexOf(folder);

        if (removeIndex >= 0) {
            newFolders.remove(removeIndex);
            // A single remaining entry is dropped as well.
            if (newFolders.size() == 1) {
                newFolders.remove(0);
            }
            submitItems(newFolders);
        }
    }

    /**
     * Hands the list to submitList together with updateCallback, which ListAdapter runs once the
     * diff is committed.
     */
    public void submitItems(List<Object> folders) {
        submitList(folders, updateCallback);
    }


    /**
     * Folder maps to 2, Song to 1 and Header to 0. An empty list, or an element of any other
     * class, falls back to the base adapter's value of 0, the header type.
     */
    @Override
    public int getItemViewType(int position) {
        if (!UtilsLib.isEmptyList(getCurrentList())) {
            Object object = getCurrentList().get(position);
            if (object instanceof Folder) {
                return 2;
            } else if (object instanceof Song) {
                return 1;
            } else if (object instanceof Header) {
                return 0;
            }
        }
        return super.getItemViewType(position);
    }

    public class SongViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;

        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;

        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;

        @BindView(R.id.ib_delete)
        ImageView ibItemSongDelete;

        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;

        @BindView(R.id.v_div_line)
        View vDivLine;

        public SongViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void onDeleteSong(Song songModel, View v) {
            if (songListener != null) {
                songListener.onResult(songModel);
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
            List<Object> items = ExcludeAdapter.this.getCurrentList();
            // An index outside the current list returns with every view left as it was; an element
            // that is not a Song does the same.
            if (position < 0 || position >= items.size()) {
                return;
            }
            Object item = items.get(position);
            if (item instanceof Song) {
                final Song songModel = (Song) item;
                String dataPath = songModel.getData();
                // hideDivLine is a static preference read on each bind, so a change reaches only
                // rows that are bound again.
                if (PreferenceHelper.hideDivLine) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }

                // When getCphoto is true, the cover is loaded from a path built from the cursor
                // id, id and photo name; otherwise the song's data path goes to
                // loadCoverFromString.
                if (songModel.getCphoto()) {
                    SongUtils.loadSongCoverDefault(context, SongUtils.resolveCoverPath(songModel.getCursorId(), songModel.getId(), songModel.getPhotoName()), ivItemSongAvatar);
                } else {
                    SongUtils.loadCoverFromString(context, dataPath, ivItemSongAvatar);
                }
                tvItemSongTitle.setText(songModel.getTitle());
                tvItemSongArtist.setText(songModel.getArtistName());
                tvItemSongDuration.setText(SongUtils.formatDuration(songModel.getDuration()));
                // Setting the listener on every bind makes a click report the song shown now, not
                // one from an earlier use of this recycled row.
                ibItemSongDelete.setOnClickListener(v -> onDeleteSong(songModel, v));
            }
        }
    }

    public class FolderViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;

        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;

        @BindView(R.id.ib_delete)
        ImageView ibItemDelete;

        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;

        @BindView(R.id.v_div_line)
        View vDivLine;

        @BindView(R.id.ib_item_folder_more)
        View ivFolderMore;

        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;

        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;

        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;

        @BindView(R.id.container_folder)
        ViewGroup containerFolder;

        /**
         * Hides the more button, checkbox and add button, shows the delete icon, and enables the
         * outer container while disabling the inner content view.
         */
        public FolderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            ivFolderMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            ibItemAdd.setVisibility(View.GONE);
            ibItemDelete.setVisibility(View.VISIBLE);
            containerFolder.setEnabled(true);
            contentFolder.setEnabled(false);
        }

        /**
         * Reports the folder through folderListener.onItemSelected, or does nothing if
         * folderListener is null.
         */
        private void onDeleteFolder(Folder folder, View v) {
            if (folderListener != null) {
                folderListener.onItemSelected(folder);
            }
        }

        @Override
        protected void onBind() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            List<Object> items = ExcludeAdapter.this.getCurrentList();
            if (position < 0 || position >= items.size()) {
                return;
            }
            Object item = items.get(position);
            if (item instanceof Folder) {
                final Folder folder = (Folder) item;
                if (PreferenceHelper.hideDivLine) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }
                tvItemFolderTitle.setText(folder.getName());
                tvItemFolderTitle.setVisibility(View.VISIBLE);
                // A count above 1 uses R.string.songs, and 0 or 1 uses R.string.str_song. For
                // example, 3 gives "3 " plus the songs text and 1 gives "1 " plus the str_song
                // text. sizeUnit is always built but is used only in the second case.
                String sizeUnit = String.format(Locale.getDefault(), "%d %s", folder.songIncludeList.size(), context.getString(R.string.str_song));
                String sizeText = folder.songIncludeList.size() > 1 ? String.format(Locale.getDefault(), "%d %s", folder.songIncludeList.size(), context.getString(R.string.songs)) : sizeUnit;
                tvCount.setText(sizeText);
                SongUtils.loadImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
                ibItemDelete.setOnClickListener(v -> onDeleteFolder(folder, v));
            }
        }
    }

    /**
     * A section header whose add and delete icons report to songListener or to folderListener,
     * depending on header.isSongList().
     */
    public class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;

        @BindView(R.id.iv_add_all)
        AppCompatImageView ivAdd;

        @BindView(R.id.iv_delete_all)
        AppCompatImageView ivDelete;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * A song-list header calls songListener.onStart; any other header passes itself to
         * folderListener.onHeaderMore. Each branch is skipped when its listener is null.
         */
        private void onAddHeader(Header header, View v) {
            if (header.isSongList()) {
                if (songListener != null) {
                    songListener.onStart();
                }
            } else {
                if (folderListener != null) {
                    folderListener.onHeaderMore(header);
                }
            }
        }

        /**
         * Delete calls songListener.onComplete for a song-list header and
         * folderListener.onHeaderPlay otherwise, in each case only if that listener is set.
         */
        private void onDeleteHeader(Header header, View v) {
            if (header.isSongList()) {
                if (songListener != null) {
                    songListener.onComplete();
                }
            } else {
                if (folderListener != null) {
                    folderListener.onHeaderPlay(header);
                }
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            List<Object> items = ExcludeAdapter.this.getCurrentList();
            if (position < 0 || position >= items.size()) {
                return;
            }
            Object item = items.get(position);
            if (item instanceof Header) {
                Header header = (Header) item;
                tvTitle.setText(header.name);
                // A hidden add icon keeps whatever listener it had before, but a GONE view cannot
                // be clicked. The delete listener below is set for every header.
                if (header.isHideAddButton()) {
                    ivAdd.setVisibility(View.GONE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                    ivAdd.setOnClickListener(v -> onAddHeader(header, v));
                }
                ivDelete.setOnClickListener(v -> onDeleteHeader(header, v));
            }
        }
    }
}
