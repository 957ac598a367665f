/*
 * Callbacks for a file row's tap, its menu tap and a selection change, each passing the row's
 * FileInfo and position.
 */
package folder.browse;

import android.view.View;

import com.obralix.music.data.models.FileInfo;

public interface FileItemListener {

    void onItemClick(View v, FileInfo file, int position);

    void onItemMenuClick(View v, FileInfo file, int position);

    void onItemSelected(FileInfo f, int position, boolean isSelected);
}
