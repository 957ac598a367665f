/*
 * Shows the activity's content, then passes the restored playlists, each mapped to its list of
 * members, to the restore-playlists display.
 */
package app.backup

import app.playlist.member.PlaylistMember
import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity

fun showRestoredPlaylists(
    activity: BaseActivity,
    playlistsRestored: HashMap<Playlist, List<PlaylistMember>>
) {
    activity.showContent()
    PlaylistBackupHelper.showRestorePlaylists(activity, playlistsRestored)
}
