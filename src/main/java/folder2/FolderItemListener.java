/*
 * Callbacks for a tap on a folder row and for a tap on its menu.
 */
package folder2;

import android.view.View;

import com.obralix.music.data.models.Folder;

public interface FolderItemListener  {
    void onFolderClick(Folder folder, int pos);
    void onFolderMenuClick(View view, Folder folder, int pos);
}
