/*
 * Screen contract that receives the combined folder and song list and change notifications.
 */
package app.blacklist;

import app.base.LazyView;

import java.util.List;

public interface BlacklistView extends LazyView {
    void showFolders(List<Object> itemMediaList);

    void onHiddenFoldersChanged();

    void onFoldersSaved();
}
