/*
 * Base activity that lets subclasses start activities for a result, delete videos and report
 * window focus to the application. Both result launchers are registered as field initializers,
 * while the activity is still being constructed. Every plain activity result goes to the callback
 * most recently set through registerResultCallback. Deleting videos takes two steps: the caller
 * assigns pendingVideos and then launches deleteRequestLauncher with a system intent sender. On
 * RESULT_OK, a copy of that list is deleted from settings on the IO dispatcher.
 */
package com.obralix.music.ui.base

import Modder.Hub
import ads3.AdLifecycle
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ApplicationModule
import app.util.SongUtils
import com.obralix.music.BaseApplication
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.video.models.Video
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AbsBaseActivity : AppCompatActivity() {
    private var resultPending = false
    private var resultCallback: ActivityResultCallback<ActivityResult>? = null
    private val observer: AdLifecycle = object : AdLifecycle() {}
    val activityResultListeners: MutableList<BaseActivity.ActivityCallback> = ArrayList()
    private val intentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> resultCallback?.onActivityResult(result) }
    val handler = Handler(Looper.getMainLooper())
    var pendingVideos: List<Video> = mutableListOf()

    val deleteRequestLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Returning here skips the reset below, which does no harm because the list is
                // already empty.
                if (pendingVideos.isEmpty()) return@registerForActivityResult

                // A copy is passed so the coroutine has its own list, even if the caller later
                // changes the list it assigned.
                deleteVideosInDB(ArrayList(pendingVideos))
            } else {
                SongUtils.showStringResourceToast(this, R.string.str_message_permission_denied, "del_filefail3")
            }

            pendingVideos = emptyList()
        }

    fun getMainHandler(): Handler {
        return handler
    }

    open fun deleteVideosInDB(videoList: List<Video>, showResult: Boolean = true) {
        // The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed.
        // Failures go to the application's shared exception handler.
        lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            ApplicationModule.getInstance().settings.deleteVideos(videoList)
            if (showResult) {
                withContext(Dispatchers.Main) {
                    // For example, deleting 3 videos shows the resource text followed by " 3".
                    val messageSuccess = getString(R.string.str_delete_video_result_tx) + " " + videoList.size
                    SongUtils.showThrottledMessage(this@AbsBaseActivity, messageSuccess, "DelFromTrashEx5")
                }
            }
        }
    }

    open fun registerResultCallback(activityResultCallback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent> {
        // Any earlier callback is replaced, so only the latest caller receives the result.
        resultCallback = activityResultCallback
        return intentLauncher
    }

    fun setResultPending() {
        resultPending = true
    }

    open fun addActivityResultListener(activityResultListener: BaseActivity.ActivityCallback) {
        // The check stops a listener from being stored twice.
        if (!activityResultListeners.contains(activityResultListener)) {
            activityResultListeners.add(activityResultListener)
        }
    }

    open fun removeActivityResultListener(activityResultListener: BaseActivity.ActivityCallback) {
        activityResultListeners.remove(activityResultListener)
    }

    override fun onResume() {
        super.onResume()
        // Report lost focus only if the window still has none after a short delay
        handler.postDelayed({
            // Focus is read when the posted task runs, 500 ms after resume, not at the moment of
            // resume.
            if (!hasWindowFocus()) {
                BaseApplication.getInstance()?.onActivityFocusChanged(this, false)
            }
        }, 500)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        Hub.Mod(this)

        // Both gaining and losing focus are forwarded here.
        BaseApplication.getInstance()?.onActivityFocusChanged(this, hasFocus)
    }
}
