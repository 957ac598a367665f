/*
 * Base for music pages. It inflates layoutResId, passes the view with the layout id and container
 * to a three-argument onViewCreated, and while resumed is registered as a Callback on its
 * PlaybackActivity. The player callbacks are funnelled into a few open hooks: refreshAdapter,
 * onQueueChanged and onSongListUpdated. setActiveState keeps a visibility flag and fires onVisible
 * or onCollapsed only when it changes while the view exists.
 */
package app.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callbacks.Callback
import com.obralix.music.ui.base.BaseFragment

/**
 * A fragment that inflates [layoutResId] and listens to its PlaybackActivity while resumed. In a
 * pager only the current page is resumed, so resume and pause mark the page visible (onVisible)
 * and collapsed (onCollapsed).
 */
abstract class BaseMusicFragment : BaseFragment(), Callback {
    private var active = false
    private var containerView: ViewGroup? = null

    abstract val layoutResId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept for the three-argument onViewCreated, which the framework's version does not
        // receive.
        containerView = container
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view, layoutResId, containerView)
    }

    open fun onViewCreated(view: View, layoutId: Int, containerView: ViewGroup?) {
    }

    fun getHostContext(): Context? = activity ?: context

    fun isFragmentAlive(): Boolean = isAdded && !isDetached && view != null

    fun isFragmentVisible(): Boolean = active

    fun setActiveState(active: Boolean) {
        val wasActive = this.active
        this.active = active
        // The flag is stored first, so after a call on a dead fragment the next call compares
        // against it and fires no hook for that change.
        if (!isFragmentAlive() || wasActive == active) {
            return
        }
        if (active) onVisible() else onCollapsed()
    }

    override fun onResume() {
        super.onResume()
        (activity as? PlaybackActivity)?.addListener(this)
        // Refresh comes before onVisible, so the page is up to date when it is marked visible.
        refreshOnResume()
        setActiveState(true)
    }

    override fun onPause() {
        (activity as? PlaybackActivity)?.removeListener(this)
        setActiveState(false)
        super.onPause()
    }

    open fun onVisible() {}

    open fun onCollapsed() {}

    open fun refreshOnResume() {}

    open fun refreshAdapter() {}

    open fun onSongListUpdated() {}

    override fun onQueueChanged() {}

    override fun onQueueChangedEmpty() = onQueueChanged()

    override fun onMetaChanged() = refreshAdapter()

    override fun onPlayStateChanged() = refreshAdapter()

    override fun onMediaStoreChanged() = onSongListUpdated()

    /**
     * A newly connected service is handled as a queue change, so pages read the queue once it can
     * be reached.
     */
    override fun onMusicServiceConnected() = onQueueChanged()

    override fun onMusicServiceDisconnected() {}

    override fun onAutoNextModeChanged() {}

    override fun onShuffleModeChanged() {}

    override fun onRepeatModeChanged() {}

    override fun onPlayingPositionChanged() {}
}
