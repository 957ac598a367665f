package com.obralix.music.data.models;

/**
 * Entity mapped to table "SCAN": the time of the last library scan.
 */
public class Scan {

    private long id;
    private long time;

    public Scan() {
    }

    public Scan(long id, long time) {
        this.id = id;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
