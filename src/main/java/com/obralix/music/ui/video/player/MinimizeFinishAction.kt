package com.obralix.music.ui.video.player

/** Resumes or defers playback, then finishes the activity when minimizing. */
internal fun minimizeFinishAction(activity: VideoPlayingActivity) {
    // Auto-start playback if it was playing before pause.
    if (VideoPlayingActivity.wasPlayingBeforePause(activity)) {
        // Playback state is settled before the activity is finished below.
        VideoPlayingActivity.getPlaybackFromActivity(activity).startDefault()
    } else {
        VideoPlayingActivity.getPlaybackFromActivity(activity).deferSeek()
    }
    // Close the activity if it is still alive
    if (!activity.isFinishing && !activity.isDestroyed) {
        // Skipped when already finishing or destroyed, so finish is not requested again.
        activity.finish()
    }
}
