/*
 * Links a playlist id to a video id; equality compares both ids.
 */
package com.obralix.music.ui.video.models

import java.io.Serializable

data class VideoPlaylistRef(val fPlaylistId: Long, val fVideoId: Long) : Serializable
