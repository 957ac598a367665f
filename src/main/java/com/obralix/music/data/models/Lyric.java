package com.obralix.music.data.models;

/**
 * Entity mapped to table "LYRIC": lyrics filed under a song's key mapping and its id.
 */
public class Lyric {

    /** Returned when no lyric is stored; its id 0 matches no row. */
    public static final Lyric EMPTY_LYRIC = new Lyric(0L, "", "", "");

    private Long id;
    private String key;
    private String lyric;
    private String songId;

    public Lyric() {
    }

    public Lyric(String key, String lyric, String songId) {
        this.key = key;
        this.lyric = lyric;
        this.songId = songId;
    }

    public Lyric(Long id, String key, String lyric, String songId) {
        this.id = id;
        this.key = key;
        this.lyric = lyric;
        this.songId = songId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }
}
