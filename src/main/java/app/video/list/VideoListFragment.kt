/*
 * Shows the videos of one playlist, one folder or one search in a list or grid, with ad
 * placeholder items mixed in when remote config enables them. onCreate gets the view model and
 * restores its state from the arguments the factory methods put in. onViewInflated then binds
 * views, wires clicks, builds the adapter and starts observing videosLiveData before the first
 * load. Each emission is copied, has ads inserted and goes to the adapter, whose completion
 * callback refreshes the count, toolbar buttons and empty state. Adapter positions are mapped back
 * to video indexes before the player or item menu uses them, because the adapter list includes the
 * ads.
 */
package app.video.list

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.FeatureGate
import app.video.VideoAdapter
import app.video.utils.VideoUtils
import app.video.utils.hide
import app.video.utils.invisible
import app.video.utils.show
import app.video2.BaseVideoFragment
import app.video2.VideoFragment
import ads.RemoteAdsConfig
import search.SearchType
import com.blankj.utilcode.util.ScreenUtils
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentGridLayoutManager
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.models.VideoPlaylist
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.select_video.SelectVideoActivity
import com.utility.UtilsLib
import java.io.File

open class VideoListFragment : BaseVideoFragment(), VideoAdapter.VideoCallback {

    /**
     * Builds fragments whose arguments carry either a playlist or a folder path under the keys
     * below, for the view model to read in restoreState.
     */
    companion object Factory {
        private const val portraitSpan = 2
        private const val landscapeSpan = 4

        fun newInstanceWithPlaylist(videoPLayList: VideoPlaylist): VideoListFragment {
            val args = Bundle()
            args.putSerializable(playlistKey(), videoPLayList)
            return VideoListFragment()
                .apply { arguments = args }
        }

        fun newInstanceWithFolder(folderPath: String): VideoListFragment {
            val args = Bundle()
            args.putString(folderPathKey(), folderPath)
            return VideoListFragment()
                .apply { arguments = args }
        }

        fun folderPathKey(): String {
            return "EXTRA_FOLDER_PATH"
        }

        fun playlistKey(): String {
            return "EXTRA_PLAY_LIST"
        }
    }

    /**
     * Created in onCreate and scoped to this fragment; nearly every method reads it through safe
     * calls, so null simply skips that work.
     */
    private var viewModel3: VideoPlaylistViewModel? = null
    private var videoRecycler: RecyclerView? = null
    private var adapter: VideoAdapter? = null
    private var emptyAdView: EmptyAdView? = null
    private var totalVideosText: TextView? = null
    private var gridButton: AppCompatImageView? = null
    private var sortButton: AppCompatImageView? = null
    private var selectionButton: AppCompatImageView? = null
    private var contentType = SearchType.VIDEO
    private var toolbar: Toolbar? = null
    private var mainBackground: ImageView? = null
    private var addButton: AppCompatImageView? = null
    private var addVideoText: TextView? = null
    private var titleLayout: ViewGroup? = null
    private var scrollView: ScrollView? = null
    private var appBar: ViewGroup? = null
    private var searchButton: ImageView? = null

