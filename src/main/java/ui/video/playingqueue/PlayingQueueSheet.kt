package ui.video.playingqueue

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.songlist.DragAdapterWrapper
import app.video.VideoAdapter
import app.video.utils.VideoUtils
import app.video.utils.hide
import app.video.utils.show
import app.video2.VideoMenuHelper
import bottomsheet.BaseBottomSheetFragment
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.main.MainActivityBase
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.player.OnPlayerChangeListener
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.player.VideoQueueMenu
import com.obralix.music.ui.video.select_video.SelectVideoActivity
import com.utility.ScreenUtils
import com.utility.UtilsLib

import java.util.Locale

/**
 * Bottom sheet that lists the player controller's queue and lets the user play, reorder or act on
 * entries; it listens to controller events between onViewCreated and onDestroyView and receives
 * row taps through VideoCallback.
 */
class PlayingQueueSheet : BaseBottomSheetFragment(), OnPlayerChangeListener, VideoAdapter.VideoCallback {

    companion object {
        /**
         * Each call creates a new sheet and shows it under the class's canonical name as the
         * fragment tag.
         */
        fun show(activity: AppCompatActivity) {
            PlayingQueueSheet().show(
                activity.supportFragmentManager,
                PlayingQueueSheet::class.java.canonicalName
            )
        }
    }

    /**
     * View references are looked up in initViews and stay null if the layout lacks the id, so
     * every use goes through safe calls.
     */
    private var btnMore: ImageView? = null
    private var rvItems: RecyclerView? = null
    private var tvTitle: TextView? = null
    private var ivClose: ImageView? = null

    /**
     * Bound to the main looper so that onChange, whichever thread calls it, hands work to the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Built on first use; the swap listener forwards each drag result (first index, second index)
     * to the controller's moveItem so the player's queue follows the visible order.
     */
    private val adapterLazy: Lazy<VideoAdapter> = lazy {
        VideoAdapter(true).apply {
            setOnSwapListener {
                // Moves are sent only while the sheet is attached to a context.
                if (this@PlayingQueueSheet.context != null) {
                    VideoPlayerManager.getInstance()
                        .controller.moveItem(it.first, it.second)
                }
            }
        }
    }
    /**
     * requireActivity throws if this is first read while detached, and the cast fails unless the
     * host is a BaseActivity.
     */
    private val playerHelperLazy: Lazy<VideoQueueMenu> = lazy {
        VideoQueueMenu(requireActivity() as BaseActivity)
    }
    /**
     * queueKey is declared below, but the lazy block reads it only on first access, after
     * construction has set it.
     */
    private val menuHelperLazy: Lazy<VideoMenuHelper> = lazy {
        VideoMenuHelper(requireActivity() as BaseActivity, queueKey)
    }
    private val queueKey = "Screens.Video.PLAYING_QUEUE"

    private fun getAdapter(): VideoAdapter {
        return adapterLazy.value
    }

    private fun getPlayerHelper(): VideoQueueMenu {
        return playerHelperLazy.value
    }

    fun getMenuHelper(): VideoMenuHelper {
        return menuHelperLazy.value
    }

    /**
     * Writes the playing_queue string followed by the count in parentheses, so a size of 3 ends in
     * " (3)"; digits follow the default locale.
     */
    private fun updateTitle(size: Int) {
        tvTitle?.text = String.format(
            Locale.getDefault(),
            "%s (%d)",
            context?.getString(R.string.playing_queue),
            size
        )
    }

    /**
     * Long presses are ignored in this sheet.
     */
    override fun onItemLongClick(video: Video) {
    }

    override fun onMoreClick(video: Video, position: Int) {
        // Action 0 makes this video the current one and plays it, as a tap on the row does.
        // Action 12 replays the whole queue from this row and closes a VideoPlayingActivity host.
        getMenuHelper().showItemMenu(video, true, {
            when (it) {
                0 -> {
                    VideoPlayerManager.getInstance().controller.playQueuedVideo(video)
                    dismiss()
                }

                12 -> {
                    val videos = VideoPlayerManager.getInstance().controller.queue
                    // Starts the list at the tapped row's index within the controller's current
                    // queue.
                    VideoUtils.playVideoList(context, videos, position, true)
                    val activity: Activity? =
                        if (context is VideoPlayingActivity) context as Activity else null
                    activity?.finish()
                }
            }
        })
    }

    /**
     * Tapping a row makes it the queued current video, starts playback through the player helper,
     * then closes the sheet.
     */
    override fun onItemClick(video: Video, position: Int) {
        VideoPlayerManager.getInstance().controller.playQueuedVideo(video)
        VideoPlayerManager.getInstance().playerHelper.startDefault()
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated so controller events stop reaching this sheet
        // once its view is gone.
        VideoPlayerManager.getInstance().controller.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VideoPlayerManager.getInstance().controller.addListener(this)
        // distinctUntilChanged stops repeated false values from dismissing dialogs again. Each
        // time background play ends on a MainActivityBase host, every DialogFragment in the host's
        // manager is closed, and then this sheet is closed too.
        Transformations.distinctUntilChanged(VideoPlayerManager.getInstance()
            .getBackgroundPlayState()).observe(viewLifecycleOwner) { isBackgroundPlay ->
                if (!isBackgroundPlay) {
                    (activity as? MainActivityBase)?.let { a ->
                        a.supportFragmentManager.fragments?.let {
                            // Empty fragment lists are skipped; dismiss below still runs for the
                            // sheet itself.
                            if (!UtilsLib.isEmptyList(it)) {
                                it.forEach { fm ->
                                    if (fm is DialogFragment) {
                                        fm.dismiss()
                                    }
                                }
                            }
                        }
                        dismiss()
                    }
                }
            }
    }

