/*
 * Bottom sheet showing one folder's name, path, song count and a storage info line. show passes
 * the folder as a Parcelable argument, onCreate reads it back, and initViews fills the layout from
 * it. Without a folder, the views keep their layout defaults.
 */
package ui.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import storage.StorageUtils;

import bottomsheet.BaseBottomSheetFragment;

import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;

public class FolderInfoSheet extends BaseBottomSheetFragment {

    private Folder folder;

    private void onCloseClicked(View view) {
        dismiss();
    }

    public static FolderInfoSheet show(AppCompatActivity activity, Folder folder) {
        // The shared "BottomSheetInfo" tag makes this call return null without showing anything
        // while any sheet with that tag, including SongInfoSheet, is attached.
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag("BottomSheetInfo") == null) {
            FolderInfoSheet shareBottomSheet = new FolderInfoSheet();
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_FOLDER", folder);
            shareBottomSheet.setArguments(bundle);
            shareBottomSheet.show(activity.getSupportFragmentManager(), "BottomSheetInfo");
            return shareBottomSheet;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the folder from arguments lets the system recreate the fragment with the same
        // folder.
        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_FOLDER")) {
                folder = getArguments().getParcelable("EXTRA_FOLDER");
            }
        }
    }

    @Override
    protected void initViews(View contentView) {
        // Without this guard the lookups below would throw on a null folder.
        if (folder == null) {
            return;
        }

        TextView tvName = contentView.findViewById(R.id.tv_name);
        TextView tvAudioList = contentView.findViewById(R.id.tv_audio_list);
        TextView tvLocation = contentView.findViewById(R.id.tv_location);
        TextView tvModifiedDate = contentView.findViewById(R.id.tv_modified_date);
        TextView tvOk = contentView.findViewById(R.id.tv_ok);

        tvName.setText(folder.getName());
        tvLocation.setText(folder.getPath());
        // Shows the size of songIncludeList as a number, so that list must be non-null.
        tvAudioList.setText(String.valueOf(folder.songIncludeList.size()));
        // tvModifiedDate gets the text StorageUtils.getPathInfo returns for the folder path and
        // the context's storage root.
        tvModifiedDate.setText(StorageUtils.getPathInfo(folder.getPath(), StorageUtils.getStorageRoot(getContext())));

        tvOk.setOnClickListener(this::onCloseClicked);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.bottom_sheet_folder_info;
    }
}
