/*
 * Holds one album's id, names, track count and cover URI for the song lists, the media browser and
 * home-screen shortcuts. The Parcel constructor must read exactly what writeToParcel writes, in
 * the same order: a long id, two strings, an int count, then the URI. As a Shortcutable it offers
 * the album name as label and a unique id built from the album shortcut type and the numeric id.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * An album built from the songs that name it; not stored. Only its own values are parcelled, not
 * its songs.
 */
public class Album implements Parcelable, Shortcutable {

    public long albumId;
    public String albumName;
    public String artistName;
    private int noOfTracks;
    private Uri albumArtUri;
    /**
     * Field initializers also run in the Parcel constructor, so a copy rebuilt from a parcel holds
     * an empty list, never null.
     */
    public List<Song> songs = new ArrayList<>();
    /**
     * Not parcelled, so a rebuilt copy always starts unselected.
     */
    public boolean isCheckBoxSelected;

    public Album(long albumId, String albumName, String artistName, int noOfTracks, Uri albumArtUri) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    protected Album(Parcel in) {
        albumId = in.readLong();
        albumName = in.readString();
        artistName = in.readString();
        noOfTracks = in.readInt();
        // Read with Uri's class loader, matching writeParcelable on the writing side; a null URI
        // written there comes back null.
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeParcelable(albumArtUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel looks this field up by name to rebuild Album objects, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    /** Subtitle of the album in the media browser: its artist. */
    public String getAlbumInfo() {
        return artistName;
    }

    @Override
    public String getLabel() {
        return albumName;
    }

    @Override
    public ShortcutHelper.ShortcutType getType() {
        return ShortcutHelper.ShortcutType.E_ALBUM;
    }

    @Override
    public String getUniqueId() {
        // The type's string followed by the id, so for album id 42 the id ends in "42"; two Album
        // objects with the same albumId give the same shortcut id.
        return ShortcutHelper.ShortcutType.E_ALBUM.toString() + albumId;
    }
}