    override fun getLayoutRes(): Int {
        return R.layout.bottom_sheet_playing_queue
    }

    override fun onChange(
        what: Int,
        obj: Any?
    ) {
        // Posting defers handling to the main thread; by the time it runs the view may be
        // destroyed, which onPlayerEvent checks.
        handler.post {
            onPlayerEvent(what, obj)
        }
    }

    fun onPlayerEvent(
        event: Int,
        message: Any?
    ) {
        // The view check must come first, because viewLifecycleOwner throws when no view exists;
        // events arriving while below STARTED are dropped, not queued.
        if (view == null || !viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        when (event) {
            1 -> {
                // The adapter refreshes its current-video marker.
                getAdapter().updateCurrentVideo()
            }

            2 -> {
                // The queue is read again from the controller; an empty queue closes this sheet
                // and finishes a VideoPlayingActivity host, otherwise the title count and list are
                // refreshed.
                val queue = VideoPlayerManager.getInstance().controller.queue
                if (queue.isEmpty()) {
                    dismiss()
                    val activity: Activity? =
                        if (context is VideoPlayingActivity) context as Activity else null
                    activity?.finish()
                } else {
                    updateTitle(queue.size)
                    getAdapter().setVideos(queue)
                }
            }

            16 -> {
                // Only an Int payload is passed to the adapter; any other payload is ignored.
                if (message is Int) {
                    getAdapter().updateItemFromPlayer(message)
                }
            }

            4 -> {
                // Closes this sheet, finishes a VideoPlayingActivity host, then closes each added
                // DialogFragment of a MainActivityBase host.
                dismiss()
                val activity: Activity? =
                    if (context is VideoPlayingActivity) context as Activity else null
                activity?.finish()
                (context as? MainActivityBase)?.supportFragmentManager?.fragments
                    ?.let { fm ->
                        if (!UtilsLib.isEmptyList(fm)) {
                            fm.forEach {
                                // Fragments that are null or no longer added are skipped.
                                if (it != null && it.isAdded) {
                                    if (it is DialogFragment) {
                                        it.dismiss()
                                    }
                                }
                            }
                        }
                    }
            }

            8 -> {
                // The adapter's playing row follows the controller's current position.
                getAdapter().setPlayingPosition(VideoPlayerManager.getInstance().controller.getPosition())
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initViews(view: View?) {
        // Peek at two thirds of the screen height
        bottomSheetDialog?.behavior
            ?.setPeekHeight((ScreenUtils.getScreenHeight(context) / 1.5).toInt())
        // For example, a screen height of 1920 gives a peek of 1280 px.
        btnMore = view?.findViewById(R.id.btn_more)
        rvItems = view?.findViewById(R.id.rv_items)
        tvTitle = view?.findViewById(R.id.tv_btd_title)
        ivClose = view?.findViewById(R.id.iv_close_playing_queue)
        // The queue is read once here; when it is empty the list and the more button are hidden,
        // and the title is left unchanged.
        val videos = VideoPlayerManager.getInstance().controller.queue
        if (videos.isEmpty()) {
            rvItems?.hide()
            btnMore?.hide()
        } else {
            rvItems?.show()
            btnMore?.show()
            updateTitle(videos.size)
            btnMore?.setOnClickListener {
                getPlayerHelper().show {
                    when (it) {
                        // Action 1 collects the ids of every queued video, in queue order, for the
                        // selection screen.
                        1 -> {
                            val selectedIds: MutableList<Long> =
                                ArrayList()
                            for (video in VideoPlayerManager.getInstance().controller.queue) {
                                selectedIds.add(video.getId())
                            }
                            // ctx is taken before dismiss, so the launch uses that Context instead
                            // of reading context again.
                            context?.let { ctx ->
                                dismiss()
                                SelectVideoActivity.LAUNCHER.launchWithVideoIds(ctx, 5, selectedIds)
                            }
                        }
                    }
                }
            }
            // The wrapper is the ItemTouchHelper's callback; the adapter keeps the helper so its
            // rows can start drags.
            val dragAdapterWrapper =
                DragAdapterWrapper(getAdapter())
            val mItemTouchHelper = ItemTouchHelper(dragAdapterWrapper)
            getAdapter().setTouchHelper(mItemTouchHelper)
            mItemTouchHelper.attachToRecyclerView(rvItems)
            // The list and callback are set before the adapter is attached to the RecyclerView.
            getAdapter().setVideos(videos)
            getAdapter().setCallback(this)
            rvItems?.adapter = getAdapter()
            val position = VideoPlayerManager.getInstance().controller.getPosition()
            // The current row is scrolled to the top only when the position is a valid index: -1,
            // or 5 with three items, leaves the scroll unchanged.
            if (-1 < position && position < getAdapter().itemCount) (rvItems?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                position,
                0
            )
        }
        // The close button is wired in both the empty and the non-empty case.
        ivClose?.setOnClickListener {
            dismiss()
        }
    }
}
