package adsconfig;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * ViewModel holding the loaded media lists for each {@link DataType}, a loaded flag
 * per type, and a live value that emits the type whose data was set or cleared.
 */
public final class MediaLibraryViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Receives the type from setData (unless suppressed) and from clearType; clearAll and
     * removeFolder never touch it.
     */
    private final MutableLiveData<DataType> dataChanged = new MutableLiveData<>();

    /**
     * Each list object lasts for the ViewModel's whole life: the mutators clear and refill it in
     * place and never reassign it.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Genre> genres = new ArrayList<>();
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private ArrayList<AudioBook> audioBooks = new ArrayList<>();
    private ArrayList<Folder> folders = new ArrayList<>();

    /**
     * Generic per-type loaded state flag.
     */
    private final HashMap<DataType, Boolean> loadedFlags = new HashMap<DataType, Boolean>() {{
        // Every type starts unloaded. Because each enum constant has an entry, isLoaded never sees
        // null for a non-null type.
        put(DataType.SONGS, false);
        put(DataType.ALBUMS, false);
        put(DataType.ARTISTS, false);
        put(DataType.GENRES, false);
        put(DataType.PLAYLISTS, false);
        put(DataType.AUDIO_BOOKS, false);
        put(DataType.FOLDERS, false);
    }};

    public MediaLibraryViewModel(Application application) {
        super(application);
    }

    // ---- Getters (direct list access) ----

    public ArrayList<Song> getSongs() {
        // Returns the live list, not a copy. Changes made by callers alter the stored data without
        // touching loadedFlags or dataChanged.
        return songs;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    public ArrayList<Genre> getGenres() {
        return genres;
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    public ArrayList<AudioBook> getAudioBooks() {
        return audioBooks;
    }

    public ArrayList<Folder> getFolders() {
        return folders;
    }

    /**
     * Returns the live value that emits a {@link DataType} when the data of that
     * type has been set or cleared.
     */
    public MutableLiveData<DataType> getDataChanged() {
        return dataChanged;
    }

    /**
     * Returns whether the data of the given type is currently marked as loaded.
     */
    public boolean isLoaded(DataType dataType) {
        // A null type makes get return null, and unboxing that throws.
        return loadedFlags.get(dataType);
    }

    // ---- Mutators ----

    /**
     * Replaces the entire list for the given type and emits a dataChanged event.
     *
     * @param dataType the type of data being set
     * @param data     the new list of items (must be assignable to the target list type)
     */
    public void setData(DataType dataType, List<?> data) {
        setData(dataType, data, true);
    }

    /**
     * Replaces the entire list for the given type, optionally suppressing the dataChanged event.
     *
     * @param dataType     the type of data being set
     * @param data         the new list of items (must be assignable to the target list type)
     * @param postDataChanged whether to fire dataChanged event
     */
    public void setData(DataType dataType, List<?> data, boolean postDataChanged) {
        // Any exception, such as one from a null data list, is swallowed after the list was
        // cleared. The list stays empty, the flag is unchanged and nothing is emitted.
        try {
            switch (dataType) {
                case SONGS:
                    songs.clear();
                    // The cast is unchecked: callers must pass elements matching dataType, since
                    // nothing is verified here.
                    songs.addAll((Collection<? extends Song>) data);
                    break;
                case ALBUMS:
                    albums.clear();
                    albums.addAll((Collection<? extends Album>) data);
                    break;
                case ARTISTS:
                    artists.clear();
                    artists.addAll((Collection<? extends Artist>) data);
                    break;
                case GENRES:
                    genres.clear();
                    genres.addAll((Collection<? extends Genre>) data);
                    break;
                case PLAYLISTS:
                    playlists.clear();
                    playlists.addAll((Collection<? extends Playlist>) data);
                    break;
                case AUDIO_BOOKS:
                    audioBooks.clear();
                    audioBooks.addAll((Collection<? extends AudioBook>) data);
                    break;
                case FOLDERS:
                    folders.clear();
                    folders.addAll((Collection<? extends Folder>) data);
                    break;
            }
            // Set only after the copy succeeds, so a failed copy never marks the type loaded.
            loadedFlags.put(dataType, true);
            if (postDataChanged) {
                dataChanged.postValue(dataType);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes a single item from the Folders list without affecting the loaded
     * state or emitting dataChanged.
     *
     * @param data the item to remove; ignored unless it is a {@link Folder}
     */
    public void removeFolder(Object data) {
        if (data instanceof Folder && !UtilsLib.isEmptyList(folders)) {
            // contains and remove compare with equals, and only the first equal entry is removed.
            if (folders.contains(data)) {
                try {
                    folders.remove(data);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    /**
     * Clears the list for the given type, resets its loaded flag and emits dataChanged.
     */
    public void clearType(DataType dataType) {
        // A null type throws at the switch and is swallowed: no list changes and nothing is
        // emitted.
        try {
            switch (dataType) {
                case SONGS:
                    songs.clear();
                    loadedFlags.put(DataType.SONGS, false);
                    break;
                case ALBUMS:
                    albums.clear();
                    loadedFlags.put(DataType.ALBUMS, false);
                    break;
                case ARTISTS:
                    artists.clear();
                    loadedFlags.put(DataType.ARTISTS, false);
                    break;
                case GENRES:
                    genres.clear();
                    loadedFlags.put(DataType.GENRES, false);
                    break;
                case PLAYLISTS:
                    playlists.clear();
                    loadedFlags.put(DataType.PLAYLISTS, false);
                    break;
                case AUDIO_BOOKS:
                    audioBooks.clear();
                    loadedFlags.put(DataType.AUDIO_BOOKS, false);
                    break;
                case FOLDERS:
                    folders.clear();
                    loadedFlags.put(DataType.FOLDERS, false);
                    break;
            }
            // Runs after the flag reset, so by then the type is already marked unloaded.
            dataChanged.postValue(dataType);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears all types other than SONGS and resets their loaded flags; SONGS keeps
     * its flag only while its list is not empty. Does not emit dataChanged.
     *
     * @param includeSongs if false, the Songs list is cleared as well; if true it is kept
     */
    public void clearAll(boolean includeSongs) {
        // Unlike clearType, nothing is passed to dataChanged here.
        try {
            if (!includeSongs) {
                songs.clear();
            }
            albums.clear();
            artists.clear();
            genres.clear();
            playlists.clear();
            audioBooks.clear();
            folders.clear();
            // With includeSongs true but songs already empty, SONGS is still marked unloaded.
            loadedFlags.put(DataType.SONGS, !songs.isEmpty());
            loadedFlags.put(DataType.ALBUMS, false);
            loadedFlags.put(DataType.ARTISTS, false);
            loadedFlags.put(DataType.GENRES, false);
            loadedFlags.put(DataType.PLAYLISTS, false);
            loadedFlags.put(DataType.AUDIO_BOOKS, false);
            loadedFlags.put(DataType.FOLDERS, false);
        } catch (Exception ignored) {
        }
    }
}
