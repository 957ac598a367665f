package com.obralix.music.data.models;

/**
 * Entity mapped to table "AUDIO_BOOK": a song (by its media-store cursor id) kept as an audio
 * book, with the position to resume from and its place in the list. The song itself is not
 * stored.
 */
public class AudioBook {

    private Long id;
    private int trackId;
    private long seekPos;
    private int order;

    private Song song;

    public AudioBook() {
    }

    public AudioBook(int trackId, long seekPos, int order) {
        this.trackId = trackId;
        this.seekPos = seekPos;
        this.order = order;
    }

    public AudioBook(Long id, int trackId, long seekPos, int order) {
        this.id = id;
        this.trackId = trackId;
        this.seekPos = seekPos;
        this.order = order;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public long getSeekPos() {
        return seekPos;
    }

    public void setSeekPos(long seekPos) {
        this.seekPos = seekPos;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }
}
