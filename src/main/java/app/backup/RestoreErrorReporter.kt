/*
 * Brings the activity back to its content, tells the user the backup file could not be read and
 * records a restore error analytics event.
 */
package app.backup

import ads.FirebaseEventTracker
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity

fun restoreErrorReporter(activity: BaseActivity) {
    activity.showContent()
    activity.showMessageDialog(activity.getString(R.string.msg_error_read_backup_file))
    FirebaseEventTracker.logExtraValueEvent("backup_playlist", "restore_error")
}
