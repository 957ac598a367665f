/*
 * Holds one SEARCH_HISTORY row as SearchHistoryDao reads and writes it. id stays null until an
 * insert gives it the row id, while timestamp and type are primitives because their columns are
 * NOT NULL.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "SEARCH_HISTORY": a searched text, when, and which search (type 1 or 0).
 */
public class SearchHistory {

    private Long id;
    private String text;
    private long timestamp;
    private int type;

    public SearchHistory() {
    }

    /**
     * Argument order matches the cursor columns that SearchHistoryDao.readEntity passes in.
     */
    public SearchHistory(Long id, String text, long timestamp, int type) {
        this.id = id;
        this.text = text;
        this.timestamp = timestamp;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
