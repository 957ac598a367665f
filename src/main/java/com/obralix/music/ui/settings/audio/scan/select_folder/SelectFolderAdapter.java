/*
 * Lists folders for a scan folder picker, keeping the chosen folders as a set of path strings
 * separate from the row data. setFolders loads the rows and the initial selection and lowers
 * allSelected if any folder is not chosen. Row taps go through toggleFolder and toggleSelectAll
 * flips every row; both report the new selection size to the listener. pruneMissingFolders drops
 * paths and rows whose files no longer exist and recomputes allSelected. Each row shows the folder
 * name, a song count and a checkbox read from the selected set.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.util.SongUtils;

public class SelectFolderAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    private final List<Folder> folders = new ArrayList<>();
    /**
     * Keyed by path, so a folder listed twice is selected or cleared as one entry.
     */
    private final Set<String> selectedPaths = new HashSet<>();
    private final Set<String> allPaths = new HashSet<>();
    private final FolderSelectionListener listener;
    /**
     * setFolders can only lower this flag, never raise it; only toggleSelectAll and
     * pruneMissingFolders can set it true.
     */
    public boolean allSelected = true;

    public interface FolderSelectionListener {
        void onFolderToggled(Folder folder, int selectedCount);

        void onSelectionCountChanged(int selectedCount);
    }

    public SelectFolderAdapter(Context context, FolderSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Set<String> getAllPaths() {
        return allPaths;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_2, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Example: with 3 folders, 1 selected and allSelected false, the flag becomes true, all 3
     * paths are added, and the listener receives 3.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            for (Folder f1 : folders) {
                selectedPaths.add(f1.getPath());
            }
        } else {
            for (Folder f1 : folders) {
                selectedPaths.remove(f1.getPath());
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionCountChanged(selectedPaths.size());
        }
    }

    public void setFolders(List<Folder> folders, List<String> initialSelected) {
        this.folders.clear();
        selectedPaths.clear();
        allPaths.clear();

        for (Folder f : folders) {
            // Example: folders A and B with initial [A] give selectedPaths {A} and allSelected
            // false. Initial paths that match no folder are ignored, and an empty folder list
            // leaves the flag unchanged.
            if (allSelected && !initialSelected.contains(f.getPath())) {
                allSelected = false;
            }
            if (initialSelected.contains(f.getPath())) {
                selectedPaths.add(f.getPath());
            }
            allPaths.add(f.getPath());
        }
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }

    /**
     * The selection is replaced without refreshing the rows, recomputing allSelected or calling
     * the listener, so the caller has to do that.
     */
    public void setSelectedPaths(Set<String> selectedPaths) {
        this.selectedPaths.clear();
        this.selectedPaths.addAll(selectedPaths);
    }

    public void pruneMissingFolders() {
        if (!UtilsLib.isEmptyList(selectedPaths)) {
            // The loop runs over a copy because removing from a HashSet while iterating over it
            // throws ConcurrentModificationException.
            for (String fPath : new HashSet<>(selectedPaths)) {
                File f = new File(fPath);
                if (!f.exists()) {
                    selectedPaths.remove(fPath);
                }
            }
        }
        if (!UtilsLib.isEmptyList(allPaths)) {
            for (String fPath : new HashSet<>(allPaths)) {
                File f = new File(fPath);
                if (!f.exists()) {
                    allPaths.remove(fPath);
                }
            }
        }
        if (!UtilsLib.isEmptyList(folders)) {
            // The list is trimmed through the iterator for the same reason: removing directly from
            // the list inside a for-each loop would throw.
            Iterator<Folder> iterator = folders.iterator();
            while (iterator.hasNext()) {
                Folder folder = iterator.next();
                if (!new File(folder.getPath()).exists()) {
                    iterator.remove();
                }
            }
        }

        // containsAll on an empty allPaths is true, so when every folder has vanished, allSelected
        // becomes true.
        allSelected = selectedPaths.containsAll(allPaths);
        notifyDataSetChanged();
    }


    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;

        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;

        @BindView(R.id.v_div_line)
        View vDivLine;

        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;

        @BindView(R.id.tv_item_folder_size)
        TextView tvNumberSong;

        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;

        @BindView(R.id.container_folder)
        ViewGroup containerFolder;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox ignores taps, so every tap reaches containerFolder, whose listener
            // updates the selection through the adapter.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
        }

        @Override
        protected void onBind() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            checkBox.setVisibility(View.VISIBLE);

            Folder f = folders.get(position);
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            tvItemFolderTitle.setText(f.getName());

            // Any checked-change listener is cleared first, so setting the state in code cannot
            // fire a callback left over from a recycled row.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedPaths.contains(f.getPath()));

            // The bind-time position is captured and passed to notifyItemChanged, so only this row
            // is rebound after a tap.
            containerFolder.setOnClickListener(v -> toggleFolder(f, position));

            tvItemFolderTitle.setText(f.getName());

            // Example: 0 or 1 songs use the str_song text, and 2 or more use the songs text, for
            // example "2" followed by that string.
            String songModeTitle = String.format(Locale.getDefault(), "%d %s", f.songIncludeList.size(), context.getString(R.string.str_song));
            if (f.songIncludeList.size() > 1) {
                songModeTitle = String.format(Locale.getDefault(), "%d %s", f.songIncludeList.size(), context.getString(R.string.songs));
            }

            tvNumberSong.setText(songModeTitle);
            SongUtils.loadImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
        }
    }

    /**
     * Flips membership in the set, then reports the new size. allSelected is not updated here, so
     * a later toggleSelectAll flips from its previous value.
     */
    private void toggleFolder(Folder f, int position) {
        if (selectedPaths.contains(f.getPath())) {
            selectedPaths.remove(f.getPath());
        } else {
            selectedPaths.add(f.getPath());
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onFolderToggled(f, selectedPaths.size());
        }
    }
}
