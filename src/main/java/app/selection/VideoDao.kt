/*
 * Keeps an in-memory set of known video ids next to an abstract database layer, and uses it to
 * find videos that have disappeared and wipe their playlist, history, favorite, bookmark,
 * selection and subtitle data. refreshVideos and initialize fill the id set, the first from a
 * scanned list and the second from stored ids, and both are guarded by the loaded flag;
 * removeVideos and addVideo change it directly. Removed ids are handled in batches capped by
 * SelectionLimits.getMaxSelection() and announced through hiddenIds. The read methods choose a
 * subclass query by kind and flags, then pass the result through distinctCollection with a
 * matching comparator.
 */
package app.selection

import android.database.sqlite.SQLiteConstraintException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.obralix.music.ui.video.models.VExtension
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.models.VideoEntity
import com.obralix.music.ui.video.models.VideoFolder
import com.obralix.music.ui.video.models.VideoHiddenEntity
import com.obralix.music.ui.video.models.VideoRecent
import com.obralix.music.ui.video.player.SubtitleHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

// Base video DAO: tracks the ids of known videos and wipes the related data
// of videos that are no longer present.
abstract class VideoDao {
    /**
     * Builds a new map rather than clearing the old one, so a reader holding the previous videoMap
     * never sees it half-filled.
     */
    private fun resetVideoMap(
        list: List<VideoEntity>
    ) {
        val map = ConcurrentHashMap<Long, Unit>()
        for (video in list) {
            map[video.id] = Unit
        }
        videoMap = map
    }

    @Suppress("ComplexMethod", "LongMethod", "ReturnCount")
    open fun refreshVideos(
        videos: List<VideoEntity>
    ) {
        // Double-checked under the lock, so only one caller does the first full load, and it
        // returns early with no deletion pass because there is no earlier id set to compare
        // against.
        if (!loaded.get()) {
            synchronized(loaded) {
                if (!loaded.get()) {
                    resetVideoMap(videos)
                    replaceAll(videos)
                    // An empty list leaves loaded false, so the next call takes this first-load
                    // path again instead of treating every stored id as deleted.
                    loaded.set(videos.isNotEmpty())
                    return
                }
            }
        }

        // Keeps the previous id set; adding the new ids to it below makes its keys the union of
        // old and current ids.
        val map = videoMap
        // holds current videos saved ids
        val freshMap = ConcurrentHashMap<Long, Unit>()

        // holds deleted videos ids which must be wiped from database
        var deleted: HashSet<Long> = HashSet()

        // record the ids of the current videos
        for (video in videos) {
            val id = video.id
            freshMap[id] = Unit
            map[id] = Unit
        }

        // Swaps in the current ids before the deletion pass, so the previous map is now only used
        // to find ids that are gone.
        videoMap = freshMap

        // then find ids present in map but absent from fresh videos list
        // those ids are considered to be of deleted videos
        for (id in map.keys()) {
            if (!freshMap.containsKey(id)) {
                deleted.add(id)
                // Flushes a full batch so no single delete call takes more ids than the selection
                // limit, then starts a new set so the posted set is not changed afterwards.
                if (deleted.size == SelectionLimits.getMaxSelection()) {
                    deleteByIds(deleted)
                    hiddenIdsState.postValue(deleted)
                    deleted = HashSet()
                }
            }
        }

        // if no deleted ids found there is nothing to do else wipe videos with found ids
        if (deleted.isNotEmpty()) {
            // hide deleted videos from list, then wipe everything in database
            hiddenIdsState.postValue(deleted)
            deleteByIds(deleted)
        }

        // Runs after the deletions, so the stored rows match the list just scanned.
        replaceAll(videos)

    }

