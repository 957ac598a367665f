package com.obralix.music.data.models.dto

import x9.c_2

/**
 * Both fields default to null, so either key may be missing from the input.
 */
data class LyricDTO(
    @c_2("lyrics_key")
    val lyricsKey: String? = null,
    @c_2("lyrics_val")
    val lyricsVal: String? = null
)
