/*
 * Holds one stored folder row and loads its songs on demand through the DAO session that FolderDao
 * attaches when it loads the folder. getSongList queries the song DAO once by this folder's id and
 * caches the result. getSongIncludeList filters that cached list once and keeps its own copy,
 * which updateSongIncludeList can replace. Only the five column values are parcelled, so a folder
 * rebuilt from a parcel has no session and no cached song lists.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "FOLDER": a folder that holds songs. songIncludeList is not a column: it
 * holds the folder's songs that are shown.
 */
public class Folder implements Parcelable, Shortcutable {

    /**
     * Null until the row is inserted; the DAO then writes the new row id back through setId.
     */
    private Long id;
    private String name;
    private String path;
    private long created;
    private boolean outStore;

    /**
     * Null means not loaded yet; getSongList fills it once and never reloads it.
     */
    private List<Song> songList;

    public List<Song> songIncludeList;

    public boolean isCheckBoxSelected;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Folder() {
    }

    public Folder(String name, String path, long created) {
        this.name = name;
        this.path = path;
        this.created = created;
    }

    public Folder(Long id, String name, String path, long created, boolean outStore) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.created = created;
        this.outStore = outStore;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; id uses readValue, so a null id
     * written by writeValue comes back as null.
     */
    protected Folder(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        path = in.readString();
        created = in.readLong();
        outStore = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong keeps a null id representable.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(created);
        dest.writeByte((byte) (outStore ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isOutStore() {
        return outStore;
    }

    public void setOutStore(boolean outStore) {
        this.outStore = outStore;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        // Throws when no session is attached, as for a folder built with new or read from a
        // parcel. The query runs outside the lock, so two threads may both query, but the lock
        // makes the first stored list win and every later call return it.
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            List<Song> songListNew = targetDao._queryFolder_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    /** The folder's songs that are neither excluded nor in the trash, kept in songIncludeList. */
    public List<Song> getSongIncludeList() {
        // Built once from getSongList, so the first call needs an attached session. A song counts
        // only when both its exclude and trash flags are false: songs flagged (false,false),
        // (true,false) and (false,true) leave only the first. An empty result is still cached and
        // not rebuilt.
        if (songIncludeList == null) {
            List<Song> songs = new ArrayList<>();
            for (Song song : getSongList()) {
                if (!song.getExclude() && !song.getTrash()) {
                    songs.add(song);
                }
            }
            songIncludeList = songs;
        }
        return songIncludeList;
    }

    /**
     * Replaces the cached filtered list as given, and getSongIncludeList then returns it without
     * filtering; passing null makes the next call rebuild from getSongList.
     */
    public void updateSongIncludeList(List<Song> songs) {
        songIncludeList = songs;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public ShortcutHelper.ShortcutType getType() {
        return ShortcutHelper.ShortcutType.E_FOLDER;
    }

    /**
     * Combines the folder type's string form with the row id, so the shortcut id follows the
     * database key.
     */
    @Override
    public String getUniqueId() {
        return ShortcutHelper.ShortcutType.E_FOLDER.toString() + id;
    }
}
