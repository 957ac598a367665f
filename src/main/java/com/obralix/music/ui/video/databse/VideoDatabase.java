/*
 * Declares the abstract database type that hands out a video DAO and a playlist DAO; a concrete
 * subclass supplies both accessors.
 */
package com.obralix.music.ui.video.databse;

import androidx.room.RoomDatabase;

import app.selection.PlaylistDao2;
import app.selection.VideoDao;

public abstract class VideoDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion();

    public abstract VideoDao videoDao();

    public abstract PlaylistDao2 playlistDao();

    public static final class Companion {
        private Companion() {
        }
    }
}
