/*
 * Builds and shows a non-cancelable dialog for naming and creating a new video playlist, prefilled
 * with a numbered default name. showAddNewPlaylistDialog inflates the view, fills in the default
 * name from a coroutine, wires the Create and Cancel actions and schedules focus on the text
 * field. Create trims the input, inserts the playlist on the IO dispatcher, then on the main
 * thread hands the new playlist to the callback and dismisses the dialog, or shows a toast. Focus
 * changes drive the soft keyboard through updateSoftInput, which keeps lastKeyboardShowTime to
 * throttle repeated shows.
 */
package addtoplaylist

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.KeyboardUtils
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.models.VideoPlaylist
import com.obralix.music.ui.video.models.VideoPlaylistEntity
import com.obralix.music.utils.dialogutils.CommonDialogFragment
import com.utility.DebugLog
import com.utility.UtilsLib
import app.ApplicationModule
import app.util.SongUtils
import dialog.DialogConfig
import dialog.DialogItem
import dialog.DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class CreateNewPlaylistHelper(
    private val activity: BaseActivity,
    private val defaultName: String?
) {
    /**
     * Time in milliseconds of the last keyboard show; zero means the keyboard has not been shown
     * yet, so the first show is never throttled.
     */
    private var lastKeyboardShowTime = 0L
    private val playlistDao = ApplicationModule.getInstance().getSettings().getExtensionDao()

    /**
     * Picks the lowest positive index not among the suffixes found for the base name; for example,
     * if "1" and "2" are taken, the result is the base name followed by " 3".
     */
    private fun generateDefaultPlaylistName(): String {
        val defaultName = activity.getString(R.string.lbl_new_playlist)
        val existing = playlistDao.findNameSuffixes(defaultName)
        var index = 1
        while (existing.contains(index.toString())) index++
        return String.format(Locale.getDefault(), "%s %d", defaultName, index)
    }

    private fun onCreateClick(
        edPlaylistName: EditText,
        l: ((VideoPlaylist) -> Unit)?,
        v: View?,
        dialog: Dialog
    ) {
        // The trim predicate also strips control characters, so input made only of whitespace
        // counts as empty.
        val name = edPlaylistName.text.toString().trim { it <= ' ' }
        if (name.isEmpty()) {
            SongUtils.showStringResourceToast(
                activity,
                R.string.str_msg_playlist_name_empty,
                ""
            )
            return
        }

        activity.lifecycleScope.launch(Dispatchers.IO) {
            val playlistId = playlistDao.insertPlaylist(VideoPlaylistEntity(name))
            withContext(Dispatchers.Main) {
                // A negative id is treated as failure and reported as a name that already exists,
                // and the dialog stays open so the user can retry.
                if (playlistId > -1) {
                    l?.invoke(VideoPlaylist(playlistId, name))
                    UtilsLib.hideKeyboard(activity, edPlaylistName)
                    dialog.dismiss()
                } else {
                    SongUtils.showStringResourceToast(
                        activity,
                        R.string.str_msg_playlist_name_exist,
                        "create_playlist_fail"
                    )
                }
            }
        }
    }

    private fun onCancelClick(edPlaylistName: EditText, v: View?, dialog: Dialog) {
        UtilsLib.hideKeyboard(activity, edPlaylistName)
        dialog.dismiss()
    }

    private fun onFocusChanged(edView: View, hasFocus: Boolean) {
        // Runs the keyboard update on a later pass of the view's message queue rather than inside
        // the focus callback itself.
        edView.post {
            updateSoftInput(hasFocus, edView)
        }
    }

    private fun updateSoftInput(hasFocus: Boolean, edView: View) {
        if (!hasFocus) {
            KeyboardUtils.hideSoftInput(edView)
            return
        }

        // Does nothing when the activity is not started, is destroyed, or already shows the
        // keyboard.
        if (!activity.isStarted() || activity.isDestroyed
            || KeyboardUtils.isSoftInputVisible(activity)
        ) {
            return
        }

        // Avoid showing the keyboard again within 500 ms of the last time
        if (lastKeyboardShowTime > 0 && (System.currentTimeMillis() - lastKeyboardShowTime <= 500)) {
            return
        }
        KeyboardUtils.showSoftInput(edView)
        // For example, after a show at time t, a request at t+300 is ignored and one at t+600
        // shows the keyboard again.
        lastKeyboardShowTime = System.currentTimeMillis()
    }

    /**
     * Returns the dialog fragment, or null if setting up or creating the dialog throws; the
     * callback may be null.
     */
    fun showAddNewPlaylistDialog(l: ((VideoPlaylist) -> Unit)?): CommonDialogFragment? {
        val view = activity.layoutInflater.inflate(R.layout.view_add_new_video_playlist, null)
        val edPlaylistName = view.findViewById<EditText>(R.id.et_playlist_name)!!

        // Set default name; the names are looked up off the main thread, which Room requires.
        activity.lifecycleScope.launch {
            edPlaylistName.setText(withContext(Dispatchers.IO) { generateDefaultPlaylistName() })
            edPlaylistName.selectAll()
        }

        val config = DialogConfig.Builder()
        config
            .titleRes(R.string.str_btn_add_new_playlist)
            .cancelable(false)
            .customView(view)
            .actions(
                DialogItem.create(
                    SongUtils.getContextThemeData(activity, R.attr.home_accent_color),
                    R.string.action_create,
                    { v, dialog -> onCreateClick(edPlaylistName, l, v, dialog) }
                ),
                DialogItem.createSecondary(
                    R.string.cancel,
                    { v, dialog -> onCancelClick(edPlaylistName, v, dialog) }
                )
            )
        // The focus listener and the delayed focus request are set up before the dialog is
        // created, and any exception from these steps is logged.
        try {
            edPlaylistName.onFocusChangeListener =
                View.OnFocusChangeListener { edView: View, hasFocus: Boolean ->
                    onFocusChanged(edView, hasFocus)
                }
            // Request focus after a short delay
            edPlaylistName.postDelayed({ requestFocusSafely(edPlaylistName) }, 150)
            return DialogUtils.newCommonDialog(activity, config.build())
        } catch (e: Exception) {
            DebugLog.loge(e)
            return null
        }
    }

    /**
     * The null-safe call makes this a no-op when no field is passed.
     */
    private fun requestFocusSafely(editText: EditText?) {
        editText?.requestFocus()
    }
}
