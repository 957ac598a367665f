/*
 * Shows the user's duplicate songs after a spinning radar animation, and holds the results back
 * until both a two-second minimum delay and the view model's data have arrived. initViews starts
 * the delay coroutine and asks the view model for duplicates. The LiveData observer passes the
 * result to setSongs, and whichever of the two steps sees the other's flag already set calls
 * beginScanDisplay, which swaps the radar for the list or the empty view. Tapping a song plays it
 * and reveals an embedded mini player, which is attached half a second after each data delivery.
 * EventBus events, received between onCreate and onDestroy, refilter the list or reveal the
 * player.
 */
package app.duplicates

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FragmentUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.Song
import com.obralix.music.helper.SongScanner
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.main.MainActivityBase
import com.obralix.music.ui.main.MiniPlayerView
import com.obralix.music.ui.songs.selection.SongSelectionFragment
import app.base.PlaybackActivity as BaseMusicActivity
import app.base.PlaybackFragment
import app.event.Event
import app.event.EventType
import ads.FirebaseEventTracker
import app.songlist.SongItemListener
import app.songlist.SongListAdapter
import app.songlist.SongMenu
import app.util.FeatureGate
import app.util.SongUtils
import kotlin.collections.toMutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DuplicateSongFragment : PlaybackFragment(), View.OnClickListener, SongScanner.ScanListener, SongItemListener {

    private lateinit var mContext: Context

    private lateinit var toolbar: Toolbar

    private lateinit var recyclerView: RecyclerView

    private var mEmptyAdView: EmptyAdView? = null

    private lateinit var mIvSelect: AppCompatImageView

    private var mIvRadarRotate: AppCompatImageView? = null

    private lateinit var mLayoutRadar: RelativeLayout

    private lateinit var mTvScanning: TextView

    private lateinit var mTvNumberSong: TextView

    private lateinit var frPlayerControls: FrameLayout

    private lateinit var frAdTopContainer: FrameLayout

    private lateinit var frBottomNativeAds: FrameLayout

    private lateinit var viewModel: DuplicateSongViewModel

    private lateinit var songAdapter: SongListAdapter
    /**
     * Turns true when a song is clicked or a PLAY_SONG_IN_DUPLICATE_SCREEN event arrives, and
     * nothing here sets it back; it decides whether the mini player may be shown.
     */
    private var playerVisible = false
    private lateinit var songMenuHelper: SongMenu

    private lateinit var mRadarAnimation: RotateAnimation
    /**
     * Backing list that is handed to the adapter at construction and refilled in place by
     * setSongs; the adapter and the selection screen each receive copies of it.
     */
    private val songs = ArrayList<Song>()

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Written from the IO coroutine and from the main thread; volatile so each side reads the
     * other's latest flag when deciding whether to show results.
     */
    @Volatile
    private var delayPassed = false
    @Volatile
    private var scanDone = false

    /**
     * The !! on each lookup makes a missing view id fail at once; only the empty ad view and the
     * radar icon may be absent.
     */
    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)!!
        recyclerView = view.findViewById(R.id.recyclerView)!!
        mEmptyAdView = view.findViewById(R.id.empty_ad_view)
        mIvSelect = view.findViewById(R.id.ivSelect)!!
        mIvRadarRotate = view.findViewById(R.id.ivRadarRotate)
        mLayoutRadar = view.findViewById(R.id.layoutScanning)!!
        mTvScanning = view.findViewById(R.id.tvScanning)!!
        mTvNumberSong = view.findViewById(R.id.tvNumberSongs)!!
        frPlayerControls = view.findViewById(R.id.fr_player_controls)!!
        frAdTopContainer = view.findViewById(R.id.fr_ad_top_container)!!
        frBottomNativeAds = view.findViewById(R.id.fr_bottom_native_ads)!!
        mTvNumberSong.visibility = View.GONE
    }

    /**
     * Returns false when the activity is a MainActivityBase that reports a different top fragment,
     * so ads appear only while this screen is on top; otherwise FeatureGate decides.
     */
    private fun canShowAd(): Boolean {
        if (baseActivity is MainActivityBase) {
            if ((baseActivity as MainActivityBase).isDifferentTopFragment(this))
                return false
        }
        return FeatureGate.isFeatureAvailable(baseActivity)
    }

    /**
     * Does nothing until scanDone is set. The whole body runs inside mEmptyAdView?.run, so if the
     * layout has no empty_ad_view the list never appears and the radar keeps spinning. Fewer than
     * two songs counts as empty: with 1 song the list is hidden, the empty view is shown, and the
     * count text ends up GONE because the later line overrides INVISIBLE.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshSongList() {
        if (!scanDone) return

        mEmptyAdView?.run {
            if (songs.size < 2) {
                recyclerView.visibility = View.INVISIBLE
                visibility = View.VISIBLE
                if (canShowAd()) showAd()
                mTvNumberSong.visibility = View.INVISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                visibility = View.GONE
                mTvNumberSong.visibility = View.VISIBLE
            }

            // Here, visibility refers to the EmptyAdView receiver, not to the fragment's root
            // view.
            if (visibility == View.VISIBLE
                && canShowAd()
            ) showAd()

            val numOfSong = songs.size
            songAdapter.setSongs(songs.toMutableList())
            // For example, 5 songs gives "5 " followed by the localized label.
            mTvNumberSong.text = "$numOfSong " + getString(R.string.str_duplicate_songs)
            mIvSelect.visibility = if (numOfSong > 1) View.VISIBLE else View.INVISIBLE
            mTvNumberSong.visibility = if (numOfSong > 1) View.VISIBLE else View.GONE

            // Scanning is over at this point, so the radar layout is hidden and its endless
            // rotation is stopped.
            mLayoutRadar.visibility = View.GONE
            mIvRadarRotate?.clearAnimation()
        }
    }

    private fun initViews() {
        viewModel = ViewModelProvider(this)[DuplicateSongViewModel::class.java]
        songMenuHelper = SongMenu(baseActivity, disposables)
        recyclerView.visibility = View.INVISIBLE
        mIvSelect.visibility = View.INVISIBLE
        frPlayerControls.visibility = View.GONE

        // The radar starts 250 ms after setup; onDestroyView removes this callback if the view
        // dies first.
        handler.postDelayed({ startRadarAnimation() }, 250L)

        // Results are shown only once both the minimum scan delay has passed and the data has loaded
        lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // The minimum time the scanning screen stays up, even when the data arrives sooner.
            delay(2000)
            delayPassed = true
            if (scanDone) {
                withContext(Dispatchers.Main) {
                    beginScanDisplay()
                }
            }
        }

        mIvSelect.setOnClickListener(this)
        toolbar.setNavigationOnClickListener { baseActivity.onBackPressed() }

        songAdapter = SongListAdapter(requireContext(), songs, this)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = songAdapter

        // Clears both flags and triggers the load; the result comes back through the observer
        // registered below.
        resetScanState()

        viewModel.duplicateSongsLiveData.observe(viewLifecycleOwner) { songs ->
            listLoading = false
            setSongs(songs)
        }
    }

    /**
     * Hides any existing mini player and shows the scanning label before requesting duplicates
     * from the view model.
     */
    private fun resetScanState() {
        scanDone = false
        delayPassed = false
        miniPlayerView?.visibility = View.GONE
        mTvScanning.text = getString(R.string.str_lbl_scanning)
        viewModel.getDuplicateSongs()
    }

    private var filterText = ""

    /**
     * Sets scanDone itself, so it can be called from either the delay path or the data path.
     */
    private fun beginScanDisplay() {
        scanDone = true
        filterText = ""
        refreshSongList()
    }

    /**
     * Spins the radar icon about its own centre, one full turn every 2000 ms, repeating without
     * end at constant speed.
     */
    private fun startRadarAnimation() {
        mIvRadarRotate?.run {
            mRadarAnimation = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            mRadarAnimation.duration = 2000
            mRadarAnimation.repeatCount = Animation.INFINITE
            mRadarAnimation.interpolator = LinearInterpolator()
            startAnimation(mRadarAnimation)
        }
    }

    /**
     * Refills the shared list in place, so the adapter, which holds the same list, sees the new
     * contents.
     */
    private fun setSongs(songs: List<Song>) {
        this@DuplicateSongFragment.songs.clear()
        this@DuplicateSongFragment.songs.addAll(songs)
        scanDone = true
        if (delayPassed) beginScanDisplay()

        // The mini player is added 500 ms after each delivery; the null check in addMiniPlayer
        // ensures repeated deliveries attach only one.
        handler.postDelayed({
            addMiniPlayer()
        }, 500)
    }

    private var miniPlayerView: MiniPlayerView? = null
    private var listLoading = false

    /**
     * Creates the player with the current playerVisible state, places it in frPlayerControls and
     * registers it with the activity. mContext must be a BaseMusicActivity or the cast throws;
     * onDestroyView unregisters it.
     */
    private fun addMiniPlayer() {
        if (miniPlayerView == null) {
            val playerVisibility = if (playerVisible) View.VISIBLE else View.GONE
            miniPlayerView = MiniPlayerView(mContext).apply {
                visibility = playerVisibility
                isEmbedded = true
                frPlayerControls.addView(this)
                frPlayerControls.visibility = playerVisibility
                onHidden()
                (mContext as BaseMusicActivity).addListener(this)
            }
        }
    }

    /**
     * Opens the selection screen over the activity's content view, passing a copy of the current
     * list plus the long-pressed song, or null when called from the select icon.
     */
    private fun showSongSelection(song: Song?) {
        FragmentUtils.add(
            baseActivity.supportFragmentManager,
            SongSelectionFragment.newInstanceForDuplicateSongs(ArrayList(songs), song, false),
            android.R.id.content, false, true
        )
    }

    override fun onSongLongClick(song: Song, index: Int) {
        super<SongItemListener>.onSongLongClick(song, index)
        showSongSelection(song)
    }

    override fun onFolderSongsLoaded(songs: List<Song>) {

    }

    override fun onSelectionChanged(selectionCount: Int) {
        super<SongItemListener>.onSelectionChanged(selectionCount)
    }

    /**
     * Reveals the player frame before starting playback, so the mini player has a visible
     * container.
     */
    override fun onSongClick(song: Song, index: Int) {
        playerVisible = true
        frPlayerControls.visibility = View.VISIBLE
        playOrToggleSong(song, index, songs)
    }

    /**
     * When the menu handler reports id 6, only the adapter row at index is removed; the fragment's
     * songs list still contains that song.
     */
    override fun onSongMoreClick(v: View, song: Song, index: Int) {
        songMenuHelper.showSongMenuWithHandler(song) { _, _, menuId, _ ->
            if (menuId == 6) {
                songAdapter.removeSongAt(index)
            }
        }
    }

    override fun onSongsLoaded(songs: List<Song>) {
        super<SongScanner.ScanListener>.onSongsLoaded(songs)
    }

    override fun onPathScanned(path: String) {
        super<SongScanner.ScanListener>.onPathScanned(path)
        // Records the most recently scanned path; beginScanDisplay clears it.
        filterText = path
    }

    override fun onScanFinished(success: Boolean) {
        super<SongScanner.ScanListener>.onScanFinished(success)
    }

    /**
     * Re-renders the list only when canShowAd allows it, which also means only while this screen
     * is on top.
     */
    override fun onDataReady() {
        super.onDataReady()
        updateMainActivityFragment()
        if (canShowAd()) {
            refreshSongList()
        }
    }

    override fun onScanStarted() {
        super<SongScanner.ScanListener>.onScanStarted()
    }

    override fun onQueueChanged() {
        super.onQueueChanged()
        updatePlayerVisibility()
    }

    override fun onSongOrderChanged() {
        super<SongItemListener>.onSongOrderChanged()
    }

    /**
     * Chooses the parent fragment when it is a BaseFragment, otherwise this fragment, and passes
     * it to the activity's top-fragment check.
     */
    fun updateMainActivityFragment() {
        if (FeatureGate.isFeatureAvailable(context)) {
            val topFragment = (if (parentFragment is BaseFragment) parentFragment else this) as BaseFragment
            val baseActivity = baseActivity
            if (baseActivity is MainActivityBase) {
                baseActivity.isDifferentTopFragment(topFragment)
            }
        }
    }

    /**
     * SongUtils.canTriggerClick debounces rapid taps; only the select icon is handled.
     */
    override fun onClick(view: View) {
        if (!SongUtils.canTriggerClick()) {
            return
        }
        when (view.id) {
            mIvSelect.id -> {
                showSongSelection(null)
            }
        }
    }

    /**
     * Landscape always hides the mini player; in portrait it is restored through
     * updatePlayerVisibility, but only after scanning has finished.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        miniPlayerView?.let {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                it.visibility = View.GONE
            } else if (scanDone) {
                updatePlayerVisibility()
            }
        }
    }

    /**
     * The context is captured once here. The registration check prevents a second registration
     * when the fragment is created again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_duplicate_song, container, false).apply {
            baseActivity.updateTheme(this)
            bindViews(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Drops every pending handler callback (radar start and mini player add) so none of them touch
     * released views. It also unregisters the player and nulls it, so the next view builds a fresh
     * one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        miniPlayerView?.let {
            (activity as BaseMusicActivity?)?.removeListener(it)
        }
        miniPlayerView = null
    }

    /**
     * Delivered on the main thread. SONG_LIST_CHANGED asks the view model to refilter, and the new
     * list returns through the LiveData observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            EventType.SONG_LIST_CHANGED -> {
                viewModel.filterAvailableSongs()
            }
            EventType.PLAY_SONG_IN_DUPLICATE_SCREEN -> {
                playerVisible = true
                updatePlayerVisibility()
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        updateMainActivityFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "find_duplicate_songs")
    }

    /**
     * Shows the player only when the queue is non-empty and playerVisible is true, and hides it
     * when the queue is null or empty. When playerVisible is false and the queue has songs,
     * visibility is left unchanged.
     */
    private fun updatePlayerVisibility() {
        miniPlayerView?.let {
            if (MusicPlayer.getPlayingQueue() != null && MusicPlayer.getPlayingQueue().isNotEmpty()) {
                if (playerVisible) {
                    frPlayerControls.visibility = View.VISIBLE
                    it.visibility = View.VISIBLE
                }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Re-evaluates player visibility and redraws every row, for example to refresh playing-state
     * markers.
     */
    override fun refreshContent() {
        updatePlayerVisibility()
        songAdapter.notifyDataSetChanged()
    }

    override fun onQueueChangedEmpty() {
        super.onQueueChangedEmpty()
        miniPlayerView?.visibility = View.GONE
    }

    /**
     * Hides the player and detaches its listener; the !! assumes the fragment is still attached to
     * its activity.
     */
    override fun onMusicServiceDisconnected() {
        super.onMusicServiceDisconnected()
        miniPlayerView?.let {
            it.visibility = View.GONE
            (activity as BaseMusicActivity?)!!.removeListener(it)
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    companion object {
        fun newInstance() = DuplicateSongFragment().apply {
            arguments = Bundle()
        }
    }
}
