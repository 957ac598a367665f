/*
 * The five filter choices offered by AudioFilterPopup, one for each option.
 */
package ui.audiofilter;

public enum  AudioFilterType {
    SONGS,
    ALBUM,
    ARTIST,
    FOLDER_MEDIA,
    BROWSER_FILE
}
