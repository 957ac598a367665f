/*
 * Shows duplicate details for the activity when a playlist in the restore list is selected.
 */
package app.backup

import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity

class PlaylistPickListener(private val activity: BaseActivity) : PlaylistRestoreAdapter.OnPlaylistSelectedListener {

    override fun onPlaylistSelected(playlist: Playlist) {
        showDuplicateInfo(activity, playlist)
    }
}
