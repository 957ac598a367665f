/*
 * Groups a flat song list into albums, artists and genres, and returns them either as lists sorted
 * by the stored preferences or as RxJava Observables. All three build methods share one filter:
 * excluded songs are dropped, and so is any song whose positive duration is below the app's
 * minimum length, except the duration value 9999999. Albums are merged by name through
 * addSongToExistingAlbum, artists by name through a map, and genres by name through findGenre.
 * buildGenres then runs buildAlbums again on each genre's songs to count its albums. The
 * loadSorted methods make sure ApplicationModule is initialised, read every song, build the groups
 * and sort them.
 */
package com.obralix.music.helper;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.GenreSort;
import com.utility.DebugLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.util.SongUtils;

import app.ApplicationModule;

public class MusicLibraryLoader {
    /**
     * Returns false at once for a null or empty name or an empty list. Otherwise, on the first
     * album whose name equals albumName exactly, it adds the song, raises the track count by one
     * and returns true. Example: albums [X with 2 tracks] and a song from album X gives X with 3
     * tracks and true.
     */
    public static boolean addSongToExistingAlbum(String albumName, List<Album> albums, Song currentSong) {

        /*Return true if an album object containing the song is found*/
        if (albumName != null && !albumName.isEmpty() && albums.isEmpty() == false) {

            // Linear scan matching by name only, so songs with different albumIds but the same
            // album name end up in one Album.
            for (Album album : albums) {

                if (album != null) {
                    try {

                        /*Which matches this song's album name*/
                        if (album.getAlbumName() != null && album.getAlbumName().equals(albumName)) {


                            album.setNoOfTracks(album.getNoOfTracks() + 1);

                            /*Add this song to that album*/
                            album.songs.add(currentSong);

                            return true;
                        }
                    } catch (Exception exception) {
                        // A failure on one album is printed and the scan moves on to the next
                        // album.
                        exception.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive name match. On a hit the genre's track count is raised here, so call
     * it only once per song and only for a song that is then added. Returns null when nothing
     * matches; buildGenres never stores a blank name because it skips those songs first.
     */
    public static Genre findGenre(String genreName, List<Genre> genres, Song song) {
        for (Genre genre : genres) {
            if (genre.getGenreName().equals(genreName)) {
                int noTracks = genre.getNoOfTracks();
                genre.setNoOfTracks(noTracks + 1);

                return genre;
            }
        }
        return null;
    }

    /**
     * The count comparators subtract counts: a negative result puts the first argument earlier,
     * and each Desc version swaps the operands.
     */
    private static int compareAlbumsByTracksAsc(Album album1, Album album2) {
        return album1.getNoOfTracks() - album2.getNoOfTracks();
    }

    private static int compareAlbumsByTracksDesc(Album album1, Album album2) {
        return album2.getNoOfTracks() - album1.getNoOfTracks();
    }

    /**
     * Name comparators use the Collator for the default locale, so order follows locale rules
     * rather than raw char codes; each Desc version swaps the operands.
     */
    private static int compareAlbumsByNameAsc(Album lhs, Album rhs) {
        return Collator.getInstance().compare(lhs.getAlbumName(), rhs.getAlbumName());
    }

    private static int compareAlbumsByNameDesc(Album lhs, Album rhs) {
        return Collator.getInstance().compare(rhs.getAlbumName(), lhs.getAlbumName());
    }

    private static int compareArtistsByTracksDesc(Artist artist1, Artist artist2) {
        return artist2.getNoOfTracks() - artist1.getNoOfTracks();
    }

    private static int compareArtistsByAlbumsAsc(Artist artist1, Artist artist2) {
        return artist1.getNoOfAlbums() - artist2.getNoOfAlbums();
    }

    private static int compareArtistsByAlbumsDesc(Artist artist1, Artist artist2) {
        return artist2.getNoOfAlbums() - artist1.getNoOfAlbums();
    }

    private static int compareArtistsByNameAsc(Artist lhs, Artist rhs) {
        return Collator.getInstance().compare(lhs.getArtistName(), rhs.getArtistName());
    }

    private static int compareArtistsByNameDesc(Artist lhs, Artist rhs) {
        return Collator.getInstance().compare(rhs.getArtistName(), lhs.getArtistName());
    }

    private static int compareArtistsByTracksAsc(Artist artist1, Artist artist2) {
        return artist1.getNoOfTracks() - artist2.getNoOfTracks();
    }

    private static int compareGenresByNameAsc(Genre lhs, Genre rhs) {
        return Collator.getInstance().compare(lhs.getGenreName(), rhs.getGenreName());
    }

    private static int compareGenresByNameDesc(Genre lhs, Genre rhs) {
        return Collator.getInstance().compare(rhs.getGenreName(), lhs.getGenreName());
    }

    private static int compareGenresByTracksAsc(Genre genre1, Genre genre2) {
        return genre1.getNoOfTracks() - genre2.getNoOfTracks();
    }

    private static int compareGenresByTracksDesc(Genre genre1, Genre genre2) {
        return genre2.getNoOfTracks() - genre1.getNoOfTracks();
    }

    /**
     * Builds synchronously on the subscribing thread, logs the elapsed milliseconds, then emits a
     * single list and completes.
     */
    private static void emitAlbums(List<Song> songs, ObservableEmitter<List<Album>> emitter) {
        long t1 = System.currentTimeMillis();
        List<Album> list = buildAlbums(songs);
        DebugLog.logi("time ms getObservableAlbum: " + (System.currentTimeMillis() - t1));
        emitter.onNext(list);
        emitter.onComplete();
    }

    private static void emitArtists(List<Song> songs, ObservableEmitter<List<Artist>> emitter) {
        long t1 = System.currentTimeMillis();
        List<Artist> list = buildArtists(songs);
        DebugLog.logi("time ms getObservableArtist: " + (System.currentTimeMillis() - t1));
        emitter.onNext(list);
        emitter.onComplete();
    }

    /**
     * Same as emitAlbums but without the timing log.
     */
    private static void emitGenres(List<Song> songs, ObservableEmitter<List<Genre>> emitter) {
        emitter.onNext(buildGenres(songs));
        emitter.onComplete();
    }

    /**
     * The first surviving song of each album name creates the Album with one track, that song's
     * artist and artwork from its albumId. Later songs only raise the count. Example: s1 and s2
     * from X, s3 from Y gives X with 2 tracks and Y with 1, in first-seen order. A null or empty
     * input returns an empty list.
     */
    public static List<Album> buildAlbums(List<Song> songs) {
        List<Album> albumList = new ArrayList<Album>();
        Album currentAlbum = null;
        // Read once per call, so a settings change applies from the next build.
        long minSongDuration = SongUtils.getMinDurationByContext(BaseApplication.instance);

        if (!(songs == null || songs.isEmpty())) {
            /*For each song*/
            for (Song currentSong : songs) {
                try {
                    if (currentSong.getExclude()) {
                        continue;
                    }
                    long duration = currentSong.getDuration();

                    // The short-circuit order matters: a song that is too short is skipped before
                    // it could be added to an existing album. Durations of 0 or below always pass
                    // this filter.
                    if ((duration > 0 && duration != 9999999L && duration < minSongDuration)
                            || addSongToExistingAlbum(String.valueOf(currentSong.albumName), albumList, currentSong)) {
                        continue;
                    }

                    // The album's artwork URI is the media-store albumart path with this song's
                    // albumId appended.
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");
                    Uri uri = ContentUris.withAppendedId(sArtworkUri,
                            currentSong.albumId);

                /*Album is created*/
                    currentAlbum = new Album(currentSong.albumId, String.valueOf(currentSong.albumName),
                            String.valueOf(currentSong.artistName),
                            1, uri);

                    currentAlbum.songs.add(currentSong);
                    albumList.add(currentAlbum);
                } catch (Exception ex) {
                    // An exception for one song is logged, and the song ends up in no album.
                    DebugLog.loge(ex);
                }
            }
        }
        return albumList;
    }

    /**
     * Groups by the artist name string. Each artist starts with one track, zero albums and artwork
     * from its first song's albumId. Every later song adds a track and its album name to a set.
     * Album counts are filled in after the loop.
     */
    public static List<Artist> buildArtists(List<Song> songs) {
        List<Artist> artistList = new ArrayList<Artist>();
        Map<String, Artist> artistMap = new HashMap<>();
        long minDuration = SongUtils.getMinDurationByContext(BaseApplication.instance);

        if (!(songs == null || songs.isEmpty())) {
            for (Song song : songs) {
                try {
                    if (song.getExclude()) {
                        continue;
                    }
                    long duration = song.getDuration();

                    if ((duration > 0 && duration != 9999999L && duration < minDuration)) {
                        continue;
                    }


                    // String.valueOf turns a null artist name into "null", so all such songs share
                    // one artist entry.
                    Artist artist = artistMap.get(String.valueOf(song.artistName));
                /*Checks here if artist does not exist for this song*/
                    if (artist == null) {

                        Uri sArtworkUri = Uri
                                .parse("content://media/external/audio/albumart");
                        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                                song.albumId);

                        artist = new Artist(String.valueOf(
                                song.artistName), 1, 0, uri);

                        // A set, so repeated songs from the same album count that album once.
                        artist.albumSet = new HashSet<>();
                        artist.albumSet.add(String.valueOf(song.albumName));
                        artistMap.put(String.valueOf(song.artistName), artist);
                        artistList.add(artist);

                    } else {
                        /*Update artist values if song number bigger than 1*/
                        artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                        artist.albumSet.add(String.valueOf(song.albumName));
                    }
                    // Runs for new and existing artists alike, so the first song is also stored in
                    // artist.songs.
                    artist.songs.add(song);

                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }

            // The list is rebuilt from the map, so the returned order follows HashMap iteration
            // rather than song order.
            Collection<Artist> artistList1 = artistMap.values();
            artistList = new ArrayList<>(artistList1);

            // The album count is the number of distinct album names seen. albumSet is null
            // afterwards, so later code must not rely on it.
            for (Artist artist : artistList) {
                /*Update the number of albums of this artist*/
                artist.setNoOfAlbums(artist.albumSet.size());
                artist.albumSet.clear();
                artist.albumSet = null;
            }
        }
        return artistList;
    }

    /**
     * Genre names are matched exactly. Songs with a null or blank genre are skipped before the
     * duration filter. Each new genre starts with one track and one album, and the album count is
     * recomputed after grouping.
     */
    public static List<Genre> buildGenres(List<Song> songs) {
        List<Genre> genreList = new ArrayList<Genre>();
        long minSongDuration = SongUtils.getMinDurationByContext(BaseApplication.instance);

        if (!(songs == null || songs.isEmpty())) {
            for (Song song : songs) {
                try {
                    if (song.getExclude()) {
                        continue;
                    }
                    String genreName = song.genreName;
                    if (genreName == null || genreName.trim().isEmpty()) {
                        continue;
                    }

                    long duration = song.getDuration();

                    if ((duration > 0 && duration != 9999999L && duration < minSongDuration)) {
                        continue;
                    }

                    // findGenre has already raised the track count when it returns a match, so the
                    // else branch below only adds the song.
                    Genre genre = findGenre(song.genreName, genreList, song);

                    /*Checks here if genre does not exist for this song*/
                    if (genre == null) {
                        Uri sArtworkUri = Uri
                                .parse("content://media/external/audio/albumart");
                        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                                song.albumId);
                        genre = new Genre(song.genreId, song.genreName, 1, 1, uri);
                        // Wrapped in an ArrayList because the singleton list can't grow and the
                        // else branch adds to it.
                        genre.setSongs(new ArrayList<>(Collections.singletonList(song)));
                        genreList.add(genre);
                    } else {
                        genre.getSongs().add(song);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }

            // buildAlbums applies the same exclude and duration filter again and groups by album
            // name. Example: a genre with songs from albums X, X and Y gets 2.
            for (Genre genre : genreList) {
                List<Album> albums = buildAlbums(genre.getSongs());
                genre.setNoOfAlbums(albums.size());
            }
        }
        return genreList;
    }

    /**
     * Initialises ApplicationModule on first use, then builds from every stored song.
     */
    public static List<Album> loadSortedAlbums(Context context) {
        ApplicationModule instance = ApplicationModule.getInstance();
        if (!instance.isInitialized()) {
            instance.init(context);
        }

        List<Song> songList = instance.getGreenDaoHelperOrInit(context).getSongList();

        List<Album> albums = buildAlbums(songList);

        // Lists with zero or one item are returned unsorted. A sort preference other than NAME or
        // NO_OF_TRACKS leaves build order, the first-seen album order.
        if (albums.size() > 1) {
            AlbumSort albumSort = PreferenceHelper.getAlbumSort(context);
            boolean sortAscending = PreferenceHelper.isAlbumSortAscending(context);

            if (albumSort == AlbumSort.NAME) {
                if (sortAscending) {
                    Collections.sort(albums, MusicLibraryLoader::compareAlbumsByNameAsc);
                } else {
                    Collections.sort(albums, MusicLibraryLoader::compareAlbumsByNameDesc);
                }
            } else if (albumSort == AlbumSort.NO_OF_TRACKS) {
                if (sortAscending) {
                    Collections.sort(albums, MusicLibraryLoader::compareAlbumsByTracksAsc);
                } else {
                    Collections.sort(albums, MusicLibraryLoader::compareAlbumsByTracksDesc);
                }
            }
        }

        return albums;
    }

    public static List<Artist> loadSortedArtists(Context context) {
        ApplicationModule instance = ApplicationModule.getInstance();
        if (!instance.isInitialized()) {
            instance.init(context);
        }

        List<Song> songList = instance.getGreenDaoHelper().getSongList();
        List<Artist> artists = buildArtists(songList);

        // Artists also support NO_OF_ALBUMS. Any other preference value leaves HashMap order.
        if (artists.size() > 1) {
            ArtistSort artistSort = PreferenceHelper.getArtistSort(context);
            boolean sortAscending = PreferenceHelper.isArtistSortAscending(context);

            if (artistSort == ArtistSort.NAME) {
                if (sortAscending) {
                    Collections.sort(artists, MusicLibraryLoader::compareArtistsByNameAsc);
                } else {
                    Collections.sort(artists, MusicLibraryLoader::compareArtistsByNameDesc);
                }
            } else if (artistSort == ArtistSort.NO_OF_TRACKS) {
                if (sortAscending) {
                    Collections.sort(artists, MusicLibraryLoader::compareArtistsByTracksAsc);
                } else {
                    Collections.sort(artists, MusicLibraryLoader::compareArtistsByTracksDesc);
                }
            } else if (artistSort == ArtistSort.NO_OF_ALBUMS) {
                if (sortAscending) {
                    Collections.sort(artists, MusicLibraryLoader::compareArtistsByAlbumsAsc);
                } else {
                    Collections.sort(artists, MusicLibraryLoader::compareArtistsByAlbumsDesc);
                }
            }
        }
        return artists;
    }

    public static List<Genre> loadSortedGenres(Context context) {
        ApplicationModule instance = ApplicationModule.getInstance();
        if (!instance.isInitialized()) {
            instance.init(context);
        }

        List<Song> songList = instance.getGreenDaoHelper().getSongList();
        List<Genre> genres = buildGenres(songList);

        // Genres keep first-seen order when the preference is neither NAME nor NO_OF_TRACKS.
        if (genres.size() > 1) {
            GenreSort genreSort = PreferenceHelper.getGenreSort(context);
            boolean sortAscending = PreferenceHelper.isGenreSortAscending(context);

            if (genreSort == GenreSort.NAME) {
                if (sortAscending) {
                    Collections.sort(genres, MusicLibraryLoader::compareGenresByNameAsc);
                } else {
                    Collections.sort(genres, MusicLibraryLoader::compareGenresByNameDesc);
                }
            } else if (genreSort == GenreSort.NO_OF_TRACKS) {
                if (sortAscending) {
                    Collections.sort(genres, MusicLibraryLoader::compareGenresByTracksAsc);
                } else {
                    Collections.sort(genres, MusicLibraryLoader::compareGenresByTracksDesc);
                }
            }
        }
        return genres;
    }


    /**
     * Observable.create defers the build until subscription, and each new subscriber triggers a
     * fresh build over the same songs list.
     */
    public static Observable<List<Album>> albumsObservable(List<Song> songs) {
        return Observable.create(e -> emitAlbums(songs, e));
    }

    public static Observable<List<Artist>> artistsObservable(List<Song> songs) {
        return Observable.create(e -> emitArtists(songs, e));
    }

    public static Observable<List<Genre>> genresObservable(List<Song> songs) {
        return Observable.create(e -> emitGenres(songs, e));
    }
}
