/*
 * Opens the given content URI as a stream and hands it to the activity's playback as a subtitle.
 * If the stream is null or any step throws, an error toast is shown on the main thread.
 */
package com.obralix.music.ui.video.player

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream

internal suspend fun browseFileLoader(
    activity: VideoPlayingActivity,
    uri: Uri,
) {
    var inputStream: InputStream? = null
    try {
        inputStream = activity.contentResolver.openInputStream(uri)
        if (inputStream != null) {
            VideoPlayingActivity.getPlaybackFromActivity(activity)
                .loadSubtitle(uri.toString(), true, inputStream)
        }
    } catch (e: Exception) {
        // Clearing the stream sends every failure to the toast below, including one thrown by
        // loadSubtitle after the stream opened.
        inputStream = null
    }
    if (inputStream == null) {
        withContext(Dispatchers.Main) {
            // Show the subtitle error on the main thread
            subtitleErrorToast()
        }
    }
}
