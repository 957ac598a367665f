package app.restore

import android.content.Context
import app.playlist.member.PlaylistMember
import org.json.JSONArray
import java.io.File

/**
 * Reads the members of an unzipped backup folder (playlist_members.json): the backed-up
 * playlist's id and the song's path, in playlist order.
 */
class PlaylistMemberRestorer(private val context: Context, private val folderPath: String) {

    val members = ArrayList<PlaylistMember>()

    fun load() {
        val file = File(folderPath, "playlist_members.json")
        if (!file.exists()) return
        val array = JSONArray(file.readText())
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            members.add(PlaylistMember(item.getLong("playlistId"), item.getString("songPath")))
        }
    }
}
