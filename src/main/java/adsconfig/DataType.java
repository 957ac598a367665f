package adsconfig;

/**
 * Enum identifying each type of fetched audio/media data.
 * Used by MediaLibraryViewModel to know what type of data changed.
 */
public enum DataType {
    /**
     * Each constant needs a loadedFlags entry, or isLoaded unboxes null.
     */
    SONGS,
    ALBUMS,
    ARTISTS,
    GENRES,
    PLAYLISTS,
    AUDIO_BOOKS,
    FOLDERS
}
