/*
 * Looks up each required child view of a folder row by resource id and stores it in the matching
 * field of a FileSelectionAdapter.FolderViewHolder, then clears those fields again on unbind. All
 * lookups happen once, in the constructor. Utils.findRequiredViewAsType fails with the quoted
 * field description if a view is missing or has the wrong type. unbind may run only once per
 * binding.
 */
package com.obralix.music.ui.folder.tree.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class FileSelectionAdapter$FolderViewHolder_ViewBinding implements Unbinder {
    private FileSelectionAdapter.FolderViewHolder target;

    public FileSelectionAdapter$FolderViewHolder_ViewBinding(FileSelectionAdapter.FolderViewHolder target, View source) {
        this.target = target;

        target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
        target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
        target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
        // The checkbox id comes from the com.utility R class rather than the app's own R, so the
        // row layout must include that shared view.
        target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FileSelectionAdapter.FolderViewHolder target = this.target;
        // The target is read and then nulled before the fields are cleared, so a second unbind
        // call finds null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemFolderAvatar = null;
        target.tvItemFolderTitle = null;
        target.ibItemFolderMore = null;
        target.tvCount = null;
        target.vDivLine = null;
        target.checkBox = null;
        target.progressBar = null;
    }
}
