/*
 * Shows folders as checkable rows and keeps a shared selection list that row taps toggle. Each row
 * is inflated into the inner ViewHolder, whose bind reads the folder at that position, checks the
 * box when the folder is selected and installs the click handlers. A row tap adds or removes the
 * folder. The show button adds the folder if it is absent and then reports it to the
 * FolderActionListener. The info button reports the folder without touching the selection.
 * blacklistMode is set at construction and chooses the row icons once per holder.
 */
package com.obralix.music.ui.exclude.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Held by reference, not copied. The owner changes this list and calls notifyDataSetChanged,
     * and getItemCount reads its current size.
     */
    private List<Folder> folders;
    /**
     * Membership uses contains and remove, so it relies on Folder's equals. The contains checks
     * keep a folder from being added twice.
     */
    private List<Folder> selectedFolders = new ArrayList<>();
    private Context context;
    private FolderActionListener listener;
    private boolean blacklistMode = false;

    public FolderSelectAdapter(Context context, List<Folder> folders, boolean blacklistMode, FolderActionListener listener) {
        this.context = context;
        this.folders = folders;
        this.blacklistMode = blacklistMode;
        this.listener = listener;
    }

    public void clearSelection() {
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so callers see later toggles, and clearSelection empties what
     * they hold.
     */
    public List<Folder> getSelectedFolders() {
        return selectedFolders;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_folder_select, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.cbItemFolderSelected)
        CheckBox cbItemFolderSelected;
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.rl_folder)
        RelativeLayout rlFolder;
        @BindView(R.id.btn_show)
        ImageButton btnShow;
        @BindView(R.id.btn_info)
        ImageButton btnInfo;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Icons are chosen here rather than in bind because they depend only on the mode, not
            // on the row's folder.
            if (blacklistMode) {
                btnShow.setImageResource(R.drawable.ic_show);
                ImageLoader.loadImage(view.getContext(), R.drawable.folder_blacklist, R.drawable.folder_blacklist, ivItemFolderAvatar);
            } else {
                btnShow.setImageResource(R.drawable.ic_hide);
                ImageLoader.loadImage(view.getContext(), R.drawable.ic_folder, R.drawable.ic_folder, ivItemFolderAvatar);
            }
        }

        @Override
        protected void clear() {
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            Folder folder = folders.get(position);
            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());

            if (selectedFolders.contains(folder)) {
                cbItemFolderSelected.setChecked(true);
            } else {
                cbItemFolderSelected.setChecked(false);
            }

            // The lambdas capture this bind's folder and position. Rebinding replaces the
            // listeners, so a recycled row acts on its new folder.
            itemView.setOnClickListener(view -> {
                if (selectedFolders.contains(folder)) {
                    selectedFolders.remove(folder);
                    cbItemFolderSelected.setChecked(false);
                } else {
                    selectedFolders.add(folder);
                    cbItemFolderSelected.setChecked(true);
                }
            });

            // The folder is selected before the callback so that a listener reading
            // getSelectedFolders sees it.
            btnShow.setOnClickListener(view -> {
                if (!selectedFolders.contains(folder)) {
                    selectedFolders.add(folder);
                }
                listener.onShowClick(position, folder);
            });

            btnInfo.setOnClickListener(view -> listener.onInfoClick(position, folder));
        }
    }
}
