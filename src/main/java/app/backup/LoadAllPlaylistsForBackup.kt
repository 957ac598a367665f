/*
 * Reads the playlists from the database helper on the calling thread, then, in a coroutine tied to
 * the activity's lifecycle, shows the content and the backup dialog.
 */
package app.backup

import androidx.lifecycle.lifecycleScope
import app.ApplicationModule
import com.obralix.music.ui.base.BaseActivity
import kotlinx.coroutines.launch

fun loadAllPlaylistsForBackup(activity: BaseActivity) {
    val daoHelper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(activity)
    val playlists = daoHelper.allPlaylists
    activity.lifecycleScope.launch(PlaylistBackupHelper.ioScope) {
        activity.showContent()
        PlaylistBackupHelper.showBackupDialog(activity, playlists)
    }
}
