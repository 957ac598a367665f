/*
 * Constants for song menu actions, with no fields or methods beyond the enum's own.
 */
package com.obralix.music.helper;

public enum SongMenuAction {
    PLAY,
    PLAY_NEXT,
    SHUFFLE_ALL,
    ADD_TO_QUEUE,
    ADD_TO_PLAY_LIST,
    ADD_TO_FAVORITES,
    RENAME,
    EXCLUDE,
    SHARE,
    DELETE,
    SMARTSHARE
}
