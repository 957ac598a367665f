/*
 * A video entry that extends the immutable VideoEntity with mutable state: an optional VExtension,
 * the last play time and a play count. getDisplayName prefers the extension's modified name over
 * the stored title. getSubtitlePath checks the disk for a .srt beside the video. Equality needs
 * both the id and the file path to match, while the hash uses only the id.
 */
package com.obralix.music.ui.video.models;

import kotlin.text.StringsKt;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class Video extends VideoEntity {
    private VExtension extended;
    private Long lastPlayTime;
    private Integer playCount;

    // Folder path is the file path up to its last separator; folder name is that path's last segment.
    public Video(long id, String title, String data, long size, long duration, long dateAdded, long dateModified, String resolution, String album, String artist) {
        // Unlike VideoEntity, a path without a separator keeps the whole path as folder path and
        // gives an empty folder name; "/sdcard/Movies/a.mp4" gives "/sdcard/Movies" and "Movies".
        this(id, title, data, size, duration, dateAdded, dateModified, resolution, album, artist, StringsKt.substringBeforeLast(data, File.separatorChar, data), StringsKt.substringAfterLast(StringsKt.substringBeforeLast(data, File.separatorChar, data), File.separatorChar, ""), null);
    }

    public Video(long id, String title, String data, long size, long duration, long dateAdded, long dateModified, String resolution, String album, String artist, String folderPath, String folderName, VExtension extended) {
        super(id, title, data, size, duration, dateAdded, dateModified, resolution, album, artist, folderPath, folderName);
        this.extended = extended;
    }

    public final VExtension getExtended() {
        return this.extended;
    }

    public final void setExtended(VExtension extended) {
        this.extended = extended;
    }

    public final String getDisplayName() {
        VExtension extended = this.extended;
        String modifiedName = extended != null ? extended.getModifiedName() : null;
        // A null extension or a null modified name falls back to the title.
        return modifiedName == null ? getTitle() : modifiedName;
    }

    public final Long getLastPlayTime() {
        return this.lastPlayTime;
    }

    public final void setLastPlayTime(Long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public final Integer getPlayCount() {
        Integer playCount = this.playCount;
        // An unset count reads as 0, so callers never get null.
        return playCount == null ? Integer.valueOf(0) : playCount;
    }

    public final void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    /**
     * Builds the name from the title, not the file name: folder "/sdcard/Movies" and title "clip"
     * give "/sdcard/Movies/clip.srt". The file is checked on every call, and null means no file
     * exists.
     */
    public final String getSubtitlePath() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getFolderPath());
        stringBuilder.append(File.separatorChar);
        stringBuilder.append(getTitle());
        stringBuilder.append(".srt");
        String path = stringBuilder.toString();
        return new File(path).exists() ? path : null;
    }

    public int hashCode() {
        // Casting drops the id's upper 32 bits; videos that are equal share an id, so they still
        // hash alike.
        return (int) getId();
    }

    public boolean equals(Object other) {
        boolean isVideo = other instanceof Video;
        if (!isVideo) {
            return false;
        }
        if (other == this) {
            return true;
        }
        long id = getId();
        Video video = (Video) other;
        // Two objects with the same id but different paths are not equal.
        return id == video.getId() && Intrinsics.areEqual(getData(), video.getData());
    }
}
