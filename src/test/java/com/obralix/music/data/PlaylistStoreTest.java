/*
 * Saves songs, a playlist and its ordered join rows through the app's database helper. It then
 * reads them back to check that MANUAL order follows the stored positions, both before and after a
 * reorder, and that NAME order ignores those positions. A second test saves audio book entries for
 * two songs. It checks that excluding a song hides it from the audio book list, that including it
 * again brings it back, and that its saved seek position is kept.
 */
package com.obralix.music.data;

import static org.junit.Assert.assertEquals;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    @Test
    public void playlistMembersAreSavedAndReadBackInTheirOrder() throws InterruptedException {
        // the database the app opens at start (ApplicationModule.init)
        GreenDAOHelper dao = AppDatabase.await(RuntimeEnvironment.getApplication());

        List<Song> songs = new ArrayList<>();
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            // The second argument counts up from 1 as songs are added. The id is left null here,
            // and the joins below read getId() from these same objects, so they rely on the save
            // filling each id in.
            songs.add(new Song(null, songs.size() + 1, title, 0, "/music/" + title + ".mp3", 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        dao.saveSongsWithoutCheck(songs);
        long playlistId = dao.savePlayListWithoutFireEvent(new Playlist(null, "Road trip", false, 1L, 1L, 0, 1, false, 0));

        // the user's order: Charlie, Alpha, Bravo
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        // The last argument is the row's place in the playlist, so 0, 1 and 2 give Charlie, Alpha,
        // Bravo when read back in MANUAL order.
        joins.add(new JoinSongWithPlayList(null, songs.get(2).getId(), playlistId, 0));
        joins.add(new JoinSongWithPlayList(null, songs.get(0).getId(), playlistId, 1));
        joins.add(new JoinSongWithPlayList(null, songs.get(1).getId(), playlistId, 2));
        dao.saveJoinsForOnePlaylist(joins);
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), titles(dao.getSongListOfPlaylist(playlistId, SongSort.MANUAL, true)));

        // dragging Bravo to the top
        dao.saveSongOrderInPlaylist(Arrays.asList(songs.get(1), songs.get(2), songs.get(0)), playlistId);
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), titles(dao.getSongListOfPlaylist(playlistId, SongSort.MANUAL, true)));
        // NAME order sorts by title and returns Alpha, Bravo, Charlie, whatever positions the
        // reorder stored.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(dao.getSongListOfPlaylist(playlistId, SongSort.NAME, true)));
        assertEquals("Road trip", dao.getPlaylist(playlistId).getPlaylistName());
    }

    @Test
    public void anExcludedSongKeepsItsAudioBookEntry() throws InterruptedException {
        GreenDAOHelper dao = AppDatabase.await(RuntimeEnvironment.getApplication());

        List<Song> songs = new ArrayList<>();
        for (String title : new String[]{"Chapter one", "Chapter two"}) {
            songs.add(new Song(null, songs.size() + 1, title, 0, "/books/" + title + ".mp3", 1800000L, 1L, "Book",
                    "Narrator", 0L, "Audiobook", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        dao.saveSongsWithoutCheck(songs);
        // Entry 1 gets seek position 600000, the value checked at the end after the song has been
        // hidden and shown again.
        dao.saveAudioBooks(Arrays.asList(new AudioBook(1, 600000L, 0), new AudioBook(2, -1L, 1)));

        // hiding chapter one, then loading the audio books as their tab does, then showing it again
        dao.excludeSongs(Collections.singletonList(songs.get(0)), true);
        assertEquals(Collections.singletonList("Chapter two"), titles(dao.getAllSongsInAudioBook(SongSort.NAME, true)));
        dao.includeSongs(Collections.singletonList(songs.get(0)));
        assertEquals(Arrays.asList("Chapter one", "Chapter two"), titles(dao.getAllSongsInAudioBook(SongSort.NAME, true)));
        assertEquals(600000L, dao.getAnAudioBook(1).getSeekPos());
    }

    /**
     * Maps songs to their titles in the list's own order, so each assertion checks order as well
     * as membership.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
