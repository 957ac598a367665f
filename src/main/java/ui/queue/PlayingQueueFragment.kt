/*
 * Shows MusicPlayer's playing queue in a RecyclerView whose rows can be dragged, with repeat and
 * shuffle buttons, a count-and-duration summary, an embedded MiniPlayerView and a bottom "more"
 * menu. MusicPlayer is the source of the queue, and refreshQueue copies it into the adapter, then
 * updates the empty view, summary and icons. onVisible and onCollapsed attach or detach the mini
 * player's listener and refresh the list. EventBus events and adapter callbacks also trigger
 * refreshes. Views are bound in onViewCreated; onDestroyView cancels delayed work, detaches the
 * listener and unregisters from EventBus.
 */
package ui.queue

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseMusicFragment
import ui.bottomsheet.BottomMenuConfig
import ui.bottomsheet.BottomMenuDialogs
import app.event.Event
import app.event.EventType
import app.listitem.CountedTextItem
import app.listitem.SpacingItem
import app.listitem.TextItem
import app.songlist.DragAdapterWrapper
import app.songlist.SongItemListener
import app.songlist.SongMenu
import app.source.QueueSource
import io.reactivex.disposables.CompositeDisposable
import app.util.SongUtils
import callbacks.Callback
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.PlayerTheme
import com.obralix.music.data.models.Song
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.base.BaseActivity
import app.base.PlaybackActivity as BaseMusicActivity
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.main.MiniPlayerView
import com.obralix.music.ui.player.ActivityPlayerNew
import com.obralix.music.ui.player.PlayingQueueAdapter
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import playlistdialog.NewPlaylistDialog

class PlayingQueueFragment : BaseMusicFragment(), SongItemListener {
    private var adapter: PlayingQueueAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * The same instance goes to the PlayingQueueAdapter constructor. One branch of refreshQueue
     * refills it in place and then calls notifyDataSetChanged.
     */
    private var songs: ArrayList<Song>? = null
    private var repeatModeButton: AppCompatImageView? = null
    private var shuffleButton: AppCompatImageView? = null
    private var queueSizeText: TextView? = null
    private var emptyView: View? = null
    private var playerControls: FrameLayout? = null
    /**
     * Created lazily by setupMiniPlayer and dropped in onDestroyView, so each new view builds its
     * own.
     */
    private var miniPlayer: MiniPlayerView? = null
    /**
     * Posts only the delayed setupMiniPlayer call; onDestroyView removes its pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Built on the first overflow click and reused afterwards.
     */
    private var songMenu: SongMenu? = null

    override val layoutResId: Int
        get() = R.layout.fragment_playing_queue_content

