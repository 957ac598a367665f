package search;

/**
 * The kind of media a search looks for, as picked in the search-type popup. value is the name
 * that is passed in the EXTRA_SEARCH_TYPE argument and read back with valueOf.
 */
public enum MediaType {
    ALL,
    SONGS,
    ALBUMS,
    ARTISTS,
    GENRES,
    PLAYLISTS,
    AUDIO_BOOKS,
    FOLDERS,
    VIDEO,
    VIDEO_PLAYLIST,
    VIDEO_FOLDER,
    LYRICS;

    public final String value = name();
}
