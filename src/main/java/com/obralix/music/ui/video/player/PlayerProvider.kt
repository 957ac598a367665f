/*
 * Function object that returns the playerHelper of the current VideoPlayerManager instance.
 */
package com.obralix.music.ui.video.player

/** Provides current VideoPlayerManager.PlayerHelper instance */
internal object PlayerProvider : () -> VideoPlayerManager.PlayerHelper {
    /**
     * Looked up on each call, so callers always get the current instance's helper.
     */
    override fun invoke(): VideoPlayerManager.PlayerHelper = VideoPlayerManager.getInstance().playerHelper
}
