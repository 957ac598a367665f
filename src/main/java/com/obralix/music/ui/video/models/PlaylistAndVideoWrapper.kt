/*
 * Holds a nullable playlist and a nullable video together as one value.
 */
package com.obralix.music.ui.video.models

data class PlaylistAndVideoWrapper(
    val playlist: VideoPlaylistEntity?,
    val video: Video?
)
