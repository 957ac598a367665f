/*
 * Hosts a tabbed pager of local-video child fragments, keeps only the current page marked
 * user-visible, and ties the shared VideoObserver to its view lifecycle. After the base class
 * inflates the layout, onViewInflated binds the views, restores the saved tab, installs the pager
 * adapter and tab strip, and then registers the observer. Tab changes, back-stack changes and the
 * host's own visibility all lead to updateTopFragmentVisibility. That method gives a pushed detail
 * fragment priority over the pager pages. onDestroyView saves the tab index, detaches the observer
 * and listeners, and drops pending handler work.
 */
package app.video2

import androidx.viewpager2.adapter.FragmentStateAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.base.BaseLazyFragment
import com.blankj.utilcode.util.FragmentUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.viewpager2.widget.ViewPager2
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout
import com.obralix.music.ui.main.MainActivity
import app.video.utils.VideoUtils
import ui.videolocal.VideoLocalFragment

open class VideoFragment: BaseLazyFragment(), ViewPager.OnPageChangeListener {

    companion object {
        /**
         * Runs from the delayed post in setupViews and just forwards to addPlayerView.
         */
        private fun VideoFragment.addPlayerDelayed() {
            addPlayerView()
        }

        /**
         * Swipe-to-refresh handler: reloads only the page at currentPage. A page that is not yet
         * added is skipped silently.
         */
        private fun VideoFragment.refreshCurrentFragment() {
            fragments[currentPage].run {
                if (isAdded) {
                    reloadData()
                }
            }
        }

        /**
         * Runs on every back-stack change. Once the last detail fragment is popped and this host
         * is user-visible, visibility goes back to the pager pages.
         */
        private fun VideoFragment.checkBackStackEmpty() {
            if (childFragmentManager.backStackEntryCount == 0) {
                if (userVisible) {
                    updateTopFragmentVisibility()
                }
            }
        }

    }

    private var pager: ViewPager2? = null
    private var tabLayout: SmartTabLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var controlsContainer: FrameLayout? = null
    /**
     * Created at most once per view and set to null in onDestroyView, so a recreated view gets a
     * new player.
     */
    private var playerView: VideoPlayer? = null
    /**
     * Index into fragments of the selected tab. It is restored from preferences when remembering
     * is on and updated by onPageSelected.
     */
    private var currentPage = 0
    /**
     * Stops videoObserver from being added twice to the same view lifecycle.
     */
    private var registered = false

    private var rootView: View? = null
    /**
     * Main-thread handler for the delayed player setup. onDestroyView clears it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        checkBackStackEmpty()
    }

    /**
     * Built once per fragment instance and reused when the view is recreated, so the adapter
     * returns the same child instances.
     */
    private val fragmentsLazy = lazy {
        arrayListOf(
            VideoLocalFragment.Companion.newInstance()
        )
    }
    private val titlesLazy = lazy {
        arrayListOf(
            getString(R.string.local_video),
            getString(R.string.folder),
            getString(R.string.playlist)
        )
    }
    /**
     * Resolved on first registration. Later reads happen only while registered is true.
     */
    private val observerLazy = lazy { VideoObserver.get() }
    private val fragments: ArrayList<VideoLocalFragment> get() = fragmentsLazy.value
    private val tabTitles: ArrayList<String> get() = titlesLazy.value
    private val videoObserver: VideoObserver get() = observerLazy.value

    private fun addPlayerView() {
        // Both checks make this idempotent. Before the controls container is bound, it does
        // nothing.
        if (playerView == null && controlsContainer != null) {
            playerView = VideoPlayer(requireContext()).also {
                controlsContainer?.addView(it)
            }
        }
    }

    private fun setupViews() {
        // Every step below needs a context, so a detached fragment stops here.
        if (context == null) return

        if (PreferenceHelper.isRememberTabPosition(requireContext())) {
            currentPage = PreferenceHelper.getCurrentTabVideoPosition(requireContext())
        }
        tabLayout = rootView?.findViewById(R.id.pager_tab)
        pager = rootView?.findViewById(R.id.view_pager)
        swipeRefresh = rootView?.findViewById(R.id.swipe_refresh_video)
        controlsContainer = rootView?.findViewById(R.id.fr_player_controls)

        // Returns existing instances from fragments by position instead of building new ones, so
        // the item count follows that list.
        pager?.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }
        // Keeps up to three pages on each side of the current one alive.
        pager?.offscreenPageLimit = 3
        tabLayout?.setTabTitleViewPager3(tabTitles)
        tabLayout?.setViewPager(pager)
        // Page changes reach this fragment's ViewPager.OnPageChangeListener callbacks, and only
        // onPageSelected acts on them.
        tabLayout?.setOnPageChangeListener(this)
        selectCurrentTab()