    /**
     * Returns how many of the given videos were in the known id set, while removing and hiding
     * every given video whether it was known or not. Ids and paths are batched separately because
     * the two sets can reach the limit at different times.
     */
    open fun removeVideos(
        videos: List<VideoEntity>
    ): Int {
        var hiddenIds: HashSet<Long> = HashSet()
        var toHide: HashSet<String> = HashSet()

        var count = 0
        for (video in videos) {
            hiddenIds.add(video.id)
            toHide.add(video.data)

            // ConcurrentHashMap.remove returns null for an absent id, so duplicates or unknown ids
            // in the input are not counted.
            if (videoMap.remove(video.id) != null) {
                ++count
            }

            if (hiddenIds.size == SelectionLimits.getMaxSelection()) {
                hiddenIdsState.postValue(hiddenIds)
                deleteByIds(hiddenIds)
                hiddenIds = HashSet()
            }

            if (toHide.size == SelectionLimits.getMaxSelection()) {
                hideByPaths(toHide)
                toHide = HashSet()
            }
        }

        if (hiddenIds.isNotEmpty()) {
            hiddenIdsState.postValue(hiddenIds)
            deleteByIds(hiddenIds)
        }
        if (toHide.isNotEmpty()) {
            hideByPaths(toHide)
        }
        return count
    }

    /**
     * Registers the id before the insert, so a later refreshVideos treats this video as known.
     */
    fun addVideo(
        video: VideoEntity
    ) {
        videoMap[video.id] = Unit
        insertVideo(video)
    }

    /**
     * Runs the id query on the IO dispatcher and returns at once; callers cannot tell when
     * videoMap has been filled.
     */
    fun initialize() {
        GlobalScope.launch(Dispatchers.IO) {
            if (!loaded.get()) {
                synchronized(loaded) {
                    val idMap = ConcurrentHashMap<Long, Unit>()
                    val ids = queryAllIds()
                    ids.forEach { idMap[it] = Unit }
                    videoMap = idMap
                    // As in refreshVideos, an empty id set leaves loaded false.
                    loaded.set(ids.isNotEmpty())
                }
            }
        }
    }

    /**
     * The variable named duration holds the current wall-clock time in milliseconds.
     */
    fun markRecent(
        id: Long
    ) {
        val duration: Long = System.currentTimeMillis()

        // Relies on insertRecent throwing SQLiteConstraintException when a row for this id already
        // exists; then only the time is updated.
        try {
            insertRecent(VideoRecent(id, duration, 1))
        } catch (_: SQLiteConstraintException) {
            //data exists, update instead
            updateRecentTime(id, duration)
        }
    }

    fun saveExtension(
        vex: VExtension
    ) {
        insertExtension(vex)
        // Emitted after the insert, so observers can read the saved extension.
        currentIdState.postValue(vex.videoId)
    }

    /**
     * Chooses between an in-memory filter and the id query by the size of ids; for example, with a
     * limit of 100, 101 ids take the filter path and 100 go to queryVideosByIds.
     */
    fun getVideosExcluding(
        ids: Collection<Long>
    ): LiveData<List<Video>> {
        return if (ids.size > SelectionLimits.getMaxSelection()) {
            // above the limit, the full video list is filtered in memory
            val result = MediatorLiveData<List<Video>>()
            // Converts to a set so each contains check is a hash lookup rather than a list scan.
            val exclude: Set<Long> = if (ids is Set<Long>) ids else ids.toSet<Long>()
            val all: LiveData<List<Video>> = queryVideos(1)
            val consumer = { list: List<Video> ->
                result.setValue(list.filterNot { exclude.contains(it.id) })
            }

            // The filter runs again every time the full list changes, so the result stays current
            // while it is observed.
            result.addSource<List<Video>>(all, consumer)
            result
        } else {
            queryVideosByIds(ids)
        }
    }

    /**
     * unfiltered true uses loadFoldersAll, and false uses loadFoldersFiltered.
     */
    fun getFolders(
        kind: Int,
        unfiltered: Boolean
    ): LiveData<List<VideoFolder>> =
        if (unfiltered) loadFoldersAll(kind) else loadFoldersFiltered(kind)

