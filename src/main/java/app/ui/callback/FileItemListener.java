/*
 * Callback receiving a view, its FileInfo and a list position for an item action.
 */
package app.ui.callback;

import android.view.View;

import com.obralix.music.data.models.FileInfo;

public interface FileItemListener {
    void onItemAction(View view, FileInfo fileInfo, int pos);
}
