/*
 * Holds a genre's id, name, track and album counts, album art address and song list, for passing
 * between Android components and for building shortcuts. writeToParcel and the Parcel constructor
 * move the five scalar values in matching order. The song list is not parcelled, and because its
 * field initializer runs in every constructor, a genre read from a parcel starts with an empty
 * song list.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A genre built from the songs that name it; not stored. Only its own values are parcelled, not
 * its songs.
 */
public class Genre implements Parcelable, Shortcutable {

    public long genreId;
    public String genreName;
    private int noOfTracks;
    private int noOfAlbums;
    private Uri albumArtUri;
    /**
     * Starts empty rather than null, so getSongs returns null only after setSongs is given null.
     */
    private List<Song> songs = new ArrayList<>();

    public Genre(long genreId, String genreName, int noOfTracks, int noOfAlbums, Uri albumArtUri) {
        this.genreId = genreId;
        this.genreName = genreName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.albumArtUri = albumArtUri;
    }

    protected Genre(Parcel in) {
        genreId = in.readLong();
        genreName = in.readString();
        noOfTracks = in.readInt();
        noOfAlbums = in.readInt();
        // Reads the art address with the Uri class loader, matching writeParcelable below; a null
        // address written there comes back as null.
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(genreId);
        dest.writeString(genreName);
        dest.writeInt(noOfTracks);
        dest.writeInt(noOfAlbums);
        dest.writeParcelable(albumArtUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    public long getId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public String getLabel() {
        return genreName;
    }

    @Override
    public ShortcutHelper.ShortcutType getType() {
        return ShortcutHelper.ShortcutType.E_GENRE;
    }

    @Override
    public String getUniqueId() {
        // Uses the genre name rather than genreId, so two genres with the same name get the same
        // shortcut id.
        return ShortcutHelper.ShortcutType.E_GENRE.toString() + genreName;
    }
}
