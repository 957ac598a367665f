/*
 * Keeps the app's stored video list in step with the MediaStore while any lifecycle owner that
 * started it is still alive. The first onStart posts an initial load to a private HandlerThread.
 * That load reads a cached cursor into settings and registers a content observer on it. Change
 * notifications are debounced for two seconds. Then a coroutine in an active owner's scope queries
 * again and inserts the result. When the last owner is destroyed, everything is torn down and the
 * shared instance is cleared, so the next get() creates a new one.
 */
package app.video2

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ApplicationModule
import com.obralix.music.BaseApplication
import com.obralix.music.ui.video.models.VideoEntity
import com.utility.DebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VideoObserver : DefaultLifecycleObserver {

    companion object {
        private var instance: VideoObserver? = null
        /**
         * Creates the instance on first access, or again after onDestroy has cleared it.
         */
        private val getOrCreate: VideoObserver
            get() {
                if (instance == null) instance = VideoObserver()
                return instance!!
            }
        fun get() = getOrCreate

        /**
         * Column list shared by the initial cursor query and the observer's re-query.
         */
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.RESOLUTION
        )
    }

    private var cursor: Cursor? = null
    /**
     * Queries once, then returns the same cursor until onDestroy closes it and sets it to null.
     */
    private fun queryCursor(): Cursor? {
        if (cursor == null) {
            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            // Above API P, rows must have a size above 0 and not be pending, and above Q they must
            // also not be trashed. Older versions filter only on size > 0.
            val selection = when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                    "${MediaStore.Video.Media.SIZE} > 0" +
                            " AND ${MediaStore.Video.Media.IS_PENDING} = 0" +
                            (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) " AND ${MediaStore.Video.Media.IS_TRASHED} = 0"
                            else "")
                }
                else -> {
                    "${MediaStore.Video.Media.SIZE} > 0"
                }
            }

            // Null when the application or resolver is missing or the query throws, and
            // loadAndRegister then skips both the load and the registration. setNotificationUri
            // lets the cursor receive change notifications for contentUri.
            cursor = BaseApplication.getInstance()?.contentResolver?.let { contentResolver ->
                try {
                    contentResolver.query(contentUri, projection, selection, null, null)
                        ?.apply {
                            setNotificationUri(contentResolver, contentUri)
                        }
                } catch (e: Exception) {
                    null
                }
            }
        }
        return cursor
    }

    private var job: Job? = null
    /**
     * Background thread for the load and for content-observer callbacks. It is stopped when the
     * last owner goes away.
     */
    private val handlerThread = HandlerThread("VideoContentObserver").apply { start() }
    private val handler = Handler(handlerThread.looper)
    private val observerLazy: Lazy<VideoContentObserver> = lazy { VideoContentObserver(handler) }
    private val contentObserver: VideoContentObserver get() = observerLazy.value

    /**
     * True only while contentObserver is registered on cursor, so teardown unregisters it at most
     * once.
     */
    private var observing = false
    /**
     * Set on teardown, so a load already queued on the handler does nothing.
     */
    private var released = false
    /**
     * Owners that have started and not yet been destroyed. Access is guarded by this set's own
     * lock, not by the lock on this object.
     */
    private val owners = HashSet<LifecycleOwner>()
    private fun postRefresh() {
        handler.post { loadAndRegister() }
    }

    /**
     * Runs on the handler thread under this object's lock, so it cannot overlap teardown. An empty
     * result is not written, but the observer is registered whenever a cursor exists.
     */
    private fun loadAndRegister() {
        synchronized(this) {
            if (released) return
            queryCursor()?.let { cursor ->
                VideoCursorKt.readVideos(ArrayList(), cursor).takeIf { it.isNotEmpty() }?.let {
                    ApplicationModule.getInstance().settings.insertVideos(it)
                }
                cursor.registerContentObserver(contentObserver)
                observing = true
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Only the change from no owners to one triggers a load, so another owner starting later
        // adds itself without a new query.
        synchronized(owners) {
            if (owners.isEmpty()) postRefresh()
            owners.add(owner)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Removal and the emptiness check happen together under the owners lock, so the result
        // reflects this removal.
        val last = synchronized(owners) {
            owners.remove(owner)
            owners.isEmpty()
        }
        // Teardown order: unregister the observer before closing the cursor, then drop queued
        // handler work and stop the thread, and last cancel any running insert job.
        if (last) synchronized(this) {
            released = true
            instance = null
            if (observing) {
                observing = false
                cursor?.unregisterContentObserver(contentObserver)
            }

            contentObserver.cancelPending()
            cursor?.close()
            cursor = null
            handler.removeCallbacksAndMessages(null)
            handlerThread.quitSafely()
            job?.cancel()
            job = null
        }
    }

    /**
     * Its onChange callbacks are delivered through myHandler, on the background thread.
     */
    inner class VideoContentObserver(private val myHandler: Handler) : ContentObserver(myHandler) {
        /**
         * Every change restarts a two-second timer. Ten notifications 100 ms apart give one
         * refresh about 2.9 s after the first.
         */
        private val delayMillis = 2000L

        @Volatile
        private var pending = false
        private val refreshRunnable = Runnable { runnableRefresh() }

        /**
         * A separate one-shot query, closed by use. Read errors are logged instead of thrown, and
         * a null cursor gives an empty list.
         */
        private fun queryVideos(context: Context): List<VideoEntity> {
            val videos = ArrayList<VideoEntity>()

            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            // Unlike queryCursor, the size > 0 filter is dropped above API P.
            val selection = when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P ->
                    "${MediaStore.Video.Media.IS_PENDING} = 0" +
                            (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) " AND ${MediaStore.Video.Media.IS_TRASHED} = 0"
                            else "")
                else -> "${MediaStore.Video.Media.SIZE} > 0"
            }

            val cursor = context.contentResolver.query(
                contentUri, projection, selection, null, null)

            if (cursor != null) {
                try {
                    cursor.use { VideoCursorKt.readVideos(videos, it) }
                } catch (e: Exception) {
                    DebugLog.loge(e)
                }
            }

            return videos
        }

        /**
         * Cancels any earlier job, then launches a new one in the first owner whose scope is still
         * active. A newer refresh can cancel this job during the 250 ms delay, and the isActive
         * check skips the insert if it was cancelled during the query.
         */
        private fun runnableRefresh() {
            DebugLog.logi("VideoContentObserver - runnableRefresh")
            synchronized(owners) {
                if (owners.isEmpty()) return
                job?.cancel()
                owners.firstOrNull {
                    it.lifecycleScope.isActive
                }?.let { owner ->
                    job = owner.lifecycleScope.launch(Dispatchers.IO) {
                        delay(250L)
                        val context = BaseApplication.getInstance()!!
                        val videos = queryVideos(context)
                        if (isActive) {
                            ApplicationModule.getInstance().settings.insertVideos(videos)
                        }
                    }
                }
            }
        }

        fun cancelPending() {
            if (pending) {
                pending = false
            }
        }

        // Debounces bursts of change notifications into a single refresh.
        override fun onChange(selfChange: Boolean) {
            if (lastChangeTime == 0L) {
                lastChangeTime = System.currentTimeMillis()
            }

            // Removing and then posting again restarts the debounce window on every notification.
            myHandler.removeCallbacks(refreshRunnable)
            myHandler.postDelayed(refreshRunnable, delayMillis)
        }

        private var lastChangeTime = 0L
    }

}
