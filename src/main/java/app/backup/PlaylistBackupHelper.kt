package app.backup

import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ApplicationModule
import app.playlist.member.PlaylistMember
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.sorts.SongSort
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity
import com.utility.DebugLog
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * The context the backup steps hand their results to: dialogs and the loading state are touched
 * there, so it is the main thread's.
 */
internal val ioScope: CoroutineContext = Dispatchers.Main

/** A backup is a zip of one folder holding these two files. */
internal const val PLAYLISTS_FILE = "playlists.json"
/**
 * Each entry pairs a playlist id with one song's file path rather than a database id.
 */
internal const val PLAYLIST_MEMBERS_FILE = "playlist_members.json"

/** Each import unzips into its own folder below this one. */
internal fun getRestoreFolder(activity: BaseActivity): File = File(activity.cacheDir, "restore_playlists")

/** Reads the chosen backup off the main thread; the steps after it report back on [ioScope]. */
internal fun startImport(activity: BaseActivity, uri: Uri) {
    // The content is hidden before the IO work starts.
    activity.hideContent()
    activity.lifecycleScope.launch(Dispatchers.IO) { parseBackupDataCoroutine(activity, uri) }
}

/** Lists the backup files to pick from; picking one starts its import. */
internal fun showRestoreFiles(activity: BaseActivity, files: ArrayList<File>, fileToUriMapper: ((File) -> Uri)? = null) {
    // Undoes the hidden content of the listing step, also when nothing was found.
    activity.showContent()
    if (files.isEmpty()) {
        activity.showMessageDialog(activity.getString(R.string.msg_no_backup_file))
        return
    }
    val adapter = FileRestoreAdapter(files)
    val dialog = MaterialDialog.Builder(activity)
        .title(R.string.action_restore_playlist)
        .customView(listView(activity, adapter), false)
        .negativeText(R.string.cancel)
        .build()
    // The callback is given the dialog and the optional mapper, so the dialog is built before the
    // listener is set.
    adapter.listener = FileRestoreCallback(fileToUriMapper, activity, dialog)
    dialog.show()
}

internal fun showDuplicateInfo(activity: BaseActivity, playlist: Playlist) {
    // An existing playlist shows its current song count beside the backup's count; a new one shows
    // only the backup's.
    val message = if (playlist.isAlreadyExist) activity.getString(
        R.string.msg_restore_playlist_exists, playlist.showedPlaylistName,
        playlist.currentPlaylistSongCount, playlist.noOfTracks
    ) else activity.getString(R.string.msg_restore_playlist_new, playlist.showedPlaylistName, playlist.noOfTracks)
    activity.showMessageDialog(message)
}

internal fun showRestoreOutcome(activity: BaseActivity, restoredCount: Int, countNotFoundSongs: Int) {
    activity.showMessageDialog(activity.getString(R.string.msg_restore_playlist_done, restoredCount, countNotFoundSongs))
}

private fun listView(activity: BaseActivity, adapter: RecyclerView.Adapter<*>): View {
    val recyclerView = RecyclerView(activity)
    recyclerView.layoutManager = LinearLayoutManager(activity)
    recyclerView.adapter = adapter
    return recyclerView
}

object PlaylistBackupHelper {

    /**
     * The same context as the top-level ioScope, reachable through the object.
     */
    val ioScope: CoroutineContext get() = app.backup.ioScope

    /** The folder the settings name, or the app's folder on the shared storage. */
    private fun getBackupFolder(activity: BaseActivity): File {
        val path = PreferenceHelper.getFolderBackupPlaylistPath(activity)
        if (path.isNotEmpty() && !path.startsWith("content://")) return File(path)
        return File(Environment.getExternalStorageDirectory(), "CBlueMusicPlayer" + File.separator + "backup")
    }

    @JvmStatic
    fun onBackupAllRequested(activity: BaseActivity) {
        activity.hideContent()
        loadAllPlaylistsForBackup(activity)
    }

