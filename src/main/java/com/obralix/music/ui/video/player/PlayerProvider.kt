package com.obralix.music.ui.video.player

import videoplayer.InternalVideoPlayer

/** Provides current InternalVideoPlayer instance */
internal object PlayerProvider : () -> InternalVideoPlayer {
    /**
     * Not cached: each call returns whatever getInstance returns at that moment.
     */
    override fun invoke(): InternalVideoPlayer = InternalVideoPlayer.getInstance()
}
