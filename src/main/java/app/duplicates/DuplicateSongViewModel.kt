/*
 * Finds library songs that duplicate each other and posts them to duplicateSongsLiveData as one
 * flat list. getDuplicateSongs buckets songs by on-disk file size, passes each bucket of two or
 * more to DuplicateSongFinder in parallel, and stores the returned groups in groups.
 * filterAvailableSongs reads that stored result, so it only has data after getDuplicateSongs has
 * finished; it drops invalid songs and reposts the rest.
 */
package app.duplicates

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ApplicationModule
import app.dedup.DuplicateSongFinder
import app.util.SongUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.Song
import com.obralix.music.data.models.sorts.SongSort
import java.io.File
import java.util.ArrayList
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TreeSet
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class DuplicateSongViewModel : ViewModel() {
    val duplicateSongsLiveData = MutableLiveData<List<Song>>()

    private val songComparator: Comparator<TreeSet<Song>> = Comparator { o1, o2 -> compareGroups(o1, o2) }

    /**
     * Orders groups by their first song's lowercased, trimmed title, then by its path, so "Song "
     * and "song" tie on title and the path decides; two groups whose first songs match on both
     * count as equal and a TreeSet keeps only one of them.
     */
    private fun compareGroups(o1: TreeSet<Song>?, o2: TreeSet<Song>?): Int {
        return if (o1 == null || o2 == null) 0 else {
            val n1 = o1.first().title.lowercase(Locale.ROOT).trim()
            val n2 = o2.first().title.lowercase(Locale.ROOT).trim()
            return if (n1 != n2) {
                n1.compareTo(n2)
            } else {
                o1.first().data.compareTo(o2.first().data)
            }
        }
    }

    /**
     * Holds the last completed search result.
     */
    private val groups: TreeSet<TreeSet<Song>> = TreeSet(songComparator)

    fun filterAvailableSongs() {
        viewModelScope.launch(Dispatchers.Default + BaseApplication.sCoroutineExceptionHandler) {
            val minDurationPref: Long = SongUtils.getMinDurationPref()
            val validGroups: TreeSet<TreeSet<Song>> = TreeSet(songComparator)
            // Copies each inner set so removing songs below leaves the stored groups unchanged.
            groups.forEach { validGroups.add(TreeSet(it)) }
            for (songSetIt in validGroups) {
                val songIt = songSetIt.iterator()
                while (songIt.hasNext()) {
                    val s = songIt.next()
                    if (!SongUtils.isValidSong(s, minDurationPref)) {
                        songIt.remove()
                    }
                }

                // A group left with one song no longer holds a duplicate, so it is emptied and
                // adds nothing to the flattened list.
                if (songSetIt.size == 1) {
                    songSetIt.clear()
                }
            }
            duplicateSongsLiveData.postValue(validGroups.flatten())
        }
    }

    fun getDuplicateSongs() {
        viewModelScope.launch(Dispatchers.Default + BaseApplication.sCoroutineExceptionHandler) {
            val songs: List<Song> =
                ApplicationModule.getInstance().greenDaoHelper.getSongList(SongSort.DURATION, false)
            // Only files of equal byte length can be identical, so songs are bucketed by size;
            // LinkedHashMap keeps the order in which sizes first appear.
            val songBySizeMap: MutableMap<Long, ArrayList<Song>> = LinkedHashMap()
            for (song in songs) {
                val file = File(song.data)
                // Missing or empty files are skipped before their length is used as a key.
                if (!file.exists() || file.length() == 0L) continue
                val fileSize = file.length()
                if (songBySizeMap.containsKey(fileSize)) {
                    songBySizeMap[fileSize]!!.add(song)
                } else {
                    val list = ArrayList<Song>()
                    list.add(song)
                    songBySizeMap[fileSize] = list
                }
            }
            val duplicatesGroups: TreeSet<TreeSet<Song>> = TreeSet(songComparator)
            try {
                var total = 0
                var bFindDupsCompleted = false
                val beans: MutableList<Deferred<Collection<TreeSet<Song>>>> = mutableListOf()
                val it = songBySizeMap.values.iterator()
                // Same-size groups are checked in parallel, awaiting once more than 100 songs are pending
                while (!bFindDupsCompleted) {
                    val songCheck: ArrayList<Song>? = if (it.hasNext()) it.next() else null
                    var check = false
                    if (songCheck != null) {
                        // A bucket holding a single song has no same-size partner and is not sent
                        // to the finder.
                        if (songCheck.size > 1) {
                            total += songCheck.size
                            check = true
                        }
                    } else {
                        // An exhausted iterator ends the loop and forces a final await of any
                        // pending tasks.
                        bFindDupsCompleted = true
                        songBySizeMap.clear()
                    }
                    if (check) {
                        beans.add(async(Dispatchers.Default + BaseApplication.sCoroutineExceptionHandler) {
                            DuplicateSongFinder.findDuplicates(songCheck!!)
                        })
                    }
                    // For example, buckets of 60 and 50 songs bring total to 110, so both tasks
                    // are awaited and the counter resets.
                    if (total > 100 || bFindDupsCompleted) {
                        val lstTreeSets = beans.awaitAll()
                        lstTreeSets.forEach { treeSet ->
                            duplicatesGroups.addAll(treeSet)
                        }
                        beans.clear()
                        total = 0
                    }
                }
                // groups is replaced only when the search finishes without an exception; otherwise
                // the previous result is posted below.
                groups.clear()
                groups.addAll(duplicatesGroups)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            duplicateSongsLiveData.postValue(groups.flatten())
        }
    }
}
