/*
 * View contract for the folder list: it receives pinned and other folders separately and handles
 * folder item callbacks.
 */
package folder2;

import app.base.LazyView;

import com.obralix.music.data.models.Folder;

import java.util.List;

public interface FolderListView extends LazyView, FolderItemListener {
    void showFolders(List<Folder> folderPined, List<Folder> folderList);
    void hideProgress();
    boolean isActive();
}
