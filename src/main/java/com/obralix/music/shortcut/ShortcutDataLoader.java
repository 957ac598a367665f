/*
 * Collects the items offered as app shortcuts, grouped by ShortcutType, and ranks each group.
 * loadShortcutData must run off the main thread: it starts a DataLoaderThread, which reads
 * playlists, songs and included folders on three further threads and joins them, then
 * buildShortcutMap adds each song's play count to its album, artist, genre, folder and playlist
 * and sorts every group by rank. Hidden tabs are read from the weakly held context, which
 * buildShortcutMap clears at the end, so setContext has to precede each load. findShortcutItem
 * maps a pinned shortcut's type code and id back to one item.
 */
package com.obralix.music.shortcut;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.data.models.SongCustomModel;
import com.obralix.music.ui.main.MainActivityBase;

import app.ApplicationModule;
import app.playlist.PlaylistDefaults;

import org.greenrobot.greendao.query.LazyList;

import kotlin.LazyKt;
import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ranking.RankedItem;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ShortcutDataLoader {

    public static final Companion Companion = new Companion(null);

    /**
     * Empty until setContext; while it is empty or not a MainActivityBase, isSectionHidden returns
     * false and every section is filled.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);

    /**
     * Application context, read once on first use; used for the smart-playlist preference and to
     * create the smart playlists.
     */
    private static final Lazy<Context> contextLazy = LazyKt.lazy(ContextSupplier.instance);
    /**
     * Backs getInstance, so every caller shares one loader and its context field.
     */
    private static final Lazy<ShortcutDataLoader> instanceLazy = LazyKt.lazy(InstanceFactory.instance);

    public Context getContext() {
        return contextRef.get();
    }

    /**
     * Call before loadShortcutData for hidden tabs to apply; buildShortcutMap sets the field back
     * to null when it finishes.
     */
    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    // Fetches data from the database on a background thread.
    public static final class DataLoaderThread extends Thread {

        /**
         * Filled by the folder thread with one RankedItem per included folder, keyed by folder id.
         */
        private final HashMap<Long, RankedItem<Folder>> folderMap = new HashMap<>();
        /**
         * Looked up when the thread object is constructed, on the thread calling loadShortcutData,
         * and shared by the three loader threads.
         */
        private final GreenDAOHelper database = ApplicationModule.getInstance().getGreenDaoHelperOrInit(BaseApplication.getInstance());
        /**
         * Filled by the playlist thread, keyed by playlist id.
         */
        private final HashMap<Long, RankedItem<Playlist>> playlistMap = new HashMap<>();
        /**
         * Set by the song thread; stays null if that thread fails.
         */
        public List<SongCustomModel> songList;
        private final HashMap<ShortcutHelper.ShortcutType, List<Shortcutable>> shortcutMap = new HashMap<>();

        public final HashMap<Long, RankedItem<Folder>> getFolderMap() {
            return this.folderMap;
        }

        public final HashMap<Long, RankedItem<Playlist>> getPlaylistMap() {
            return this.playlistMap;
        }

        /**
         * Throws UninitializedPropertyAccessException when the song thread never set the list.
         */
        public final List<SongCustomModel> getSongList() {
            List<SongCustomModel> list = this.songList;
            if (list != null) {
                return list;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("songListMostPlayed");
                return null;
            }
        }

        public final void setSongList(@NonNull List<SongCustomModel> list) {
            this.songList = list;
        }

        @Override
        public void run() {
            // Each child thread writes only its own field, and the joins make those writes visible
            // to whoever joins this thread. A throwable in a child thread stays in that thread, so
            // a failed load shows up later as an empty map or an unset song list.
            try {
                DataLoaderThread loaderThread = this;
                Thread playlistThread, songThread, folderThread;

                playlistThread = new Thread(() -> loadPlaylists(loaderThread));
                songThread = new Thread(() -> loadSongs(loaderThread));
                folderThread = new Thread(() -> loadFolders(loaderThread));

                playlistThread.start();
                songThread.start();
                folderThread.start();

                playlistThread.join();
                songThread.join();
                folderThread.join();
            } catch (Throwable throwable) {
                // Only an interrupt during the joins can arrive here; it is rethrown unchanged
                // without being declared.
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable without having to declare it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Walks the song list once, building album, artist and genre items keyed by name and adding
     * play counts to the preloaded folder and playlist items, then turns each group into a ranked
     * list of plain items. Hidden album, artist and genre sections get an immutable empty list;
     * hidden folders and playlists get an empty ArrayList.
     */
    private HashMap<ShortcutHelper.ShortcutType, List<Shortcutable>> buildShortcutMap(@NonNull List<SongCustomModel> songList, @NonNull HashMap<Long, RankedItem<Playlist>> playlistItems, @NonNull HashMap<Long, RankedItem<Folder>> folderItems) {
        List<Shortcutable> albums;
        List<Shortcutable> artists;
        List<Shortcutable> genres;
        List<Shortcutable> folders;
        List<Shortcutable> playlists;
        HashMap<ShortcutHelper.ShortcutType, List<Shortcutable>> shortcutMap = new HashMap<>();

        // Adjacent entries with the same cursor id count once toward album, artist, genre and
        // folder, while the playlist tally runs for every entry. Example: two adjacent entries for
        // cursor 5 with 3 plays, in playlists 1 and 2, give the album 3 and each playlist 3.
        // Starting at -1 makes the first entry count unless its own cursor id is -1.
        int lastCursorId = -1;
        Long id;
        String albumName;
        String artistName;
        String genreName;
        RankedItem<Album> albumItem;
        RankedItem<Artist> artistItem;
        RankedItem<Genre> genreItem;
        RankedItem<Folder> folderRankedItem;
        RankedItem<Playlist> playlistRankedItem;

        HashMap<String, RankedItem<Album>> albumHashMap = new HashMap<>();
        HashMap<String, RankedItem<Artist>> artistHashMap = new HashMap<>();
        HashMap<String, RankedItem<Genre>> genreHashMap = new HashMap<>();

        for (SongCustomModel song : songList) {
            if (song.getCursorId() != lastCursorId) {
                if ((albumName = song.getAlbumName()) != null) {
                    // Albums are keyed by name, so albums sharing a name merge into one item that
                    // keeps the id and art of the first song seen.
                    albumItem = albumHashMap.get(albumName);
                    if (albumItem == null) {
                        // Construct an album
                        id = song.getAlbumId();
                        // A named album without an album id throws here.
                        Intrinsics.checkNotNull(id);
                        Album album = new Album(
                                id.longValue(),
                                albumName,
                                "",
                                0,
                                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.getAlbumId())
                        );
                        albumItem = new RankedItem<>(album);
                        albumHashMap.put(albumName, albumItem);

                    }

                    Intrinsics.checkNotNull(albumItem);
                    albumItem.addPlayCount(song.getPlayCount());
                }

                if ((artistName = song.getArtistName()) != null) {
                    artistItem = artistHashMap.get(artistName);
                    if (artistItem == null) {
                        // Construct an artist
                        id = song.getAlbumId();
                        artistItem = new RankedItem<>(
                                new Artist(
                                        artistName,
                                        0,
                                        0,
                                        id != null ? ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id.longValue()) : null
                                )
                        );
                        artistHashMap.put(artistName, artistItem);

                    }

                    Intrinsics.checkNotNull(artistItem);
                    artistItem.addPlayCount(song.getPlayCount());
                }

                if ((genreName = song.getGenreName()) != null) {
                    genreItem = genreHashMap.get(genreName);
                    if (genreItem == null) {
                        // Construct a genre
                        id = song.getAlbumId();
                        genreItem = new RankedItem<>(
                                new Genre(0L,
                                        genreName,
                                        0,
                                        0,
                                        id != null ? ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id) : null
                                )
                        );
                        genreHashMap.put(genreName, genreItem);

                    }

                    Intrinsics.checkNotNull(genreItem);
                    genreItem.addPlayCount(song.getPlayCount());
                }

                id = song.getFolderId();
                if (id != null) {
                    // Only folders from the included-folder list are counted; setSelected marks
                    // those holding at least one song, and only marked folders reach the folder
                    // section.
                    folderRankedItem = folderItems.get(id);
                    if (folderRankedItem != null) {
                        folderRankedItem.setSelected(true);
                        folderRankedItem.addPlayCount(song.getPlayCount());
                    }
                }
            }

            // Outside the cursor check, so a song listed under several playlists adds its play
            // count to each of them.
            id = song.getPlaylistId();
            if (id != null) {
                playlistRankedItem = playlistItems.get(id);
                if (playlistRankedItem != null) {
                    playlistRankedItem.addPlayCount(song.getPlayCount());
                }
            }

            lastCursorId = song.getCursorId();
        }

        if (isSectionHidden(ShortcutHelper.ShortcutType.E_ALBUM)) {
            albums = CollectionsKt.emptyList();
        } else {
            Collection<RankedItem<Album>> values = albumHashMap.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");

            // sortedWith returns a new list, highest rank first, which is then mapped to the plain
            // items in that order.
            Iterable<RankedItem> sorted = (Iterable) CollectionsKt.sortedWith(values, new AlbumComparator());
            albums = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
            for (RankedItem item : sorted) {
                albums.add((Album) item.getItem());
            }
        }


        if (isSectionHidden(ShortcutHelper.ShortcutType.E_ARTIST)) {
            artists = CollectionsKt.emptyList();
        } else {
            Collection<RankedItem<Artist>> values = artistHashMap.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");

            Iterable<RankedItem> sorted = (Iterable) CollectionsKt.sortedWith(values, new ArtistComparator());
            artists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
            for (RankedItem item : sorted) {
                artists.add((Artist) item.getItem());
            }
        }

        if (isSectionHidden(ShortcutHelper.ShortcutType.E_GENRE)) {
            genres = CollectionsKt.emptyList();
        } else {
            Collection<RankedItem<Genre>> values = genreHashMap.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");

            Iterable<RankedItem> sorted = (Iterable) CollectionsKt.sortedWith(values, new GenreComparator());
            genres = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
            for (RankedItem item : sorted) {
                genres.add((Genre) item.getItem());
            }
        }

        folders = new ArrayList<>();
        if (!isSectionHidden(ShortcutHelper.ShortcutType.E_FOLDER)) {
            Collection<RankedItem<Folder>> values = folderItems.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            for (RankedItem item : (Iterable<RankedItem>) (Iterable) CollectionsKt.sortedWith(values, new FolderComparator())) {
                if (item.isSelected()) {
                    folders.add((Folder) item.getItem());
                }
            }
        }

        playlists = new ArrayList<>();
        if (!isSectionHidden(ShortcutHelper.ShortcutType.E_PLAYLIST)) {
            Collection<RankedItem<Playlist>> values = playlistItems.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");

            Function2 comparator = PlaylistComparator.instance;
            // PlaylistComparator puts favorites first and otherwise sorts by rank descending;
            // comparePlaylists unboxes its Integer result.
            for (RankedItem item : (Iterable<RankedItem>) (Iterable) CollectionsKt.sortedWith(values, (first, second) -> comparePlaylists(comparator, first, second))) {
                playlists.add((Playlist) item.getItem());
            }
        }

        shortcutMap.put(ShortcutHelper.ShortcutType.E_ALBUM, albums);
        shortcutMap.put(ShortcutHelper.ShortcutType.E_ARTIST, artists);
        shortcutMap.put(ShortcutHelper.ShortcutType.E_GENRE, genres);
        shortcutMap.put(ShortcutHelper.ShortcutType.E_FOLDER, folders);

        ShortcutHelper.ShortcutType playlistType = ShortcutHelper.ShortcutType.E_PLAYLIST;
        // Makes sure a favorites playlist heads the list: if the first entry is not a favorite,
        // saveFavoritesPlaylist is asked for one and, when it returns one, it goes first.
        // insertIndex is then the slot right after it.
        if (!isSectionHidden(playlistType)) {

            // Position after the favorites playlist, 0 when there is none
            int insertIndex;
            if (playlists.size() <= 0 || !((Playlist) playlists.get(0)).getFavorite()) {
                Playlist pl = ApplicationModule.getInstance().getGreenDaoHelperOrInit(BaseApplication.getInstance()).saveFavoritesPlaylist();
                if (pl == null) {
                    insertIndex = 0;
                } else {
                    Intrinsics.checkNotNull(pl);
                    playlists.add(0, pl);
                    insertIndex = 1;
                }
            } else {
                insertIndex = 1;
            }

            Companion companion = ShortcutDataLoader.Companion;
            // The three smart playlists go in at insertIndex, after favorites: ranked [Favorites,
            // Rock, Jazz] becomes [Favorites, Recently added, Recently played, Most played, Rock,
            // Jazz]. With the preference off and insertIndex 1, the first entry is removed
            // instead, giving [Rock, Jazz].
            if (PreferenceHelper.isSmartPlaylistShow(Companion.contextOf(companion)) && !isSectionHidden(playlistType)) {
                playlists.addAll(insertIndex, (Collection) CollectionsKt.listOf(new Playlist[]{
                        PlaylistDefaults.createRecentlyAddedPlaylist(Companion.contextOf(companion)),
                        PlaylistDefaults.createRecentlyPlayedPlaylist(Companion.contextOf(companion)),
                        PlaylistDefaults.createMostPlayedPlaylist(Companion.contextOf(companion))
                }));
            } else if (insertIndex == 1) {
                playlists.remove(0);
            }

        }

        // Put even when the section is hidden, so the returned map always has all five types.
        shortcutMap.put(playlistType, playlists);
        // Cleared here, so the next load sees no hidden sections unless setContext is called
        // again.
        setContext(null);

        return shortcutMap;
    }

    // Adapts the playlist comparison function to a Comparator
    private static final int comparePlaylists(Function2 comparator, Object first, Object second) {
        return ((Number) comparator.invoke(first, second)).intValue();
    }

    private static final void loadPlaylists(DataLoaderThread _this) {
        // A null result leaves the playlist map empty; otherwise the lazy list is closed after
        // every entry is read.
        LazyList<Playlist> pl = _this.database.getPlaylistsWFavoriteFast();

        if (pl != null) {
            for (Playlist playlist : pl) {
                Map playlistMap = _this.playlistMap;
                Long id = playlist.getId();
                // A playlist with a null id throws here, ending the playlist thread with the map
                // only partly filled.
                Intrinsics.checkNotNullExpressionValue(id, "getId(...)");
                Intrinsics.checkNotNull(playlist);
                playlistMap.put(id, new RankedItem<>(playlist));
            }

            pl.close();
        }
    }

    private static final void loadSongs(DataLoaderThread loaderThread) {
        List<SongCustomModel> songs = loaderThread.database.getAllSongCustom();
        // A null list throws here, so songList stays unset and getSongList fails afterwards.
        Intrinsics.checkNotNullExpressionValue(songs, "getAllSongCustom(...)");

        loaderThread.setSongList(songs);
    }

    private static final void loadFolders(DataLoaderThread _this) {
        List<Folder> includeFolders = _this.database.getIncludeFolder();
        Intrinsics.checkNotNullExpressionValue(includeFolders, "getIncludeFolder(...)");
        // One RankedItem per included folder; buildShortcutMap later marks the ones that have
        // songs.
        for (Folder folder : includeFolders) {
            Map folderMap = _this.folderMap;
            Long folderId = folder.getId();
            Intrinsics.checkNotNullExpressionValue(folderId, "getId(...)");
            Intrinsics.checkNotNull(folder);
            folderMap.put(folderId, new RankedItem<>(folder));
        }
    }

    /**
     * Static holder for the shared loader and the application context; the constructor taking a
     * DefaultConstructorMarker only calls the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NonNull
        public static final Context contextOf(Companion companion) {
            return companion.getContext();
        }

        @NonNull
        private Context getContext() {
            // Throws a NullPointerException when the lazily read application context is null.
            Context context = contextLazy.getValue();
            Intrinsics.checkNotNullExpressionValue(context, "getValue(...)");
            return context;
        }

        @NonNull
        public final ShortcutDataLoader getInstance() {
            return instanceLazy.getValue();
        }
    }

    public static final Lazy getContextLazy() {
        return contextLazy;
    }

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    /**
     * Only a MainActivityBase context can hide a section; the application context, any other
     * context or none means every section is shown.
     */
    private final boolean isSectionHidden(ShortcutHelper.ShortcutType type) {
        MainActivityBase mainActivity;
        Context context = getContext();
        if (context instanceof MainActivityBase) {
            mainActivity = (MainActivityBase) context;
        } else {
            mainActivity = null;
        }

        return mainActivity != null ? mainActivity.isShortcutTabHidden(type) : false;
    }

    public static final ShortcutDataLoader getInstance() {
        return Companion.getInstance();
    }

    /**
     * The item a pinned shortcut names (ShortcutHelper puts its type's code and the id after the
     * type's name into the intent), or null. Reads the database: not on the main thread.
     */
    public static Object findShortcutItem(Context context, int typeCode, String id) {
        GreenDAOHelper database = ApplicationModule.getInstance().getGreenDaoHelperOrInit(BaseApplication.getInstance());
        // Artist and genre shortcuts carry the name as the id, so only a bare item with that name
        // is built, with no counts or art.
        if (typeCode == ShortcutHelper.ShortcutType.E_ARTIST.getCode()) {
            return new Artist(id, 0, 0, null);
        } else if (typeCode == ShortcutHelper.ShortcutType.E_GENRE.getCode()) {
            return new Genre(0L, id, 0, 0, null);
        } else if (typeCode == ShortcutHelper.ShortcutType.E_FOLDER.getCode()) {
            // Folder and database-playlist ids must be numeric; Long.parseLong throws
            // NumberFormatException otherwise.
            return database.getFolder(Long.parseLong(id));
        } else if (typeCode == ShortcutHelper.ShortcutType.E_ALBUM.getCode()) {
            // Scans every song and builds the album from the first one whose album id, as text,
            // equals the id; when none matches, the method falls through to null.
            for (SongCustomModel song : database.getAllSongCustom()) {
                if (id.equals(String.valueOf(song.getAlbumId()))) {
                    return new Album(song.getAlbumId(), song.getAlbumName(), "", 0, null);
                }
            }
        } else if (typeCode == ShortcutHelper.ShortcutType.E_PLAYLIST.getCode()) {
            // The smart playlists live in memory only, under their fixed negative ids.
            for (Playlist playlist : new Playlist[]{PlaylistDefaults.createRecentlyAddedPlaylist(context),
                    PlaylistDefaults.createRecentlyPlayedPlaylist(context), PlaylistDefaults.createMostPlayedPlaylist(context)}) {
                // Smart playlist ids are checked first, so they never reach the database lookup.
                if (id.equals(String.valueOf(playlist.getId()))) return playlist;
            }
            return database.getPlaylist(Long.parseLong(id));
        }
        return null;
    }

    @NonNull
    public final HashMap<ShortcutHelper.ShortcutType, List<Shortcutable>> loadShortcutData() throws InterruptedException {
        // Refuses to run on the main thread by throwing a RuntimeException, since this method
        // blocks on join while the database is read.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            throw new RuntimeException("Kh\u00f4ng \u0111\u01b0\u01a1\u0323c cha\u0323y ha\u0300m na\u0300y tr\u00ean main");
        }
        DataLoaderThread loaderThread = new DataLoaderThread();

        loaderThread.start();
        //Chờ cho thread load dữ liệu hoàn thành
        loaderThread.join();

        // getSongList throws if song loading failed; the folder and playlist maps may be empty for
        // the same reason.
        return buildShortcutMap(loaderThread.getSongList(), loaderThread.getPlaylistMap(), loaderThread.getFolderMap());
    }
}
