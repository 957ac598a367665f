package com.obralix.music.ui.video.player

import com.obralix.music.ui.video.models.Video

/** Updates the current video if it was the modified one and passes the modified video on to the data manager */
internal fun videoModifiedUpdate(
    video: Video,
    activity: VideoPlayingActivity,
) {
    val current = VideoPlayingActivity.getCurrentVideo(activity)
    // Matched by id, not equality, since the modified copy differs from the one shown.
    if (current != null && video.id == current.id) {
        VideoPlayingActivity.setCurrentVideo(activity, video)
        VideoPlayingActivity.refreshVideoInfo(activity)
    }
    // Persisted whether or not it is the current video.
    VideoPlayingActivity.getDataManagerFromActivity(activity).updateVideo(video)
}
