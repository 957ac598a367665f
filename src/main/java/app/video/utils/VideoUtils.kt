/*
 * Gathers the app's video actions behind one singleton: renaming through a MaterialDialog and
 * saving the name as a VExtension, sharing through a SEND_MULTIPLE intent, deleting, permission
 * checks, thumbnail loading, queueing playback and adding videos to playlists. Deletion runs as a
 * chain: showDeleteConfirmation builds the dialog, onDeleteConfirmed calls deleteVideosCompat, and
 * that either hands MediaStore ids to the system delete request on Android R and later or deletes
 * files on an IO coroutine, offering a retry dialog that stores a pending SongFileTask. Background
 * work runs in the caller's lifecycleScope, so most writes need the Context to be a LifecycleOwner
 * or a BaseActivity subtype. Playback goes through the shared VideoPlayerManager instance, whose
 * queue is set before the service is started or bound.
 */
package app.video.utils

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.provider.MediaStore
import android.text.InputType
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ApplicationModule
import app.startup.FloatingService
import app.startup.VideoService
import storage.FileAccessUtils
import storage.StorageUtils
import app.util.AppExceptionHandler
import app.util.SongUtils
import app.video.repository.VideoRepository
import app.ralnenor.VideoServiceHelper
import com.bumptech.glide.Glide
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obralix.music.helper.SongFileTask
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.AbsBaseActivity
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.models.VExtension
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.utility.DebugLog
import com.utility.RuntimePermissions
import com.utility.UtilsLib
import dialog.DialogUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object VideoUtils {

    /**
     * Resolved on first use, so ApplicationModule must be ready before the first rename or
     * playlist call; every later call reuses the same repository.
     */
    private val videoManager: VideoRepository by lazy { ApplicationModule.getInstance().settings }

    fun showRenameDialog(context: Context, video: Video, renameText: String?) {

        // Because cancelable(false) and autoDismiss(false) are both set, only the handlers close
        // this dialog; a failed validation returns without dismissing, so the user can correct the
        // name in place.
        val newNameBuilder = DialogUtils.createBaseBuilder(context)
            .content(context.getString(R.string.str_edit_file_name) + " " + video.displayName)
            .title(
                context.getString(R.string.v2_video_name) + " " + video.displayName
            ).cancelable(false).inputType(
                InputType.TYPE_CLASS_TEXT
                        or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            )
            .input(
                context.getString(R.string.str_lbl_name),
                video.displayName,
            ) { dialog, sequence ->
                onRenameTextChanged(dialog, sequence)
            }
            .negativeText(R.string.str_msg_cancel)
            .autoDismiss(false)
            .onNegative { dialog, action -> onRenameCancel(dialog, action) }
            .positiveText(R.string.str_lbl_change)
            .onPositive { dialog, action -> onRenameConfirmed(context, video, dialog, action) }
        // Any exception from building or showing the dialog is printed and swallowed, so nothing
        // is shown and nothing is saved.
        try {
            newNameBuilder.build().apply {
                // The listeners go on the built dialog: the show listener makes a synthetic tap on
                // the input field, and the dismiss listener clears its focus.
                setOnDismissListener { di -> onRenameDialogDismiss(di) }
                setOnShowListener { di -> onRenameDialogShow(di) }
            }.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Input callback required by the builder; it does no work, so the text is read only when the
     * positive button is pressed.
     */
    private fun onRenameTextChanged(dialog: MaterialDialog, sequence: CharSequence) {

    }

    private fun onRenameCancel(dialog: MaterialDialog, action: DialogAction) {
        dialog.dismiss()
    }

    private fun onRenameConfirmed(
        context: Context,
        video: Video,
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        // Without an input field the handler returns early, and with autoDismiss off the dialog
        // stays open.
        val editText = dialog.inputEditText ?: return

        // Whitespace is trimmed before every check, so "  clip  " is validated and stored as
        // "clip", and a name of only spaces counts as empty.
        val newName = editText.text.toString().trim()

        if (newName.isEmpty()) {
            SongUtils.showMessageRes(context, R.string.msg_song_name_empty, "name_not_empty")
            return
        }

        // The limit is counted on the trimmed text: 50 characters pass, and 51 show the warning
        // and keep the dialog open.
        if (newName.length > 50) {
            SongUtils.showMessage(
                context,
                context.getString(R.string.str_lbl_alert_name_too_long),
                "name_too_long"
            )
            return
        }

        // An unchanged name closes the dialog with no write.
        if (newName == video.displayName) {
            dialog.dismiss()
            return
        }

        dialog.dismiss()
        // The write runs only when the Context is a LifecycleOwner; for any other Context the
        // dialog closes and nothing is stored.
        if (context is LifecycleOwner) {
            // The name is saved as a VExtension keyed by video.id on the IO dispatcher, and the
            // job is cancelled with the owner's lifecycle. A thrown error reaches
            // CoroutineErrorLogger, which only logs its message.
            context.lifecycleScope.launch(Dispatchers.IO + CoroutineErrorLogger(CoroutineExceptionHandler.Key)) {
                videoManager.updateExtension(
                    VExtension(video.id, newName)
                )
            }
        }
    }

    /**
     * The safe cast yields null for any other DialogInterface type, so each step is skipped rather
     * than failing.
     */
    private fun onRenameDialogDismiss(di: DialogInterface) {
        try {
            val dialog = di as? MaterialDialog
            val editText = dialog?.inputEditText
            editText?.clearFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onRenameDialogShow(di: DialogInterface) {
        val dialog = di as? MaterialDialog
        val editText = dialog?.inputEditText
        editText?.apply {
            // The tap is posted on the field's own handler 100 ms after the dialog shows, and it
            // reads the field's width at that moment.
            postDelayed({
                focusEditTextWithTap(this)
            }, 100)
        }
    }

    /**
     * Sends a down/up touch pair at the field's top-right corner (x = width, y = 0) so the
     * EditText handles it like a user tap, then moves the cursor to the end of the text.
     */
    private fun focusEditTextWithTap(editText: EditText) {
        val now = SystemClock.uptimeMillis()
        val x = editText.width.toFloat()
        val y = 0f

        val downEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)
        editText.dispatchTouchEvent(downEvent)

        // The up event is stamped 50 ms after the down event at the same point, so the pair reads
        // as one short tap.
        val upEvent = MotionEvent.obtain(now + 50, now + 50, MotionEvent.ACTION_UP, x, y, 0)
        editText.dispatchTouchEvent(upEvent)

        // Places the cursor after the last character; for the text "clip" the selection index is
        // 4.
        editText.setSelection(editText.text.length)
    }

    /**
     * Coroutine error handler that logs only the exception message. Registering it under
     * CoroutineExceptionHandler.Key is what lets the coroutine context find it as the handler.
     */
    private class CoroutineErrorLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception.message)
        }
    }

    /**
     * Behaves like CoroutineErrorLogger; the pre-R file deletion coroutine uses it.
     */
    private class DeleteErrorLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception.message)
        }
    }

    fun shareVideos(context: Context, videos: List<Video?>?) {
        var videos = videos
        // A null or empty list shows a toast and returns before any intent is built.
        if (CollectionUtils.isEmpty(videos)) {
            UtilsLib.showToast(
                context,
                context.getString(R.string.v2_msg_no_video_for_share),
                Toast.LENGTH_SHORT
            )
            return
        }

        // Caps the share at ten: with 14 videos, a toast reports the limit and only the first ten
        // are shared. subList is a view over the caller's list.
        if (videos != null && videos.size > 10) {
            val message = String.format(
                "%s %s %s",
                context.getString(R.string.msg_only_share_up_to),
                10,
                context.getString(R.string.items)
            )
            UtilsLib.showToast(context, message)
            videos = videos.subList(0, 10)
        }

        try {
            val sharingIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "video/*"
            }

            val uris = ArrayList<Uri>()
            // Each path becomes a content Uri under the app's FileProvider authority. A null
            // element, or a path outside the provider's configured roots, throws here and sends
            // control to the fallback below.
            videos?.forEach {
                val uri = FileProvider.getUriForFile(
                    context,
                    "com.obralix.music.mp3.mp3player.provider",
                    File(it!!.data)
                )
                uris.add(uri)
            }

            if (uris.isNotEmpty()) {
                // The read grant lets the receiving app open the content Uris it receives.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

                // In an AbsBaseActivity the intent goes through registerResultCallback, so
                // onShareResult runs when the receiving screen returns; any other Context starts a
                // plain chooser and gets no result.
                if (context is AbsBaseActivity) {
                    context.registerResultCallback { onShareResult(context, it) }.launch(sharingIntent)
                } else {
                    context.startActivity(
                        Intent.createChooser(
                            sharingIntent,
                            context.getString(R.string.str_settings_share)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback wraps each raw file path with Uri.parse and adds no grant flag. If this
            // also throws, the user sees the generic error toast.
            try {
                val sharingIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                    type = "video/*"
                }
                val uris = ArrayList<Uri>()
                videos!!.forEach {
                    uris.add(Uri.parse(it!!.data))
                }

                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                context.startActivity(
                    Intent.createChooser(
                        sharingIntent,
                        context.getString(R.string.str_settings_share)
                    )
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                UtilsLib.showToast(context, context.getString(R.string.msg_error_common))
            }
        }
    }

    /**
     * The cast holds because this callback is registered only from the AbsBaseActivity branch; the
     * result content is ignored and only setResultPending is called.
     */
    private fun onShareResult(context: Context, result: ActivityResult) {
        (context as AbsBaseActivity).setResultPending()
    }

    fun showDeleteConfirmation(
        context: Context,
        videos: List<Video>?,
        renameText: String?
    ) {
        // A null list shows nothing. An empty list still opens the dialog with the plural title
        // and a count of 0, and confirming it deletes nothing.
        if (videos == null) return

        var title: String
        var message: String = ""
        // One video gets the singular title and no count line; more videos get the plural title
        // and a "count N" line first.
        if (videos.size == 1) {
            title = context.getString(R.string.str_delete_video_confirm_sing)
        } else {
            title = context.getString(R.string.str_delete_video_confirm)
            message = context.getString(R.string.str_lbl_no_of_videos) + " " + videos.size
        }

        // The text starts with the count line, or is blank for one video, followed by a newline
        // and then the names, one per line.
        val videoNames = StringBuilder(message)
        videoNames.append("\n")
        for (i in videos.indices) {
            val video = videos[i]
            videoNames.append(video.displayName)
            if (i < videos.size - 1) {
                videoNames.append("\n")
            }

            // Only show top 5 items
            if (i == 4 && i< videos.size -1) {
                // With seven videos, names one to five are listed, the newline after the fifth is
                // already written, and "..." ends the list. With exactly five videos, i < size - 1
                // fails at index 4, so all five names appear with no ellipsis.
                videoNames.append("...")
                break
            }
        }

        val warningText = context.getString(R.string.str_delete_video_hint)
        // The deletion hint always comes after the name list on its own line.
        val fullMessage = videoNames.toString() + "\n" + warningText
        DialogUtils.createBaseBuilder(context)
            .title(title)
            .content(fullMessage)
            .negativeText(R.string.str_msg_cancel)
            .onNegative { dialog, action -> onDeleteDialogCancel(dialog, action) }
            .positiveText(R.string.str_delper_txt)
            .onPositive { dialog, action -> onDeleteConfirmed(videos, context, dialog, action) }
            .build().show()
    }

    /**
     * The cancel handler has no work of its own.
     */
    private fun onDeleteDialogCancel(dialog: MaterialDialog, action: DialogAction) {
    }

    private fun onDeleteConfirmed(
        videos: List<Video>,
        context: Context,
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        // An empty list skips deletion, but the dialog is still dismissed.
        if (!videos.isEmpty()) deleteVideosCompat(context, videos)
        dialog.dismiss()
    }

    /**
     * Below Android M the permission is granted at install, so the result is true. Up to Android
     * 12 the storage permission check decides, and from Android 13 only READ_MEDIA_VIDEO is
     * checked.
     */
    fun hasVideoPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return RuntimePermissions.checkAccessStoragePermission(context)
        } else {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VIDEO
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * ORs the rationale flag over every entry of storagePermissions, so the result is true if any
     * one of them needs a rationale. A Context that is not an Activity always gets false.
     */
    fun shouldShowPermissionRationale(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }

        var shouldShow = false
        if (context is Activity) {
            for (permission in storagePermissions) {
                shouldShow = shouldShow or context.shouldShowRequestPermissionRationale(permission)
            }
        }
        return shouldShow
    }

    private fun showPermissionRetryDialog(
        context: Context?,
        title: String?,
        msg: String?,
        videos: List<Video>?
    ) {
        // A null context shows nothing. The title and message must be non-null, because the !!
        // calls below throw otherwise.
        if (context == null) return

        DialogUtils.createBaseBuilder(context).title(title!!).content(msg!!)
            .negativeText(R.string.str_text_close)
            .onNegative { dialog, action -> onPermissionDialogClose(dialog, action) }
            .positiveText(R.string.str_grant_per_to_retry)
            .onPositive { dialog, action -> onPermissionDialogRetry(context, videos, dialog, action) }
            .build().show()
    }

    private fun onPermissionDialogClose(dialog: MaterialDialog, action: DialogAction) {
        dialog.dismiss()
    }

    private fun onPermissionDialogRetry(
        context: Context,
        videos: List<Video>?,
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        // Only a BaseActivity can store the DELETE task holding the failed videos for a later
        // retry; other contexts get just the permission request.
        if (context is BaseActivity) {
            // Setting pending request to retry action after permission is granted
            val pendingTask = SongFileTask(
                SongFileTask.TaskType.DELETE, null, videos
            )
            context.setPendingRequest(pendingTask)
        }
        // Request storage permission
        StorageUtils.requestStoragePermission(context)
        dialog.dismiss()
    }

    /**
     * Delete videos - uses createDeleteRequest on Android R+,
     * falls back to direct file deletion on older versions
     */
    private fun deleteVideosCompat(context: Context, videos: List<Video>) {
        // On Android R and later, the MediaStore path checks the Context type itself. Older
        // versions need a LifecycleOwner to host the deletion coroutine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteVideosViaMediaStore(context, videos)
        } else {
            // A Context that is not a LifecycleOwner returns here with nothing deleted and no
            // message.
            if (context !is LifecycleOwner) return
            context.lifecycleScope.launch(
                Dispatchers.IO + DeleteErrorLogger(
                    CoroutineExceptionHandler.Key
                )
            ) {
                val deletedVideos = ArrayList<Video>()
                val failedVideos = ArrayList<Video>()
                var numberDeletedVideos = 0
                // Files are deleted one at a time, and a failed file does not stop the loop; each
                // video ends up in exactly one of the two lists.
                for (video in videos) {
                    if (FileAccessUtils.deleteFile(context, video.data)) {
                        numberDeletedVideos++
                        deletedVideos.add(video)
                    } else {
                        failedVideos.add(video)
                    }
                }
                // The result is the label plus the number removed, for example the label followed
                // by " 3" when three of five files are deleted.
                val result =
                    context.getString(R.string.str_delete_video_result_tx) + " " + numberDeletedVideos

                // Check whether any failed file needs extra permission
                val hasProtectedFailures =
                    failedVideos.any { StorageUtils.needsWritePermission(context, it.data) }

                // The retry dialog appears only when some deletions failed and at least one failed
                // path needs write permission. For five videos with two failures, one of them
                // protected, the dialog reports 2; if neither is protected, the toast reports 3.
                if (numberDeletedVideos < videos.size && hasProtectedFailures) {
                    val contentFail = context.getString(R.string.str_lbl_no_of_videos) +
                            " " + failedVideos.size + "\n" +
                            context.getString(R.string.str_video_failed_reason)
                    // Dialogs and toasts switch to the Main dispatcher because the deletion loop
                    // runs on IO.
                    withContext(Dispatchers.Main) {
                        showPermissionRetryDialog(
                            context,
                            context.getString(R.string.str_msg_delete_video_failed),
                            contentFail,
                            failedVideos
                        )
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        UtilsLib.showToast(
                            context, result
                        )
                    }
                }

                // Database rows are removed only for files that were actually deleted, and only
                // when the activity is an AbsBaseActivity.
                if (context is AbsBaseActivity) {
                    if (deletedVideos.size > 0) {
                        context.deleteVideosInDB(
                            deletedVideos,
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Delete videos using MediaStore.createDeleteRequest (Android R+)
     */
    fun deleteVideosViaMediaStore(context: Context?, videos: List<Video>) {
        // Content Uris are built by appending video.id to the external video collection, so id
        // must be the MediaStore row id.
        if (context is AbsBaseActivity) {
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val uris: MutableList<Uri> = ArrayList()
            for (video in videos) {
                val contentUri = ContentUris.withAppendedId(
                    collection, video.id
                )
                uris.add(contentUri)
            }
            // The list is stored on the activity before the launch, so it is in place before the
            // request can report any result.
            try {
                // Store videos pending deletion
                context.pendingVideos = videos
                
                // Create delete request intent for user confirmation
                val deletePendingIntent = MediaStore.createDeleteRequest(context.contentResolver, uris)
                // Launch the delete request dialog
                val request = IntentSenderRequest
                    .Builder(deletePendingIntent)
                    .build()
                context.deleteRequestLauncher.launch(request)
            } catch (e : Exception) {
                SongUtils.showMessageRes(
                    context, R.string.str_msg_delete_video_failed, "DelFromTrashEx6"
                )
            }
        } else {
            SongUtils.showMessageRes(
                context,
                R.string.str_msg_delete_video_failed,
                "DelFromTrashEx7"
            )
        }
    }

    /**
     * Builds a new array on each read: the legacy write/read storage pair, or from Android 13 the
     * video and image media read permissions instead.
     */
    val storagePermissions: Array<String>
        get() {
            var PERMISSION: Array<String> = arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PERMISSION = arrayOf<String>(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            }
            return PERMISSION
        }


    /**
     * A null dateFormat falls back to the StorageUtils pattern, and the default locale is used.
     */
    fun formatDateAdded(context: Context, video: Video, dateFormat: String?): String {
        val formatter = SimpleDateFormat(
            dateFormat ?: StorageUtils.getDateFormat(context),
            Locale.getDefault()
        )
        // dateAdded holds seconds, so it is scaled to milliseconds; 1,000,000 seconds becomes
        // 1,000,000,000 ms before formatting.
        val dateString = formatter.format(video.dateAdded * 1000)
        return dateString
    }

    fun hasVisualUserSelectedPermission(context: Context): Boolean {
        // READ_MEDIA_VISUAL_USER_SELECTED exists from API 34, so earlier versions always report
        // false.
        if (Build.VERSION.SDK_INT < 34) {
            return false
        }
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Load video thumbnail into ImageView
     * Uses RESULT caching strategy
     */
    fun loadThumbnail(imageView: ImageView?, video: Video?) {
        // A null view or a null video returns with no load.
        if (imageView == null || video == null) {
            return
        }

        // The load uses the application context, so the request follows the app's lifecycle rather
        // than a screen's. Any thrown exception is recorded to Crashlytics instead of crashing.
        try {
            Glide.with(
                imageView.context.applicationContext
            )
                .load(video.data)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.bg_video_default)
                .centerCrop()
                .into(imageView)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * JvmOverloads gives Java callers two-, three- and four-argument versions that use the
     * defaults.
     */
    @JvmOverloads
    fun playVideoList(
        context: Context?,
        videos: List<Video>?,
        startPos: Int = 0,
        autoPlay: Boolean = false
    ) {
        if (context == null) return
        // A null context, an empty list or a negative start does nothing; a start at or past the
        // list size is passed on to setQueueAt unchanged.
        if (videos.isNullOrEmpty() || startPos < 0) return
        // The current video is captured before setQueueAt replaces it, so applyPlayback can tell
        // whether the current item stayed the same.
        val videoOld = VideoPlayerManager.instance.controller.currentVideo
        VideoPlayerManager.instance.controller.setQueueAt(videos, startPos)

        val playerService = VideoPlayerManager.instance.playerHelper
        // The player is stopped and reset, and the background play flag is set, before any service
        // is started or bound.
        playerService.loadVideo(false)
        VideoPlayerManager.instance.setBackgroundPlay(true)

        // Start Player Service first
        if (!VideoService.isActive) {
            VideoServiceHelper.companion.getInstance().startVideoService(context, null)

            // If FloatingService is running, stop it too.
            if (ServiceUtils.isServiceRunning(FloatingService::class.java)) {
                // The bind with BIND_AUTO_CREATE only detects when the video service is up. The
                // connection is released at once, the floating service is stopped, and only then
                // is playback applied, so nothing is applied if the bind never connects.
                context.bindService(
                    Intent(context, VideoService::class.java),
                    object : ServiceConnection {
                        override fun onServiceConnected(
                            name: ComponentName?,
                            service: IBinder?
                        ) {
                            context.unbindService(this)
                            ServiceUtils.stopService(FloatingService::class.java)

                            applyPlayback(autoPlay, videoOld)
                        }

                        override fun onServiceDisconnected(name: ComponentName?) {
                            //do nothing here
                        }
                    }, Context.BIND_AUTO_CREATE
                )
            } else {
                applyPlayback(autoPlay, videoOld)
            }
        } else {
            // When the service is already active, playback state is applied right away on the
            // calling thread.
            applyPlayback(autoPlay, videoOld)
        }

    }

    /**
     * Plays only when autoPlay is set and the current video equals, by ==, the one captured before
     * the queue changed; every other case pauses. With no audio track it shows a toast and starts
     * only if the player is prepared; with audio it starts unless already playing.
     */
    private fun applyPlayback(autoPlay: Boolean, videoOld: Video?) {
        val player = VideoPlayerManager.instance.playerHelper
        if (autoPlay && VideoPlayerManager.instance.controller.currentVideo == videoOld) {
            if (!player.hasAudioTrack()) {
                ToastUtils.showShort(R.string.msg_err_video_not_has_audio)
                if (player.isPrepared()) {
                    player.startDefault(true)
                }
            } else if (!player.isPlayingNow()) {
                player.startDefault(true)
            }
        } else {
            player.pauseDefault()
        }
    }

    /**
     * Add videos to the favourite videos playlist (playlist id -99999).
     *
     * @param activity The context activity
     * @param videos List of videos to add
     * @param onComplete Callback invoked with success status (true if videos were added, false otherwise)
     */
    fun addVideosToFavorites(
        activity: BaseActivity,
        videos: List<Video>,
        onComplete: ((Boolean) -> Unit)?
    ) {
        // -99999L is the id that addVideosToPlaylist treats as favourites when choosing its
        // messages.
        addVideosToPlaylist(
            activity,
            -99999L,
            videos,
            onComplete,
        )
    }

    fun addVideosToPlaylist(
        activity: BaseActivity,
        playlistId: Long,
        videos: List<Video>,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // isFavorite only picks the message strings; the database call is the same for every
        // playlist id.
        val isFavorite: Boolean = playlistId == -99999L
        // An empty list reports failure and calls back false without starting any background work.
        if (!UtilsLib.isEmptyList(videos)) {
            activity.lifecycleScope.launch(
                Dispatchers.IO + AppExceptionHandler.INSTANCE.errorHandler
            ) {
                // Videos the DAO did not insert count as existing: for five videos with three
                // inserted, two count as existing.
                val countAdded = videoManager.extensionDao
                    .addVideosAndCountInserted(playlistId, videos)
                val videoExisted = videos.size - countAdded

                withContext(
                    Dispatchers.Main + AppExceptionHandler.INSTANCE.errorHandler
                ) {
                    // The failure message and a false callback are used only when nothing was
                    // added and nothing counts as existing.
                    if (countAdded == 0 && videoExisted == 0) {
                        if (isFavorite) {
                            SongUtils.showMessage(
                                activity,
                                activity.getString(R.string.msg_add_videos_to_favorite_failed), ""
                            )
                        } else {
                            SongUtils.showMessage(
                                activity,
                                activity.getString(R.string.msg_add_videos_to_playlist_failed), ""
                            )
                        }
                        onComplete?.invoke(false)
                        return@withContext
                    }

                    // For five videos with three added and two existing, the message reads "3
                    // <added text>.\n2 <existed text>". A single video gets only the added or the
                    // existed text, with no count.
                    val sbMessage = StringBuilder()
                    if (countAdded > 0) {
                        if (videos.size == 1) {
                            sbMessage.append(
                                if (isFavorite) {
                                    activity.getString(R.string.msg_videos_added_to_favorite)
                                } else {
                                    activity.getString(R.string.msg_video_added_to_playlist)
                                }
                            )
                        } else {
                            sbMessage.append(countAdded).append(" ").append(
                                if (isFavorite) {
                                    activity.getString(R.string.msg_videos_added_to_favorite)
                                } else {
                                    activity.getString(R.string.msg_videos_added_to_playlist)
                                }
                            )
                        }
                    }

                    if (videoExisted > 0) {
                        if (videos.size == 1) {
                            sbMessage.append(
                                if (isFavorite) {
                                    activity.getString(R.string.msg_video_existed_in_favorite)
                                } else {
                                    activity.getString(R.string.msg_video_existed_in_playlist)
                                }
                            )
                        } else {
                            // The ".\n" separator is added only when an added part comes first, in
                            // the plural case.
                            if (sbMessage.isNotEmpty()) {
                                sbMessage.append(".\n")
                            }
                            sbMessage.append(videoExisted).append(" ").append(
                                if (isFavorite) {
                                    activity.getString(R.string.msg_videos_existed_in_favorite)
                                } else {
                                    activity.getString(R.string.msg_videos_existed_in_playlist)
                                }
                            )
                        }
                    }

                    // The callback gets true whenever this point is reached, including when every
                    // video was already in the playlist.
                    SongUtils.showMessage(activity, sbMessage.toString(), "")
                    onComplete?.invoke(true)
                }
            }
        } else {
            if (isFavorite) {
                SongUtils.showMessageRes(
                    activity,
                    R.string.msg_add_videos_to_favorite_failed, ""
                )
            } else {
                SongUtils.showMessageRes(
                    activity,
                    R.string.msg_add_videos_to_playlist_failed, ""
                )
            }
            onComplete?.invoke(false)
        }
    }
}
