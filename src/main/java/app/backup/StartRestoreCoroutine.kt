/*
 * Writes the reviewed backup playlists into the database and fills them with songs already in the
 * song table. First, every member's song path is collected and matched against all stored songs,
 * and paths with no match are counted as not found. Then each playlist is either saved as new,
 * updated over an existing one when keeping both, or marked with id -1 and skipped. Finally, a
 * list-changed event is posted, the outcome is shown and the restore dialog is closed.
 */
package app.backup

import android.app.Dialog
import com.blankj.utilcode.util.LogUtils
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.Song
import com.obralix.music.ui.base.BaseActivity
import com.utility.DebugLog
import app.ApplicationModule
import app.event.Event
import app.event.EventType
import app.playlist.member.PlaylistMember
import app.util.SongUtils
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.withContext

internal suspend fun startRestoreCoroutine(
    activity: BaseActivity,
    restoringData: HashMap<Playlist, List<PlaylistMember>>,
    isKeepBothIfPlaylistExisting: Boolean,
    restoreDialog: Dialog?,
) {
    val greenDaoHelper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(activity)
    // Keys are unique song paths across all playlists, so a path shared by two playlists counts
    // once as missing.
    val leak: HashMap<String, Song?> = HashMap()
    for (playlistMembers in restoringData.values) {
        for (member in playlistMembers) {
            // Save these members in map to count later
            leak[member.songPath] = null
        }
    }
    val allSongs = greenDaoHelper.allSongInSongTable
    for (song in allSongs) {
        // Pairs each wanted path with its stored song; paths still null afterwards have no song in
        // the table.
        if (leak.containsKey(song.data)) {
            leak[song.data] = song
        }
    }
    var countNotFoundSongs = 0
    if (leak.values.isNotEmpty()) {
        for (song in leak.values) {
            if (song == null) {
                countNotFoundSongs++
            }
        }
    }

    var restoredCount = 0
    for (insertPlaylist in restoringData.entries) {
        val currentPlaylist = insertPlaylist.key
        try {
            if (currentPlaylist.isAlreadyExist) {
                if (isKeepBothIfPlaylistExisting) {
                    // Recheck is favorite playlist exists
                    val playlistInDiskById = if (currentPlaylist.favorite) greenDaoHelper.favoritesPlaylist
                    else greenDaoHelper.getPlaylistByName(currentPlaylist.playlistName)
                    if (playlistInDiskById != null) {
                        // Update latest for playlist
                        currentPlaylist.id = playlistInDiskById.id
                        greenDaoHelper.updatePlayList(currentPlaylist)
                    } else {
                        // Do not restore this playlist
                        currentPlaylist.id = -1.toLong()    // -1 mean Not restored
                    }
                } else {
                    // Do not restore this playlist
                    currentPlaylist.id = -1.toLong()
                }
            } else {
                currentPlaylist.id = null
                greenDaoHelper.savePlayListWithoutFireEvent(currentPlaylist)
            }
        } catch (e: Exception) {
            // A failed save or update is only logged; the playlist's id then still decides below
            // whether songs are added.
            DebugLog.loge(e)
        }

        // If a playlist is restored successfully, add song to it
        if (currentPlaylist.id == null || currentPlaylist.id != -1L) {
            // Every playlist passing the check counts as restored, even when none of its songs are
            // found.
            ++restoredCount
            val songList = ArrayList<Song>()
            for (member in insertPlaylist.value) {
                val key = member.songPath
                if (leak.containsKey(key)) {
                    val song = leak[key]
                    // Members whose path has no stored song are skipped; they were already counted
                    // as not found.
                    if (song != null) {
                        songList.add(song)
                    }
                }
            }
            val pair = SongUtils.addSongsToPlaylist(songList, currentPlaylist)
            LogUtils.e("Restored playlist ${currentPlaylist.showedPlaylistName}", "addedItems: ${pair?.first} | existedItems: ${pair?.second}")
        }
    }
    val _countNotFoundSongs = countNotFoundSongs
    // The event, the outcome message and the dialog dismissal run together only after every
    // playlist has been handled.
    withContext(ioScope) {
        EventBus.getDefault().post(Event(EventType.PLAYLIST_LIST_CHANGED))
        showRestoreOutcome(activity, restoredCount, _countNotFoundSongs)
        restoreDialog?.dismiss()
    }
}
