/*
 * Shows folders as a checkable list, filtered by folder name. The displayed list is the same list
 * object the caller passed in. Filtering replaces its contents, and every lookup, count and bind
 * reads from it. Tapping a row flips the folder's isCheckBoxSelected flag, updates a running
 * selected count, and reports the folder and the new count to the listener. The count is rebuilt
 * from the flags when filtering starts and when the full list is shown again.
 */
package com.obralix.music.ui.folder.list.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.SongUtils;

public class ItemFolderSelectionAdapter extends FilterableListAdapter<Folder> {
    private final Context context;
    private final List<Folder> folders;
    private final OnSelectionListener listener;
    /**
     * Number of displayed folders whose flag is set. It moves by one per toggle and is recomputed
     * from scratch by recountSelected.
     */
    private int selectedCount = 0;

    public ItemFolderSelectionAdapter(Context context, List<Folder> folders, OnSelectionListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    private void recountSelected() {
        selectedCount = 0;
        for (Folder folder : folders) {
            if (folder.isCheckBoxSelected) {
                selectedCount++;
            }
        }
    }

    /**
     * Runs after the flag has flipped, so the new state says which way to move the count. For
     * example, a count of 2 with this folder now checked gives 3, which is sent to the listener.
     * notifyItemChanged rebinds the row so its checkbox shows the new state.
     */
    private void onSelectionChanged(Folder item, int index) {
        if (item.isCheckBoxSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        notifyItemChanged(index);

        if (listener != null) {
            listener.onItemSelected(item, selectedCount);
        }
    }

    private void toggleSelection(Folder item, int index) {
        item.isCheckBoxSelected = !item.isCheckBoxSelected;
        onSelectionChanged(item, index);
    }

    @Override
    protected List<Folder> filterItems(CharSequence constraint) {
        // items and filterQuery are inherited from the base adapter. A blank constraint returns
        // the full item list. Otherwise a folder stays when its lowercased name contains the
        // trimmed, lowercased constraint, so "Rock " keeps "Classic Rock". Null folders and empty
        // names are skipped.
        if (UtilsLib.isEmptyList(items)) {
            return new ArrayList<>();
        }
        List<Folder> result = new ArrayList<>();
        final String trim = constraint.toString().trim().toLowerCase();

        if (TextUtils.isEmpty(trim)) {
            return items;
        }

        for (Folder item : items) {
            // A constraint that no longer matches the current query gives no results
            if (TextUtils.equals(trim, filterQuery.toLowerCase())) {
                if (item == null) {
                    continue;
                }
                if (TextUtils.isEmpty(item.getName())) {
                    continue;
                }
                if (!item.getName().toLowerCase().contains(trim)) {
                    continue;
                }

                result.add(item);
            } else {
                return new ArrayList<>();
            }
        }
        return result;
    }

    @Override
    protected void prepareFiltering() {
        recountSelected();
    }

    @Override
    protected void showAllItems(List<Folder> allItems) {
        // The contents are replaced in place so the caller's list stays in step. The count is
        // recomputed because the restored folders may carry flags that were set while the list was
        // filtered.
        folders.clear();
        folders.addAll(allItems);
        recountSelected();
        notifyDataSetChanged();
    }

    @Override
    protected void showFilteredItems(List<Folder> filteredItems) {
        folders.clear();
        folders.addAll(filteredItems);
        notifyDataSetChanged();
    }

    /**
     * Searches only the displayed folders. It returns null for a null id, for no match, and for
     * folders without an id. Ids are compared with equals, not by reference.
     */
    public Folder findById(Long id) {
        if (id == null) {
            return null;
        }
        for (Folder f : folders) {
            if (f != null && f.getId() != null && f.getId().equals(id)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the folder is not displayed.
     */
    public int indexOfFolder(Folder folder) {
        return folders.indexOf(folder);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    /**
     * Unchecks only the displayed folders. With isNotifyChange false, neither the listener nor the
     * list is told, so the caller must refresh the rows for the checkboxes to update.
     */
    public void clearSelection(boolean isNotifyChange) {
        for (Folder item : folders) {
            item.isCheckBoxSelected = false;
        }
        selectedCount = 0;
        if (listener != null && isNotifyChange) {
            listener.onSelectionCountChanged(0);
        }
        if (isNotifyChange) {
            notifyDataSetChanged();
        }
    }

    public interface OnSelectionListener {
        void onSelectionCountChanged(int newCount);

        void onItemSelected(Folder item, int selectedCount);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        AutoLinkTextView tvItemFolderTitle;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ibItemAdd.setVisibility(View.GONE);
            ibItemFolderMore.setVisibility(View.GONE);
            // A checkbox that cannot take clicks or focus lets taps fall through to the row
            // listener, so a tap goes through toggleSelection and keeps the count in step.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        private void onRootClicked(Folder item, int position, View v) {
            toggleSelection(item, position);
        }

        private void onTitleClicked(Folder item, int position, View v) {
            toggleSelection(item, position);
        }

        @Override
        protected void onBind() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            Folder folder = folders.get(position);
            highlightQuery(tvItemFolderTitle);
            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            tvItemFolderTitle.setText(folder.getName());
            int songCount = folder.songIncludeList.size();
            // Uses the singular label for 0 or 1 songs and the plural label above 1. For example,
            // 1 song gives "1 " followed by str_song, and 3 songs gives "3 " followed by songs.
            String songCountString = String.format(Locale.getDefault(), "%d %s", songCount, context.getString(R.string.str_song));
            if (songCount > 1) {
                songCountString = String.format(Locale.getDefault(), "%d %s", songCount, context.getString(R.string.songs));
            }
            tvCount.setText(songCountString);
            SongUtils.loadImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
            checkBox.setChecked(folder.isCheckBoxSelected);

            // Both listeners are set on a root view and toggle the folder and position captured at
            // this bind. When the row and the title share one root, the second call replaces the
            // first, with the same effect.
            itemView.getRootView().setOnClickListener(v -> onRootClicked(folder, position, v));
            tvItemFolderTitle.getRootView().setOnClickListener(v -> onTitleClicked(folder, position, v));
        }
    }
}
