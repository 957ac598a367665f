/*
 * Returns the activity to its content view, shows the message that the backup file could not be
 * read and logs a restore error analytics event.
 */
package app.backup

import ads.FirebaseEventTracker
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity

fun restoreErrorNotifier(activity: BaseActivity) {
    activity.showContent()
    activity.showMessageDialog(activity.getString(R.string.msg_error_read_backup_file))
    FirebaseEventTracker.logExtraValueEvent(
        "backup_playlist",
        "restore_error"
    )
}