    /**
     * Special items, as the adapter reports them, fill a whole row, while normal videos take one
     * cell; in portrait with 2 spans, an ad row sits between rows of two videos.
     */
    private fun createGridLayoutManager(adapter: VideoAdapter?, spanCount: Int) =
        WrapContentGridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (adapter != null && adapter.isSpecialItem(position)) spanCount else 1
            }
        }

    /**
     * A playlist is checked before the search flag, so a playlist wins when both hold; without a
     * context the result is an empty string.
     */
    private fun emptyMessage() = context?.run {
        var message = getString(R.string.no_video)
        viewModel3?.let { vm ->
            if (vm.hasPlaylist()) {
                message = getString(R.string.no_video_in_playlist)
            } else if (vm.isSearching) {
                message = getString(R.string.no_video_in_folder)
            }
        }
        message
    }.orEmpty()

    // Maps an adapter position to the position in the video list without the ad items.
    private fun adjustPosition(position: Int) = RemoteAdsConfig.getSharedInstance().run {
        if (isAdsInListEnabled) {
            position - (position / (maxAdsPerSession + 1))
        } else position
    }

    /**
     * Searching is checked first and wins over a playlist; with no view model the value falls back
     * to 2, the same as the plain case.
     */
    private fun selectionType() = viewModel3?.let {
        when {
            it.isSearching -> 4
            it.hasPlaylist() -> 3
            else -> 2
        }
    } ?: 2

    /**
     * Builds the adapter only once, so toggling grid mode keeps the same adapter and swaps just
     * the layout manager and the grid flag.
     */
    private fun setupVideoList() = context?.apply {

        val isGridVideo = PreferenceHelper.isGridVideo(this)
        val spanCount = if (ScreenUtils.isLandscape()) landscapeSpan else portraitSpan

        if (adapter == null) {
            adapter = VideoAdapter().also {
                it.setCallback(this@VideoListFragment)
            }
        }
        refreshAdapter()


        getRecyclerView()?.layoutManager = if (isGridVideo) {
            createGridLayoutManager(adapter, spanCount)
        } else WrapContentLinearLayoutManager(this)

        adapter?.run {
            setGridMode(isGridVideo)
        }

        // Works on a copy of the current LiveData snapshot, so the ads that insertAds adds never
        // reach the view model's list.
        val videos: MutableList<Video> = arrayListOf()

        viewModel3?.videosLiveData?.value?.second?.let { videos.addAll(it) }
        // Runs after the adapter exists because insertAds returns early while the adapter is null.
        insertAds(videos)
        adapter?.setVideos(videos)
        getRecyclerView()?.adapter = adapter

        updateGridIcon(isGridVideo)
    }

    private fun setupClickListeners() {
        // Flips the stored preference and rebuilds the list so the new layout manager and icon
        // take effect at once.
        gridButton?.setOnClickListener { mGridButton ->
            context?.also { context ->
                PreferenceHelper.setGridVideo(context, !PreferenceHelper.isGridVideo(context))
                setupVideoList()
            }
        }
        // The dialog used depends on the mode, with search checked first; each dialog reloads with
        // loadData(false) once a sort is chosen.
        sortButton?.setOnClickListener {
            when {
                viewModel3?.isSearching == true -> getViewModel().showSortDialogPlaylist {
                    loadData(false)
                }
                viewModel3?.hasPlaylist() == true -> getViewModel().showSortDialogFolders {
                    loadData(false)
                }
                else -> getViewModel().showSortDialogVideos {
                    loadData(false)
                }
            }
        }

        // The text and the icon both open video selection with the current playlist, which is null
        // outside playlist mode.
        listOf(addVideoText, addButton).forEach {
            it?.setOnClickListener {
                context?.let { context ->
                    SelectVideoActivity.LAUNCHER.launchWithPlaylist(context, 1, viewModel3?.currentPlaylist)
                }
            }
        }

        selectionButton?.setOnClickListener {
            openSelectVideo(null)
        }
    }

    private fun observeVideos() {
        // A true first value marks loading and only shows the spinner; otherwise the list is
        // copied before ads are inserted.
        viewModel3?.videosLiveData?.observe(viewLifecycleOwner) { state ->
            val status = state.first
            val data = mutableListOf<Video>().apply {
                addAll(state.second)
            }
            hasPermission = true
            if (status) hideContent()
            else {
                // The size is taken before insertAds, so the count text and button visibility
                // count only real videos.
                val size = data.size
                insertAds(data)
                adapter?.setVideos(data) {
                    // The callback may arrive after the view is gone, so it stops when rootView is
                    // null.
                    if (rootView == null) return@setVideos
                    updateCountText(size)
                    updateToolbarButtons(size)
                    updateEmptyState()
                    showContent()
                }
            }
        }
    }


    private fun bindViews() {
        totalVideosText = rootView?.findViewById(R.id.tv_total_videos)
        emptyAdView = rootView?.findViewById(R.id.empty_view)
        gridButton = rootView?.findViewById(R.id.iv_list_grid)
        sortButton = rootView?.findViewById(R.id.iv_sort)
        selectionButton = rootView?.findViewById(R.id.iv_selection)
        titleLayout = rootView?.findViewById(R.id.rl_title)
        toolbar = rootView?.findViewById(R.id.toolbar)
        mainBackground = rootView?.findViewById(R.id.iv_main_bg)
        addButton = rootView?.findViewById(R.id.iv_add)
        addVideoText = rootView?.findViewById(R.id.tv_add_video)
        appBar = rootView?.findViewById(R.id.app_bar)
        scrollView = rootView?.findViewById(com.utility.R.id.scrollView)
        // The toolbar stays invisible until onToolbarReady runs after the options menu is created.
        toolbar?.invisible()
        setHasOptionsMenu(true)
        getBaseActivity2().setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener {
            if (parentFragment is VideoFragment) {
                (parentFragment as VideoFragment).isReady
            } else {
                // Outside a VideoFragment parent, navigation acts like a system back press.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
        mainBackground?.show()
        val padding = UtilsLib.convertDPtoPixel(requireContext(), 6)
        titleLayout?.setPadding(padding, 0, padding, 0)
        getBaseActivity2().updateTheme(rootView)
        if (viewModel3?.isSearching == true) {
            // Only the last path segment of the query is shown, so a query of /storage/Movies
            // gives the title Movies.
            toolbar?.title = viewModel3?.query?.substringAfterLast(File.separator)
        } else if (viewModel3?.hasPlaylist() == true) {
            toolbar?.title = viewModel3?.currentPlaylist?.displayName
        }
        swipeRefresh?.setOnRefreshListener { loadData(false) }
        hideContent()
        // When nested inside a VideoFragment, this screen's own app bar is hidden.
        if (parentFragment is VideoFragment) {
            appBar?.hide()
        }
    }

    override fun onItemClick(video: Video, position: Int) {
        // The raw position counts ad rows, so it is mapped first to match the ad-free videoSource
        // list used by openPlayer.
        val index = adjustPosition(position)
        if (adapter != null) {
            openPlayer(video, index)
        }
    }

    // Spreads ad placeholder items through the list, one after every maxPerSession videos.
    private fun insertAds(videos: MutableList<Video>) {
        if (getRecyclerView() == null || adapter == null) return
        val config = RemoteAdsConfig.getSharedInstance()
        if (!config.isAdsInListEnabled) return
        val maxPerSession = config.maxAdsPerSession

        if (videos.isEmpty()) return

        // The same placeholder instance is inserted at every ad slot.
        val ads = Video(-101, "", "", 0, 0, 0, 0, "", "", "")

        // With 7 videos and maxPerSession 3, adCount is 2: k=1 gives index 3 and k=2 gives
        // 6+2-1=7, producing v0 v1 v2 ad v3 v4 v5 ad v6.
        val adCount = videos.size / maxPerSession
        var h = 0
        for (k in 0..adCount) {
            h = k * maxPerSession

            if (k > 0) {
                // Each earlier insertion shifts later videos right by one, so the index grows by
                // k-1 to stay after every maxPerSession videos.
                h = h + k - 1
            }
            try {
                // Index 0 is skipped, so no list starts with an ad; an index equal to the size
                // appends at the end.
                if (h > 0 && h <= videos.size) {
                    videos.add(h, ads)
                }
            } catch (ignore: Exception) {
                break
            }
        }
    }

    private fun onToolbarReady() {
        toolbar?.show()
        // Menu items start hidden once the toolbar is shown.
        setMenuItemsVisible(false)
    }

    private fun openPlayer(video: Video, position: Int) {
        context?.let {
            viewModel3?.videoSource?.value?.let {
                val player = VideoPlayerManager.getInstance()
                // The queue is built from videoSource at the ad-free index, then the player
                // activity is started with the tapped video.
                player.controller.setQueueAt(it, position)
                VideoPlayingActivity.launcher.launch(requireContext(), video)
            }
        }

    }

    private fun openSelectVideo(video: Video?) {
        if (viewModel3 == null) return
        // Carries the query string when searching or the VideoPlaylist in playlist mode, and stays
        // null otherwise.
        var playlist: Any? = null
        viewModel3?.run {
            when {
                isSearching -> playlist = query
                hasPlaylist() -> playlist = currentPlaylist
            }
        }
        context?.let { SelectVideoActivity.LAUNCHER.launch(it, selectionType(), video, playlist) }
    }

    private fun notifyAdapterChanged() {
        // A full redraw happens only while the fragment is visible, the feature gate passes and
        // in-list ads are on.
        if (userVisible && FeatureGate.isFeatureAvailable(context) && RemoteAdsConfig.getSharedInstance().isAdsInListEnabled) {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun updateToolbarButtons(totalVideo: Int) = context?.let {
        titleLayout?.show()
        // In playlist mode the special-playlist check runs last, so for a normal playlist add and
        // sort stay visible even with 0 videos, while for a special playlist both are hidden
        // whatever the count.
        if (viewModel3?.hasPlaylist() == true) {
            if (totalVideo > 0) {
                sortButton?.show()
                selectionButton?.show()
                gridButton?.show()
            } else {
                sortButton?.hide()
                selectionButton?.hide()
                gridButton?.hide()
            }
            if (viewModel3?.isSpecialPlaylist() == true) {
                addButton?.hide()
                sortButton?.hide()
            } else {
                addButton?.show()
                sortButton?.show()
            }
        } else {
            addButton?.hide()
            if (totalVideo > 0) {
                sortButton?.show()
                selectionButton?.show()
                gridButton?.show()
            } else {
                sortButton?.hide()
                selectionButton?.hide()
                gridButton?.hide()
            }
        }
    }

    private fun updateEmptyState() {
        // Does nothing until the fragment is visible and permission has been seen, which
        // observeVideos sets on the first emission.
        if (!(userVisible && hasPermission)) return
        // Emptiness comes from the view model's snapshot, not the adapter, so ad placeholders
        // never count as content.
        val empty = viewModel3?.videosLiveData?.value?.second.isNullOrEmpty()
        if (empty) {
            scrollView?.visibility = View.VISIBLE
            emptyAdView?.visibility = View.VISIBLE
            emptyAdView?.setMessage(emptyMessage())
            emptyAdView?.showAd()
            // The add-video prompt appears only for playlists that are not special; folder and
            // search views never show it.
            if (viewModel3?.hasPlaylist() == true) {
                if (viewModel3?.isSpecialPlaylist() == true) {
                    addVideoText?.hide()
                    sortButton?.hide()
                } else {
                    addVideoText?.show()
                    sortButton?.show()
                }
            } else addVideoText?.hide()
        } else {
            addVideoText?.hide()
            scrollView?.visibility = View.GONE
            emptyAdView?.visibility = View.GONE
            // Removes the ad from the empty view when the list has content.
            emptyAdView?.removeAd()
        }
    }

    private fun updateCountText(size: Int) = context?.apply {
        // Only counts above 1 use the plural string, so 0 and 1 both use the singular label.
        totalVideosText?.text = if (size > 1)
            String.format(java.util.Locale.getDefault(), "%d %s", size, getString(R.string.videos))
        else
            String.format(java.util.Locale.getDefault(), "%d %s", size, getString(R.string.video))
    }

    private fun loadArguments() {
        viewModel3?.restoreState(arguments)
    }

    /**
     * A long press opens selection with that video passed along; the toolbar button passes null.
     */
    override fun onItemLongClick(video: Video) {
        openSelectVideo(video)
    }

    /**
     * Falls back to a lookup in rootView whenever the videoRecycler field is null.
     */
    override fun getRecyclerView(): RecyclerView? = videoRecycler ?: rootView?.findViewById(R.id.rv_videos)

    override fun onMoreClick(video: Video, position: Int) {
        val index = adjustPosition(position)
        val menuHelper = getViewModel()
        val playlist: VideoPlaylist? = viewModel3?.currentPlaylist
        // Action 0 opens the player at the mapped index; action 12 plays the whole videoSource
        // list from that index.
        menuHelper.showItemMenu(video, actionCallBack = { actionId ->
            when (actionId) {
                0 -> openPlayer(video, index)
                12 -> {
                    val data = viewModel3?.videoSource?.value
                    VideoUtils.playVideoList(context, data, index)
                }
            }
        }, playlist = playlist)
    }

    override fun getSelectedItem() = contentType

    /**
     * The order matters: views must be bound before listeners, the adapter must exist before
     * observation, and observation starts before the first loadData(true).
     */
    fun onViewReady(viewStub: View, savedInstanceState: Bundle?) {
        super.onViewCreated(viewStub, savedInstanceState)
        // Reset here so updateEmptyState stays silent until the first emission arrives.
        hasPermission = false
        bindViews()
        setupClickListeners()
        setupVideoList()
        observeVideos()
        loadData(true)
    }

    override fun getCoverImage(): ImageView? = searchButton ?: rootView?.findViewById(R.id.iv_search)

    override fun getSwipeRefresh() = rootView?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)

    override fun showContent() {
        swipeRefresh?.isRefreshing = false
    }

    override fun onPermissionGranted() {
        super.onPermissionGranted()
        // If refresh reports that no reload started, the spinner is stopped here since no emission
        // will end it.
        context?.let { context -> viewModel3?.let { if (!it.refresh(context)) showContent() } }
    }

    /**
     * The icon shows the mode a tap switches to: the list icon while in grid mode and the grid
     * icon in list mode.
     */
    open fun updateGridIcon(isGridVideo: Boolean) {
        context?.let {
            if (isGridVideo) {
                gridButton?.setImageResource(R.drawable.ic_menu_list)
            } else {
                gridButton?.setImageResource(R.drawable.ic_menu_grid)
            }
        }
    }

    override fun onDataReady() {
        super.onDataReady()
        updateEmptyState()
        notifyAdapterChanged()
    }

    override fun hideContent() {
        // The spinner starts only when video permission is held, so a permission prompt is not
        // covered by a pointless loading state.
        if (VideoUtils.hasVideoPermission(requireContext())) {
            swipeRefresh?.isRefreshing = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel3 = ViewModelProvider(this).get(VideoPlaylistViewModel::class.java)
        // Must follow view model creation so restoreState sees the playlist or folder path from
        // the arguments.
        loadArguments()
    }

    override fun onCreateOptionsMenu(mMenu: Menu, inflater: MenuInflater) {
        menu = mMenu
        inflater.inflate(R.menu.menu_video_detail_screen, mMenu)
        super.onCreateOptionsMenu(mMenu, inflater)
        // Posted so the toolbar is shown only after the menu is inflated and set up.
        toolbar?.post { onToolbarReady() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_search) {
            openSearch(getSelectedItem())
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun getLayoutId() = R.layout.fragment_video_list

    override fun onViewInflated(view: View?, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // The view must be non-null here; a null would throw before any setup runs.
        onViewReady(view!!, savedInstanceState)
    }

    override fun setUserVisible(isVisible: Boolean) {
        super.setUserVisible(isVisible)
        // Updates wait for inflation because both calls touch views and the adapter.
        if (inflated) {
            updateEmptyState()
            notifyAdapterChanged()
        }
    }
}
