/*
 * Presenter callbacks that show a folder list and report an excluded folder with its index.
 */
package folder;

import com.obralix.music.data.models.Folder;

import app.base.LazyView;

import java.util.List;

public interface FolderView extends LazyView {

    void showFolders(List<Folder> folders);

    void onFolderClicked(Folder folder, int index);
}
