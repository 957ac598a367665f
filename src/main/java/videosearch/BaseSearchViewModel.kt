/*
 * Base view model for searching a media library: typed text goes into a PublishSubject, is
 * debounced, and reaches the subclass's performSearch with the current searchType, but only if no
 * search is marked as running. The dataUpdatedState observer re-runs the current query when
 * library data changes, and refreshSearch does the same on request. This class never assigns
 * currentTextSearch or isSearching, so they keep their defaults unless a subclass updates them.
 * Search history is read, saved and pruned through GreenDAOHelper in viewModelScope on the IO
 * dispatcher, split by whether the instance is a SearchViewModel.
 */
package videosearch

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.dao.GreenDAOHelper
import com.obralix.music.data.models.AudioBook
import com.obralix.music.data.models.SearchHistory
import com.obralix.music.data.models.Song
import com.utility.DebugLog
import adsconfig.DataType
import adsconfig.MediaLibraryViewModel
import app.ApplicationModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import search.MediaType
import search.SearchCategory
import search.SearchResultGroup
import search.SearchViewModel
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

abstract class BaseSearchViewModel(
    application: Application,
    lifecycleOwner: LifecycleOwner,
    mCompositeDisposable: io.reactivex.disposables.CompositeDisposable
) : ViewModel() {

    /**
     * Reuses the application's shared appComponent when BaseApplication.instance exists and
     * otherwise builds a private MediaLibraryViewModel; the !! throws if the instance exists but
     * its appComponent is null.
     */
    private val mDataStore: MediaLibraryViewModel = if (BaseApplication.instance != null)
        BaseApplication.instance!!.appComponent!!
    else
        MediaLibraryViewModel(application)
    val dataStore: MediaLibraryViewModel
        get() = mDataStore

    protected var currentTextSearch: String = ""
    var isObserving: Boolean = false
    protected var isSearching: Boolean = false
    var hasPendingSearch: Boolean = false
        protected set
    protected val greenDaoHelper: GreenDAOHelper = ApplicationModule.getInstance().getGreenDaoHelper()
    protected var searchType: MediaType = MediaType.ALL
    val searchResults = MutableLiveData<Pair<String, Pair<MediaType, LinkedHashMap<SearchCategory, SearchResultGroup>>>>()
    protected var searchSubject: io.reactivex.subjects.PublishSubject<String> = io.reactivex.subjects.PublishSubject.create()
    /**
     * Does nothing unless isObserving is true and a query is set. It reacts when the type is ALL,
     * when songs changed, or when the MediaType and DataType share a name. A SONGS change first
     * calls clearAll(true) on the data store, and the re-search is skipped while isSearching is
     * true.
     */
    protected open val dataUpdatedState = Observer<DataType> { dataType ->
        LogUtils.d("CenterDataStore.dataUpdatedState: $dataType", "mCurrentSearchType: $searchType", "mCurrentTextSearch: $currentTextSearch", "isObserver: $isObserving")
        if (!isObserving) {
            return@Observer
        }
        if (currentTextSearch.isNotEmpty()) {
            val currentSearchType = searchType
            if (currentSearchType == MediaType.ALL || DataType.SONGS == dataType || TextUtils.equals(currentSearchType.name, dataType.name)) {
                if (DataType.SONGS == dataType) {
                    dataStore.clearAll(true)
                }
                if (!isSearching) {
                    performSearch(currentTextSearch, searchType)
                }
            }
        }
    }
    val songs: MutableList<Song> = mutableListOf()
    val audioBooks: MutableList<AudioBook> = mutableListOf()
    val searchHistoryLiveData = MutableLiveData<MutableList<SearchHistory>>()
    val resultCount = MutableLiveData<Int>()

    init {
        // Debounce typed queries before running the search
        mCompositeDisposable.add(
            searchSubject.debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe({ text ->
                    if (!isSearching) {
                        // searchType is read when the debounced text is emitted, so a type change
                        // made during the 300 ms window applies. Text that arrives while
                        // isSearching is true is dropped, not queued.
                        performSearch(text, searchType)
                    }
                }, { throwable ->
                    DebugLog.loge(throwable.message)
                })
        )
    }

    private fun isCustomSearch(): Boolean {
        return this is SearchViewModel
    }

    fun updatePendingSearch(hasPendingSearch: Boolean) {
        this.hasPendingSearch = hasPendingSearch
    }

    /**
     * Only feeds the debounce stream. Typing "a", "ab" and "abc" within 300 ms ends in a single
     * search for "abc".
     */
    open fun search(txtSearch: String) {
        searchSubject.onNext(txtSearch)
    }

    protected open fun refreshSearch() {
        if (currentTextSearch.isNotEmpty()) {
            // The flag is set even when a search is already running and the call below is skipped,
            // so it is the only record that a refresh was asked for.
            hasPendingSearch = true
            if (!isSearching) {
                performSearch(currentTextSearch, searchType)
            }
        }
    }

    open fun saveSearchHistory(textSearch: String) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            greenDaoHelper.saveSearchHistory(
                SearchHistory(
                    null,
                    textSearch,
                    System.currentTimeMillis(),
                    if (!isCustomSearch()) 1 else 0
                )
            )
        }
    }

    open fun updateSearchType(searchType: MediaType) {
        this.searchType = searchType
    }

    abstract fun performSearch(textSearch: String, searchType: MediaType)

    fun deleteRedundantDataSearchHistory() {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val list = arrayListOf<SearchHistory>()
            // The copy must be taken before deleteAllSearchHistory, because it is the only source
            // for the rewrite. The three calls run one after another in this coroutine.
            list.addAll(greenDaoHelper.getAllSearchHistory(isCustomSearch()))
            greenDaoHelper.deleteAllSearchHistory(isCustomSearch())
            greenDaoHelper.saveListSearchHistory(list)
        }
    }

    fun deleteSearchHistory(searchHistory: SearchHistory) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            greenDaoHelper.deleteSearchHistory(searchHistory)
            // Reloads the list after the delete so that searchHistoryLiveData no longer contains
            // the removed entry.
            getSearchHistory()
        }
    }

    fun getSearchHistory() {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // postValue is used because this runs on an IO thread, not the main thread.
            searchHistoryLiveData.postValue(greenDaoHelper.getAllSearchHistory(isCustomSearch()))
        }
    }

    /**
     * Builds a new list on every call and leaves the songs field untouched.
     */
    open fun getSongsFromAudioBooks(): MutableList<Song> {
        val songs = mutableListOf<Song>()
        for (audioBook in audioBooks) {
            // Audio books without a song are skipped, so the result can be shorter than
            // audioBooks.
            audioBook.song?.let { songs.add(it) }
        }
        return songs
    }
}
