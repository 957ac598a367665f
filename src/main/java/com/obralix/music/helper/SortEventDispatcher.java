/*
 * Turns sort requests into EventBus events on the default bus, either by mapping a fragment tag
 * string to an event type or through fixed methods for one type each. Subscribers see only the
 * event type, so several callers that post the same type can't be told apart.
 */
package com.obralix.music.helper;

import android.content.Context;
import android.util.Log;

import app.event.Event;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

public class SortEventDispatcher {
    private Context context;

    public SortEventDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Independent if checks against distinct constants, so at most one event is posted per call.
     * An unknown tag posts nothing but is still logged, and a null tag throws on the first equals
     * call. "ADD_SONG_TO_BOOK" reuses ADD_SONG_TO_PLAYLIST_SORT.
     */
    public void postSortForTag(String fragmentTAg) {
        if (fragmentTAg.equals("SONG"))
            EventBus.getDefault().post(new Event(EventType.SONG_SORT));
        if (fragmentTAg.equals("ARTIST_DETAILS"))
            EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
        if (fragmentTAg.equals("FOLDER_DETAILS"))
            EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
        if (fragmentTAg.equals("ALBUM_DETAILS"))
            EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
        if (fragmentTAg.equals("ADD_SONG_TO_PLAYLIST"))
            EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
        if (fragmentTAg.equals("ADD_SONG_TO_BOOK"))
            EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
        Log.d("devuser", "fragmentTAg :: " + fragmentTAg);
        if (fragmentTAg.equals("ALBUM"))
            EventBus.getDefault().post(new Event(EventType.ALBUM_SORT));
        if (fragmentTAg.equals("ARTIST"))
            EventBus.getDefault().post(new Event(EventType.ARTIST_SORT));
        if (fragmentTAg.equals("PLAYLIST"))
            EventBus.getDefault().post(new Event(EventType.PLAYLIST_SORT));
        if (fragmentTAg.equals("AUDIO_BOOK"))
            EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
        if (fragmentTAg.equals("GENRE_DETAILS"))
            EventBus.getDefault().post(new Event(EventType.GENRE_DETAILS_SORT));
        if (fragmentTAg.equals("GENRE"))
            EventBus.getDefault().post(new Event(EventType.GENRE_SORT));
    }

    /**
     * The FromDetails and FromList variants below post exactly the same type as their plain
     * counterparts.
     */
    public void postArtistSort() {

        EventBus.getDefault().post(new Event(EventType.ARTIST_SORT));
    }


    public void postPlaylistSort() {
        EventBus.getDefault().post(new Event(EventType.PLAYLIST_SORT));
    }

    public void postPlaylistSortFromDetails() {
        EventBus.getDefault().post(new Event(EventType.PLAYLIST_SORT));
    }

    public void postGenreSort() {
        EventBus.getDefault().post(new Event(EventType.GENRE_SORT));
    }

    public void postAlbumSort() {

        EventBus.getDefault().post(new Event(EventType.ALBUM_SORT));
    }

    public void postArtistSortFromDetails() {
        EventBus.getDefault().post(new Event(EventType.ARTIST_SORT));
    }

    public void postPlaylistSortFromList() {
        EventBus.getDefault().post(new Event(EventType.PLAYLIST_SORT));
    }

    public void postAlbumSortFromList() {
        EventBus.getDefault().post(new Event(EventType.ALBUM_SORT));
    }

    public void postArtistSortFromList() {
        EventBus.getDefault().post(new Event(EventType.ARTIST_SORT));
    }

    public void postSongSort() {
        EventBus.getDefault().post(new Event(EventType.SONG_SORT));
    }

    public void postSongSortFromDetails() {
        EventBus.getDefault().post(new Event(EventType.SONG_SORT));
    }

    public void postSongSortFromList() {
        EventBus.getDefault().post(new Event(EventType.SONG_SORT));
    }

    public void postSongSortFromBook() {
        EventBus.getDefault().post(new Event(EventType.SONG_SORT));
    }
}
