/*
 * Lists the playlists found in a backup with FileRestoreAdapter's row layout and holder, and
 * passes a tapped playlist to the listener.
 */
package app.backup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obralix.music.data.models.Playlist
import com.obralix.music.mp3.mp3player.R

/** One row a playlist of a backup: its name and song count, marked when it already exists. */
class PlaylistRestoreAdapter(
    private val playlists: List<Playlist>,
    private val listener: OnPlaylistSelectedListener?
) : RecyclerView.Adapter<FileRestoreAdapter.ViewHolder>() {

    interface OnPlaylistSelectedListener {
        fun onPlaylistSelected(playlist: Playlist)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileRestoreAdapter.ViewHolder =
        FileRestoreAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_backup_entry, parent, false))

    override fun onBindViewHolder(holder: FileRestoreAdapter.ViewHolder, position: Int) {
        val playlist = playlists[position]
        val context = holder.itemView.context
        holder.title.text = playlist.showedPlaylistName
        // Both texts show noOfTracks; only the string differs, which marks an existing playlist in
        // its info line.
        holder.info.text = if (playlist.isAlreadyExist) {
            context.getString(R.string.str_restore_playlist_existing_info, playlist.noOfTracks)
        } else {
            context.getString(R.string.str_restore_playlist_info, playlist.noOfTracks)
        }
        // With a null listener the rows are shown but taps do nothing.
        holder.itemView.setOnClickListener { listener?.onPlaylistSelected(playlist) }
    }

    override fun getItemCount(): Int = playlists.size
}
