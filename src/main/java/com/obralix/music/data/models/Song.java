/*
 * Song holds one track: the stored SONG row that SongDao reads and writes, plus runtime fields
 * from the media store, playlists and the UI. It is Parcelable, so it can be passed in a Bundle or
 * Intent. The 24-argument constructor takes exactly SongDao's column order, and the 11-argument
 * one builds a song from media-store data with id left null, so an insert creates a new row.
 * Parcel reading and writing must keep the same field order. Two songs are the same song if their
 * ids match, or by file path when an id is missing.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * Entity mapped to table "SONG". The fields after customPhotoLastModified are not columns: year
 * and artistId come from the media store, the rest is list, player and exclusion state.
 */
public class Song implements Parcelable {

    /** Stands for "no song"; callers compare against it by identity. */
    public static final Song EMPTY_SONG = new Song();

    /**
     * Row id. It is null until SongDao inserts the song and writes back the rowid, and it is the
     * first thing isEqualsSong compares.
     */
    private Long id;
    public int cursorId;
    public String title;
    private int titleNum;
    /**
     * Starts as "" so a default-constructed song, EMPTY_SONG included, counts as empty in
     * isEmptySong.
     */
    public String data = "";
    public long duration;
    /**
     * Boxed so a missing album id can stay null in the nullable ALBUM_ID column.
     */
    public Long albumId;
    public String albumName;
    public String artistName;
    public long genreId;
    public String genreName;
    public int trackNumber;
    public long dateAdded;
    public long dateModified;
    private long folderId;
    private boolean exclude;
    private int status;
    private long lastUdStatus;
    private String photoName;
    private boolean cphoto;
    private boolean trash;
    private long timeGoTrash;
    /**
     * Stored in the IS_OUT_STORE column; the DAO property for it is named isOutStore.
     */
    private boolean outStore;
    private long customPhotoLastModified;

    /**
     * year, artistId and the fields after them have no column, so a song read back from the
     * database has them at their defaults.
     */
    public int year;
    public int artistId;
    private int posInPlaylist;
    private long playCount;
    private boolean fromAudioBook;
    /**
     * isCheckBoxSelected, excludeOnlySongList and isDeletedSuccess are not written to the parcel,
     * so a song rebuilt from one has them false.
     */
    public boolean isCheckBoxSelected;
    private boolean excludeOnlySongList;
    /** Set by a delete: whether this song's file was removed. */
    public boolean isDeletedSuccess;

    /**
     * Leaves every field at its default; EMPTY_SONG is built this way.
     */
    public Song() {
    }

    /**
     * Full constructor used by SongDao.readEntity. The arguments follow column order 0 to 23, and
     * the non-column fields stay at their defaults.
     */
    public Song(Long id, int cursorId, String title, int titleNum, String data, long duration, Long albumId,
                String albumName, String artistName, long genreId, String genreName, int trackNumber,
                long dateAdded, long dateModified, long folderId, boolean exclude, int status, long lastUdStatus,
                String photoName, boolean cphoto, boolean trash, long timeGoTrash, boolean outStore,
                long customPhotoLastModified) {
        this.id = id;
        this.cursorId = cursorId;
        this.title = title;
        this.titleNum = titleNum;
        this.data = data;
        this.duration = duration;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.genreId = genreId;
        this.genreName = genreName;
        this.trackNumber = trackNumber;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.folderId = folderId;
        this.exclude = exclude;
        this.status = status;
        this.lastUdStatus = lastUdStatus;
        this.photoName = photoName;
        this.cphoto = cphoto;
        this.trash = trash;
        this.timeGoTrash = timeGoTrash;
        this.outStore = outStore;
        this.customPhotoLastModified = customPhotoLastModified;
    }

