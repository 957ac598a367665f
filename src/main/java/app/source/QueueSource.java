package app.source;

/**
 * Where the songs picked on the add-songs screen go. It is passed between screens by name, so
 * toString keeps the constant's name.
 */
public enum QueueSource {
    PLAYING_QUEUE,
    AUDIO_BOOK,
    PLAY_LIST
}
