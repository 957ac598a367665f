package app.dedup

import com.obralix.music.data.models.Song
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.TreeSet

/**
 * Finds songs whose files have the same content. Callers pass songs whose files share one size.
 */
object DuplicateSongFinder {

    /**
     * Groups the songs by a digest of their file content. Only groups of two or more are returned,
     * each ordered by path. Files that cannot be read are left out.
     */
    fun findDuplicates(songs: List<Song>): Collection<TreeSet<Song>> {
        val byDigest = LinkedHashMap<String, TreeSet<Song>>()
        for (song in songs) {
            val digest = digestOf(File(song.data)) ?: continue
            byDigest.getOrPut(digest) { TreeSet(compareBy<Song> { it.data }) }.add(song)
        }
        return byDigest.values.filter { it.size > 1 }
    }

    private fun digestOf(file: File): String? {
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    md.update(buffer, 0, read)
                }
            }
            md.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}
