/*
 * Runs debounced video, playlist and folder searches and publishes the results grouped by
 * category. Typed text goes through a subject with a 300 ms debounce into performSearch, which
 * picks the searches from the media type. Each search swaps in a new repository LiveData as a
 * source of one MediatorLiveData, whose observer rebuilds the results. The three searching flags
 * decide when a search counts as finished and whether combined results may be published.
 */
package videosearch

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.ApplicationModule
import io.reactivex.disposables.CompositeDisposable
import app.video.repository.VideoRepository
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.models.VideoFolder
import com.obralix.music.ui.video.models.VideoPlaylist
import com.utility.DebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.AndroidSchedulers
import search.MediaType
import search.SearchCategory
import search.SearchResultGroup
import java.util.concurrent.TimeUnit

class VideoSearchViewModel(
  application: Application,
  lifecycleOwner: LifecycleOwner,
  mCompositeDisposable: CompositeDisposable
) : BaseSearchViewModel(application, lifecycleOwner, mCompositeDisposable) {
  private val tag: String = VideoSearchViewModel::class.java.simpleName

  var videoResults: LiveData<List<Video>> = MutableLiveData()
  private var folderResults: LiveData<List<VideoFolder>> = MutableLiveData()
  private var playlistResults: LiveData<List<VideoPlaylist>> = MutableLiveData()
  /**
   * Collects whichever source LiveData is current; its value is only a trigger, since
   * onSourceChanged reads the three result fields directly.
   */
  private val mergedResults: MediatorLiveData<List<*>>
  private val repository: VideoRepository by lazy { ApplicationModule.getInstance().settings }
  /**
   * Media type of the last published result; refreshSearch compares against it.
   */
  private var lastSearchType: MediaType = MediaType.ALL
  /**
   * Per-type busy flags, set and cleared through setCurrentSearchingFlag by the current
   * searchType.
   */
  private var isVideoSearching = false
  private var isFolderSearching = false
  private var isPlaylistSearching = false

  private val mergeObserver = Observer<List<*>> {
    onSourceChanged(it)
  }

  init {
    mergedResults = MediatorLiveData()
    // Observing with the lifecycle owner keeps the mediator active, so its sources are observed
    // and updates reach onSourceChanged.
    mergedResults.observe(lifecycleOwner, mergeObserver)
    isObserving = true
    val searchSubject = PublishSubject.create<String>()
    this.searchSubject = searchSubject

    // Emits text only after 300 ms without a new value, so typing "abc" quickly gives one search
    // for "abc", not three.
    val debounce = this.searchSubject
        .debounce(
            300L, TimeUnit.MILLISECONDS
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    mCompositeDisposable.add(
        debounce
            .subscribe({
              // Debounced text that arrives while isSearching is true is dropped, not queued.
              if (!isSearching) {
                performSearch(it, searchType)
              }
            }) {
              DebugLog.loge(it.message)
            }
    )
  }

  override fun updateSearchType(searchType: MediaType) {
    // Only records the type; no search runs until the next text passes through search().
    this.searchType = searchType
  }

  override fun search(txtSearch: String) {
    searchSubject.onNext(txtSearch)
  }

  override fun performSearch(
    currentTextSearch: String,
    currentSearchType: MediaType
  ) {
    // The flag is chosen by searchType before it is reassigned, so it follows the previous type.
    setCurrentSearchingFlag(true)
    this.currentTextSearch = currentTextSearch
    searchType = currentSearchType
    // Empty text publishes an empty category map right away and starts no repository query.
    if (TextUtils.isEmpty(currentTextSearch)) {
      setCurrentSearchingFlag(false)
      searchResults.value = Pair(currentTextSearch, Pair(currentSearchType, LinkedHashMap<SearchCategory, SearchResultGroup>()))
      return
    }
    // resultCount is set to 0 on reset, 1 once the coroutine starts, and 2 when results are
    // published.
    resultCount.value = 0
    viewModelScope.launch(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
      Log.d(tag, "\n--------startSearch: \"$currentTextSearch\"--------\n")
      resultCount.value = 1
      when (currentSearchType) {
        MediaType.ALL -> {
          // Fresh MutableLiveData objects hold null until their query returns, so the ALL branch
          // of onSourceChanged waits for all three lists.
          mergedResults.removeSource(folderResults)
          mergedResults.removeSource(playlistResults)
          folderResults = MutableLiveData()
          playlistResults = MutableLiveData()
          // These are suspend calls, so each query and its addSource finish before the next
          // begins: videos, then playlists, then folders.
          searchVideos(currentTextSearch)
          searchPlaylists(currentTextSearch)
          searchFolders(currentTextSearch)
        }
        MediaType.VIDEO_FOLDER   -> searchFolders(currentTextSearch)
        MediaType.VIDEO_PLAYLIST -> searchPlaylists(currentTextSearch)
        else                     -> searchVideos(currentTextSearch)
      }
    }
  }

  private suspend fun searchFolders(text: String) {
    // Detaching the old source first stops results of an earlier query from reaching the mediator.
    mergedResults.removeSource(folderResults)
    withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
      // Queried on the IO dispatcher; the source is then added on Main, where MediatorLiveData
      // sources must be added.
      folderResults = repository.listFoldersByKeyword(text)
      withContext(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
        mergedResults.addSource(folderResults) {
          // In ALL mode the flag is cleared only when neither video nor playlist search is marked
          // busy.
          if (searchType == MediaType.ALL) {
            if (!isVideoSearching && !isPlaylistSearching) {
              setCurrentSearchingFlag(false)
            }
          } else {
            setCurrentSearchingFlag(false)
          }
          Log.d(tag, "searchFolders: ${it.size}")
          // Setting the mediator value calls mergeObserver, which runs onSourceChanged.
          mergedResults.value = it
        }
      }
    }
  }

  private suspend fun searchPlaylists(text: String) {
    mergedResults.removeSource(playlistResults)
    withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
      val context = BaseApplication.appContext
      // Sort column and direction come from the saved video playlist preferences.
      playlistResults = repository.extensionDao.searchPlaylists(
          PreferenceHelper.getVideoOrderByPlayList(context),
          PreferenceHelper.isVideoPlayListSortAscending(context),
          text
      )
      withContext(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
        mergedResults.addSource(playlistResults) {
          if (searchType == MediaType.ALL) {
            if (!isVideoSearching && !isFolderSearching) {
              setCurrentSearchingFlag(false)
            }
          } else {
            setCurrentSearchingFlag(false)
          }
          Log.d(tag, "searchPlaylists: ${it.size}")
          mergedResults.value = it
        }
      }
    }
  }

  private suspend fun searchVideos(text: String) {
    mergedResults.removeSource(videoResults)
    withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
      val context = BaseApplication.appContext
      videoResults = repository.searchVideos(
          PreferenceHelper.getVideoSortBy(context),
          if (!PreferenceHelper.isVideoSortAscending(context)) 1 else 0,
          text
      )
      withContext(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
        mergedResults.addSource(videoResults) {
          if (searchType == MediaType.ALL) {
            if (!isFolderSearching && !isPlaylistSearching) {
              setCurrentSearchingFlag(false)
            }
          } else {
            setCurrentSearchingFlag(false)
          }
          Log.d(tag, "searchVideos: ${it.size}")
          mergedResults.value = it
        }
      }
    }
  }

  override fun refreshSearch() {
    // Marks a pending search only for non-empty text when the type matches the last published
    // type.
    if (currentTextSearch.isNotEmpty() && searchType == lastSearchType) {
      hasPendingSearch = true
    }
  }

  private fun onSourceChanged(it: List<*>) {
    // Returns early only when observing is off and some search is still flagged.
    if (!isObserving && isAnySearching()) {
      return
    }
    val listVideos = this.videoResults.value
    val listFolders = this.folderResults.value
    val listPlaylists = this.playlistResults.value
    if (searchType == MediaType.ALL) {
      // Publishes only after every list has a non-null value; an empty list still counts.
      if (listVideos != null && listFolders != null && listPlaylists != null) {
        refreshSearch()
        setCurrentSearchingFlag(false)
        publishSearchResults(currentTextSearch, searchType, listVideos, listPlaylists, listFolders)
        lastSearchType = searchType
      }
    } else {
      // In a single-type mode a missing list counts as empty, so one expanded group is published,
      // possibly with no items.
      val dataSource: MutableList<Any?> = mutableListOf<Any?>()
      var category = SearchCategory.VIDEOS
      // Any other type leaves the VIDEOS category with no items.
      when (searchType) {
        MediaType.VIDEO          -> {
          category = SearchCategory.VIDEOS
          dataSource.addAll(listVideos ?: mutableListOf())
        }
        MediaType.VIDEO_PLAYLIST -> {
          category = SearchCategory.PLAYLISTS
          dataSource.addAll(listPlaylists ?: mutableListOf())
        }
        MediaType.VIDEO_FOLDER   -> {
          category = SearchCategory.FOLDERS
          dataSource.addAll(listFolders ?: mutableListOf())
        }
        else                     -> {}
      }

      val categoryResults = SearchResultGroup()
      categoryResults.setExpanded(true)
      categoryResults.getItems()
          .addAll(dataSource)
      val categoryMap: LinkedHashMap<SearchCategory, SearchResultGroup> = LinkedHashMap()
      categoryMap[category] = categoryResults
      searchResults.value = Pair(currentTextSearch, Pair(searchType, categoryMap))
      resultCount.value = 2
      lastSearchType = searchType
    }
  }

  private fun publishSearchResults(
    textSearch: String,
    searchType: MediaType,
    listVideoResults: List<Video>,
    listPlaylistResults: List<VideoPlaylist>,
    listFolderResults: List<VideoFolder>
  ) {
    Log.d(tag, "\n--------finishSearch: \"$textSearch\"--------\n")
    // Results whose text or type no longer match the current search are dropped as stale.
    if (TextUtils.equals(textSearch, currentTextSearch) && this.searchType == searchType) {
      val categoryMap: LinkedHashMap<SearchCategory, SearchResultGroup> = LinkedHashMap()
      val dataSource: MutableList<Any?> = ArrayList()
      var hasFirstItem = false
      // Video results are filed under the SONGS category.
      if (listVideoResults.isNotEmpty()) {
        val category = SearchCategory.SONGS
        dataSource.add(category)
        dataSource.addAll(listVideoResults)

        val categoryResults = SearchResultGroup()
        categoryResults.setExpanded(true)
        categoryResults.setItems(listVideoResults)
        categoryMap[category] = categoryResults
        hasFirstItem = true
      }
      if (listPlaylistResults.isNotEmpty()) {
        val category = SearchCategory.PLAYLISTS
        dataSource.add(category)
        dataSource.addAll(listPlaylistResults)

        val categoryResults = SearchResultGroup()
        // Only the first non-empty category is expanded; with 0 videos, 3 playlists and 2 folders,
        // PLAYLISTS is expanded and FOLDERS is not.
        if (!hasFirstItem) {
          categoryResults.setExpanded(true)
          hasFirstItem = true
        }
        categoryResults.setItems(listPlaylistResults)
        categoryMap[category] = categoryResults
      }
      // Empty categories get no entry in the map.
      if (listFolderResults.isNotEmpty()) {
        val category = SearchCategory.FOLDERS
        dataSource.add(category)
        dataSource.addAll(listFolderResults)
        val categoryResults = SearchResultGroup()
        if (!hasFirstItem) {
          categoryResults.setExpanded(true)
        }
        categoryResults.setItems(listFolderResults)
        categoryMap[category] = categoryResults
      }
      // onSourceChanged clears the flags just before this call, so in ALL mode this check passes.
      if (!isAnySearching()) {
        dataSource.add(null)

        searchResults.value = Pair(textSearch, Pair(searchType, categoryMap))
        resultCount.value = 2
      }
    }
  }

  private fun setCurrentSearchingFlag(searching: Boolean) {
    // Acts on the current searchType field; ALL sets all three flags together, and other types
    // change none.
    when (searchType) {
      MediaType.VIDEO          -> isVideoSearching = searching
      MediaType.VIDEO_PLAYLIST -> isPlaylistSearching = searching
      MediaType.VIDEO_FOLDER   -> isFolderSearching = searching
      MediaType.ALL            -> {
        isVideoSearching = searching
        isFolderSearching = searching
        isPlaylistSearching = searching
      }
      else                     -> {}
    }
  }

  private fun isAnySearching(): Boolean {
    return isVideoSearching || isFolderSearching || isPlaylistSearching
  }

  companion object
}
