/*
 * Records a video id, its last play time, and a play count defaulting to zero.
 */
package com.obralix.music.ui.video.models

data class VideoRecent(
    val id: Long,
    val lastPlayTime: Long,
    val playCount: Int = 0
)
