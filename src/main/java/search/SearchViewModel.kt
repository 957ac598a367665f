/*
 * Runs text searches over the local music library, for one category or for all of them, and
 * publishes the matches grouped by category. performSearch records the query and type, then
 * launches a coroutine on the main thread. Each find function switches to the IO dispatcher and
 * takes its list from dataStore when that type is loaded. Otherwise it builds the list from the
 * database or the song list, stores it back and filters it with matchText. Results are published
 * only if the query and type still equal the latest ones, and EventBus list-change events clear
 * cached data and refresh the search.
 */
package search

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.event.Event
import app.event.EventType
import audiobook.AudioBookManager
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Album
import com.obralix.music.data.models.Artist
import com.obralix.music.data.models.AudioBook
import com.obralix.music.data.models.Folder
import com.obralix.music.data.models.Genre
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.Song
import com.obralix.music.helper.MusicLibraryLoader as LibraryHelper
import com.utility.DebugLog
import adsconfig.DataType
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import videosearch.BaseSearchViewModel
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * The inherited fields currentTextSearch and searchType always hold the most recent request; songs
 * and audioBooks collect the song and audio book matches of the search that was last published.
 */
open class SearchViewModel(
    application: Application,
    lifecycleOwner: LifecycleOwner,
    mCompositeDisposable: CompositeDisposable
) : BaseSearchViewModel(application, lifecycleOwner, mCompositeDisposable) {

    companion object

    private val tag: String = SearchViewModel::class.java.simpleName

    /**
     * The getter reads the application-wide handler on each access; it is added to the context of
     * the launched search coroutine and of every withContext switch in this class.
     */
    private val exceptionHandler: CoroutineExceptionHandler
        get() = BaseApplication.sCoroutineExceptionHandler

    /**
     * Observes dataStore changes for as long as the given lifecycle owner is active, and registers
     * for EventBus so that onMessageEvent receives library change events.
     */
    init {
        dataStore.dataChanged.observe(lifecycleOwner, dataUpdatedState)
        isObserving = true
        try {
            // Registration failures are swallowed, so construction never fails here; onCleared
            // checks isRegistered before it unregisters for the same reason.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Folders come from the database in ascending name order. getSongIncludeList is called on
     * every folder before the filter reads songIncludeList, and only folders left with at least
     * one included song are returned.
     */
    private fun getFoldersWithSongs(): MutableList<Folder> {
        val folderList = greenDaoHelper.includeFolderNameASC
        folderList.forEach { it.getSongIncludeList() }
        return folderList.filter { it.songIncludeList.size > 0 }.toMutableList()
    }

    /**
     * Both result lists are cleared and the new query and type are stored before anything else, so
     * the staleness check in the coroutine and in publishResults compares against this call. The
     * fields are set even when the query is empty.
     */
    override fun performSearch(currentTextSearch: String, currentSearchType: SearchType) {
        isSearching = true
        songs.clear()
        audioBooks.clear()
        this.currentTextSearch = currentTextSearch
        this.searchType = currentSearchType
        // An empty query publishes an empty category map with no coroutine and no database work;
        // matchText would otherwise match every item, because any string contains the empty
        // string.
        if (TextUtils.isEmpty(currentTextSearch)) {
            isSearching = false
            // search category | list items
            searchResults.value =
                Pair(currentTextSearch, Pair(currentSearchType, LinkedHashMap()))
            return
        }
        resultCount.value = 0
        // The coroutine runs on Main, so the result fields and observable values are written on
        // the main thread, while each find function moves its own scanning to IO.
        viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            Log.d(tag, "\n--------startSearch: \"" + currentTextSearch + "\"--------\n")
            resultCount.value = 1
            // For ALL, seven async children start at once, and each suspends inside its own
            // withContext(IO), so the category scans overlap instead of running one after another.
            if (currentSearchType == SearchType.ALL) {
                val songs = async { findSongs(currentTextSearch) }
                val albums = async { findAlbums(currentTextSearch) }
                val artists = async { findArtists(currentTextSearch) }
                val genres = async { findGenres(currentTextSearch) }
                val playlists = async { findPlaylists(currentTextSearch) }
                val audioBooks = async { findAudioBooks(currentTextSearch) }
                val folders = async { findFolders(currentTextSearch) }

                // All seven awaits complete before publishResults runs, so the categories are
                // published together in a single update and never one at a time.
                publishResults(
                    currentTextSearch,
                    currentSearchType,
                    songs.await(),
                    albums.await(),
                    artists.await(),
                    genres.await(),
                    playlists.await(),
                    audioBooks.await(),
                    folders.await()
                )
            } else {
                // A single-category search fills one untyped list, because the category and the
                // element type are both chosen by the when below.
                val resultList = ArrayList<Any?>()
                val category = when (currentSearchType) {
                    SearchType.ALBUMS -> {
                        findAlbums(currentTextSearch).apply { resultList.addAll(this) }
                        SearchCategory.ALBUMS
                    }

                    SearchType.ARTISTS -> {
                        findArtists(currentTextSearch).apply { resultList.addAll(this) }
                        SearchCategory.ARTISTS
                    }

                    SearchType.GENRES -> {
                        findGenres(currentTextSearch).apply { resultList.addAll(this) }
                        SearchCategory.GENRES
                    }

                    SearchType.PLAYLISTS -> {
                        findPlaylists(currentTextSearch).apply { resultList.addAll(this) }
                        SearchCategory.PLAYLISTS
                    }

                    SearchType.AUDIO_BOOKS -> {
                        findAudioBooks(currentTextSearch).apply { resultList.addAll(this) }
                        SearchCategory.AUDIO_BOOKS
                    }

                    SearchType.FOLDERS -> {
                        findFolders(currentTextSearch).apply { resultList.addAll(this) }
                        SearchCategory.FOLDERS
                    }

                    else -> { //SearchType.SONGS
                        // Any type not listed above, including SONGS, falls back to searching song
                        // titles.
                        findSongs(currentTextSearch).apply { resultList.addAll(this) }
                        SearchCategory.SONGS
                    }
                }
                Log.d(tag, "\n--------finishSearch: \"" + currentTextSearch + "\"--------\n")
                // Drops results that are no longer current. Example: typing "ab" and then "abc"
                // starts two searches. If the "ab" search finishes last, currentTextSearch is
                // already "abc", the equals check fails and nothing is published, so the newer
                // result is not overwritten.
                if (TextUtils.equals(currentTextSearch, this@SearchViewModel.currentTextSearch) && this@SearchViewModel.searchType == currentSearchType) {
                    isSearching = false
                    // These unchecked casts hold only because the SONGS branch filled resultList
                    // from findSongs and the AUDIO_BOOKS branch filled it from findAudioBooks.
                    if (currentSearchType == SearchType.SONGS) {
                        this@SearchViewModel.songs.addAll(resultList as List<Song>)
                    } else if (currentSearchType == SearchType.AUDIO_BOOKS) {
                        audioBooks.addAll(resultList as List<AudioBook>)
                    }
                    // A single category always shows its header, and the map holds exactly one
                    // entry keyed by the chosen category.
                    val resultGroup = SearchResultGroup().apply {
                        isShowHeader = true
                        getItems().addAll(resultList)
                    }
                    // search category - list items
                    val resultItems = LinkedHashMap<SearchCategory, SearchResultGroup>()
                    resultItems[category] = resultGroup
                    searchResults.value = Pair(
                        currentTextSearch,
                        Pair(currentSearchType, resultItems)
                    )
                    resultCount.value = 2
                }
            }
        }
    }

    /**
     * Builds the combined ALL result on the main thread from the seven finished lists.
     */
    private fun publishResults(
        query: String,
        searchType: SearchType,
        songs: MutableList<Song>,
        albums: MutableList<Album>,
        artists: MutableList<Artist>,
        genres: MutableList<Genre>,
        playlists: MutableList<Playlist>,
        audioBooks: MutableList<AudioBook>,
        folders: MutableList<Folder>
    ) {
        Log.d(tag, "\n--------finishSearch: \"" + query + "\"--------\n")
        // The same staleness rule as the single-category path applies: results of a superseded
        // query or type are dropped and isSearching is left untouched.
        if (TextUtils.equals(query, currentTextSearch) && this@SearchViewModel.searchType == searchType) {
            // Only the first non-empty category gets isShowHeader set. Example: with no songs but
            // some albums and artists, the albums group shows its header and the artists group
            // does not. Empty categories get no map entry at all.
            var addedHeader = false
            // A LinkedHashMap keeps insertion order, so categories are listed as songs, albums,
            // artists, genres, playlists, audio books and then folders, whatever order the async
            // searches finished in.
            val resultItems = LinkedHashMap<SearchCategory, SearchResultGroup>()
            val resultList = ArrayList<Any?>()

            // add songs
            if (songs.isNotEmpty()) {
                // The category label lets the inner apply, where this is the new group, still use
                // the category enum as the map key.
                SearchCategory.SONGS.apply category@{
                    resultList.add(this)
                    resultList.addAll(songs)
                    SearchResultGroup().apply {
                        isShowHeader = true
                        addedHeader = true
                        setItems(songs)
                        resultItems[this@category] = this
                    }
                }
            }

            // add albums
            if (albums.isNotEmpty()) {
                SearchCategory.ALBUMS.apply category@{
                    resultList.add(this)
                    resultList.addAll(albums)
                    SearchResultGroup().apply {
                        if (!addedHeader) {
                            isShowHeader = true
                            addedHeader = true
                        }
                        setItems(albums)
                        resultItems[this@category] = this
                    }
                }
            }

            // add artists
            if (artists.isNotEmpty()) {
                SearchCategory.ARTISTS.apply category@{
                    resultList.add(this)
                    resultList.addAll(artists)
                    SearchResultGroup().apply {
                        if (!addedHeader) {
                            isShowHeader = true
                            addedHeader = true
                        }
                        setItems(artists)
                        resultItems[this@category] = this
                    }
                }
            }

            // add genres
            if (genres.isNotEmpty()) {
                SearchCategory.GENRES.apply category@{
                    resultList.add(this)
                    resultList.addAll(genres)
                    SearchResultGroup().apply {
                        if (!addedHeader) {
                            isShowHeader = true
                            addedHeader = true
                        }
                        setItems(genres)
                        resultItems[this@category] = this
                    }
                }
            }

            // add playlists
            if (playlists.isNotEmpty()) {
                SearchCategory.PLAYLISTS.apply category@{
                    resultList.add(this)
                    resultList.addAll(playlists)
                    SearchResultGroup().apply {
                        if (!addedHeader) {
                            isShowHeader = true
                            addedHeader = true
                        }
                        setItems(playlists)
                        resultItems[this@category] = this
                    }
                }
            }

            // add audio books
            if (audioBooks.isNotEmpty()) {
                SearchCategory.AUDIO_BOOKS.apply category@{
                    resultList.add(this)
                    resultList.addAll(audioBooks)
                    SearchResultGroup().apply {
                        if (!addedHeader) {
                            isShowHeader = true
                            addedHeader = true
                        }
                        setItems(audioBooks)
                        resultItems[this@category] = this
                    }
                }
            }

            // add folders
            if (folders.isNotEmpty()) {
                SearchCategory.FOLDERS.apply category@{
                    resultList.add(this)
                    resultList.addAll(folders)
                    SearchResultGroup().apply {
                        if (!addedHeader) {
                            isShowHeader = true
                            addedHeader = true
                        }
                        setItems(folders)
                        resultItems[this@category] = this
                    }
                }
            }
            // Only the song and audio book matches are kept on the view model; the other
            // categories exist only in the published map.
            this@SearchViewModel.songs.addAll(songs)
            this@SearchViewModel.audioBooks.addAll(audioBooks)
            resultList.add(null)
            isSearching = false
            // search category | list items
            searchResults.value =
                Pair(query, Pair(searchType, resultItems))
            resultCount.value = 2
        }
    }

    /*----------Start search in all songs----------*/
    private suspend fun findSongs(query: String): MutableList<Song> = withContext(Dispatchers.IO + exceptionHandler) {
                // Scans every song in memory and drops null, excluded and trashed entries before
                // matching on the title.
                val startTime = System.currentTimeMillis()
        Log.d(tag, "searchSongs with text \"$query\"")
        val allSong = fetchOriginalSongs()
        val songResult: MutableList<Song> = ArrayList()
        for (song in allSong) {
            if (song == null) continue
            try {
                // An exception while checking one song skips only that song, so one bad record
                // cannot abort the whole search.
                if (song.exclude || song.trash) continue  // filter excluded | trash songs
                val match = matchText(song.title, query)
                if (match.first) songResult.add(song)
            } catch (e: Exception) {
            }
        }
        Log.d(tag, "searchSongs with text \"" + query + "\" -> Found " + songResult.size + " items | Take time: " + (System.currentTimeMillis() - startTime) + " milliseconds")
        songResult
    }

    /*----------Start search in all albums----------*/
    private suspend fun findAlbums(query: String): MutableList<Album> =
        withContext(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchAlbums with text \"$query\"")
            val albums: ArrayList<Album> = ArrayList()
            // Uses the cached albums when dataStore reports them loaded; otherwise it groups the
            // full song list into albums.
            if (dataStore.isLoaded(DataType.ALBUMS)) {
                albums.addAll(dataStore.albums)
            } else {
                val allSong = fetchOriginalSongs()
                val elements = LibraryHelper.buildAlbums(allSong)
                albums.addAll(elements)
                Log.e(tag, "CenterDataStore not have Album data - splitAlbums: " + elements.size)
                // Stores the newly built albums in dataStore, so the next search can take them
                // from the cache instead of grouping all songs again.
                dataStore.setData(DataType.ALBUMS, albums, false)
            }
            val matchedAlbums: MutableList<Album> = ArrayList()
            // The album list is matched against the album name; failures on single items are
            // ignored, just as they are in findSongs.
            for (album in albums) {
                try {
                    val match = matchText(album.albumName, query)
                    if (match.first) matchedAlbums.add(album)
                } catch (e: Exception) {
                }
            }
            Log.d(tag, "searchAlbums with text \"" + query + "\" -> Found " + matchedAlbums.size + " items | Take time: " + (System.currentTimeMillis() - startTime) + " milliseconds")
            matchedAlbums
        }

    /*----------Start search in all artists----------*/
    private suspend fun findArtists(query: String): MutableList<Artist> =
        withContext(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchArtists with text \"$query\"")
            val artists: ArrayList<Artist> = ArrayList()
            // Follows the same cache-or-build path as findAlbums, grouping songs into artists and
            // matching on the artist name.
            if (dataStore.isLoaded(DataType.ARTISTS)) {
                artists.addAll(dataStore.artists)
            } else {
                val allSong = fetchOriginalSongs()
                val elements = LibraryHelper.buildArtists(allSong)
                artists.addAll(elements)
                Log.e(tag, "CenterDataStore not have Artist data - splitArtists: " + elements.size)
                dataStore.setData(DataType.ARTISTS, artists, false)
            }
            val matchedArtists: MutableList<Artist> = ArrayList()
            for (artist in artists) {
                try {
                    val match = matchText(artist.artistName, query)
                    if (match.first) matchedArtists.add(artist)
                } catch (e: Exception) {
                }
            }
            Log.d(tag, "searchArtists with text \"" + query + "\" -> Found " + matchedArtists.size + " items | Take time: " + (System.currentTimeMillis() - startTime) + " milliseconds")
            matchedArtists
        }

    /*----------Start search in all genres----------*/
    private suspend fun findGenres(query: String): MutableList<Genre> =
        withContext(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchGenres with text \"$query\"")
            val genres: ArrayList<Genre> = ArrayList()
            // Follows the same cache-or-build path as findAlbums, grouping songs into genres and
            // matching on the genre name.
            if (dataStore.isLoaded(DataType.GENRES)) {
                genres.addAll(dataStore.genres)
            } else {
                val allSong = fetchOriginalSongs()
                val elements = LibraryHelper.buildGenres(allSong)
                genres.addAll(elements)
                Log.e(tag, "CenterDataStore not have Genre data - splitGenres: " + elements.size)
                dataStore.setData(DataType.GENRES, genres, false)
            }
            val matchedGenres: MutableList<Genre> = ArrayList()
            for (genre in genres) {
                try {
                    val match = matchText(genre.genreName, query)
                    if (match.first) matchedGenres.add(genre)
                } catch (e: Exception) {
                }
            }
            Log.d(tag, "searchGenres with text \"" + query + "\" -> Found " + matchedGenres.size + " items | Take time: " + (System.currentTimeMillis() - startTime) + " milliseconds")
            matchedGenres
        }

    /*----------Start search in all playlists----------*/
    private suspend fun findPlaylists(query: String): MutableList<Playlist> =
        withContext(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchPlaylists with text \"$query\"")
            val playlists: ArrayList<Playlist> = ArrayList()
            // Playlists do not come from the song list: on a cache miss they are read from the
            // database with the user's saved sort field, sort direction and smart-playlist
            // preference.
            if (dataStore.isLoaded(DataType.PLAYLISTS)) {
                playlists.addAll(dataStore.playlists)
            } else {
                val allPlaylist = greenDaoHelper.getPlaylistList(
                    PreferenceHelper.getPlaylistSort(BaseApplication.appContext),
                    PreferenceHelper.isPlaylistSortAscending(BaseApplication.appContext),
                    PreferenceHelper.isSmartPlaylistShow(BaseApplication.appContext)
                )
                if (allPlaylist != null) {
                    for (playlist in allPlaylist) {
                        // Each playlist's song list is reset before setSongAvatar, and the track
                        // count is then taken from songShowInPlaylist, so the count follows the
                        // list that was just loaded.
                        playlist.resetSongList()
                        playlist.setSongAvatar(greenDaoHelper.getASongListOfPlaylist(playlist.id))
                        playlist.setNoOfTracks(playlist.songShowInPlaylist.size)
                    }
                }
                playlists.addAll(allPlaylist)
                Log.e(tag, "CenterDataStore not have Playlist data - getPlaylist: " + allPlaylist.size)
                dataStore.setData(DataType.PLAYLISTS, playlists, false)
            }
            val matchedPlaylists: MutableList<Playlist> = ArrayList()
            for (playlist in playlists) {
                try {
                    // Matching uses showedPlaylistName rather than any stored name, so the search
                    // follows the text the playlist is shown with.
                    val match = matchText(playlist.showedPlaylistName, query)
                    if (match.first) matchedPlaylists.add(playlist)
                } catch (e: Exception) {
                }
            }
            Log.d(tag, "searchPlaylists with text \"" + query + "\" -> Found " + matchedPlaylists.size + " items | Take time: " + (System.currentTimeMillis() - startTime) + " milliseconds")
            matchedPlaylists
        }

    /*----------Start search in all audio books ----------*/
    private suspend fun findAudioBooks(query: String): MutableList<AudioBook> =
        withContext(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchAudioBooks with text \"$query\"")
            val audioBooks: ArrayList<AudioBook> = ArrayList()
            // Audio books are cached as a whole; on a miss, the books and their songs are read
            // separately and joined below.
            if (dataStore.isLoaded(DataType.AUDIO_BOOKS)) {
                audioBooks.addAll(dataStore.audioBooks)
            } else {
                val allSongInAudioBook = greenDaoHelper.getAllSongsInAudioBook(
                    PreferenceHelper.getAudioBookSortBy(BaseApplication.appContext),
                    PreferenceHelper.isAudioBookSortAscending(BaseApplication.appContext)
                )
                val allAudioBook = greenDaoHelper.audioBooks
                // Songs are indexed by cursorId so each book can find its track in one lookup; if
                // two songs share a cursorId, the later one wins.
                val mapSong = HashMap<Int, Song>()
                for (song in allSongInAudioBook) {
                    mapSong[song.cursorId] = song
                }
                // A book whose trackId has no matching song keeps no song, and the matching loop
                // below then skips it.
                for (audioBook in allAudioBook) {
                    if (mapSong.containsKey(audioBook.trackId)) audioBook.setSong(mapSong[audioBook.trackId])
                }
                audioBooks.addAll(allAudioBook)

                // The joined books are also handed to the AudioBookManager singleton, so it
                // receives the same list that is cached in dataStore.
                AudioBookManager.getInstance().setAudioBooks(allAudioBook)

                Log.e(tag, "CenterDataStore not have AudioBook data - getAudioBook: " + allAudioBook.size)
                dataStore.setData(DataType.AUDIO_BOOKS, audioBooks, false)
            }
            val matchedAudioBooks: MutableList<AudioBook> = ArrayList()
            for (audioBook in audioBooks) {
                try {
                    // Books are searched by their song title, so a book with no song can never
                    // match.
                    if (audioBook.song != null) {
                        val match = matchText(audioBook.song.title, query)
                        if (match.first) matchedAudioBooks.add(audioBook)
                    }
                } catch (e: Exception) {
                }
            }
            Log.d(tag, "searchAudioBooks with text \"" + query + "\" -> Found " + matchedAudioBooks.size + " items | Take time: " + (System.currentTimeMillis() - startTime) + " milliseconds")
            matchedAudioBooks
        }

    /*----------Start search in all folders ----------*/
    private suspend fun findFolders(query: String): MutableList<Folder> =
        withContext(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchFolders with text \"$query\"")
            val folders: ArrayList<Folder> = ArrayList()
            // Cached folders are used as they are; on a miss, only folders with included songs are
            // loaded.
            if (dataStore.isLoaded(DataType.FOLDERS)) {
                folders.addAll(dataStore.folders)
            } else {
                val allFolder = getFoldersWithSongs()
                Log.e(tag, "CenterDataStore not have Folder data - getFolders: " + allFolder.size)
                folders.addAll(allFolder)
                dataStore.setData(DataType.FOLDERS, folders, false)
            }
            val matchedFolders: MutableList<Folder> = ArrayList()
            for (folder in folders) {
                try {
                    val match = matchText(folder.name, query)
                    // The check for included songs is applied on both paths, so cached folders
                    // without included songs are also left out of the results.
                    if (match.first && folder.songIncludeList.size > 0) matchedFolders.add(folder)
                } catch (e: Exception) {
                }
            }
        Log.d(tag, "searchFolders with text \"" + query + "\" -> Found " + matchedFolders.size + " items | Take time: " + (System.currentTimeMillis() - startTime) + " milliseconds")
            matchedFolders
        }

    /**
     * Case-insensitive substring test that lowercases both strings with Locale.ROOT, so results do
     * not depend on the device language. Example: text "Hello World" and query "WOR" give "hello
     * world" containing "wor", so it returns Pair(true, "Hello World") with the original text
     * unchanged. It is open, so subclasses can replace the rule.
     */
    open fun matchText(text: String, txtSearch: String): Pair<Boolean, String> {
        val name = text.lowercase(Locale.ROOT)
        val matchSearch = txtSearch.lowercase(Locale.ROOT)
        return Pair(name.contains(matchSearch), text)
    }

    /**
     * Unregisters from EventBus only if registered, matching the registration in init, so a
     * cleared view model stops receiving events.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver events on the main thread, which the dataStore calls
     * and search refreshes below rely on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: Event) {
        DebugLog.loge("onMessageEvent: " + messageEvent.type)
        when {
            // Cover changes do not alter which items match, so they only set resultCount and do
            // not re-run the search.
            messageEvent.type == EventType.COVER_ALBUM_CHANGED || messageEvent.type == EventType.COVER_ARTIST_CHANGED -> {
                resultCount.setValue(3)
            }
            else -> {
                when (messageEvent.type) {
                    EventType.SONG_LIST_CHANGED -> {
                        // A song list change clears every cached type, because albums, artists and
                        // genres are built from the song list in this class.
                        dataStore.clearAll(false)
                        refreshSearch()
                    }
                    EventType.PLAYLIST_CHANGED -> {
                        // Each narrower change clears only its own cached type before refreshing,
                        // so the next search rebuilds just that category.
                        dataStore.clearType(DataType.PLAYLISTS)
                        refreshSearch()
                    }
                    EventType.ALBUM_LIST_CHANGED -> {
                        dataStore.clearType(DataType.ALBUMS)
                        refreshSearch()
                    }
                    EventType.ARTIST_LIST_CHANGED -> {
                        dataStore.clearType(DataType.ARTISTS)
                        refreshSearch()
                    }
                    EventType.GENRE_LIST_CHANGED -> {
                        dataStore.clearType(DataType.GENRES)
                        refreshSearch()
                    }
                    EventType.FOLDER_LIST_CHANGED -> {
                        dataStore.clearType(DataType.FOLDERS)
                        refreshSearch()
                    }
                    EventType.AUDIO_BOOK_LIST_CHANGED -> {
                        dataStore.clearType(DataType.AUDIO_BOOKS)
                        refreshSearch()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Returns a fresh ArrayList on both paths, so callers can modify the result without changing
     * the cached song list.
     */
    private suspend fun fetchOriginalSongs(): MutableList<Song> =
        withContext(Dispatchers.IO + exceptionHandler) {
            val appContext = BaseApplication.appContext
            // On a cache miss, songs are read from the database with the user's saved sort field
            // and direction.
            if (!dataStore.isLoaded(DataType.SONGS)) {
                val songs = ArrayList(
                    greenDaoHelper.getSongList(
                        PreferenceHelper
                            .getSongSortBy(appContext),
                        PreferenceHelper.isSongSortAscending(appContext)
                    )
                )
                // The loaded songs are handed to setData on the application's component; the safe
                // calls mean nothing is stored if the instance or the component is null, and the
                // songs are still returned.
                BaseApplication.getInstance()?.appComponent?.setData(DataType.SONGS, songs, false)
                songs
            } else ArrayList(dataStore.songs)
        }
}
