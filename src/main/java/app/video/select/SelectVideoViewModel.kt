/*
 * Holds the state for a screen that lists videos for selection and runs bulk actions on the chosen
 * ones. readIntentExtras has to run first, because it sets the select type, playlist, folder path
 * and id list that loadVideos reads. loadVideos uses those values to pick a sort preference and a
 * data source, then swaps that source into the observed videoList. Playlist edits and favourites
 * run on the IO dispatcher inside viewModelScope, while delete, share and the playlist dialog go
 * straight to helper calls.
 */
package app.video.select

import addtoplaylist.VideoPlaylistAdder
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ApplicationModule
import app.video.utils.VideoUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.models.VideoPlaylist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class SelectVideoViewModel : ViewModel() {
    /**
     * Resolves through the same getSettings() call as remoteRepository and is used only by
     * addVideosToPlayList.
     */
    private val localRepository by lazy {
        ApplicationModule.getInstance().getSettings()
    }

    val videoList = MediatorLiveData<List<Video>>()
    /**
     * Keeps the source currently attached to videoList so it can be detached before a new one is
     * attached; otherwise both sources would keep writing into the list.
     */
    private var videosSource: LiveData<List<Video>> = MutableLiveData(emptyList())

    /**
     * Select type
     */
    var selectType = 0
        private set

    /**
     * Current playlist
     * ! nullable
     */
    var playlist: VideoPlaylist? = null
        private set

    /**
     * Current video
     * ! nullable
     */
    var video: Video? = null
        private set

    private var videoIds: LongArray? = null

    private val remoteRepository by lazy {
        ApplicationModule.getInstance().getSettings()
    }

    private var folderPath = ""
    /**
     * Holds the sort key of the last load. Starting at -1 makes the first call load unless the
     * computed key is also -1.
     */
    private val requestKey = AtomicInteger(-1)

    /**
     * @return true if the load will start and false otherwise
     */
    fun loadVideos(context: Context): Boolean {
        // Sort settings depend on the select type
        var sortBy: Int
        var orderBy: Boolean
        when (selectType) {
            4 -> {
                sortBy = PreferenceHelper.getVideoSortByInFolderDetail(context)
                orderBy = PreferenceHelper.isVideoOrderByInFolderDetail(context)
            }

            1, 3 -> {
                sortBy = PreferenceHelper.getVideoSortByInVideoPlayList(context)
                orderBy = PreferenceHelper.isVideoOrderByInVideoPlayList(context)
            }

            else -> {
                sortBy = PreferenceHelper.getVideoSortBy(context)
                orderBy = PreferenceHelper.isVideoSortAscending(context)
            }
        }
        val orderType = if (orderBy) 0 else 1
        // Packs sort field and direction into one key; for example sortBy 3 with orderBy false
        // gives orderType 1 and key 3 * 11 + 1 = 34. Select type, playlist and folder are not part
        // of the key.
        val key = sortBy * 11 + orderType
        // The new key is stored even when it matches, and a match returns false without touching
        // the current source.
        val oldKey = requestKey.getAndSet(key)
        if (oldKey != key) {
            videoList.removeSource(videosSource)
            videosSource = when (selectType) {
                2 -> {
                    remoteRepository.listVideos(sortBy, orderType)
                }

                1 -> {
                    // Types 1 and 3 need a playlist with a non-null id, and the double bang throws
                    // otherwise.
                    val id = playlist!!.playlistId!!
                    remoteRepository.getExtensionDao().queryPlaylistVideosDistinct(id, sortBy, orderBy)
                }

                3 -> {
                    // For -1000 and -1001 the preference still feeds the key, so changing it
                    // reloads these playlists with the same fixed order.
                    val id = playlist!!.playlistId!!
                    // These two playlists are always loaded with a fixed sort order
                    when (id) {
                        -1000L -> remoteRepository.getExtensionDao().queryVideosByPlaylist(id, 9, false)
                        -1001L -> remoteRepository.getExtensionDao().queryVideosByPlaylist(id, 8, false)
                        else -> remoteRepository.getExtensionDao().queryVideosByPlaylist(id, sortBy, orderBy)
                    }
                }

                4 -> {
                    remoteRepository.listVideosInFolder(folderPath, sortBy, orderBy)
                }

                5 -> {
                    // Without an id list, type 5 falls back to the full library sorted by the
                    // general preference.
                    if (videoIds != null) {
                        remoteRepository.listVideosByIds(videoIds!!.toList())
                    } else {
                        remoteRepository.listVideos(sortBy, orderType)
                    }
                }

                else -> {
                    remoteRepository.listVideos(sortBy, orderType)
                }
            }

            // Every emission of the new source, including null, is copied into videoList.
            videoList.addSource(videosSource) { videos: List<Video>? ->
                videoList.value = videos
            }
            return true
        } else {
            return false
        }
    }

    fun readIntentExtras(intent: Intent) {
        if (intent.hasExtra("EXTRA_DATA_PLAYLIST")) {
            // From API 33 the typed overload is used; below it, a value of another type becomes
            // null through the safe cast.
            playlist = if (Build.VERSION.SDK_INT < 33) {
                intent.getSerializableExtra("EXTRA_DATA_PLAYLIST") as? VideoPlaylist
            } else {
                intent.getSerializableExtra("EXTRA_DATA_PLAYLIST", VideoPlaylist::class.java)
            }
        }

        if (intent.hasExtra("EXTRA_DATA_FOLDER")) {
            // A present but null folder string becomes an empty path.
            folderPath = intent.getStringExtra("EXTRA_DATA_FOLDER") ?: ""
        }
        if (intent.hasExtra("EXTRA_VIDEO")) {
            video = if (Build.VERSION.SDK_INT < 33) {
                intent.getSerializableExtra("EXTRA_VIDEO") as? Video
            } else {
                intent.getSerializableExtra("EXTRA_VIDEO", Video::class.java)
            }
        }

        if (intent.hasExtra("EXTRA_SELECT_VIDEO_TYPE")) {
            // Each field is overwritten only when its extra is present, so values from an earlier
            // intent stay otherwise.
            selectType = intent.getIntExtra("EXTRA_SELECT_VIDEO_TYPE", 0)
        }

        if (intent.hasExtra("EXTRA_VIDEO_ID_LIST")) {
            videoIds = intent.getLongArrayExtra("EXTRA_VIDEO_ID_LIST")
        }
    }

    fun addToFavouritesPlayList(
        context: BaseActivity,
        videoSelects: Collection<Video>,
        listener: ((isFav: Boolean) -> Unit)? = null
    ) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            VideoUtils.addVideosToFavorites(context, videoSelects.toList(), listener)
        }
    }

    fun removePlayList(videoSelects: Collection<Video>) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // Nothing is removed when there is no playlist or its id is null.
            playlist?.let { playlist ->
                val playlistId = playlist.playlistId
                if (playlistId != null) {
                    remoteRepository.getExtensionDao().removeVideosFromPlaylist(playlistId, videoSelects.toList())
                }
            }
        }
    }

    fun showDeleteConfirmation(context: Context, videoSelects: Collection<Video>) {
        VideoUtils.showDeleteConfirmation(context, videoSelects.toList(), "video_selection")
    }

    fun shareVideos(context: Context, videoSelects: Collection<Video>) {
        VideoUtils.shareVideos(context, videoSelects.toList())
    }

    fun showPlaylistDialog(context: BaseActivity, videoSelects: Collection<Video>) {
        // The adder is built on each call with the current activity and playlist.
        val adder = VideoPlaylistAdder(context, context.disposables, "video_selection").apply {
            setTargetPlaylist(playlist)
        }
        adder.show(null, videoSelects.toList())
    }

    fun addVideosToPlayList(videoSelects: Collection<Video>, callback: () -> Unit) {
        // Returns without invoking callback when selection is not for a playlist or nothing is
        // selected.
        if (!isPlaylistSelect() || videoSelects.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // Type 5 passes isPlaylistSelect, so this line also relies on the intent having
            // supplied a playlist with an id.
            val playlistId = playlist!!.playlistId!!
            localRepository.getExtensionDao().addVideosAndCountInserted(playlistId, videoSelects.toList())
            // The callback runs on the IO dispatcher after the insert returns, not on the main
            // thread.
            callback()
        }
    }


    /**
     * @return true if the current selection allows adding videos to the playlist
     */
    fun isPlaylistSelect(): Boolean {
        // Only types 1 and 5 count as selecting videos for a playlist.
        return selectType == 1 || selectType == 5
    }
}
