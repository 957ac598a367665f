package app.restore

import android.content.Context
import com.obralix.music.data.models.Playlist
import org.json.JSONArray
import java.io.File

/**
 * Reads the playlists of an unzipped backup folder (app.backup writes them as playlists.json).
 * Each keeps the id it had on the backed-up device, which its members name.
 */
class PlaylistRestorer(private val context: Context, private val folderPath: String) {

    val playlists = ArrayList<Playlist>()

    fun load() {
        val file = File(folderPath, "playlists.json")
        if (!file.exists()) return
        val array = JSONArray(file.readText())
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val now = System.currentTimeMillis()
            playlists.add(
                Playlist(
                    item.getLong("id"), item.getString("name"), item.optBoolean("favorite"),
                    item.optLong("created", now), item.optLong("modified", now), item.optInt("sortType"),
                    item.optInt("isSortAsc", 1), false, item.optInt("pos")
                )
            )
        }
    }
}
