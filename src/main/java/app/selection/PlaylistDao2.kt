/*
 * Playlist data access where subclasses supply the raw inserts, deletes and queries, and this
 * class adds exception handling, LIKE keyword escaping and change filtering of LiveData results.
 * Favorites live in playlist -99999 and are mirrored in the map shared with SelectionStore.
 * Favorites mutations update that map and post a copied snapshot of its keys to
 * SelectionStore.selectedIds, which favoriteChanges exposes. addFavorite checks that map, so its
 * result depends on initFavorites having loaded the stored ids.
 */
package app.selection

import androidx.lifecycle.LiveData
import com.obralix.music.ui.video.models.PlaylistVideoSort
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.models.VideoPlaylist
import com.obralix.music.ui.video.models.VideoPlaylistEntity
import com.obralix.music.ui.video.models.VideoPlaylistRef
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Playlist id -99999 is the favorites playlist; -1000 and -1001 are built-in video lists.
abstract class PlaylistDao2 {

    /**
     * This is the same map object as SelectionStore.selectedMap, so writes here and in
     * SelectionStore see each other; only keys are used, values are Unit.
     */
    private val favoriteVideoIds: ConcurrentHashMap<Long, Unit> = SelectionStore.selectedMap

    // --- insertion ---
    protected abstract fun insertPlaylistEntity(playlist: VideoPlaylistEntity): Long

    /**
     * A thrown exception yields -1, so callers test the returned id instead of catching.
     */
    fun insertPlaylist(playlist: VideoPlaylistEntity): Long {
        var id = -1L
        try {
            id = insertPlaylistEntity(playlist)
        } catch (e: Exception) {
        }
        return id
    }

    // --- favorites mutation ---
    fun removeVideosFromPlaylist(playlistId: Long, list: List<Video>) {
        // For favorites the map is updated before the stored refs are deleted, and a copy of the
        // keys is posted so observers never hold the live map. An empty list posts nothing and
        // deletes nothing.
        if (playlistId == -99999L) {
            val videoIds = HashSet<Long>()
            for (video in list) {
                favoriteVideoIds.remove(video.id)
                videoIds += video.id
            }

            if (videoIds.isNotEmpty()) {
                SelectionStore.selectedIds.postValue(HashSet(favoriteVideoIds.keys))
                deleteVideoRefs(playlistId, videoIds)
            }
        } else {
            val videoIds = HashSet<Long>()
            for (video in list) {
                videoIds += video.id
            }
            if (videoIds.isNotEmpty()) {
                deleteVideoRefs(playlistId, videoIds)
            }
        }
    }

    protected abstract fun deleteVideoRefs(playlistId: Long, ids: Collection<Long>)

    // --- search ---
    protected abstract fun searchFavoritePlaylists(
        sort: Int,
        keyword: String
    ): LiveData<List<VideoPlaylist>>

    protected abstract fun searchAllPlaylists(
        sort: Int,
        keyword: String
    ): LiveData<List<VideoPlaylist>>

    fun searchPlaylists(
        @PlaylistVideoSort sort: Int,
        isOnlyFavorite: Boolean,
        keyword: String
    ): LiveData<List<VideoPlaylist>> {
        // Escape LIKE wildcards so the keyword is matched literally
        val wrapKey = "%" + Regex("[%_]").replace(keyword) { m -> "\\" + m.value } + "%"
        // For keyword 50%_off the subclass receives %50\%\_off%. The subclass query must treat
        // backslash as its LIKE escape character for % and _ to match literally.
        return if (isOnlyFavorite) searchFavoritePlaylists(sort, wrapKey)
        else searchAllPlaylists(sort, wrapKey)
    }

    // --- favorite helpers ---
    fun addFavorite(videoId: Long): Boolean {
        // An id already in the map returns false with no insert attempted.
        if (!favoriteVideoIds.containsKey(videoId)) {
            return insertPlaylistRefSafely(-99999L, videoId)
        }
        return false
    }