    override fun onViewCreated(view: View, layoutId: Int, containerView: ViewGroup?) {
        super.onViewCreated(view, layoutId, containerView)
        // Without a context every view field stays null; each helper below null-checks the views
        // it uses.
        if (context == null) {
            return
        }
        bindViews(view)
    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_playing_songs)
        queueSizeText = view.findViewById(R.id.tv_queue_size)
        // All three controls share clickListener, which dispatches by view id in onControlClick.
        repeatModeButton = view.findViewById<AppCompatImageView?>(R.id.bt_change_repeat_mode)?.also {
            it.setOnClickListener(clickListener)
        }
        shuffleButton = view.findViewById<AppCompatImageView?>(R.id.ib_shuffle)?.also {
            it.setOnClickListener(clickListener)
        }
        emptyView = view.findViewById(R.id.ll_no_song)
        playerControls = view.findViewById(R.id.fr_player_controls)
        view.findViewById<View?>(R.id.iv_add_songs)?.setOnClickListener(clickListener)
        // setupRecyclerView comes first because it guarantees songs is non-null before
        // updateQueueSizeText reads it.
        setupRecyclerView()
        updateQueueSizeText()
        updateShuffleIcon()
        updateRepeatIcon()
        setupMiniPlayer()
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // THEME_3 inside ActivityPlayerNew pads the top by the action bar height. THEME_3 in any
        // other host leaves the padding as it is, and other themes reset it to zero.
        if (PreferenceHelper.getShapeOrTheme(requireContext()) == PlayerTheme.THEME_3) {
            if (getBaseActivity() is ActivityPlayerNew) {
                view.setPadding(0, SongUtils.getActionBarHeight(activity), 0, 0)
            }
        } else {
            view.setPadding(0, 0, 0, 0)
        }
    }

    private fun openAddSongs() {
        AddAudioBookActivity.start(getHostContext(), null, QueueSource.PLAYING_QUEUE)
    }

    private fun setupMiniPlayer() {
        // Ensures at most one mini player per view. It is called from bindViews and again 250 ms
        // after onVisible, so a fragment bound while hidden still gets its mini player once shown.
        if (miniPlayer != null || !isFragmentAlive() || !isFragmentVisible() || playerControls == null || getHostContext() == null) {
            return
        }
        // Marks it as being on the queue screen and hides its queue button. It is then added to
        // the container, registered as a listener on the activity, and given a bottom margin for
        // the ad height.
        miniPlayer = MiniPlayerView(getHostContext()!!).apply {
            fromQueueScreen = true
            hideQueueButton()
            updateVisibility()
            refreshAll()
            playerControls!!.addView(this)
            attachListener(this)
            updatePlayerMargin()
        }
    }

    override fun onSongClick(song: Song?, position: Int) {
        // The adapter position is used directly as the queue index, so row order must match
        // MusicPlayer's queue order.
        MusicPlayer.playSongAt(position)
    }

    override fun onSongListUpdated() {
        refreshQueue(false)
    }

    override fun onSongMoreClick(view: View?, song: Song?, position: Int) {
        if (songMenu == null) {
            // disposables is created here if the base class left it null; SongMenu then shares it
            // for its subscriptions.
            if (disposables == null) {
                disposables = CompositeDisposable()
            }
            songMenu = SongMenu(getBaseActivity(), disposables!!)
        }
        songMenu?.showQueueMenu(song)
    }

    override fun onQueueChanged() {
        refreshQueue(false)
    }

    /**
     * Safe to call repeatedly. The adapter is built once, and the adapter, drag helper and scroll
     * are wired only when the RecyclerView is not yet holding this adapter, so repeated refreshes
     * add no extra ItemTouchHelper.
     */
    private fun setupRecyclerView() {
        recyclerView?.let { targetView ->
            targetView.layoutManager = WrapContentLinearLayoutManager(getHostContext())
        }
        if (adapter == null) {
            if (songs == null) {
                songs = ArrayList()
            }
            adapter = PlayingQueueAdapter(getHostContext(), songs, this)
        }
        recyclerView?.let { targetView ->
            if (targetView.adapter != adapter) {
                targetView.adapter = this@PlayingQueueFragment.adapter
                // DragAdapterWrapper serves as the ItemTouchHelper callback, and the adapter keeps
                // the helper so its rows can start drags.
                val callback = DragAdapterWrapper(this@PlayingQueueFragment.adapter)
                val touchHelper = ItemTouchHelper(callback)
                this@PlayingQueueFragment.adapter!!.setItemTouchHelper(touchHelper)
                touchHelper.attachToRecyclerView(targetView)
                scheduleScrollToCurrent()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshQueue(scrollToCurrent: Boolean) {
        setupRecyclerView()
        val targetAdapter = adapter
        // When itemCount differs from the queue size, the adapter gets the new queue through
        // replaceSongs. Otherwise the songs list is refilled in place and notifyDataSetChanged()
        // is called.
        if (targetAdapter != null && targetAdapter.itemCount != MusicPlayer.getPlayingQueue().size) {
            targetAdapter.replaceSongs(MusicPlayer.getPlayingQueue())
        } else {
            songs?.let { current ->
                current.clear()
                current.addAll(MusicPlayer.getPlayingQueue())
            } ?: run {
                songs = ArrayList(MusicPlayer.getPlayingQueue())
            }
            adapter?.notifyDataSetChanged()
        }
        // Only the visibility callbacks pass true; list updates and events refresh without jumping
        // the scroll position.
        if (scrollToCurrent && recyclerView != null) {
            scheduleScrollToCurrent()
        }
        updateEmptyState()
        updateQueueSizeText()
        updateShuffleIcon()
        updateRepeatIcon()
        miniPlayer?.updateVisibility()
    }

    /**
     * Unlike refreshQueue, this always calls replaceSongs whatever the sizes. The mini player is
     * hidden only when songs is known to be empty; a null list leaves it VISIBLE.
     */
    override fun refreshOnResume() {
        super.refreshOnResume()
        adapter?.let { targetAdapter ->
            targetAdapter.replaceSongs(MusicPlayer.getPlayingQueue())
            updateQueueSizeText()
        }
        miniPlayer?.let { player ->
            player.visibility = when (songs?.isEmpty()) {
                true -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    fun scheduleScrollToCurrent() {
        // The 150 ms delay gives the list time to lay out new data before scrollToCurrentSong
        // reads the visible positions.
        recyclerView?.postDelayed({ scrollToCurrentSong() }, 150)
    }

    override fun refreshAdapter() {
        // Redraws rows from the current list without reloading it from MusicPlayer.
        adapter?.notifyDataSetChanged()
    }

    private fun onControlClick(view: View) {
        when (view.id) {
            R.id.bt_change_repeat_mode -> onRepeatModeClick()
            R.id.ib_shuffle -> onShuffleClick()
            R.id.iv_add_songs -> openAddSongs()
        }
    }

    private fun onRepeatModeClick() {
        // After the toggle, the icon is read back from MusicPlayer, so it shows the player's
        // actual mode.
        MusicPlayer.toggleRepeatMode()
        updateRepeatIcon()
    }

    private fun onShuffleClick() {
        MusicPlayer.toggleShuffle()
        updateShuffleIcon()
    }

    private fun updateShuffleIcon() {
        shuffleButton?.setImageResource(MusicPlayer.getShuffleIconRes())
    }

    private fun updateRepeatIcon() {
        repeatModeButton?.setImageResource(MusicPlayer.getRepeatIconRes())
    }

    private fun updateEmptyState() {
        // Does nothing until the views and list exist. Then exactly one of the list and the empty
        // view is visible.
        if (emptyView == null || recyclerView == null || songs == null) {
            return
        }
        val hasSongs = songs!!.size != 0
        if (hasSongs) {
            if (!recyclerView!!.isShown) {
                recyclerView?.visibility = View.VISIBLE
            }
            emptyView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }
    }

    private fun updateQueueSizeText() {
        if (context == null) {
            return
        }
        queueSizeText?.let { textView ->
            val songLabel = if (songs != null && songs!!.size > 1) getString(R.string.str_tab_song_title) else getString(R.string.str_song)
            var summary = "${songs?.size} $songLabel"
            // From 500 songs upward the duration sum is skipped and only the count is shown.
            // Example: two songs of 60000 and 120000 give "2 <label> [formatDuration(180000)]".
            if (songs == null || songs!!.size < 500) {
                var totalDuration: Long = 0
                for (song in songs!!) {
                    // songs with the duration 9999999 are left out of the total
                    if (song != null && song.duration != 9999999L) {
                        totalDuration += song.duration
                    }
                }
                summary = "$summary [${SongUtils.formatDuration(totalDuration)}]"
            }
            textView.text = summary
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Collapsing detached the mini player; it is attached again and catches up on what it
        // missed.
        miniPlayer?.let { player ->
            attachListener(player)
            player.refreshAll()
        }
        refreshQueue(true)
        // This retries creating the mini player in case bindViews ran while the fragment was
        // hidden.
        handler.postDelayed({ setupMiniPlayer() }, 250)
    }

    override fun onCollapsed() {
        super.onCollapsed()
        // While collapsed, the mini player is hidden and gets no callbacks; the list is still
        // refreshed and scrolled.
        miniPlayer?.let { player ->
            player.visibility = View.GONE
            detachListener(player)
        }
        refreshQueue(true)
    }

    fun attachListener(listener: Callback) {
        (activity as? BaseMusicActivity)?.addListener(listener)
    }

    fun detachListener(listener: Callback) {
        (activity as? BaseMusicActivity)?.removeListener(listener)
    }

    /**
     * The bottom margin equals the native ad height in ActivityPlayerNew and 0 elsewhere. The cast
     * requires the controls container to have RelativeLayout params.
     */
    fun updatePlayerMargin() {
        if (isFragmentAlive()) {
            val sheetHeight = if (activity is ActivityPlayerNew) (activity as ActivityPlayerNew).getNativeAdsHeight() else 0
            if (playerControls != null) {
                val layoutParams = playerControls!!.layoutParams as RelativeLayout.LayoutParams
                layoutParams.bottomMargin = sheetHeight
                playerControls!!.layoutParams = layoutParams
            }
        }
    }

    override fun onDestroyView() {
        // The pending setupMiniPlayer is cancelled first so it cannot rebuild a mini player after
        // the view is gone. The listener is then detached before the reference is dropped.
        handler.removeCallbacksAndMessages(null)
        miniPlayer?.let { player ->
            detachListener(player)
        }
        setActiveState(false)
        miniPlayer = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread. FOCUS_CURRENT_SONG works like scrollToCurrentSong, and
     * SONG_LIST_CHANGED reloads the list without scrolling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Event) {
        when (event.type) {
            EventType.FOCUS_CURRENT_SONG -> {
                recyclerView?.let { list ->
                    val layoutManager = list.layoutManager as LinearLayoutManager?
                    if (layoutManager != null) {
                        val currentIndex = MusicPlayer.getCurrentQueueIndex()
                        // Here index 0 is accepted, as it is in scrollToCurrentSong.
                        if (currentIndex >= 0 && (layoutManager.findLastVisibleItemPosition() < currentIndex + 1 || layoutManager.findFirstVisibleItemPosition() > currentIndex - 1)) {
                            layoutManager.scrollToPositionWithOffset(currentIndex, 0)
                        }
                    }
                }
            }
            EventType.SONG_LIST_CHANGED -> refreshQueue(false)
            else -> {}
        }
    }

    private fun scrollToCurrentSong() {
        // Reached only through the post queued on recyclerView, so the view existed when the
        // scroll was scheduled.
        val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager?
        if (layoutManager != null) {
            val currentIndex = MusicPlayer.getCurrentQueueIndex()
            // Example: current index 10 with rows 3–12 visible gives 12 < 11 false and 3 > 9
            // false, so there is no scroll. With rows 3–10 visible, 10 < 11 is true, so row 10
            // scrolls to the top.
            if (currentIndex >= 0 && (layoutManager.findLastVisibleItemPosition() < currentIndex + 1 || layoutManager.findFirstVisibleItemPosition() > currentIndex - 1)) {
                layoutManager.scrollToPositionWithOffset(currentIndex, 0)
            }
        }
    }

    fun showMoreMenu() {
        // The menu needs an AppCompatActivity host; any other context shows nothing.
        val activity = getHostContext()
        if (activity !is AppCompatActivity) {
            return
        }
        val spacingItem = SpacingItem.create().setEndOffset(16)
        val saveItem = CountedTextItem
            .create(1, getString(R.string.str_save_as_new_playlist), R.drawable._ic_save_white)
        val addItem = CountedTextItem
            .create(2, getString(R.string.str_add_song_to_queue), R.drawable._ic_all_add_white)
        val clearItem = CountedTextItem
            .create(3, getString(R.string.str_clear_queue), R.drawable._ic_all_delete_white)
        // The spacing item comes first; ids 1, 2 and 3 are what onMenuItemSelected matches
        // against.
        val items = listOf(spacingItem, saveItem, addItem, clearItem)
        BottomMenuDialogs.show(activity, BottomMenuConfig.BottomMenuConfigBuilder()
            .setTitleRes(R.string.more)
            .setItems(items)
            .setDataSource { view, dialog, item, data ->
                onMenuItemSelected(1, this@PlayingQueueFragment, 2, 3, view, dialog, item, data)
            }
            .build())
    }

    private fun showSaveDialog() {
        if (getHostContext() is BaseActivity) {
            // Passes the fragment's songs list as it currently stands; with a host that is not a
            // BaseActivity, nothing happens.
            NewPlaylistDialog(getHostContext() as BaseActivity, disposables).createForSongs(songs, "pqa3")
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): PlayingQueueFragment {
            val fragment = PlayingQueueFragment()
            // The arguments Bundle is always present but empty.
            fragment.arguments = Bundle()
            return fragment
        }

        private fun onMenuItemSelected(saveId: Int, fragment: PlayingQueueFragment, addId: Int, clearId: Int, view: View?, dialog: Dialog, item: TextItem?, data: List<Any>?) {
            // The id is the first element of data. Null data returns before the dialog is
            // dismissed, while an unmatched id still dismisses it.
            val id = (data ?: return)[0] as Int
            when (id) {
                saveId -> fragment.showSaveDialog()
                addId -> fragment.openAddSongs()
                clearId -> MusicPlayer.stopAndResetQueue()
            }
            dialog.dismiss()
        }
    }

    /**
     * Property initializers run during construction, so this listener exists before bindViews
     * assigns it even though it is declared last.
     */
    private val clickListener = View.OnClickListener { view -> onControlClick(view) }
}
