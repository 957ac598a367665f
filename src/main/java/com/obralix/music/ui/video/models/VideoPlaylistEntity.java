/*
 * Base serializable playlist record. The id may be null, and the name-only constructor leaves it
 * null. The name is fixed at construction and must be non-null, while the id, creation time,
 * position and custom-photo flag can be set later. Both constructors stamp createdAt with the
 * current time and set position to -1.
 */
package com.obralix.music.ui.video.models;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public class VideoPlaylistEntity implements Serializable {
    private long createdAt;
    private boolean isCustomPhoto;
    private Long playlistId;
    private final String playlistName;
    private int position;

    public VideoPlaylistEntity(Long playlistId, String playlistName) {
        // A null name throws here, before any field is assigned.
        Intrinsics.checkNotNullParameter(playlistName, "playlistName");
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.createdAt = System.currentTimeMillis();
        // -1 marks a playlist that has not yet been given a position.
        this.position = -1;
    }

    public VideoPlaylistEntity(String playlistName) {
        this(null, playlistName);
    }

    public final Long getPlaylistId() {
        return this.playlistId;
    }

    public final void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public final String getPlaylistName() {
        return this.playlistName;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final boolean isCustomPhoto() {
        return this.isCustomPhoto;
    }

    public final void setCustomPhoto(boolean isCustomPhoto) {
        this.isCustomPhoto = isCustomPhoto;
    }
}
