/*
 * Holds one row linking a song id to a playlist id at a position, written and read by
 * JoinSongWithPlayListDao.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "JOIN_SONG_WITH_PLAY_LIST": a song's place in a playlist.
 */
public class JoinSongWithPlayList {

    /**
     * Null until insert, when the DAO writes the new row id back.
     */
    private Long id;
    /**
     * Both ids are nullable; the table has no foreign key tying them to songs or playlists.
     */
    private Long songId;
    private Long playlistId;
    /**
     * Stored in the NOT NULL POS column, so it is always written, defaulting to 0.
     */
    private int pos;

    public JoinSongWithPlayList() {
    }

    public JoinSongWithPlayList(Long id, Long songId, Long playlistId, int pos) {
        this.id = id;
        this.songId = songId;
        this.playlistId = playlistId;
        this.pos = pos;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSongId() {
        return songId;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
