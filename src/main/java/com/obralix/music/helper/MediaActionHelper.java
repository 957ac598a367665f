/*
 * Turns menu choices on albums, artists, playlists, folders and genres into playback, queue,
 * favorite, exclude, share, rename and delete operations, and also starts playback from app
 * shortcuts. handleAction is the entry point: DELETE and RENAME open confirmation or input
 * dialogs, and every other action goes to a per-type handler. That handler either opens the
 * playlist picker activity or loads the item's songs and passes them to handleSongAction, which
 * calls the player or the song utilities. Most loads and all renames run on the io scheduler, and
 * their results come back on the main thread. Their disposables go into a CompositeDisposable
 * borrowed from the hosting BaseActivity, while the progress dialog field is shared by renameItem,
 * showProgressDialog and dismissDialog.
 */
package com.obralix.music.helper;

import storage.FileAccessUtils;
import storage.RenameResult;
import storage.StorageUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.ApplicationModule;
import app.playlist.PlaylistDefaults;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.SongUtils;

import com.blankj.utilcode.util.LogUtils;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.playlist.addsong.song.ActivitySongToPlaylist;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.schedulers.Schedulers;
import rx.AndroidSchedulers;
import settings.AppSettings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The context is used both to start activities and to build MaterialDialogs and toasts, so the
 * dialog and rename flows depend on it being the hosting screen.
 */
public class MediaActionHelper {
    private final Context context;
    private final WriteSettingsHelper helper;
    /**
     * Progress dialog shown while a rename runs; showProgressDialog creates it and dismissDialog
     * clears it back to null.
     */
    MaterialDialog dialog;
    /**
     * Disposables are added here only when it is non-null; otherwise this class keeps no handle on
     * its background work and never disposes it.
     */
    private CompositeDisposable subscriptions;

    /**
     * Subscriptions are picked up automatically only when the context is a BaseActivity; any other
     * caller has to supply them through setSubscriptions.
     */
    public MediaActionHelper(Context context) {
        this.context = context;
        helper = new WriteSettingsHelper(context);
        if (context instanceof BaseActivity) {
            setSubscriptions(((BaseActivity) context).disposables);
        }
    }

