/*
 * Lists backup files in the map's insertion order and resolves a picked one to its stored Uri.
 */
package app.backup

import android.net.Uri
import com.obralix.music.ui.base.BaseActivity
import java.io.File

internal fun showListFileRestoreCoroutine(
    activity: BaseActivity,
    restoreBackupFiles: LinkedHashMap<File, Uri?>,
) {
    showRestoreFiles(activity, ArrayList(restoreBackupFiles.keys)) { restoreBackupFiles[it]!! }
}
