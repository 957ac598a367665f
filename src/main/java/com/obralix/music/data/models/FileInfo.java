package com.obralix.music.data.models;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder in the folder browser. Only the path, name, storage and flags are
 * serialized; the song, the child songs and the view are not.
 */
public class FileInfo implements Serializable {

    /** A view that shows this item and redraws when its details change. */
    public interface OnChange {
        void onDataChange();
    }

    private final String path;
    private final String name;
    /** The storage root that holds this file, or null. */
    public String storage;

    public boolean isDirectory;
    public int subFolders;
    public transient List<Song> childSongs = new ArrayList<>();
    public transient Song song;
    public boolean isCheckBoxSelected;
    public boolean isLoaded;
    public long modifyTime;
    /** Scroll position and offset of the list inside this folder, kept while browsing deeper. */
    public int currentPosition;
    public int offsetPosition;
    public transient WeakReference<OnChange> visual;

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public FileInfo(String path, String name, String storage) {
        this.path = path;
        this.name = name;
        this.storage = storage;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