    /**
     * ADD_TO_PLAY_LIST hands the album name to the playlist picker activity. Every other action
     * loads the album's songs on the io scheduler, using the user's album-detail sort field and
     * direction, and then dispatches them on the main thread.
     */
    private void handleAlbumAction(Album album, SongMenuAction action) {
        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, ActivitySongToPlaylist.class);
            intent.putExtra("ALBUM_NAME", album.getAlbumName());
            context.startActivity(intent);
        } else {
            // A null DAO result is turned into an empty list, so a PLAY action still reaches
            // handleSongAction and shows the no-song toast instead of doing nothing.
            Disposable action2 = Observable.<List<Song>>create(emitter -> {
                try {
                    List<Song> songList = ApplicationModule.getInstance().getGreenDaoHelper().getSongListInAlbum(
                            album.getAlbumName(),
                            PreferenceHelper.getSongSortInAlbumBy(context),
                            PreferenceHelper.isSongSortInAlbumAscending(context));
                    emitter.onNext(songList == null ? new ArrayList<>() : songList);
                } catch (Exception exc) {
                    emitter.onError(exc);
                }
                // onComplete also runs after onError, but an RxJava emitter ignores events that
                // follow a terminal one.
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songList -> {
                        if (songList != null) {
                            handleSongAction(songList, action, "");
                        }
                    }, throwable -> DebugLog.loge(throwable.getMessage()));
            // Tracking the disposable lets the activity cancel the load and drop its main-thread
            // callback.
            if (subscriptions != null) {
                subscriptions.add(action2);
            }
        }

    }

    /**
     * Same flow as for albums, keyed by artist name and sorted by the artist-detail preferences.
     */
    private void handleArtistAction(Artist artist, SongMenuAction action) {
        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, ActivitySongToPlaylist.class);
            intent.putExtra("ARTIST_NAME", artist.getArtistName());
            context.startActivity(intent);
        } else {
            Disposable action2 = Observable.<List<Song>>create(emitter -> {
                try {
                    List<Song> songList = ApplicationModule.getInstance().getGreenDaoHelper().getSongListOfArtist(
                            artist.getArtistName(),
                            PreferenceHelper.getSongSortArtistDetailsBy(context),
                            PreferenceHelper.isSongSortArtistDetailsAscending(context));
                    emitter.onNext(songList == null ? new ArrayList<>() : songList);
                } catch (Exception exc) {
                    emitter.onError(exc);
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songList -> {
                        if (songList != null) {
                            handleSongAction(songList, action, "");
                        }
                    }, throwable -> DebugLog.loge(throwable.getMessage()));
            if (subscriptions != null) {
                subscriptions.add(action2);
            }
        }

    }

    /**
     * ADD_TO_PLAY_LIST passes the playlist id to the picker. Other actions load songs through
     * loadPlaylistSongs on the io scheduler, which picks the query from the playlist id, and pass
     * the displayed playlist name as the title.
     */
    private void handlePlaylistAction(Playlist playlist, SongMenuAction action) {
        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, ActivitySongToPlaylist.class);
            intent.putExtra("PLAYLIST_ID", playlist.getId());
            context.startActivity(intent);
        } else {

            Disposable subscription = Single.fromCallable(() -> loadPlaylistSongs(playlist))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songs -> handleSongAction(songs, action, playlist.getShowedPlaylistName()),
                            throwable -> LogUtils.e(throwable.getMessage()));

            if (subscriptions != null) {
                subscriptions.add(subscription);
            }
        }

    }

    /**
     * Unlike the other handlers, this one queries the folder's songs on the calling thread. It
     * runs only when the folder already holds a song list, but it acts on a fresh query by folder
     * id using the folder-detail sort preferences.
     */
    private void handleFolderAction(Folder folder, SongMenuAction action) {

        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, ActivitySongToPlaylist.class);
            intent.putExtra("FOLDER_ID", folder.getId());
            context.startActivity(intent);
        } else {
            if (folder.getSongList() != null) {
                List<Song> songs = ApplicationModule.getInstance().getGreenDaoHelper()
                        .getSongListInFolder(folder.getId(), PreferenceHelper.getSongSortFolderDetailsBy(context), PreferenceHelper.isSongSortFolderDetailsAscending(context));
                handleSongAction(songs, action, "");
            }
        }
    }

    /**
     * Same flow as for albums, keyed by genre name and sorted by the genre-detail preferences.
     */
    private void handleGenreAction(Genre genre, SongMenuAction action) {
        if (action == SongMenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, ActivitySongToPlaylist.class);
            intent.putExtra("GENRE_NAME", genre.getGenreName());
            context.startActivity(intent);
        } else {

            Disposable action2 = Observable.<List<Song>>create(emitter -> {
                try {
                    List<Song> songList = ApplicationModule.getInstance().getGreenDaoHelper().getSongListOfGenre(
                            genre.getGenreName(),
                            PreferenceHelper.getSongSortGenreDetailsBy(context),
                            PreferenceHelper.isSongSortGenreDetailsAscending(context));
                    emitter.onNext(songList == null ? new ArrayList<>() : songList);
                } catch (Exception exc) {
                    emitter.onError(exc);
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songList -> {
                        if (songList != null) {
                            handleSongAction(songList, action, "");
                        }
                    }, throwable -> DebugLog.loge(throwable.getMessage()));
            if (subscriptions != null) {
                subscriptions.add(action2);
            }
        }
    }

    /**
     * SongUtils does the favorite insert and returns its disposable, which is tracked when
     * subscriptions are set.
     */
    public void addToFavorites(List<Song> listSong) {
        Disposable subscription = SongUtils.addSongsToFavorites(context, listSong);
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Loads data with the application context, but playShuffledSongs and playShortcutSongs show
     * their toasts with the instance context. None of these subscriptions are added to the
     * composite, so they run to completion regardless of the screen.
     */
    @SuppressLint("CheckResult")
    public void handleShortcut(String shortcutId) {
        Context context = BaseApplication.appContext;

        // The shuffle-all shortcut loads the whole library on the io scheduler; loadAllSongs also
        // sets the play mode there before querying.
        if (TextUtils.equals(shortcutId, "APP_SHORTCUT_PLAY_SHUFFLE_ALL")) {
            Single.fromCallable(() -> loadAllSongs(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songs -> playShuffledSongs(context, songs), throwable -> LogUtils.e("Alex " + throwable.getMessage()));
        } else if (TextUtils.equals(shortcutId, "APP_SHORTCUT_CONTINUE_PLAY")) {

            // Continue-play only resumes the player and loads no songs.
            MusicPlayer.startPlayback();
        } else {

            // Any other id goes through loadShortcutSongs. An unrecognised id yields an empty list
            // and ends in the no-song toast.
            Single.fromCallable(() -> loadShortcutSongs(shortcutId, context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songs -> playShortcutSongs(context, songs), throwable -> LogUtils.e(throwable.getMessage()));
        }
    }

    /**
     * When reached through renameItem this runs on the io thread. Each song gets the new album
     * name, the tag is written to its file, and then all changed rows are saved in a single
     * updateSongs call. It returns true whenever it finishes, including for a null album or an
     * album with no songs, so a failed tag write does not show up in the result.
     */
    public boolean renameAlbum(Album album, String newNameAlbum) {
        if (album != null) {
            List<Song> songList = ApplicationModule.getInstance().getGreenDaoHelper()
                    .getSongListInAlbum(album.getAlbumName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                // Collects the same songs that were modified, in query order, for the batch
                // update.
                List<Song> albumSix = new ArrayList<>();
                for (Song song : songList) {
                    song.setAlbumName(newNameAlbum);
                    FileAccessUtils.writeAlbumName(context, song);
                    albumSix.add(song);
                }
                ApplicationModule.getInstance().getGreenDaoHelper().updateSongs(albumSix);
            }

        }
        return true;
    }

    /**
     * Same steps as renameAlbum with the artist tag: per-file write, one batch row update, and
     * true on any normal return.
     */
    public boolean renameArtist(Artist artist, String newNameArtist) {

        if (artist != null) {
            List<Song> songList = ApplicationModule.getInstance().getGreenDaoHelper()
                    .getSongListOfArtist(artist.getArtistName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> albumSix = new ArrayList<>();
                for (Song song : songList) {
                    song.setArtistName(newNameArtist);
                    FileAccessUtils.writeArtistName(context, song);
                    albumSix.add(song);
                }
                ApplicationModule.getInstance().getGreenDaoHelper().updateSongs(albumSix);
            }
        }
        return true;
    }

    /**
     * Renames the directory first and updates the stored records only if the storage rename
     * succeeds. The result is false for a null folder and otherwise reports the rename outcome.
     */
    public boolean renameFolder(Folder folder, String newNameFolder) {

        if (folder != null) {

            // Keeps everything up to and including the last '/', then appends the new name:
            // "/storage/emulated/0/Music/Old" with "New" gives "/storage/emulated/0/Music/New". A
            // path without '/' has lastIndexOf -1, so the new path is just the new name.
            String newFolderPath = folder.getPath().substring(0, folder.getPath()
                    .lastIndexOf("/") + 1) + newNameFolder;

            // StorageUtils receives the bare new name and the old full path; the parent directory
            // is not repeated.
            RenameResult result = StorageUtils.renameFile(context, newNameFolder, folder.getPath());

            if (result.isSuccess()) {
                folder.setName(newNameFolder);
                folder.setPath(newFolderPath);
                // The folder record follows the renamed directory whether or not it has songs.
                ApplicationModule.getInstance().getGreenDaoHelper().updateFolder(folder);
                List<Song> songList = folder.getSongList();
                if (songList != null && !songList.isEmpty()) {
                    for (Song song : songList) {
                        // Each song's path is rebuilt from the new folder path and its own file
                        // name, for example ".../Music/New" + "/" + "track.mp3".
                        String updatedFilePath = newFolderPath + File.separator + song.getNameFile();
                        song.setData(updatedFilePath);
                        FileAccessUtils.updateSongPath(context, song);
                    }

                    // The song rows and player queue are written only when the folder has songs.
                    ApplicationModule.getInstance().getGreenDaoHelper().updateSongs(songList);
                    // The player's copy of these songs gets the new paths so queued entries do not
                    // point at the old directory.
                    MusicPlayer.updateSongList(songList);
                }
            }
            return result.isSuccess();
        }
        return false;
    }

    /**
     * Only database rows change here: unlike album and artist renames, no tag is written to the
     * song files. It returns true on any normal return.
     */
    public boolean renameGenre(Genre genre, String newNameGenre) {
        if (genre != null) {
            List<Song> songList = ApplicationModule.getInstance().getGreenDaoHelper()
                    .getSongListOfGenre(genre.getGenreName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                for (Song song : songList) {
                    song.setGenreName(newNameGenre);
                }
                ApplicationModule.getInstance().getGreenDaoHelper().updateSongs(songList);
            }
        }
        return true;
    }

    /**
     * Lets callers that are not BaseActivity instances, or that want another lifetime, supply the
     * container for this class's disposables.
     */
    public void setSubscriptions(CompositeDisposable subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * songList must not be null because it is dereferenced straight away. Only PLAY checks for an
     * empty list; the other actions receive the list as it is. DELETE, RENAME, ADD_TO_PLAY_LIST
     * and any action not listed below do nothing here.
     */
    public void handleSongAction(List<Song> songList, SongMenuAction action, String titlePlaylistName) {
        if (!songList.isEmpty()) {
            Song item = songList.get(0);
        }
        if (action == SongMenuAction.PLAY) {
            if (songList.isEmpty()) {
                SongUtils.showStringResourceToast(context, R.string.str_s_no_song_to_play, "no_songplay");
            } else {
                // Starts playback at index 0 with shuffle off, so the list order, already sorted
                // by the user's preferences, decides what plays.
                MusicPlayer.playAllInShuffleOff(context, songList, 0, true);
            }
        } else if (action == SongMenuAction.PLAY_NEXT) {
            // PLAY_NEXT and ADD_TO_QUEUE call different MusicPlayer methods; the exact queue
            // position each one uses is decided inside MusicPlayer.
            MusicPlayer.appendToPlayingQueue(songList);
        } else if (action == SongMenuAction.ADD_TO_QUEUE) {
            MusicPlayer.addToPlayingQueue(songList);
        } else if (action == SongMenuAction.SHUFFLE_ALL) {
            MusicPlayer.playAllInShuffleOn(context, songList, true);
        } else if (action == SongMenuAction.ADD_TO_FAVORITES) {
            addToFavorites(songList);
        } else if (action == SongMenuAction.EXCLUDE) {
            ApplicationModule.getInstance().getGreenDaoHelper().excludeSongs(songList, false);
        } else if (action == SongMenuAction.SHARE) {
            SongUtils.shareSongs(context, songList);
        }

    }

    /**
     * The duplicate playlist name check runs on the calling thread before the progress dialog
     * appears, and a clash returns early with a toast. The rename itself runs on the io scheduler,
     * and the outcome toast comes back on the main thread after the dialog is dismissed.
     */
    public void renameItem(final Object object, String newName) {
        if (object instanceof Playlist) {
            if (ApplicationModule.getInstance().getGreenDaoHelper().getPlaylistByName(newName) != null) {
                SongUtils.showStringResourceToast(context, R.string.str_msg_playlist_name_exist, "plname_exist");
                return;
            }
        }
        showProgressDialog();
        Disposable subscription = Observable.<Boolean>create(emitter -> {
            // Starts as true, so an object of an unhandled type emits true; no toast branch
            // matches it, and only the dialog is dismissed.
            boolean result = true;
            if (object instanceof Album) {
                Album album = (Album) object;
                // The old name is captured first because custom covers are stored in preferences
                // keyed by name.
                String oldNameAlbum = album.getAlbumName();
                result = renameAlbum(album, newName);
                if (result) {
                    // A custom cover is moved from the old name key to the new one so it stays
                    // with the renamed album.
                    String path = PreferenceHelper.getAlbumCover(context, oldNameAlbum);
                    if (path != null) {
                        PreferenceHelper.removeAlbumCover(context, oldNameAlbum);
                        PreferenceHelper.saveAlbumCover(context, newName, path);
                    }
                }
            } else if (object instanceof Artist) {
                String oldNameArtist = ((Artist) object).getArtistName();
                result = renameArtist((Artist) object, newName);
                if (result) {
                    // Same cover handover for artists, keyed by the old and new artist names.
                    String path = PreferenceHelper.getArtistCover(context, oldNameArtist);
                    if (path != null) {
                        PreferenceHelper.removeArtistCover(context, oldNameArtist);
                        PreferenceHelper.saveArtistCover(context, newName, path);
                    }
                }
            } else if (object instanceof Playlist) {
                // The clone is renamed and saved, which leaves the caller's Playlist object with
                // its old name; the result comes from updatePlayList.
                Playlist newPlayList = ((Playlist) object).clone();
                newPlayList.setPlaylistName(newName);
                result = ApplicationModule.getInstance().getGreenDaoHelper().updatePlayList(newPlayList);
            } else if (object instanceof Folder) {
                // The folder result reflects the real storage rename, so this is the branch most
                // likely to emit false.
                result = renameFolder((Folder) object, newName);
            } else if (object instanceof Genre) {
                result = renameGenre((Genre) object, newName);
            }
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                    // The dialog is dismissed before the toast so the outcome message is not
                    // hidden behind the spinner.
                    dismissDialog();
                    if (result) {
                        if (object instanceof Album) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_album_ok, "rename_abok");
                        } else if (object instanceof Artist) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_artist_ok, "rename_arok");
                        } else if (object instanceof Playlist) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_playlist_success, "rename_plok");
                        } else if (object instanceof Folder) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_folder_success, "rename_fdok");
                        } else if (object instanceof Genre) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_genre_ok, "rename_geok");
                        }
                    } else {
                        if (object instanceof Album) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_album_failure, "rename_abnot");
                        } else if (object instanceof Artist) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_artist_failure, "rename_arnot");
                        } else if (object instanceof Playlist) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_playlist_failure, "rename_plnot");
                        } else if (object instanceof Folder) {
                            // A folder failure shows a dialog with a reason string instead of a
                            // toast, the only type handled this way.
                            SongUtils.showTextDialog(context, context.getString(R.string.str_msg_rename_folder_failure),
                                    context.getString(R.string.str_failed_reason));
                        } else if (object instanceof Genre) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_rename_genre_failure, "rename_genot");
                        }
                    }

                }, throwable -> {

                    // On an exception the progress dialog is still closed, but the user sees no
                    // failure message; it is only logged.
                    dismissDialog();
                    DebugLog.loge(throwable.getMessage());
                });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    /**
     * DELETE and RENAME are checked before the type, so they reach their dialogs for any object.
     * Other actions are routed by type, and objects of any other type are ignored.
     */
    public void handleAction(Object object, SongMenuAction action) {
        if (action == SongMenuAction.DELETE) {
            confirmDelete(object);
        } else if (action == SongMenuAction.RENAME) {
            showRenameDialog(object);
        } else if (object instanceof Album) {
            handleAlbumAction((Album) object, action);
        } else if (object instanceof Artist) {
            handleArtistAction((Artist) object, action);
        } else if (object instanceof Playlist) {
            handlePlaylistAction((Playlist) object, action);
        } else if (object instanceof Folder) {
            handleFolderAction((Folder) object, action);
        } else if (object instanceof Genre) {
            handleGenreAction((Genre) object, action);
        }
    }

    /**
     * For albums, artists, folders and genres, the songs are queried on the calling thread, sorted
     * by name ascending, and passed with a title to the shared delete dialog in SongUtils. The
     * title is the label followed by the quoted name: label L and album Blue give L "Blue".
     * Playlists instead get their own confirmation dialog, and nothing is removed until the user
     * confirms.
     */
    private void confirmDelete(Object item) {
        if (item == null) return;

        GreenDAOHelper daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();

        if (item instanceof Album) {
            String message = context.getString(R.string.title_delete_album);
            message = String.format("%s \"%s\"", message, ((Album) item).getAlbumName());

            List<Song> songList = daoHelper.getSongListInAlbum(((Album) item).getAlbumName(), SongSort.NAME, true);

            SongUtils.showDeleteSongsDialogWithTitle(context, songList, message, null);

        } else if (item instanceof Artist) {
            String message = context.getString(R.string.title_delete_artist);
            message = String.format("%s \"%s\"", message, ((Artist) item).getArtistName());

            List<Song> songList = daoHelper.getSongListOfArtist(((Artist) item).getArtistName(), SongSort.NAME, true);

            SongUtils.showDeleteSongsDialogWithTitle(context, songList, message, null);

        } else if (item instanceof Folder) {
            String message = context.getString(R.string.title_delete_folder);
            message = String.format("%s \"%s\"", message, ((Folder) item).getName());

            List<Song> songList = daoHelper.getSongListInFolder(((Folder) item).getId(), SongSort.NAME, true);

            SongUtils.showDeleteSongsDialogWithTitle(context, songList, message, null);

        } else if (item instanceof Genre) {
            String message = context.getString(R.string.title_delete_genre);
            message = String.format("%s \"%s\"", message, ((Genre) item).getGenreName());

            List<Song> songList = daoHelper.getSongListOfGenre(((Genre) item).getGenreName(), SongSort.NAME, true);

            SongUtils.showDeleteSongsDialogWithTitle(context, songList, message, null);

        } else if (item instanceof Playlist) {
            String title = context.getString(R.string.str_confirm_delete_playlist);
            // The dialog body is the playlist name on one line, then the track-count label, a
            // space and the count.
            String content = ((Playlist) item).getPlaylistName() + "\n" +
                    context.getString(R.string.str_lbl_no_of_tracks) + " " + ((Playlist) item).getNoOfTracks();

            new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .negativeText(R.string.str_msg_cancel)
                    .positiveText(R.string.str_mi_delete)
                    .onPositive((appDialog, dialogAction) -> deletePlaylist(item, appDialog, dialogAction))
                    .build()
                    .show();
        }
    }

    /**
     * The cover file is removed only after the database delete succeeds; it is located by the
     * playlist id converted to a string.
     */
    private void deletePlaylist(Object item, MaterialDialog appDialog, DialogAction dialogAction) {
        Playlist playlist = (Playlist) item;
        if (ApplicationModule.getInstance().getGreenDaoHelper().deletePlayList(playlist)) {
            // Delete playlist cover
            SongUtils.deleteFileIfExists(SongUtils.getPlaylistCoverFilePath(playlist.getId() + ""));

            SongUtils.showStringResourceToast(context, R.string.str_msg_delete_playlist_ok, "del_plok");
        } else {
            SongUtils.showStringResourceToast(context, R.string.str_msg_delete_playlist_failed, "del_plnot");
        }
    }

    /**
     * Picks the title and prefilled text by type; an unhandled type gets an empty title and empty
     * text. Playlists are prefilled with their displayed name, not the stored one.
     */
    private void showRenameDialog(Object item) {
        String title = "";
        String text = "";
        if (item instanceof Album) {
            title = context.getString(R.string.str_lbl_rename_album);
            text = ((Album) item).getAlbumName();
        } else if (item instanceof Artist) {
            title = context.getString(R.string.str_lbl_rename_artist);
            text = ((Artist) item).getArtistName();
        } else if (item instanceof Playlist) {
            title = context.getString(R.string.str_rename_playlist);
            text = ((Playlist) item).getShowedPlaylistName();
        } else if (item instanceof Folder) {
            title = context.getString(R.string.str_lbl_rename_folder);
            text = ((Folder) item).getName();
        } else if (item instanceof Genre) {
            title = context.getString(R.string.str_lbl_rename_genre);
            text = ((Genre) item).getGenreName();
        }

        // Captured so the positive button can tell an unchanged name from a real rename.
        final String originalName = text;
        new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.str_lbl_name), text, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog appDialog, CharSequence sequence) {

                    }
                })
                .negativeText(R.string.str_msg_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog appDialog, DialogAction dialogAction) {
                        UtilsLib.hideKeyboard(context, appDialog.getInputEditText());
                        appDialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .positiveText(R.string.str_lbl_change)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog appDialog, DialogAction dialogAction) {
                        EditText mDialogEditText = appDialog.getInputEditText();
                        if ((mDialogEditText == null)) return;

                        // The input is trimmed before checking, so whitespace alone counts as
                        // empty. The empty-name toast is the playlist message for every item type.
                        String newText = mDialogEditText.getText().toString().trim();
                        if (newText.isEmpty()) {
                            SongUtils.showStringResourceToast(context, R.string.str_msg_playlist_name_empty, "playlist_name_empty");
                            return;
                        }

                        // An unchanged name closes the dialog without any database or file work.
                        if (newText.equals(originalName)) {
                            appDialog.dismiss();
                        } else {
                            // Songs and folders that need a storage permission are not renamed
                            // now. The task is parked on the BaseActivity as a pending request and
                            // access is requested, so the rename is left to whatever handles the
                            // grant. If the context is not a BaseActivity, nothing is stored and
                            // the dialog simply closes.
                            if ((item instanceof Song ||
                                    item instanceof Folder) && StorageUtils.needsStorageAccess(context, item)) {
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).setPendingRequest(new SongFileTask(SongFileTask.TaskType.RENAME, item, newText));
                                    StorageUtils.requestStorageAccess(context);
                                }

                            } else {
                                renameItem(item, newText);
                            }
                            // The keyboard is hidden and the dialog closed on every path that
                            // changes or defers the name.
                            UtilsLib.hideKeyboard(context, mDialogEditText);
                            appDialog.dismiss();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Does nothing when a dialog is already showing, so overlapping renames share one spinner. Its
     * widget colour comes from the theme's home accent attribute.
     */
    private void showProgressDialog() {
        if ((dialog != null && dialog.isShowing())) return;

        dialog = new MaterialDialog.Builder(context)
                .content(R.string.str_lbl_please_wait)
                .widgetColor(ContextCompat.getColor(context,
                        SongUtils.getContextThemeResId(context, R.attr.home_accent_color)))
                .progress(true, 100)
                .build();
        dialog.show();
    }

    /**
     * Clearing the field after dismissing makes the next showProgressDialog build a new dialog.
     */
    private void dismissDialog() {
        if ((dialog != null && dialog.isShowing())) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Runs off the main thread for playlist actions and shortcuts, and returns an empty list for a
     * null playlist. The built-in ids each pick their own query: recently played follows the
     * playlist-detail sort, most played has no sort arguments, and recently added uses the cutoff
     * from AppSettings. A user playlist is loaded only when its available song list is non-null,
     * otherwise the result stays empty. Short songs are then removed from whichever list was
     * chosen.
     */
    private List<Song> loadPlaylistSongs(Playlist editablePlaylist) {

        List<Song> songs = new ArrayList<>();
        if (editablePlaylist == null) return songs;

        // The playlist's cached song list is reset before loading, so the queries below work from
        // current data.
        editablePlaylist.resetSongList();
        SongSort songSort = PreferenceHelper.getSongSortPlaylistDetailsBy(context);
        boolean isAsc = PreferenceHelper.isSongSortPlaylistDetailsAscending(context);
        if (editablePlaylist.getId() == PlaylistDefaults.recentlyPlayedId) {
            songs = ApplicationModule.getInstance().getGreenDaoHelper().getSongListInHistory(songSort, isAsc);
        } else if (editablePlaylist.getId() == PlaylistDefaults.mostPlayedId) {
            songs = ApplicationModule.getInstance().getGreenDaoHelper().getSongListMostPlayed();
        } else if (editablePlaylist.getId() == PlaylistDefaults.recentlyAddedId) {
            long cutoff = AppSettings.getInstance(context).getAddedCutoffMillis();
            songs = ApplicationModule.getInstance().getGreenDaoHelper().getLastAddedSongList(cutoff);
        } else if (editablePlaylist.getAvailableSongList() != null) {
            songs = ApplicationModule.getInstance().getGreenDaoHelper()
                    .getSongListOfPlaylist(editablePlaylist.getId(), songSort, isAsc);
        }
        SongUtils.removeShortSongs(songs);
        return songs;
    }

    /**
     * Static and run on the io thread by handleShortcut. It switches the player's play mode before
     * loading every song with the user's main sort field and direction.
     */
    private static List loadAllSongs(Context context) {

        MusicPlayer.applyPlayMode(3);
        return ApplicationModule.getInstance().getGreenDaoHelper().getSongList(
                PreferenceHelper.getSongSortBy(context),
                PreferenceHelper.isSongSortAscending(context));
    }

    /**
     * Uses the passed context for playback but the instance context for the empty-result toast.
     */
    private void playShuffledSongs(Context context, List songs) {
        if (songs == null || songs.isEmpty()) {
            SongUtils.showStringResourceToast(this.context, R.string.str_s_no_song_to_play, "no_songplay");
        } else {
            MusicPlayer.playSongsShuffled(context, songs, true);
        }
    }

    /**
     * Maps the favorites, recently-added and most-played shortcut ids to a Playlist and loads it
     * through loadPlaylistSongs, where the playlist id selects the query. Any other id returns an
     * empty list.
     */
    private List loadShortcutSongs(String shortcutId, Context context) {
        Playlist pl = null;
        if (TextUtils.equals(shortcutId, "APP_SHORTCUT_PLAY_FAVORITES")) {
            pl = ApplicationModule.getInstance().getGreenDaoHelper().getFavoritesPlaylist();
        } else if (TextUtils.equals(shortcutId, "APP_SHORTCUT_PLAY_RECENTLY_ADDED")) {
            pl = PlaylistDefaults.createRecentlyAddedPlaylist(context);
        } else if (TextUtils.equals(shortcutId, "APP_SHORTCUT_PLAY_MOST_PLAYED")) {
            pl = PlaylistDefaults.createMostPlayedPlaylist(context);
        }


        List<Song> songs = new ArrayList<>();
        if (pl != null) {
            songs = loadPlaylistSongs(pl);
        }
        return songs;
    }

    /**
     * Starts playback at index 0 and shows the no-song toast when the shortcut produced nothing.
     */
    private void playShortcutSongs(Context context, List songs) {
        if (songs == null || songs.isEmpty()) {
            SongUtils.showStringResourceToast(this.context, R.string.str_s_no_song_to_play, "no_songplay");
        } else {
            MusicPlayer.playSongsSmart(context, songs, 0, true);
        }
    }
}
