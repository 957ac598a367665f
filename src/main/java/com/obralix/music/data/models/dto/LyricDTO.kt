/*
 * Gson maps this nullable key and value pair to the JSON fields lyrics_key and lyrics_val.
 */
package com.obralix.music.data.models.dto

import com.google.gson.annotations.SerializedName

data class LyricDTO(
    @SerializedName("lyrics_key")
    val lyricsKey: String? = null,
    @SerializedName("lyrics_val")
    val lyricsVal: String? = null
)