    /** A song as the media store or a file describes it, not yet stored. */
    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data,
                long dateModified, long albumId, String albumName, int artistId, String artistName) {
        // albumId arrives as a long and is boxed. id, folderId and the stored flags stay at their
        // defaults until set.
        this.cursorId = cursorId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. readValue restores a null Long, which readLong could not represent.
     */
    protected Song(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        cursorId = in.readInt();
        title = in.readString();
        titleNum = in.readInt();
        data = in.readString();
        duration = in.readLong();
        albumId = (Long) in.readValue(Long.class.getClassLoader());
        albumName = in.readString();
        artistName = in.readString();
        genreId = in.readLong();
        genreName = in.readString();
        trackNumber = in.readInt();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        folderId = in.readLong();
        // Booleans travel as one byte, 1 for true and 0 for false.
        exclude = in.readByte() != 0;
        status = in.readInt();
        lastUdStatus = in.readLong();
        photoName = in.readString();
        cphoto = in.readByte() != 0;
        trash = in.readByte() != 0;
        timeGoTrash = in.readLong();
        outStore = in.readByte() != 0;
        customPhotoLastModified = in.readLong();
        year = in.readInt();
        artistId = in.readInt();
        posInPlaylist = in.readInt();
        playCount = in.readLong();
        fromAudioBook = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id or albumId distinguishable from a number on the reading side.
        dest.writeValue(id);
        dest.writeInt(cursorId);
        dest.writeString(title);
        dest.writeInt(titleNum);
        dest.writeString(data);
        dest.writeLong(duration);
        dest.writeValue(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeLong(genreId);
        dest.writeString(genreName);
        dest.writeInt(trackNumber);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeLong(folderId);
        dest.writeByte((byte) (exclude ? 1 : 0));
        dest.writeInt(status);
        dest.writeLong(lastUdStatus);
        dest.writeString(photoName);
        dest.writeByte((byte) (cphoto ? 1 : 0));
        dest.writeByte((byte) (trash ? 1 : 0));
        dest.writeLong(timeGoTrash);
        dest.writeByte((byte) (outStore ? 1 : 0));
        dest.writeLong(customPhotoLastModified);
        dest.writeInt(year);
        dest.writeInt(artistId);
        dest.writeInt(posInPlaylist);
        dest.writeLong(playCount);
        dest.writeByte((byte) (fromAudioBook ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0, because the song holds no file descriptors.
        return 0;
    }

    /**
     * Lets Android rebuild a Song, or an array of them, from a parcel written by writeToParcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            // Returns an array of nulls sized for the framework to fill.
            return new Song[size];
        }
    };

    /** Same stored song: same row id, or the same file when either has no id yet. */
    public boolean isEqualsSong(Song other) {
        if (other == null) {
            return false;
        }
        // Ids decide when both are set: ids 5 and 5 match even if the paths differ. Otherwise the
        // paths decide, and TextUtils.equals counts two null paths as equal.
        if (id != null && other.id != null) {
            return id.equals(other.id);
        }
        return TextUtils.equals(data, other.data);
    }

    /** No song: EMPTY_SONG, or a song without a file path. */
    public boolean isEmptySong() {
        // TextUtils.isEmpty treats both null and "" as empty.
        return TextUtils.isEmpty(data);
    }

    /** The file name of the song's path, e.g. "a.mp3" for "/storage/Music/a.mp3". */
    public String getNameFile() {
        // A null path gives null rather than throwing.
        return data == null ? null : new File(data).getName();
    }

    /** Puts another file name into the song's path, in the same folder. */
    public void setNameFile(String nameFile) {
        // Example: data "/storage/Music/a.mp3" and "b.mp3" give "/storage/Music/b.mp3". A path
        // with no folder, such as "a.mp3" or "", has a null parent, so data becomes just the new
        // name.
        String parent = data == null ? null : new File(data).getParent();
        data = parent == null ? nameFile : parent + File.separator + nameFile;
    }

    /** Key that a stored lyric is filed under: the song's title, artist and album tags. */
    public String getKeyMapping() {
        // Null tags become the text "null": title "Hey", no artist and album "X" give
        // "Hey_null_X".
        return title + "_" + artistName + "_" + albumName;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by SongDao after an insert, with the new row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getCursorId() {
        return cursorId;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleNum() {
        return titleNum;
    }

    public void setTitleNum(int titleNum) {
        this.titleNum = titleNum;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public long getGenreId() {
        return genreId;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /**
     * getExclude, getCphoto and getTrash are the getters SongDao binds with, so a rename must
     * follow there.
     */
    public boolean getExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLastUdStatus() {
        return lastUdStatus;
    }

    public void setLastUdStatus(long lastUdStatus) {
        this.lastUdStatus = lastUdStatus;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public boolean getCphoto() {
        return cphoto;
    }

    public void setCphoto(boolean cphoto) {
        this.cphoto = cphoto;
    }

    public boolean getTrash() {
        return trash;
    }

    /**
     * Same value as getTrash; SongDao binds through getTrash.
     */
    public boolean isTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public long getTimeGoTrash() {
        return timeGoTrash;
    }

    public void setTimeGoTrash(long timeGoTrash) {
        this.timeGoTrash = timeGoTrash;
    }

    public boolean isOutStore() {
        return outStore;
    }

    public void setOutStore(boolean outStore) {
        this.outStore = outStore;
    }

    public long getCustomPhotoLastModified() {
        return customPhotoLastModified;
    }

    public void setCustomPhotoLastModified(long customPhotoLastModified) {
        this.customPhotoLastModified = customPhotoLastModified;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setPosInPlaylist(int posInPlaylist) {
        this.posInPlaylist = posInPlaylist;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public boolean getExcludeOnlySongList() {
        return excludeOnlySongList;
    }

    public void setExcludeOnlySongList(boolean excludeOnlySongList) {
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public void setFromAudioBook(boolean fromAudioBook) {
        this.fromAudioBook = fromAudioBook;
    }
}
