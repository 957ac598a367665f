/*
 * Pairs a video id with a modified name, and is Java-serializable.
 */
package com.obralix.music.ui.video.models

import java.io.Serializable

data class VExtension(val videoId: Long, val modifiedName: String) : Serializable