    /**
     * Kinds 8 and 9 use the sorted folder queries and comparators that also check play count or
     * last play time; other kinds use the unsorted queries and compare by name only. skipDedup
     * only chooses the Plain variant of each query.
     */
    fun getFolderVideos(
        folderPath: String,
        kind: Int,
        skipDedup: Boolean
    ): LiveData<List<Video>> = when (kind) {
        8 -> {
            val source =
                if (skipDedup) queryVideosInFolderSortedPlain(
                    folderPath,
                    kind
                ) else queryVideosInFolderSorted(
                    folderPath,
                    kind
                )
            source.distinctCollection(false, SameNameAndPlayCount)
        }

        9 -> {
            val source =
                if (skipDedup) queryVideosInFolderSortedPlain(
                    folderPath,
                    kind
                ) else queryVideosInFolderSorted(
                    folderPath,
                    kind
                )
            source.distinctCollection(false, SameNameAndLastPlay)
        }

        else -> {
            val source =
                if (skipDedup) queryVideosInFolderPlain(folderPath, kind) else queryVideosInFolder(
                    folderPath,
                    kind
                )
            source.distinctCollection(false, SameName)
        }
    }

    /**
     * Only sortedFlag equal to 1 selects the sorted query; any other value uses the unsorted one.
     */
    fun getVideos(
        kind: Int,
        sortedFlag: Int
    ): LiveData<List<Video>> = when (kind) {
        8 -> {
            val source =
                if (sortedFlag == 1) queryVideosByTypeSorted(kind) else queryVideosByType(
                    kind
                )
            source.distinctCollection(false, SameNameAndPlayCountAlt)
        }

        9 -> {
            val source =
                if (sortedFlag == 1) queryVideosByTypeSorted(kind) else queryVideosByType(
                    kind
                )
            source.distinctCollection(false, SameNameAndLastPlayAlt)
        }

        else -> {
            val source =
                if (sortedFlag == 1) queryVideosSorted(kind) else queryVideos(
                    kind
                )
            source.distinctCollection(false, SameNameAlt)
        }
    }

    /**
     * Each path is stored as its own hidden row with 0 as the second value.
     */
    private fun hideByPaths(
        paths: Collection<String>
    ) = paths.forEach { path ->
        insertHidden(VideoHiddenEntity(path, 0))
    }

    /**
     * Clears the dependent data of each id, then drops the ids from the selection and removes
     * their subtitles with HideSubtitle as the callback.
     */
    private fun deleteByIds(
        ids: Collection<Long>
    ) {
        deleteFromPlaylist(ids)
        deleteHistory(ids)
        deleteFavorites(ids)
        deleteBookmarks(ids)
        SelectionStore.deselect(ids)
        SubtitleHelper.getInstance().removeSubtitles(ids, HideSubtitle)
    }

    /**
     * Callback that deletes the subtitle of the id it receives.
     */
    private object HideSubtitle : Function1<Long, Unit> {
        override fun invoke(id: Long) {
            SubtitleHelper.getInstance().deleteSubtitle(id)
        }
    }

    // -- shared LiveData / state --
    private val loaded: AtomicBoolean = AtomicBoolean(false)

    /**
     * Starts as an empty set; batches are sent with postValue from background threads, and
     * postValue delivers only the newest value if several arrive before the main thread runs.
     */
    private val hiddenIdsState = MutableLiveData<Set<Long>>(emptySet<Long>())

    val hiddenIds: LiveData<Set<Long>> = hiddenIdsState

    /**
     * Used as a concurrent set of known video ids; the values are always Unit.
     */
    private var videoMap = ConcurrentHashMap<Long, Unit>()

    /**
     * Starts at -1 and then holds the id of the video whose extension was saved last.
     */
    private val currentIdState = MutableLiveData<Long?>(-1L)

    val currentId: LiveData<Long?> = currentIdState

    // -- queries and updates implemented by subclasses --
    protected abstract fun loadFoldersAll(kind: Int): LiveData<List<VideoFolder>>

    protected abstract fun loadFoldersFiltered(kind: Int): LiveData<List<VideoFolder>>

    abstract fun loadFoldersForQuery(mode: Int, pattern: String): LiveData<List<VideoFolder>>

    abstract fun loadVideosForQuery(kind: Int, pattern: String): LiveData<List<Video>>

    abstract fun loadVideosForQueryAlt(kind: Int, pattern: String): LiveData<List<Video>>

