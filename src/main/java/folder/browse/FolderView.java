/*
 * Display side that FolderPresenter drives: a pinned-folder list and a file listing for a path,
 * plus LazyView's content toggling.
 */
package folder.browse;

import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;

import app.base.LazyView;

import java.util.List;

public interface FolderView extends LazyView {

    void showFolders(List<Folder> folders);

    void showFiles(String path, List<FileInfo> files1);
}
