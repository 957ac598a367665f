/*
 * Shows folders in a RecyclerView from a list that the fragment fills with pinned folders first
 * and the rest after. Besides that shared list, the adapter keeps a second list and a
 * pinnedPosition index, both set by the caller; the row at pinnedPosition carries a header with
 * the second list's size. Every bind goes through ViewHolder.setPosition, which fills text and
 * icon via bindFolderView. It then wires clicks either for browsing (a more button and a row
 * click) or for add mode (an add button), and forwards them to the FolderItemListener.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.utility.UtilsLib;

import app.base.BaseViewHolder;

import app.ui.adapter.IndexedAdapter;

import app.util.DebouncedClickListener;
import app.util.SongUtils;

import folder2.FolderItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends IndexedAdapter {

    private final Context context;
    private final boolean addMode;
    /**
     * Held by reference; the owner clears, refills and then notifies, and removeFolder changes it
     * in place.
     */
    private final List<Folder> folders;
    /**
     * Stays null until setPinnedFolders runs, which getItemTitles treats as an empty list.
     */
    private List<Folder> pinnedFolders;
    private final FolderItemListener listener;
    /**
     * Index of the row that shows the header; -1 matches no row, so no header appears.
     */
    private int pinnedPosition = -1;

    public FolderAdapter(Context context, boolean addMode, List<Folder> folders, FolderItemListener listener) {
        this.context = context;
        this.addMode = addMode;
        this.folders = folders;
        this.listener = listener;
    }

    /**
     * The count uses the plural string only above one, so 3 songs reads "3" plus songs, while 1
     * and 0 both use the singular str_song string. The icon is the default folder drawable for
     * both drawable arguments, whatever the folder.
     */
    public static void bindFolderView(Context context, Folder folder, TextView tvTitle,
                                      TextView tvSize, ImageView imgAvatar) {
        tvTitle.setText(folder.getName());
        String one_song = String.format(Locale.getDefault(), "%d %s",
                folder.songIncludeList.size(), context.getString(R.string.str_song));
        tvSize.setText(folder.songIncludeList.size() > 1 ? String.format(Locale.getDefault(), "%d %s",
                folder.songIncludeList.size(), context.getString(R.string.songs)) : one_song);
        SongUtils.loadImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, imgAvatar);
    }

    @Override
    public List<String> getItemTitles() {
        List<String> titles = new ArrayList<>();
        if (pinnedFolders == null) {
            return titles;
        }
        for (Folder item : pinnedFolders) {
            if (item != null) {
                titles.add(item.getName());
            }
        }
        return titles;
    }

    public int getPinnedPosition() {
        return pinnedPosition;
    }

    public List<Folder> getPinnedFolders() {
        return pinnedFolders;
    }

    /**
     * Total rows minus the second list's size: with 2 pinned and 5 other folders in a 7-row list
     * this gives 2. setPinnedFolders has to have run first.
     */
    public int getHiddenCount() {
        return folders.size() - pinnedFolders.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    public void removeFolder(Folder item) {
        // Removes the first entry equal to item and does nothing if the list is empty or lacks it.
        // notifyItemRemoved at that index animates just that row out.
        if (!UtilsLib.isEmptyList(folders)) {
            int position = folders.indexOf(item);
            if (position >= 0) {
                folders.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public void setPinnedPosition(int pinnedPosition) {
        this.pinnedPosition = pinnedPosition;
    }

    public void setPinnedFolders(List<Folder> pinnedFolders) {
        this.pinnedFolders = pinnedFolders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_pin_folder)
        TextView tvPinFolder;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;
        @BindView(R.id.container_folder)
        ViewGroup containerFolder;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void onBind() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            Folder folder = folders.get(position);

            if (PreferenceHelper.hideDivLine) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            bindFolderView(context, folder, tvItemFolderTitle, tvCount, ivItemFolderAvatar);

            // The header appears only at pinnedPosition, and only when that folder's path isn't
            // stored as pinned. With 2 pinned and 5 others, row 2 shows "5" plus folders. On that
            // row clicks go through contentFolder with containerFolder disabled; other rows do the
            // reverse.
            if (!PreferenceHelper.hasFolderPin(context, folder.getPath()) && pinnedPosition == position) {
                tvPinFolder.setVisibility(View.VISIBLE);

                if (pinnedFolders.size() > 1) {
                    tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", pinnedFolders.size(),
                            context.getString(R.string.folders)));
                } else {
                    tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", pinnedFolders.size(),
                            context.getString(R.string.folder)));
                }

                contentFolder.setClickable(true);
                contentFolder.setEnabled(true);
                containerFolder.setClickable(false);
                containerFolder.setEnabled(false);

                contentFolder.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (listener != null) {
                            // getAdapterPosition is read at click time, so it gives the row's
                            // place after later moves rather than the bound position.
                            listener.onFolderClick(folder, getAdapterPosition());
                        }
                    }
                });
            } else {
                tvPinFolder.setVisibility(View.GONE);
                contentFolder.setClickable(false);
                contentFolder.setEnabled(false);
                containerFolder.setClickable(true);
                containerFolder.setEnabled(true);
            }

            // Add mode overrides the click setup above: both areas are disabled and only the add
            // button reports the folder, through the same onFolderClick.
            if (addMode) {
                contentFolder.setClickable(false);
                contentFolder.setEnabled(false);
                containerFolder.setClickable(false);
                containerFolder.setEnabled(false);

                ibItemAdd.setVisibility(View.VISIBLE);
                ibItemFolderMore.setVisibility(View.GONE);

                ibItemAdd.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (listener != null) {
                            listener.onFolderClick(folder, getAdapterPosition());
                        }
                    }
                });
            } else {
                ibItemAdd.setVisibility(View.GONE);
                ibItemFolderMore.setVisibility(View.VISIBLE);

                // The tapped button itself is passed on as the anchor view.
                ibItemFolderMore.setOnClickListener(v -> onMoreClicked(folder, v));

                containerFolder.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (listener != null) {
                            listener.onFolderClick(folder, getAdapterPosition());
                        }
                    }
                });
            }
        }

        private void onMoreClicked(Folder folder, View anchor) {
            if (listener != null) {
                listener.onFolderMenuClick(anchor, folder, getAdapterPosition());
            }
        }
    }
}