    /**
     * The result is true only if the subclass insert and the SelectionStore update both finish
     * without throwing; any exception yields false. For favorites, the id is passed to
     * SelectionStore only when the map does not already hold it.
     */
    fun insertPlaylistRefSafely(playlistId: Long, videoId: Long): Boolean {
        var inserted = false
        try {
            insertPlaylistRef(VideoPlaylistRef(playlistId, videoId))
            if (playlistId == -99999L && !favoriteVideoIds.containsKey(videoId)) {
                SelectionStore.select(listOf(videoId))
            }
            inserted = true
        } catch (e: Exception) {
        }
        return inserted
    }

    protected abstract fun insertPlaylistRef(ref: VideoPlaylistRef)

    /**
     * Unlike removeVideosFromPlaylist, duplicates in list are not removed, so each one produces its
     * own ref. Results equal to -1 are not counted: [5, -1, 7] gives 2.
     */
    fun addVideosAndCountInserted(playlistId: Long, list: List<Video>): Int {
        // For favorites, every id enters the map and the snapshot is posted before the refs are
        // written. So the map keeps ids whose insert returns -1.
        return if (playlistId == -99999L) {
            list.map { video ->
                favoriteVideoIds[video.id] = Unit
                VideoPlaylistRef(playlistId, video.id)
            }.also {
                SelectionStore.selectedIds.postValue(HashSet(favoriteVideoIds.keys))
            }.let { refs ->
                insertPlaylistRefs(refs).count { it != -1L }
            }
        } else {
            list.map { video -> VideoPlaylistRef(playlistId, video.id) }.let { refs ->
                insertPlaylistRefs(refs).count { it != -1L }
            }
        }
    }

    protected abstract fun insertPlaylistRefs(refs: List<VideoPlaylistRef>): List<Long>

    // --- favorites loading/queries ---
    fun initFavorites() {
        // Loading runs in a background coroutine and signals no completion, so the map can still
        // be empty right after this returns.
        GlobalScope.launch {
            SelectionStore.select(getFavoriteVideoIds())
        }
    }

    abstract fun getFavoriteVideoIds(): List<Long>

    /**
     * Returns the same LiveData that favorites mutations post their snapshots to.
     */
    fun favoriteChanges(): LiveData<Set<Long>> = SelectionStore.selectedIds

    // --- playlist listing ---
    fun getPlaylists(@PlaylistVideoSort sort: Int, isFavoriteMode: Boolean): List<VideoPlaylist> =
        if (isFavoriteMode) queryFavoritePlaylists(sort)
        else queryAllPlaylists(sort)

    protected abstract fun queryFavoritePlaylists(sort: Int): List<VideoPlaylist>
    protected abstract fun queryAllPlaylists(sort: Int): List<VideoPlaylist>

    // --- name suffixes ---
    fun findNameSuffixes(prefix: String): HashSet<String> =
        queryNamesWithPrefix(prefix).mapTo(HashSet()) { it.substring(prefix.length).trim() }

    /**
     * findNameSuffixes cuts the prefix off each name and trims the rest: with prefix "Mix", the
     * names "Mix 2" and "Mix 3 " give {"2", "3"}. Each returned name must be at least as long as
     * the prefix, or substring throws.
     */
    protected abstract fun queryNamesWithPrefix(prefix: String): List<String>

    // --- videos by playlist ---
    abstract fun queryVideosBySort(sort: Int, order: Int): LiveData<List<Video>>

