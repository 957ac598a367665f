/*
 * Holds one artist's name, track and album counts and a cover URI for lists and home-screen
 * shortcuts. The Parcel constructor reads back exactly what writeToParcel writes, in the same
 * order: a string, two ints, then the URI. The artist has no numeric id, so its name serves both
 * as the shortcut label and as the key part of the unique id.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An artist built from the songs that name it; not stored. Only its own values are parcelled,
 * not its songs.
 */
public class Artist implements Parcelable, Shortcutable {

    public String artistName;
    private int noOfTracks;
    private int noOfAlbums;
    private Uri albumArtUri;
    /**
     * Starts empty in every constructor, including the Parcel one, so a rebuilt copy has an empty
     * list rather than null.
     */
    public List<Song> songs = new ArrayList<>();
    /** Album names met while the artist is built; null afterwards. */
    public Set<String> albumSet;
    /**
     * Not parcelled; a rebuilt copy starts unselected.
     */
    public boolean isCheckBoxSelected;

    public Artist(String artistName, int noOfTracks, int noOfAlbums, Uri albumArtUri) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.albumArtUri = albumArtUri;
    }

    protected Artist(Parcel in) {
        artistName = in.readString();
        noOfTracks = in.readInt();
        noOfAlbums = in.readInt();
        // This order must match the writes, since a Parcel has no field names and a shifted read
        // would put a count into the wrong field.
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeInt(noOfAlbums);
        dest.writeParcelable(albumArtUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel finds this field by name to rebuild Artist objects.
     */
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public String getArtistName() {
        return artistName;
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

    @Override
    public String getLabel() {
        return artistName;
    }

    @Override
    public ShortcutHelper.ShortcutType getType() {
        return ShortcutHelper.ShortcutType.E_ARTIST;
    }

    @Override
    public String getUniqueId() {
        // String concatenation gives the type's string followed by the name, so two artists with
        // the same name share one shortcut id, and a null name becomes the text "null".
        return ShortcutHelper.ShortcutType.E_ARTIST.toString() + artistName;
    }
}
