/*
 * Static handlers for song clicks, song list updates, song menus and play-all on the artist detail
 * view. Each method body is empty, so calling any of them has no effect.
 */
package app.artist.detail;

import android.view.View;

import com.obralix.music.data.models.Song;

import java.util.List;

public final class ArtistDetailActions {
    public static void onSongClick(ArtistDetailView detailView, Song song, int position) {
    }

    public static void onSongListUpdated(ArtistDetailView detailView, List songList) {
    }

    public static void onSongMenu(ArtistDetailView detailView, View view, Song song, int position) {
    }

    public static void onPlayAll(ArtistDetailView detailView) {
    }
}
