package app.event;

/**
 * Posted on EventBus when the playing queue changes between empty and filled; subscribers re-read
 * the queue from MusicPlayer themselves, so it carries nothing.
 */
public class PlaybackEvent {
}
