/*
 * Runs an in-app media search screen, with the result list, the search history and the item menus
 * all driven from one shared view model. onCreate reads the search type and the one-type flag from
 * the arguments before onCreateView creates that view model, so the view model starts with the
 * requested type. Each edit in the box calls search on the view model. The searchResults LiveData
 * then feeds ItemSearchAdapter, but only when the result's query and type still match the box and
 * the current type. An empty box swaps the results for the history list, and taps on rows or menus
 * are routed by the runtime type of the entity.
 */
package com.obralix.music.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.obralix.music.data.models.Album
import com.obralix.music.data.models.Artist
import com.obralix.music.data.models.AudioBook
import com.obralix.music.data.models.Folder
import com.obralix.music.data.models.Genre
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.SearchHistory
import com.obralix.music.data.models.Song
import com.obralix.music.helper.ExcludeHelper
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New
import com.obralix.music.ui.artist.details.ArtistDetailsFragment_New
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.folder.details.FolderDetailsFragment2
import com.obralix.music.ui.genre.details.GenreDetailsFragment_New
import com.obralix.music.ui.main.MainActivityBase
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New
import com.utility.DebugLog
import app.base.PlaybackFragment
import app.ui.fragment.OnlineSearchFragment
import ads.RemoteAdsConfig
import ads.FirebaseEventTracker
import adsmanager.AdManager
import app.util.FeatureGate
import app.util.SongUtils
import app.event.EventType
import app.album.AlbumMenu
import app.songlist.SongMenu
import artistmenu.ArtistMenu
import genres.GenreMenuHelper
import playlistdialog.PlaylistMenuHelper
import folder2.FolderMenuHelper
import dialog.DialogUtils
import search.MediaType
import search.SearchViewModel
import search.SearchViewModelFactory
import videosearch.BaseSearchViewModel
import videosearch.VideoSearchFragment
import videosearch.VideoSearchViewModel
import videosearch.VideoSearchViewModelFactory
import scan.ScanFragment as ScanMusicFragment
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

