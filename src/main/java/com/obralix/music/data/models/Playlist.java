/*
 * Represents a playlist row together with its lazily loaded songs and some view-only state, and
 * can be parceled, cloned and used as a shortcut target. PlaylistDao fills the stored columns and
 * attaches a DaoSession through __setDaoSession. That session is what getSongList, delete, refresh
 * and update depend on. Songs flow from getSongList through getAvailableSongList, which drops
 * trashed, excluded and too-short songs, and then through getSongShowInPlaylist, which filters
 * again and sets totalTime. A separate in-memory list, songListTemp, feeds the preview methods and
 * the track count.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.locale.AppContextProvider;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.shortcut.ShortcutHelper;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;

import app.playlist.PlaylistDefaults;

public class Playlist implements Parcelable, Shortcutable, Cloneable {

    /**
     * Object.clone makes a shallow copy, so the clone shares songList, songListTemp, listSongIds,
     * songAvatar and the DAO session with the original. Mutating any of those lists is visible
     * through both objects.
     */
    @Override
    public Playlist clone() {
        try {
            return (Playlist) super.clone();
        } catch (CloneNotSupportedException e) {
            DebugLog.loge(e);
            return new Playlist();
        }
    }

    /**
     * A null id marks a playlist with no stored row. PlaylistDao.hasKey tests exactly this, and
     * the row id is written back here after an insert.
     */
    private Long id;
    private String playlistName;
    private boolean favorite = false;
    private long created;
    private long modified;
    private int sortType;
    private int isSortAsc;
    private boolean cphoto;
    private int pos = 0;
    private int noOfTracks;
    private boolean isSelected = true;

    private Song songAvatar;

    private List<Song> songList;

    /**
     * Set as a side effect of getSongShowInPlaylist and carried in the parcel, but it is not a
     * database column.
     */
    public long totalTime;

    /**
     * In-memory song list, set by callers rather than by the DAO. The preview methods and
     * saveSongListTempAndUpdateNoOfTrack read it, and it is neither persisted nor parceled.
     */
    private List<Song> songListTemp;

    private ArrayList<JoinSongWithPlayList> listSongIds;

    public boolean isAlreadyExist;

    public int currentPlaylistSongCount = 0;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient PlaylistDao myDao;

    /**
     * Restores only scalar fields. Song lists, avatar, selection state and the DAO session are not
     * carried, so an unparceled playlist is detached and a first getSongList throws DaoException.
     * The read order must match writeToParcel exactly.
     */
    protected Playlist(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        playlistName = in.readString();
        favorite = in.readByte() != 0;
        created = in.readLong();
        modified = in.readLong();
        sortType = in.readInt();
        isSortAsc = in.readInt();
        cphoto = in.readByte() != 0;
        pos = in.readInt();
        noOfTracks = in.readInt();
        totalTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(playlistName);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeLong(created);
        dest.writeLong(modified);
        dest.writeInt(sortType);
        dest.writeInt(isSortAsc);
        dest.writeByte((byte) (cphoto ? 1 : 0));
        dest.writeInt(pos);
        dest.writeInt(noOfTracks);
        dest.writeLong(totalTime);
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /**
     * This method get list song can performed on them
     *
     * @return list song of playlist can be perform
     */
    public List<Song> getAvailableSongList() {
        // Calls getSongList, so it throws DaoException on a detached playlist whose songs were
        // never loaded. The hide threshold is recomputed for each song.
        List<Song> availableSongList = new ArrayList<>();
        for (Song x : getSongList()) {
            long durationHide = PreferenceHelper.isHideSong(BaseApplication.appContext) ?
                    PreferenceHelper.getDurationHideSong(BaseApplication.appContext) : 0;
            // A song is kept only if its duration is strictly greater than the threshold. With the
            // hide setting off, the threshold is 0, so zero-length songs are still dropped. With a
            // threshold of 30000, a song of 30000 is dropped and one of 30001 is kept.
            if (x != null
                    && !x.getTrash()
                    && !x.getExclude()
                    && x.getDuration() > durationHide) {
                availableSongList.add(x);
            }
        }
        return availableSongList;
    }

    public Playlist() {
    }

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified, int sortType, int isSortAsc, boolean cphoto, int pos) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
        this.sortType = sortType;
        this.isSortAsc = isSortAsc;
        this.cphoto = cphoto;
        this.pos = pos;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * Favorite takes priority over every id check. A null id returns the stored name before any
     * id.longValue() call, which avoids unboxing null. The three special ids then map to localized
     * titles, and any other id shows the stored name.
     */
    public String getShowedPlaylistName() {
        if (favorite) {
            return AppContextProvider.getContext(BaseApplication.appContext).getString(R.string.str_tab_favorite_title);
        } else if (this.id == null) {
            return this.playlistName;
        } else if (this.id.longValue() == PlaylistDefaults.recentlyPlayedId) {
            return AppContextProvider.getContext(BaseApplication.appContext).getString(R.string.str_s_recently_played);
        } else if (this.id.longValue() == PlaylistDefaults.mostPlayedId) {
            return AppContextProvider.getContext(BaseApplication.appContext).getString(R.string.str_s_most_played);
        } else if (this.id.longValue() == PlaylistDefaults.recentlyAddedId) {
            return AppContextProvider.getContext(BaseApplication.appContext).getString(R.string.str_s_recently_added);
        } else {
            return this.playlistName;
        }
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isEqualsPlayList(Object obj) {
        return false;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getIsSortAsc() {
        return isSortAsc;
    }

    public void setIsSortAsc(int isSortAsc) {
        this.isSortAsc = isSortAsc;
    }

    public boolean getCphoto() {
        return cphoto;
    }

    public void setCphoto(boolean cphoto) {
        this.cphoto = cphoto;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public boolean isCphoto() {
        return cphoto;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        // Loads the related songs once by playlist id and caches them until resetSongList. The
        // query runs outside the lock, so two threads may both query. The synchronized re-check
        // keeps only the first result, so every caller sees the same list instance.
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            List<Song> songListNew = targetDao._queryPlaylist_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSongList() {
        songList = null;
    }

    public Song getSongAvatar() {
        return songAvatar;
    }

    public void setSongAvatar(Song songAvatar) {
        this.songAvatar = songAvatar;
    }

    /**
     * Filters the available songs again, also dropping songs with status 1, and recomputes
     * totalTime on every call. The method never returns null.
     */
    public List<Song> getSongShowInPlaylist() {
        List<Song> songShowInPlaylist = new ArrayList<>();
        List<Song> availabelSongList = getAvailableSongList();
        long total = 0;
        int i = 0;
        if (availabelSongList != null) {
            for (Song song : availabelSongList) {
                if (!song.getExclude()
                        && !song.isTrash()
                        && song.getStatus() != 1) {
                    // The counter increments before the check, so only songs 1 to 499 add to the
                    // total. With 600 visible songs, 499 durations are summed and all 600 are
                    // returned. Songs whose duration equals 9999999L are listed but not counted.
                    i++;
                    songShowInPlaylist.add(song);
                    // Only songs before the 500th count towards the total time
                    if (i < 500 && song.duration != 9999999L) {
                        total += song.duration;
                    }
                }
            }
        }
        totalTime = total;

        return songShowInPlaylist;
    }

    /**
     * Convenient call for AbstractDao#delete(Object).
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for AbstractDao#refresh(Object).
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for AbstractDao#update(Object).
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // PlaylistDao.attachEntity calls this method. Passing null clears both the session and
        // myDao, after which delete, refresh, update and a first getSongList throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPlaylistDao() : null;
    }

    public List<Song> getSongListTemp() {
        return songListTemp;
    }

    public Playlist setSongListTemp(List<Song> songListTemp) {
        this.songListTemp = songListTemp;
        return this;
    }

    public List<Song> getPreviewSongList() {
        return getPreviewSongList(false);
    }

    /**
     * Returns at most 10 songs. The check size - 1 < 10 means lists of up to 10 songs are returned
     * whole, while a list of 11 is cut to 10. The random path shuffles a copy, so songListTemp
     * keeps its order. The plain path returns a subList view backed by songListTemp, so later
     * changes to that list affect the view.
     */
    public List<Song> getPreviewSongList(boolean random) {
        if (songListTemp == null || songListTemp.isEmpty()) return Collections.emptyList();
        int maxPreview = 10;
        if (songListTemp.size() - 1 < maxPreview) maxPreview = songListTemp.size();
        if (random) {
            List<Song> previewTemp = new ArrayList<>(songListTemp);
            Collections.shuffle(previewTemp);
            return previewTemp.subList(0, maxPreview);
        }
        return songListTemp.subList(0, maxPreview);
    }

    /**
     * Keeps noOfTracks in step with the temporary list, so a null list gives 0 tracks.
     */
    public void saveSongListTempAndUpdateNoOfTrack(List<Song> list) {
        setSongListTemp(list);
        setNoOfTracks(list != null ? list.size() : 0);
    }

    public ArrayList<JoinSongWithPlayList> getListSongIds() {
        return listSongIds;
    }

    public void setListSongIds(ArrayList<JoinSongWithPlayList> listSongIds) {
        this.listSongIds = listSongIds;
    }

    @Override
    public String getLabel() {
        return getShowedPlaylistName();
    }

    @Override
    public ShortcutHelper.ShortcutType getType() {
        return ShortcutHelper.ShortcutType.E_PLAYLIST;
    }

    /**
     * Builds the shortcut id from the shortcut type's text followed by the playlist id, so two
     * playlists share an id only if their ids match.
     */
    @Override
    public String getUniqueId() {
        return ShortcutHelper.ShortcutType.E_PLAYLIST.toString() + this.getId();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Mirrors the parcel constructor for an existing instance. The fields must be read in the same
     * order writeToParcel writes them.
     */
    public void readFromParcel(Parcel source) {
        id = (Long) source.readValue(Long.class.getClassLoader());
        playlistName = source.readString();
        favorite = source.readByte() != 0;
        created = source.readLong();
        modified = source.readLong();
        sortType = source.readInt();
        isSortAsc = source.readInt();
        cphoto = source.readByte() != 0;
        pos = source.readInt();
        noOfTracks = source.readInt();
        totalTime = source.readLong();
    }
}
