/*
 * Reports the backup result for the selected playlists and the target file, then dismisses the
 * progress dialog if one was passed.
 */
package app.backup

import android.app.Dialog
import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity
import java.io.File

fun playlistBackupWithDialog(
    activity: BaseActivity,
    isSuccess: Boolean,
    targetFile: File,
    playlistsSelected: HashMap<Playlist, Boolean>,
    progressDialog: Dialog?
) {
    PlaylistBackupHelper.showBackupOutcome(activity, isSuccess, targetFile, playlistsSelected)
    progressDialog?.dismiss()
}