open class SearchFragment : PlaybackFragment(), ItemSearchAdapter.ItemSearchListener, TextWatcher,
    SearchTypePopup.OnSearchTypeListener, SearchHistoryAdapter.OnHistoryActionListener {

    companion object {
        /**
         * Shortcut for a search that can still switch types, with the one-type flag fixed to
         * false.
         */
        fun newInstance(searchType: MediaType): SearchFragment {
            return newInstance(searchType, false)
        }

        fun newInstance(
            searchType: MediaType,
            oneTypeOnly: Boolean
        ): SearchFragment {
            // The two keys written here must match the ones readArguments reads back, or the
            // fragment falls back to ALL and false.
            val bundle = Bundle()
            bundle.putString("EXTRA_SEARCH_TYPE", searchType.value)
            bundle.putBoolean("EXTRA_SEARCH_ONE_TYPE", oneTypeOnly)
            val fragment = SearchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // ── Views ────────────────────────────────────────────────────────────────

    private var toolbar: Toolbar? = null
    /**
     * View references are filled by bindViews and stay null until onCreateView runs, which is why
     * every use goes through a safe call.
     */
    private var searchIcon: AppCompatImageView? = null
    private var searchEditText: AppCompatEditText? = null
    private var clearIcon: AppCompatImageView? = null
    private var searchTypeIcon: AppCompatImageView? = null
    private var searchTypeContainer: ViewGroup? = null
    private var itemsRecyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var adsContainer: ViewGroup? = null
    private var historyRecyclerView: RecyclerView? = null
    private var noResultView: TextView? = null

    // ── Core state ───────────────────────────────────────────────────────────

    lateinit var mContext: Context
    /**
     * Current filter, seeded from the arguments and replaced by onSearchTypeChanged; it is also
     * checked against incoming results to drop stale ones.
     */
    private var searchType = MediaType.ALL
    /**
     * When true the screen is locked to a single type: the type picker and the history list are
     * hidden, nothing is saved to history, and folder rows can be excluded in place.
     */
    private var oneTypeOnly = false
    /**
     * Holds either the video or the audio search model, chosen once in onCreateView; subclasses
     * can read it but not replace it.
     */
    protected var viewModel: BaseSearchViewModel? = null
        private set
    protected var itemAdapter: ItemSearchAdapter? = null
        private set
    private var searchTypePopup: SearchTypePopup? = null
    private var songHelper: SongMenu? = null
    private var albumHelper: AlbumMenu? = null
    private var artistHelper: ArtistMenu? = null
    private var genreHelper: GenreMenuHelper? = null
    private var playlistHelper: PlaylistMenuHelper? = null
    private var folderHelper: FolderMenuHelper? = null
    /**
     * Set by onFolderMenuClick so that onDestroyView posts one change event for all folders
     * excluded during this visit.
     */
    private var hiddenFolderChanged = false
    private var historyAdapter: SearchHistoryAdapter? = null
    /**
     * Lets the scroll listener save the query only once per delivered result set, because each new
     * result resets it to false.
     */
    private var scrollHandled = false
    private var multipleResultTypes = false

    private val analyticsCategory: String = "audio_search_all"

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mContext = requireActivity()
        // The subclass decides the model: VideoSearchFragment gets VideoSearchViewModel and any
        // other instance gets SearchViewModel. Both are scoped to this fragment and share its
        // disposables.
        viewModel = if (isVideoSearch()) {
            ViewModelProvider(
                this,
                VideoSearchViewModelFactory(
                    baseActivity.application,
                    this,
                    disposables
                )
            ).get(VideoSearchViewModel::class.java)
        } else {
            ViewModelProvider(
                this,
                SearchViewModelFactory(
                    baseActivity.application,
                    this,
                    disposables
                )
            ).get(SearchViewModel::class.java)
        }
        // The type is pushed before any observer is attached, so the first search already uses the
        // type taken from the arguments.
        viewModel?.updateSearchType(searchType)
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        bindViews(view)
        baseActivity.updateTheme(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "search_all")
        setupRecyclerViews()
        updateSearchTypeIcon()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        onDataReady()
    }

    override fun onStop() {
        viewModel?.deleteRedundantDataSearchHistory()
        super.onStop()
    }

    override fun onDestroyView() {
        itemsRecyclerView?.stopScroll()
        searchEditText?.let { KeyboardUtils.hideSoftInput(it) }
        if (hiddenFolderChanged) {
            EventBus.getDefault().post(EventType.HIDDEN_FOLDER_LIST_CHANGED)
        }
        super.onDestroyView()
    }

    // ── Setup helpers ────────────────────────────────────────────────────────

    /** Finds all views from [view] and sets initial visibility. */
    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        searchIcon = view.findViewById(R.id.iv_search)
        searchEditText = view.findViewById(R.id.et_search)
        clearIcon = view.findViewById(R.id.iv_clear)
        searchTypeIcon = view.findViewById(R.id.iv_search_type)
        searchTypeContainer = view.findViewById(R.id.ll_search_type)
        itemsRecyclerView = view.findViewById(R.id.rv_items)
        progressBar = view.findViewById(R.id.progress_bar)
        adsContainer = view.findViewById(R.id.native_ads_container)
        historyRecyclerView = view.findViewById(R.id.rv_search_history)
        noResultView = view.findViewById(R.id.tv_no_result)

        clearIcon?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        // The type picker is hidden in one-type mode and for video search, since neither may
        // change type from here.
        if (oneTypeOnly || isVideoSearch()) {
            searchTypeContainer?.visibility = View.GONE
        }
    }

    private fun setupRecyclerViews() {
        itemAdapter = ItemSearchAdapter(mContext, this).also {
            // Folder pick mode follows the one-type flag, which is what routes folder menu taps to
            // onFolderMenuClick instead of the full folder menu.
            it.setFolderPickMode(oneTypeOnly)
        }
        itemsRecyclerView?.layoutManager = WrapContentLinearLayoutManager(mContext)
        itemsRecyclerView?.adapter = itemAdapter
        itemsRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The first scroll state change after each result set counts as user engagement
                // and saves the current query to history.
                if (!scrollHandled) {
                    scrollHandled = true
                    addSearchHistory()
                }
            }
        })

        historyAdapter = SearchHistoryAdapter(mContext, this)
        // In one-type mode the history list is hidden and never gets an adapter or a layout
        // manager.
        historyRecyclerView?.visibility = if (oneTypeOnly) View.GONE else View.VISIBLE
        if (!oneTypeOnly) {
            historyRecyclerView?.layoutManager = LinearLayoutManager(mContext)
            historyRecyclerView?.adapter = historyAdapter
        }

        viewModel?.searchResults?.observe(viewLifecycleOwner) { results ->
            scrollHandled = false
            val currentType = results.second
            val searchResultMap = results.first
            val type = currentType.first
            // results.first holds the query the results were produced for. A result is drawn only
            // if it equals the trimmed box text and its type is the current type. For example,
            // results for "ro" that arrive after the user has typed "rock" are ignored.
            if (searchEditText != null &&
                TextUtils.equals(searchResultMap, searchEditText?.text.toString().trim()) &&
                type === searchType
            ) {
                val data = currentType.second
                if (data.toList().size > 1) {
                    multipleResultTypes = true
                }
                noResultView?.visibility = View.GONE
                // In one-type mode the no-result text shows if any category in the result has null
                // or empty items; nothing in the loop hides it again.
                if (oneTypeOnly) {
                    for ((_, value) in data) {
                        val items = value.items
                        if (items == null || items.isEmpty()) {
                            noResultView?.visibility = View.VISIBLE
                        }
                    }
                }
                itemAdapter?.setFilterType(searchType)
                // The pending-search flag is passed to the adapter with the data and is cleared at
                // the end of every delivery, whether or not the result matched.
                itemAdapter?.setData(data, searchResultMap, viewModel?.hasPendingSearch ?: false)
                itemsRecyclerView?.visibility = View.VISIBLE
            }
            // This runs after the match check and overrides it, so the list stays INVISIBLE
            // whenever the box is empty, even if a late result was just drawn.
            itemsRecyclerView?.visibility =
                if (searchEditText != null && searchEditText?.text.toString().isEmpty())
                    View.INVISIBLE
                else
                    View.VISIBLE
            viewModel?.updatePendingSearch(false)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    protected fun setupListeners() {
        toolbar?.setNavigationOnClickListener { baseActivity.onBackPressed() }

        clearIcon?.setOnClickListener { searchEditText?.setText("") }

        view?.findViewById<ViewGroup>(R.id.ll_search_type)?.setOnClickListener {
            // A new popup is made only when none is showing, so repeated taps cannot stack popups.
            // The fourth argument is true for audio search only.
            if (searchTypePopup == null || !searchTypePopup!!.isShowing) {
                searchTypePopup = SearchTypePopup(
                    mContext,
                    searchTypeIcon,
                    searchType,
                    this !is VideoSearchFragment,
                    this
                ).show()
            }
        }

        // The search icon and the keyboard search action both hide the keyboard and run
        // performSearch with the untrimmed text, while typing goes through the trimmed search call
        // instead.
        searchIcon?.setOnClickListener {
            if (searchEditText != null) KeyboardUtils.hideSoftInput(searchEditText!!)
            viewModel?.performSearch(searchEditText?.text.toString(), searchType)
        }

        searchEditText?.addTextChangedListener(this)
        searchEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEditText != null) {
                    KeyboardUtils.hideSoftInput(searchEditText!!)
                    viewModel?.performSearch(searchEditText?.text.toString(), searchType)
                }
                true
            } else false
        }

        // Show keyboard
        searchEditText?.post {
            // Posting waits until the field has been laid out, so the soft keyboard can attach to
            // it.
            searchEditText?.let { KeyboardUtils.showSoftInput(it) }
        }

        // A count of 0 or 1 shows the progress bar, 3 only refreshes the adapter and leaves the
        // bar as it is, and any other value hides the bar.
        viewModel?.resultCount?.observe(viewLifecycleOwner) { count ->
            when (count) {
                0, 1 ->
                    progressBar?.visibility = View.VISIBLE
                3 -> itemAdapter?.notifyDataSetChanged()
                else -> progressBar?.visibility = View.GONE
            }
        }

        viewModel?.searchHistoryLiveData?.observe(viewLifecycleOwner) { histories ->
            historyAdapter?.setItems(histories)
        }

        // History is only loaded when the history list can be shown.
        if (!oneTypeOnly) {
            viewModel?.getSearchHistory()
        }
    }

    /**
     * Called from almost every interaction, so whatever the user last typed gets saved once they
     * act on it. The query is trimmed, so "  rock " is saved as "rock", and nothing is saved in
     * one-type mode or when the text is blank.
     */
    protected fun addSearchHistory() {
        if (!oneTypeOnly) {
            if (searchEditText != null) {
                val value = searchEditText?.text?.trim().toString()
                if (value.isNotEmpty()) {
                    viewModel?.saveSearchHistory(value)
                }
            }
        }
    }

    // ── TextWatcher ──────────────────────────────────────────────────────────

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * An empty box shows the history, hides the results and reloads the history so deletions show
     * up. Any other text shows the clear icon and hides the history.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (searchEditText?.text.toString().isEmpty()) {
            clearIcon?.visibility = View.GONE
            historyRecyclerView?.visibility = View.VISIBLE
            itemsRecyclerView?.visibility = View.GONE
            viewModel?.getSearchHistory()
        } else {
            clearIcon?.visibility = View.VISIBLE
            historyRecyclerView?.visibility = View.GONE
        }
        DebugLog.loge("dladlald: " + itemsRecyclerView?.visibility)
    }

    override fun afterTextChanged(s: Editable?) {
        // Every edit starts a search with the trimmed text, clearing included. The results
        // observer then discards replies for queries that no longer match.
        viewModel?.search(searchEditText?.text.toString().trim())
    }

    // ── SearchTypePopup callbacks ────────────────────────────────────────────

    override fun onSearchTypeChanged(newType: MediaType) {
        // The type is stored first because updateSearchTypeIcon and the results filter both read
        // the field.
        searchType = newType
        updateSearchTypeIcon()
        viewModel?.updateSearchType(searchType)
        // A blank box skips the search; only the icon and the view model's type change.
        if (searchEditText != null && searchEditText?.text.toString().trim().length > 0) {
            viewModel?.performSearch(searchEditText?.text.toString().trim(), searchType)
        }
        FirebaseEventTracker.logExtraValueEvent("search_all", "change_to_" + searchType.value.lowercase())
    }

    override fun onScanMusic() {
        addSearchHistory()
        // The scan screen replaces this one in the content container and is added to the back
        // stack, so back returns to search.
        FragmentUtils.replace(parentFragmentManager, ScanMusicFragment.newInstance(), android.R.id.content, true)
        FirebaseEventTracker.logExtraValueEvent("search_all", "scan_music")
    }

    override fun onYoutubeSearch() {
        addSearchHistory()
        openFullSearch(OnlineSearchFragment.SearchSource.YOUTUBE_SEARCH)
    }

    override fun onOnlineSearch() {
        addSearchHistory()
        openFullSearch(OnlineSearchFragment.SearchSource.GOOGLE_SEARCH)
    }

    // ── OnItemSearchListener callbacks ───────────────────────────────────────

    override fun onRowClick(entity: Any) {
        // History is saved before navigating away, because this fragment may be popped or covered
        // next.
        addSearchHistory()
        // Any exception thrown while building or opening a detail screen is caught and printed, so
        // a bad entity does not crash the search screen.
        try {
            when (entity) {
                is Song, is AudioBook -> playSongItem(entity)
                is Album -> openDetailFragment(AlbumDetailsFragment_New.newInstance(entity))
                is Artist -> openDetailFragment(ArtistDetailsFragment_New.newInstance(entity))
                is Genre -> openDetailFragment(GenreDetailsFragment_New.newInstance(entity))
                is Playlist -> openDetailFragment(PlaylistDetailsFragment_New.newInstance(entity))
                is Folder -> openDetailFragment(FolderDetailsFragment2.newInstance(entity))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMenuClick(data: Any, idx: Int) {
        addSearchHistory()
        when (data) {
            is Song -> getSongHelper().showFullSongMenu(data)
            is Album -> getAlbumHelper().showMenu(data)
            is Artist -> getArtistHelper().showArtistMenu(data)
            is Genre -> getGenreHelper().showGenreMenu(data)
            is Playlist -> getPlaylistHelper().showPlaylistMenu(data)
            is AudioBook -> {
                // Audio books get a new menu helper each time instead of the cached song helper,
                // so the cached one never carries the audio book mode over to plain songs.
                val helper = SongMenu(baseActivity, disposables)
                // audio book menu mode
                helper.setMode(6)
                helper.showFullSongMenu(data.song)
            }
            is Folder -> getFolderHelper().showFolderMenu(data)
        }
    }

    override fun onFolderMenuClick(data: Any, idx: Int) {
        // This only runs in one-type mode for folders. The row is removed by adapter index and
        // from the view model's folder list before the folder is excluded in the background, so
        // the list updates at once.
        if (oneTypeOnly && data is Folder) {
            hiddenFolderChanged = true
            itemAdapter?.removeFolderAt(idx)
            viewModel?.dataStore?.folders?.remove(data)
            ExcludeHelper.excludeFolderAsync(mContext, data)
        }
    }

    override fun onHeaderToggle(expanded: Boolean) {
        addSearchHistory()
    }

    override fun onShowMore() {
        addSearchHistory()
    }

    override fun onVideoClick(item: Any, adapterPosition: Int) {}

    // ── SearchHistoryAdapter callbacks ───────────────────────────────────────

    override fun onItemClick(history: SearchHistory) {
        // Fast repeated taps are rejected by the click guard before anything changes.
        if (!SongUtils.canTriggerClick()) return
        if (searchEditText != null) {
            // Setting the text fires the TextWatcher, which runs the search; the caret is then
            // moved to the end of the restored query.
            searchEditText?.setText(history.text)
        }
        if (searchEditText != null) {
            searchEditText?.setSelection(history.text.length)
        }
        FirebaseEventTracker.logButtonClick(analyticsCategory, "item_history_clicked", "")
    }

    override fun onDelete(history: SearchHistory) {
        if (!SongUtils.canTriggerClick()) return
        // The history entry is deleted, and the success toast shown, only from the dialog's
        // confirm callback.
        DialogUtils.showMessageDialog(mContext, R.string.str_msg_remove_search_history) { _, _ ->
            viewModel?.deleteSearchHistory(history)
            ToastUtils.showShort(getString(R.string.message_delete_success))
        }
        FirebaseEventTracker.logButtonClick(analyticsCategory, "delete_item_history", "")
    }

    // ── Data / ads ───────────────────────────────────────────────────────────

    override fun onDataReady() {
        // Also called from onResume, so the ads state and the clear icon are refreshed every time
        // the screen returns to the front.
        super.onDataReady()
        loadAds()
        if (searchEditText != null && searchEditText!!.text.toString().length == 0) {
            clearIcon?.visibility = View.GONE
        }
    }

    override fun refreshContent() {
        notifyAdapterDataChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyAdapterDataChanged() {
        itemAdapter?.notifyDataSetChanged()
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    private fun loadAds() {
        // Ads are handled only when FeatureGate allows the feature. Removed ads hide the
        // container, otherwise native ads are shown in it.
        try {
            if (FeatureGate.isFeatureAvailable(context)) {
                if (isAdsRemoved()) {
                    AdManager.getInstance().hideNativeAds(adsContainer)
                } else {
                    AdManager.getInstance().showNativeAds(adsContainer, this)
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun playSongItem(entity: Any) {
        // The play queue depends on the row type. An audio book plays from the view model's audio
        // book songs and a song plays from its song results. Each list is copied into a new
        // ArrayList, and the clicked song's index in that copy is the start position.
        var song: Song? = null
        var songs: List<Song>
        if (entity is AudioBook) {
            song = entity.song
            songs = ArrayList(viewModel?.getSongsFromAudioBooks() ?: emptyList())
        } else if (entity is Song) {
            song = entity
            songs = ArrayList(viewModel?.songs ?: emptyList())
        } else {
            songs = ArrayList()
        }
        if (song != null) {
            multipleResultTypes = false
            playOrToggleSong(song, songs.indexOf(song), songs)
            // After playback starts, this fragment is popped, so tapping a song leaves the search
            // screen.
            FragmentUtils.pop(parentFragmentManager)
        }
    }

    private fun openFullSearch(source: OnlineSearchFragment.SearchSource) {
        // Needs non-empty raw text, so a lone space still opens the online search. The new screen
        // is added over the content without hiding this one and is put on the back stack.
        if (searchEditText != null && searchEditText?.text.toString().length > 0) {
            FragmentUtils.add(
                baseActivity.supportFragmentManager,
                OnlineSearchFragment.newInstance(
                    source, searchType, searchEditText?.text.toString()
                ),
                android.R.id.content,
                false,
                true
            )
        }
    }

    private fun updateSearchTypeIcon() {
        // ALL and any type not listed fall to the last branch, which picks the video or the audio
        // icon by the fragment's class.
        val resId = when (searchType) {
            MediaType.SONGS -> R.drawable.ic_search_songs
            MediaType.VIDEO -> R.drawable.ic_search_video
            MediaType.ALBUMS -> R.drawable.ic_search_albums
            MediaType.ARTISTS -> R.drawable.ic_search_artists
            MediaType.GENRES -> R.drawable.ic_search_genres
            MediaType.PLAYLISTS -> R.drawable.ic_search_playlist
            MediaType.VIDEO_PLAYLIST -> R.drawable.ic_search_video_playlist
            MediaType.AUDIO_BOOKS -> R.drawable.ic_search_audio_books
            MediaType.FOLDERS, MediaType.VIDEO_FOLDER -> R.drawable.ic_search_folder
            else -> if (isVideoSearch()) R.drawable.ic_search_video_all
            else R.drawable.ic_search_audio_file
        }
        searchTypeIcon?.setImageResource(resId)
    }

    private fun isVideoSearch(): Boolean = this is VideoSearchFragment

    protected open fun openDetailFragment(fragment: BaseFragment) {
        // Detail screens open only when the host is MainActivityBase. Otherwise the click does
        // nothing.
        if (baseActivity is MainActivityBase) {
            (baseActivity as MainActivityBase).addDetailFragment(fragment, true, true)
        }
    }

    private fun readArguments() {
        // With no arguments the defaults stay ALL and false. Otherwise the stored type string is
        // turned back into a MediaType and the chosen type is logged.
        if (arguments != null) {
            val mediaType = requireArguments().getString("EXTRA_SEARCH_TYPE", MediaType.ALL.value)
            searchType = MediaType.valueOf(mediaType)
            oneTypeOnly = requireArguments().getBoolean("EXTRA_SEARCH_ONE_TYPE", false)
            FirebaseEventTracker.logExtraValueEvent("search_all", searchType.value)
        }
    }

    /**
     * Menu helpers are created on first use and reused, all sharing this fragment's
     * disposables.
     */
    private fun getSongHelper(): SongMenu {
        if (songHelper == null) songHelper = SongMenu(baseActivity, disposables)
        return songHelper!!
    }

    private fun getAlbumHelper(): AlbumMenu {
        // Lazily created like the song helper and kept for the life of the fragment.
        if (albumHelper == null) albumHelper = AlbumMenu(baseActivity, disposables)
        return albumHelper!!
    }

    private fun getArtistHelper(): ArtistMenu {
        if (artistHelper == null) artistHelper = ArtistMenu(baseActivity, disposables)
        return artistHelper!!
    }

    private fun getGenreHelper(): GenreMenuHelper {
        if (genreHelper == null) genreHelper = GenreMenuHelper(baseActivity, disposables)
        return genreHelper!!
    }

    private fun getPlaylistHelper(): PlaylistMenuHelper {
        if (playlistHelper == null) playlistHelper = PlaylistMenuHelper(baseActivity, disposables)
        return playlistHelper!!
    }

    private fun getFolderHelper(): FolderMenuHelper {
        if (folderHelper == null) folderHelper = FolderMenuHelper(baseActivity, disposables)
        return folderHelper!!
    }
}
