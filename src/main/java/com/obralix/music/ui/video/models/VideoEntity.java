/*
 * Immutable, serializable record of one video's metadata: id, title, file path, size, duration,
 * dates, resolution, album, artist and its containing folder. The short constructor derives the
 * folder path and folder name from the file path and passes them to the full constructor. That
 * constructor rejects null for every string field, while the numeric fields take any value.
 */
package com.obralix.music.ui.video.models;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class VideoEntity implements Serializable {
    private final String album;
    private final String artist;
    private final long dateAdded;
    private final long dateModified;
    private final String data;
    private final long duration;
    private final String folderName;
    private final String folderPath;
    private final long id;
    private final String resolution;
    private final long size;
    private final String title;

    public VideoEntity(long id, String title, String data, long size, long duration, long dateAdded, long dateModified, String resolution, String album, String artist) {
        // With no separator, the folder path becomes "" here, while folderNameOf throws, so
        // callers must pass a path that contains one.
        this(id, title, data, size, duration, dateAdded, dateModified, resolution, album, artist, StringsKt.substringBeforeLast(data, File.separatorChar, ""), folderNameOf(data));
    }

    /**
     * Each checkNotNullParameter call throws when its string is null; no fields are assigned
     * before all seven checks pass.
     */
    public VideoEntity(long id, String title, String data, long size, long duration, long dateAdded, long dateModified, String resolution, String album, String artist, String folderPath, String folderName) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        Intrinsics.checkNotNullParameter(album, "album");
        Intrinsics.checkNotNullParameter(artist, "artist");
        Intrinsics.checkNotNullParameter(folderPath, "folderPath");
        Intrinsics.checkNotNullParameter(folderName, "folderName");
        this.id = id;
        this.title = title;
        this.data = data;
        this.size = size;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.resolution = resolution;
        this.album = album;
        this.artist = artist;
        this.folderPath = folderPath;
        this.folderName = folderName;
    }

    // The folder name is the second-to-last segment of the file path.
    private static String folderNameOf(String data) {
        // "/sdcard/Movies/a.mp4" splits into "", "sdcard", "Movies" and "a.mp4", and index 2 gives
        // "Movies". A path without a separator gives a one-element list, so get(-1) throws.
        List list = StringsKt.split(data, new char[]{File.separatorChar}, false, 0);
        return (String) list.get(list.size() - 2);
    }

    public final long getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getData() {
        return this.data;
    }

    public final long getSize() {
        return this.size;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final long getDateAdded() {
        return this.dateAdded;
    }

    public final long getDateModified() {
        return this.dateModified;
    }

    public final String getResolution() {
        return this.resolution;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getFolderPath() {
        return this.folderPath;
    }

    public final String getFolderName() {
        return this.folderName;
    }
}
