/*
 * DirectoryFragment variant for scanning one folder, created through newInstance, which turns off
 * the ads and mini-player hooks by overriding them with empty bodies.
 */
package folder.scan;

import android.os.Bundle;

import com.obralix.music.ui.folder.tree.DirectoryFragment;

public class FolderScanFragment extends DirectoryFragment {

    public static FolderScanFragment newInstance(String path) {
        Bundle args = new Bundle();
        FolderScanFragment fragment = new FolderScanFragment();
        // The path travels under this argument key, so whatever reads the arguments must use the
        // same key.
        args.putString("FOLDER_PATH_SCAN", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void showNativeAds() {

    }

    @Override
    protected void initMiniPlayer() {

    }

    @Override
    protected void addMiniPlayerToContainer() {

    }
}