        swipeRefresh?.setOnRefreshListener { refreshCurrentFragment() }

        // The player view is added 200 ms later on the main thread. onDestroyView removes the post
        // if the view is destroyed first.
        handler.postDelayed({ addPlayerDelayed() }, 200)
        childFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    /**
     * With a detail fragment on the child back stack, only the top one is made visible, and only
     * if it is a BaseVideoFragment; the pager pages keep their state. Otherwise only the page at
     * currentPage is visible: with currentPage 0, page 0 is shown and every other page is hidden.
     * An exception while reading the stack is reported to Crashlytics and leaves visibility
     * unchanged.
     */
    private fun updateTopFragmentVisibility() {
        try {
            if (isAdded && childFragmentManager.backStackEntryCount > 0) {
                val fragment = FragmentUtils.getTopInStack(childFragmentManager)
                if (fragment is BaseVideoFragment)
                    fragment.setUserVisible(true)
                return
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            return
        }
        fragments.forEachIndexed { index, fragment ->
            fragment.setUserVisible(index == currentPage)
        }
    }

    /**
     * Marks the restored page visible, then jumps to it without animation.
     */
    private fun selectCurrentTab() {
        fragments[currentPage].setUserVisible(true)
        pager?.setCurrentItem(currentPage, false)
    }

    /**
     * Adds the observer only when video permission is granted and it is not already added. A
     * failed check leaves registered false, so a later call can still succeed.
     */
    fun registerVideoObserver() {
        context?.let {
            if (registered) return
            if (VideoUtils.hasVideoPermission(it)) {
                registered = true
                viewLifecycleOwner.lifecycle.addObserver(videoObserver)
            }
        }
    }

    /**
     * True when the activity's top fragment has a view whose parent has the id
     * android.R.id.content. No activity, no top fragment, no view or any exception, such as a
     * parent that is not a ViewGroup, gives false.
     */
    open fun isTopFragmentRoot(): Boolean {
        return try {
            if (activity == null) return false
            val fragment = FragmentUtils.getTopInStack(requireActivity().supportFragmentManager)
            when (fragment) {
                null -> false
                else -> (fragment.view != null) && (fragment.requireView().parent)?.let {
                    (it as ViewGroup).id == android.R.id.content
                } ?: false
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Updates currentPage before recomputing which child is visible.
     */
    override fun onPageSelected(position: Int) {
        currentPage = position
        updateTopFragmentVisibility()
    }

    override fun onDestroyView() {
        // Saved on every view teardown. setupViews reads it back only when tab remembering is on.
        PreferenceHelper.setCurrentTabVideoPosition(context, pager?.currentItem ?: 0)

        // Removes the observer from the same view lifecycle it was added to and resets the flag,
        // so the next view can register again.
        if (registered) viewLifecycleOwner.lifecycle.removeObserver(videoObserver)
        registered = false

        handler.removeCallbacksAndMessages(null)
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        playerView = null
        super.onDestroyView()
    }

    /**
     * Hides share and more whatever the value of isShow.
     */
    override fun setMenuItemsVisible(isShow: Boolean) {
        menu?.run {
            findItem(R.id.action_share)?.isVisible = false
            findItem(R.id.action_more)?.isVisible = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video
    }

    /**
     * setupViews must run first because every view lookup goes through rootView.
     */
    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        this.rootView = view
        setupViews()
        registerVideoObserver()
    }

    /**
     * When shown with no fragment covering the screen, visibility goes to the top child. When
     * hidden, every pager page is marked invisible. A host that is not a MainActivity counts as
     * having nothing on screen.
     */
    override fun setUserVisible(isVisibleToUser: Boolean) {
        super.setUserVisible(isVisibleToUser)
        val hasFragmentOnScreen = if (baseActivity is MainActivity)
            (baseActivity as MainActivity).hasFragmentOnScreen() else false
        if (isVisibleToUser && !hasFragmentOnScreen) {
            updateTopFragmentVisibility()
        }
        if (!isVisibleToUser) {
            fragments.forEach {
                it.setUserVisible(false)
            }
        }
    }

    /**
     * Pops one child fragment and returns true when fr_content_detail holds a fragment and the
     * activity's top fragment is not attached to the content root. Otherwise it returns false
     * without popping.
     */
    override fun isReady(): Boolean {
        return when {
            childFragmentManager.findFragmentById(R.id.fr_content_detail) != null && !isTopFragmentRoot() -> {
                FragmentUtils.pop(childFragmentManager)
                true
            }
            else -> false
        }
    }
}
