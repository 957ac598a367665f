/*
 * Lists the document URIs under the given tree URI, turns each into a File and shows the
 * restore-file chooser on the IO context, with a lookup from each listed File back to its URI.
 */
package app.backup

import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import com.obralix.music.ui.base.BaseActivity
import kotlinx.coroutines.withContext
import java.io.File

suspend fun listTreeUriFilesTask(activity: BaseActivity, uriString: String) {
    val fileUris = PlaylistBackupHelper.listDocumentUris(activity, uriString)
    if (fileUris.isNotEmpty()) {
        // Insertion order keeps the listing order; if two URIs resolve to the same File, the later
        // URI replaces the earlier one.
        val mapFileUri = LinkedHashMap<File, Uri>()
        for (fileUri in fileUris) {
            mapFileUri[UriUtils.uri2File(fileUri)] = fileUri
        }
        withContext(PlaylistBackupHelper.ioScope) {
            PlaylistBackupHelper.showRestoreFiles(
                activity,
                ArrayList<File>(mapFileUri.keys)
            ) { file: File -> mapFileUri[file]!! }
        }
    } else {
        withContext(PlaylistBackupHelper.ioScope) {
            PlaylistBackupHelper.showRestoreFiles(
                activity,
                ArrayList()
            )
        }
    }
}
