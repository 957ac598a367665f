/*
 * Switches the activity back to its content view, shows the error message for an unreadable backup
 * file and logs a restore error event.
 */
package app.backup

import ads.FirebaseEventTracker
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity

fun restoreErrorAlerter(activity: BaseActivity) {
    activity.showContent()
    activity.showMessageDialog(activity.getString(R.string.msg_error_read_backup_file))
    FirebaseEventTracker.logExtraValueEvent("backup_playlist", "restore_error")
}
