/*
 * When a backup file is picked from the restore list, this resolves it to a Uri, starts the import
 * with that Uri, and then closes the picker dialog.
 */
package app.backup

import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import com.obralix.music.ui.base.BaseActivity
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File

class FileRestoreCallback(
    private val fileToUriMapper: ((File) -> Uri?)?,
    private val activity: BaseActivity,
    private val dialog: MaterialDialog,
) : FileRestoreAdapter.OnFileSelectedListener {

    override fun onFileSelected(file: File) {
        // Without a mapper the file's own Uri is used; a null Uri from either path throws at the
        // !! below, before the dialog is dismissed.
        val restoreFileUri = if (fileToUriMapper == null) UriUtils.file2Uri(file) else fileToUriMapper.invoke(file)
        startImport(activity, restoreFileUri!!)
        dialog.dismiss()
    }
}
