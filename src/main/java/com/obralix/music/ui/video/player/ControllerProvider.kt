package com.obralix.music.ui.video.player

/** Provides current VideoPlayerManager instance */
internal object ControllerProvider : () -> VideoPlayerManager {
    /**
     * Each call asks getInstance again instead of holding a reference.
     */
    override fun invoke() = VideoPlayerManager.getInstance()
}