    /**
     * Read by initialize to fill the id set on a background thread.
     */
    protected abstract fun queryAllIds(): List<Long>
    protected abstract fun queryVideosByType(kind: Int): LiveData<List<Video>>
    protected abstract fun queryVideosByTypeSorted(kind: Int): LiveData<List<Video>>
    protected abstract fun queryVideosInFolder(folderPath: String, kind: Int): LiveData<List<Video>>
    protected abstract fun queryVideosInFolderPlain(folderPath: String, kind: Int): LiveData<List<Video>>
    protected abstract fun queryVideosByIds(ids: Collection<Long>): LiveData<List<Video>>
    protected abstract fun queryVideos(kind: Int): LiveData<List<Video>>
    protected abstract fun queryVideosSorted(kind: Int): LiveData<List<Video>>
    protected abstract fun queryVideosInFolderSorted(folderPath: String, kind: Int): LiveData<List<Video>>
    protected abstract fun queryVideosInFolderSortedPlain(folderPath: String, kind: Int): LiveData<List<Video>>
    /**
     * Called by refreshVideos with the full scanned list, both on first load and after each
     * deletion pass.
     */
    protected abstract fun replaceAll(videos: List<VideoEntity>)
    abstract fun insertVideo(video: VideoEntity)
    abstract fun insertHidden(hidden: VideoHiddenEntity)
    /**
     * Expected to throw SQLiteConstraintException when the row already exists, as markRecent
     * depends on it.
     */
    protected abstract fun insertRecent(recent: VideoRecent)
    protected abstract fun insertExtension(vex: VExtension)
    protected abstract fun updateRecentTime(id: Long, time: Long)
    protected abstract fun deleteFromPlaylist(ids: Collection<Long>)
    protected abstract fun deleteHistory(ids: Collection<Long>)
    protected abstract fun deleteFavorites(ids: Collection<Long>)
    protected abstract fun deleteBookmarks(ids: Collection<Long>)
    abstract fun reload()
    abstract fun getVideoById(id: Long): Video
    abstract fun getVideoByPath(path: String): Video
    abstract fun isLoading(): Boolean
    abstract fun isReady(): Boolean

    companion object {
        /**
         * True only when the two videos are equal and also match on display name and play count;
         * two nulls count as the same, and one null does not.
         */
        private val SameNameAndPlayCount: Function2<Video?, Video?, Boolean> =
            { a, b ->
                val na = a?.displayName
                val nb = b?.displayName
                (a == b && na == nb && a?.playCount == b?.playCount)
            }

        /**
         * Same test as SameNameAndPlayCount, but comparing last play time instead of play count.
         */
        private val SameNameAndLastPlay: Function2<Video?, Video?, Boolean> =
            { a, b ->
                val na = a?.displayName
                val nb = b?.displayName
                (a == b && na == nb && a?.lastPlayTime == b?.lastPlayTime)
            }

        /**
         * Matches on equality and display name only.
         */
        private val SameName: Function2<Video?, Video?, Boolean> =
            { a, b ->
                val na = a?.displayName
                val nb = b?.displayName
                a == b && na == nb
            }

        /**
         * Same test as SameNameAndPlayCount, used by getVideos for kind 8.
         */
        private val SameNameAndPlayCountAlt: Function2<Video?, Video?, Boolean> =
            { a, b ->
                val na = a?.displayName
                val nb = b?.displayName
                (a == b && na == nb && a?.playCount == b?.playCount)
            }

        /**
         * Same test as SameNameAndLastPlay, used by getVideos for kind 9.
         */
        private val SameNameAndLastPlayAlt: Function2<Video?, Video?, Boolean> =
            { a, b ->
                val na = a?.displayName
                val nb = b?.displayName
                (a == b && na == nb && a?.lastPlayTime == b?.lastPlayTime)
            }

        /**
         * Same test as SameName, used by getVideos for all other kinds.
         */
        private val SameNameAlt: Function2<Video?, Video?, Boolean> =
            { a, b ->
                val na = a?.displayName
                val nb = b?.displayName
                a == b && na == nb
            }
    }
}
