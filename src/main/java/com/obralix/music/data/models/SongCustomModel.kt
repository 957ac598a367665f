/*
 * Immutable record of one song's data string, cursor id, optional grouping fields and play count.
 */
package com.obralix.music.data.models

data class SongCustomModel(
    val data: String,
    val cursorId: Int,
    val albumId: Long?,
    val albumName: String?,
    val artistName: String?,
    val genreName: String?,
    val playlistId: Long?,
    val folderId: Long?,
    val playCount: Int
)