    /**
     * Ids -1001 and -1000 ignore the sort argument and use fixed sort 8 or 9. The comparison then
     * also checks playCount or lastPlayTime, so a change in that field re-posts the list.
     */
    fun queryVideosByPlaylist(playlistId: Long, sort: Int, isOnlyFavorite: Boolean): LiveData<List<Video>> =
        if (playlistId == -1001L || playlistId == -1000L) {
            // Built-in lists use a fixed sort: 8 for -1001, 9 for -1000
            val builtInSort = if (playlistId == -1001L) 8 else 9
            (if (isOnlyFavorite) queryFavoriteVideos(builtInSort) else queryAllVideos(builtInSort))
                .distinctCollection { a: Video?, b: Video? ->
                    a == b && a?.displayName == b?.displayName && when (builtInSort) {
                        8 -> a?.playCount == b?.playCount
                        9 -> a?.lastPlayTime == b?.lastPlayTime
                        else -> true
                    }
                }
        } else {
            // For other playlists the comparator adds the field the sort depends on. A change to
            // an item's playCount under sort 8, or to its lastPlayTime under sort 9, re-posts the
            // list even when Video equality and displayName match. Other sorts compare only
            // equality and displayName.
            when (sort) {
                // Sorts 8 and 9 read from the history queries; every other sort uses the plain
                // playlist queries below.
                8 -> (if (isOnlyFavorite) queryPlaylistHistoryVideos(playlistId, sort)
                else queryPlaylistHistoryVideosAll(playlistId, sort)).distinctCollection { a: Video?, b: Video? ->
                    a == b && a?.displayName == b?.displayName && a?.playCount == b?.playCount
                }

                9 -> (if (isOnlyFavorite) queryPlaylistHistoryVideos(playlistId, sort)
                else queryPlaylistHistoryVideosAll(playlistId, sort)).distinctCollection { a: Video?, b: Video? ->
                    a == b && a?.displayName == b?.displayName && a?.lastPlayTime == b?.lastPlayTime
                }

                else -> (if (isOnlyFavorite) queryPlaylistVideos(playlistId, sort)
                else queryPlaylistVideosAll(playlistId, sort)).distinctCollection { a: Video?, b: Video? ->
                    a == b && a?.displayName == b?.displayName
                }
            }
        }

    protected abstract fun queryPlaylistVideos(playlistId: Long, sort: Int): LiveData<List<Video>>

    protected abstract fun queryPlaylistVideosAll(playlistId: Long, sort: Int): LiveData<List<Video>>

    protected abstract fun queryFavoriteVideos(sort: Int): LiveData<List<Video>>
    protected abstract fun queryAllVideos(sort: Int): LiveData<List<Video>>

    /**
     * This applies the same per-sort comparison as queryVideosByPlaylist to the ordered and
     * unordered subclass queries. It has no handling for the built-in ids, so -1000 and -1001 go
     * straight to those queries.
     */
    fun queryPlaylistVideosDistinct(playlistId: Long, sort: Int, isOnlyFavorite: Boolean): LiveData<List<Video>> =
        when (sort) {
            8 ->
                (if (isOnlyFavorite) queryPlaylistVideosOrdered(playlistId, sort)
                else queryPlaylistVideosUnordered(playlistId, sort)).distinctCollection { a: Video?, b: Video? ->
                    a == b && a?.displayName == b?.displayName && a?.playCount == b?.playCount
                }

            9 ->
                (if (isOnlyFavorite) queryPlaylistVideosOrdered(playlistId, sort)
                else queryPlaylistVideosUnordered(playlistId, sort)).distinctCollection { a: Video?, b: Video? ->
                    a == b && a?.displayName == b?.displayName && a?.lastPlayTime == b?.lastPlayTime
                }

            else ->
                (if (isOnlyFavorite) queryPlaylistVideosOrdered(playlistId, sort)
                else queryPlaylistVideosUnordered(playlistId, sort)).distinctCollection { a: Video?, b: Video? ->
                    a == b && a?.displayName == b?.displayName
                }
        }

    /**
     * isOnlyFavorite selects this query and false selects queryPlaylistVideosUnordered; both
     * results are wrapped by distinctCollection above.
     */
    protected abstract fun queryPlaylistVideosOrdered(playlistId: Long, sort: Int): LiveData<List<Video>>
    protected abstract fun queryPlaylistVideosUnordered(playlistId: Long, sort: Int): LiveData<List<Video>>
    protected abstract fun queryPlaylistHistoryVideos(playlistId: Long, sort: Int): LiveData<List<Video>>
    protected abstract fun queryPlaylistHistoryVideosAll(playlistId: Long, sort: Int): LiveData<List<Video>>
}
