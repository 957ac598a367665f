package search;

/**
 * A group of search results; each non-empty group gets a header row in the result list.
 */
public enum SearchCategory {
    SONGS,
    ALBUMS,
    ARTISTS,
    GENRES,
    PLAYLISTS,
    AUDIO_BOOKS,
    FOLDERS,
    VIDEOS
}
