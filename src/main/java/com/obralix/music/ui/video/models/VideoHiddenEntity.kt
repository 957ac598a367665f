/*
 * Describes a hidden item by path and type; trash time defaults to null.
 */
package com.obralix.music.ui.video.models

data class VideoHiddenEntity(
    val hPath: String,
    val hType: Int,
    val timeGoTrash: Long? = null
)