    /** Lets the user pick among the playlists (all picked at first), then writes the backup. */
    @JvmStatic
    fun showBackupDialog(activity: BaseActivity, playlists: List<Playlist>) {
        if (playlists.isEmpty()) {
            activity.showMessageDialog(activity.getString(R.string.msg_no_playlist_to_backup))
            return
        }
        MaterialDialog.Builder(activity)
            .title(R.string.str_backup_playlist)
            .items(playlists.map { it.showedPlaylistName })
            .itemsCallbackMultiChoice(Array(playlists.size) { it }) { _, _, _ -> true }
            .positiveText(R.string.txt_backup)
            .negativeText(R.string.cancel)
            .onPositive { dialog, _ ->
                val picked = dialog.selectedIndices ?: emptyArray()
                // Every playlist gets an entry, true only for picked indices: three playlists with
                // {0, 2} picked give true, false, true. A null selection leaves all false. The
                // callback returns true so that each check is allowed to change.
                val playlistsSelected = HashMap<Playlist, Boolean>()
                playlists.forEachIndexed { index, playlist -> playlistsSelected[playlist] = picked.contains(index) }
                backupPlaylists(activity, playlistsSelected)
            }
            .show()
    }

    private fun backupPlaylists(activity: BaseActivity, playlistsSelected: HashMap<Playlist, Boolean>) {
        // With nothing picked there is no dialog and no file.
        if (!playlistsSelected.containsValue(true)) return
        val progressDialog = MaterialDialog.Builder(activity)
            .content(R.string.str_lbl_please_wait)
            .progress(true, 0)
            .cancelable(false)
            .show()
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale; the same name
        // serves the cache folder and the zip.
        val name = "Playlists_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val targetFile = File(getBackupFolder(activity), "$name.zip")
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Only the picked playlists are written, on an IO thread.
            val isSuccess = writeBackup(activity, playlistsSelected.filterValues { it }.keys, name, targetFile)
            // Back on ioScope, the main thread, for the dialogs.
            withContext(ioScope) {
                playlistBackupWithDialog(activity, isSuccess, targetFile, playlistsSelected, progressDialog)
            }
        }
    }

    /** Writes the playlists and their songs' paths, in playlist order, into a zip of one folder. */
    private fun writeBackup(activity: BaseActivity, playlists: Collection<Playlist>, name: String, targetFile: File): Boolean {
        // A cache folder for this backup alone, named as the zip.
        val folder = File(File(activity.cacheDir, "backup_playlists"), name)
        try {
            val daoHelper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(activity)
            val playlistArray = JSONArray()
            val memberArray = JSONArray()
            for (playlist in playlists) {
                playlistArray.put(
                    JSONObject().put("id", playlist.id).put("name", playlist.playlistName)
                        .put("favorite", playlist.favorite).put("created", playlist.created)
                        .put("modified", playlist.modified).put("sortType", playlist.sortType)
                        .put("isSortAsc", playlist.isSortAsc).put("pos", playlist.pos)
                )
                // Songs come in manual order, so the member array keeps each playlist's own order.
                for (song in daoHelper.getSongListOfPlaylist(playlist.id, SongSort.MANUAL, true)) {
                    memberArray.put(JSONObject().put("playlistId", playlist.id).put("songPath", song.data))
                }
            }
            FileUtils.createOrExistsDir(folder)
            File(folder, PLAYLISTS_FILE).writeText(playlistArray.toString())
            File(folder, PLAYLIST_MEMBERS_FILE).writeText(memberArray.toString())
            // False when the backup folder cannot be created or zipping fails, as for any
            // exception above.
            return FileUtils.createOrExistsDir(targetFile.parentFile) && ZipUtils.zipFile(folder, targetFile)
        } catch (e: Exception) {
            DebugLog.loge(e)
            return false
        } finally {
            // Runs on success and failure alike, so only the zip remains.
            FileUtils.delete(folder)
        }
    }

    @JvmStatic
    fun showBackupOutcome(activity: BaseActivity, isSuccess: Boolean, targetFile: File, playlistsSelected: HashMap<Playlist, Boolean>) {
        if (isSuccess) {
            // Counts the playlists that were picked.
            val count = playlistsSelected.values.count { it }
            activity.showMessageDialog(activity.getString(R.string.msg_backup_playlist_done, count, targetFile.path))
        } else {
            activity.showMessageDialog(activity.getString(R.string.msg_backup_playlist_failed))
        }
    }

    /** Lists the backups of the backup folder, newest first (a folder picked as a tree Uri too). */
    @JvmStatic
    fun restorePlaylists(activity: BaseActivity) {
        val path = PreferenceHelper.getFolderBackupPlaylistPath(activity)
        // A tree Uri cannot be listed as a File, so it goes to listTreeUriFilesTask on an IO
        // thread.
        if (path.startsWith("content://")) {
            activity.hideContent()
            activity.lifecycleScope.launch(Dispatchers.IO) { listTreeUriFilesTask(activity, path) }
            return
        }
        // listFiles returns null when the folder is missing or unreadable; that becomes an empty
        // list.
        val files = getBackupFolder(activity).listFiles { file -> file.isFile && file.name.endsWith(".zip") }
        // LinkedHashMap keeps the sorted order for the dialog; each file maps to its file Uri.
        val restoreBackupFiles = LinkedHashMap<File, Uri?>()
        for (file in (files ?: emptyArray()).sortedWith(FileLastModifiedComparator.INSTANCE)) {
            restoreBackupFiles[file] = Uri.fromFile(file)
        }
        showListFileRestoreCoroutine(activity, restoreBackupFiles)
    }

    @JvmStatic
    fun listDocumentUris(activity: BaseActivity, uriString: String): List<Uri> {
        // A tree Uri that cannot be opened gives an empty list, and files without a name are
        // filtered out.
        val folder = DocumentFile.fromTreeUri(activity, Uri.parse(uriString)) ?: return emptyList()
        return folder.listFiles()
            .filter { it.isFile && it.name?.endsWith(".zip") == true }
            .sortedByDescending { it.lastModified() }
            .map { it.uri }
    }

    fun showRestoreFiles(activity: BaseActivity, files: ArrayList<File>, fileToUriMapper: ((File) -> Uri)? = null) =
        app.backup.showRestoreFiles(activity, files, fileToUriMapper)

    /** Shows the playlists found in a backup, the new ones first, and restores them on confirm. */
    @JvmStatic
    fun showRestorePlaylists(activity: BaseActivity, playlistsRestored: HashMap<Playlist, List<PlaylistMember>>) {
        val playlists = playlistsRestored.keys.sortedWith(PlaylistAlreadyExistComparator())
        // The dialog draws no check box prompt beside a custom view: the list has its own below it.
        val keepBoth = CheckBox(activity).apply { setText(R.string.str_restore_into_existing); isChecked = true }
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        content.addView(listView(activity, PlaylistRestoreAdapter(playlists, PlaylistPickListener(activity))))
        // The box appears only when some playlist already exists; otherwise it stays hidden but
        // checked, so isKeepBoth reads true.
        if (playlists.any { it.isAlreadyExist }) content.addView(keepBoth)
        MaterialDialog.Builder(activity)
            .title(R.string.action_restore_playlist)
            .customView(content, false)
            .positiveText(R.string.txt_restore)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                val isKeepBoth = keepBoth.isChecked
                // isKeepBoth is read on the main thread before the IO work starts; this progress
                // dialog cannot be cancelled and is handed to the restore coroutine.
                val restoreDialog = MaterialDialog.Builder(activity)
                    .content(R.string.str_lbl_please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .show()
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    startRestoreCoroutine(activity, playlistsRestored, isKeepBoth, restoreDialog)
                }
            }
            .show()
    }
}
