/*
 * Unpacks a chosen backup archive and builds the playlists it holds for the user to review. The
 * archive is unzipped into a fresh timestamped folder under the restore folder. The first
 * subfolder is then read by PlaylistRestorer and PlaylistMemberRestorer, and the members are
 * grouped under their playlists by original id. Each playlist is flagged as existing or not and
 * given its track counts before the map goes to showRestoredPlaylists. Each failure, including any
 * thrown exception, ends in an error routine launched on the activity's lifecycle scope.
 */
package app.backup

import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity
import app.ApplicationModule
import app.playlist.member.PlaylistMember
import app.restore.PlaylistMemberRestorer
import app.restore.PlaylistRestorer
import kotlinx.coroutines.launch
import java.io.File

internal suspend fun parseBackupDataCoroutine(activity: BaseActivity, uri: Uri) {
    try {
        val restoreFolder = getRestoreFolder(activity)
        var backupFile = UriUtils.uri2File(uri)
        // When the resolved file can't be read, its stream is copied into the cache folder under
        // the same name; a failed copy is only logged, and the unzip then works on whatever file
        // is there.
        if (!backupFile.canRead()) {
            try {
                val inputStream = Utils.getApp().contentResolver.openInputStream(uri)
                backupFile = File(activity.cacheDir, backupFile.name)
                FileIOUtils.writeFileFromIS(backupFile.absolutePath, inputStream)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Naming the folder after the current time keeps each extraction apart from earlier ones
        // in the same restore folder.
        val outputFolder = File(restoreFolder, System.currentTimeMillis().toString())
        outputFolder.mkdirs()
        ZipUtils.unzipFile(backupFile, outputFolder)
        // Only directories inside the extracted archive count; an archive with none is treated as
        // an invalid backup.
        val restoreBackupFiles = FileUtils.listFilesInDirWithFilter(outputFolder) { it.isDirectory }
        if (restoreBackupFiles == null || restoreBackupFiles.isEmpty()) {
            activity.lifecycleScope.launch(ioScope) { restoreErrorReporter(activity) }
            return
        }
        // If the archive holds several folders, only the first one listed is restored.
        val restoreBackupFolder = restoreBackupFiles[0]
        val restorer = PlaylistRestorer(activity, restoreBackupFolder.path)
        restorer.load()
        val playlistMemberRestorer = PlaylistMemberRestorer(activity, restoreBackupFolder.path)
        playlistMemberRestorer.load()
        val restoredPlaylists = restorer.playlists
        val restoredPlaylistMembers = playlistMemberRestorer.members
        Log.e("BackupPlaylist", "restored playlist: ${restoredPlaylists.size}")
        Log.e("BackupPlaylist", "restored playlistMembers: ${restoredPlaylistMembers.size}")
        if (restoredPlaylists.isEmpty()) {
            activity.lifecycleScope.launch(ioScope) { restoreErrorNotifier(activity) }
        } else {
            val greenDaoHelper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(activity)
            val restoredData = HashMap<Playlist, List<PlaylistMember>>()
            for (restoredPlaylist in restoredPlaylists) {
                val memberList = ArrayList<PlaylistMember>()
                for (member in restoredPlaylistMembers) {
                    // Members are matched by the playlist id stored in the backup, so a member
                    // whose id matches no playlist is dropped.
                    if (member.originalPlaylistId == restoredPlaylist.id) memberList.add(member)
                }
                // The favorites playlist is found through its own lookup; any other playlist
                // matches an existing one by name alone.
                val existingPlaylist =
                    if (restoredPlaylist.favorite) greenDaoHelper.favoritesPlaylist else greenDaoHelper.getPlaylistByName(
                        restoredPlaylist.playlistName
                    )
                restoredPlaylist.let {
                    // A favorites playlist is always marked as existing, even when the lookup
                    // returns null.
                    it.isAlreadyExist = existingPlaylist != null || it.favorite
                    it.noOfTracks = memberList.size
                    if (existingPlaylist != null) {
                        // Only songs that are not excluded, not trashed and still on disk are
                        // counted, e.g. 10 songs with 2 trashed gives 8.
                        it.currentPlaylistSongCount = existingPlaylist.songList.filter { song ->
                            !song.exclude && !song.isTrash && File(song.data).exists()
                        }.size
                    }
                }
                restoredData[restoredPlaylist] = memberList
            }
            activity.lifecycleScope.launch(ioScope) { showRestoredPlaylists(activity, restoredData) }
        }
    } catch (e: Exception) {
        Log.e("BackupPlaylist", "Exception: ${e.message}")
        activity.lifecycleScope.launch(ioScope) { restoreErrorAlerter(activity) }
    }
}
