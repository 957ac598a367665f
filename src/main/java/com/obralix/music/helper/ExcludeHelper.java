/*
 * Keeps the lists of excluded songs and folders in private SharedPreferences and pushes changes to
 * the database helper from ApplicationModule. Song cursor ids live as a Gson JSON array under
 * "exclude" in "songs_pre"; folder paths live as a JSON array under the same key in "folder_pre".
 * Album, artist, genre and playlist entry points show a confirmation dialog whose callback reaches
 * excludeSongs2, which on an io thread appends ids, marks songs excluded and saves, then toasts on
 * the main thread. Folder reads go through getExcludeJson, which runs a one-time migration from an
 * older preference key on its first call.
 */
package com.obralix.music.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.ApplicationModule;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import dialog.DialogUtils;

import app.event.Event;
import app.event.EventType;

import io.reactivex.Completable;

import observer.EmptyObserver;

import kotlin.jvm.functions.Function1;

import app.util.SongUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ExcludeHelper {
    /**
     * Older preference key, read and cleared through SharedPreference only during the one-time
     * folder migration in getExcludeJson.
     */
    private static final String REGEX_EXCLUDED_FOLDERS = "com.obralix.music.mp3.mp3playerEXCLUDE_FOLDERS";
    /**
     * Int flag in the folder preferences: 0, also the default when absent, means the migration has
     * not run; 1 means it has.
     */
    private static final String KEY_EXCLUDE_FOLDER_MIGRATED = "migrated";

    /**
     * Both files use MODE_PRIVATE; song and folder lists share the key "exclude" but live in
     * separate files, so they never overwrite each other.
     */
    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getFolderPrefs(Context context) {
        return getPrefs(context, "folder_pre");
    }

    private static SharedPreferences getSongPrefs(Context context) {
        return getPrefs(context, "songs_pre");
    }

    /**
     * Returns an empty set when nothing is stored or parsing throws JsonSyntaxException. Duplicate
     * ids in the stored array collapse into one.
     */
    public static HashSet<Integer> getExcludedSongIds(Context context) {
        String jsonIds = getSongPrefs(context).getString("exclude", "");
        HashSet<Integer> ids = new HashSet<>();

        if (!TextUtils.isEmpty(jsonIds)) {
            Type type = new TypeToken<HashSet<Integer>>() {
            }.getType();
            try {
                ids = (HashSet<Integer>) new Gson().fromJson(jsonIds, type);
            } catch (JsonSyntaxException e) {
                DebugLog.loge(e);
            }
        }

        return ids;
    }

    /**
     * Unlike getExcludedSongIds, this keeps order and duplicates, because excludeSongsAndSave
     * appends to the returned list and writes it back; an empty stored string or a
     * JsonSyntaxException gives an empty list.
     */
    public static ArrayList<Integer> getExcludedSongIdList(Context context) {
        String jsonIds = getSongPrefs(context).getString("exclude", "");
        ArrayList<Integer> ids = new ArrayList<>();

        if (!TextUtils.isEmpty(jsonIds)) {
            Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            try {
                ids = (ArrayList<Integer>) new Gson().fromJson(jsonIds, type);
            } catch (JsonSyntaxException e) {
                DebugLog.loge(e);
            }
        }

        return ids;
    }

    /**
     * A null context returns an empty list without reading preferences; if the stored string is
     * not a JSON array, the exception is printed and the empty list is returned.
     */
    public static List<String> getExcludedFolderPaths(Context context) {
        String jsonPaths;
        List<String> paths = new ArrayList<>();
        if (context != null) {
            jsonPaths = getExcludeJson(context);
            try {
                JSONArray jArr = new JSONArray(jsonPaths);
                for (int i = 0; i < jArr.length(); i++) {
                    String s = jArr.getString(i);
                    paths.add(s);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    /**
     * Reading here can write: the first call while the flag is 0 marks the migration done and
     * returns either the old key's string or "[]" without looking at "exclude" in the folder file.
     */
    public static String getExcludeJson(Context context) {
        String jsonPaths = "[]";
        SharedPreferences prefs = getFolderPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        if (prefs.getInt(KEY_EXCLUDE_FOLDER_MIGRATED, 0) == 0) {
            // Move the excluded folders from the old preference key to the folder preferences once
            String oldPrefStr = SharedPreference.getString(context, REGEX_EXCLUDED_FOLDERS, null);
            if (oldPrefStr != null) {
                jsonPaths = oldPrefStr;
                SharedPreference.setString(context, REGEX_EXCLUDED_FOLDERS, null);
                edit.putString("exclude", oldPrefStr);
            }
            // The flag is set even when there was nothing to move, so the old key is checked only
            // once.
            edit.putInt(KEY_EXCLUDE_FOLDER_MIGRATED, 1);
            edit.apply();
        } else {
            // The "[]" default lets JSONArray parsing succeed with an empty array when no folder
            // was ever excluded.
            jsonPaths = prefs.getString("exclude", "[]");
        }
        return jsonPaths;
    }

    /**
     * Ids are read before the key is removed; swapping the two steps would pass an empty list to
     * includeSongByIds. The callback gets true from the observer's onComplete() and false from
     * onError, whatever the lambda returns.
     */
    public static void includeAllSongs(Context context, Function1<Boolean, Void> callback) {
        Completable.fromCallable(() -> {
            ArrayList<Integer> songsId = getExcludedSongIdList(context);
            getSongPrefs(context).edit().remove("exclude").apply();
            ApplicationModule.getInstance().getGreenDaoHelper().includeSongByIds(songsId, null);
            return false;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread()).subscribe(new EmptyObserver() {
            @Override
            public void onComplete() {
                super.onComplete();
                if (callback != null) {
                    callback.invoke(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.invoke(false);
                }
            }
        });
    }

    /**
     * A null or empty song list only shows a toast of the tag name followed by the no-songs
     * message. Otherwise the message joins part1, count, part2, tag, quoted name and part3, e.g. 3
     * songs of album Blue give "<part1> 3 <part2> <tag> "Blue" <part3>"; Locale.US keeps the count
     * in ASCII digits.
     */
    private static void showExcludeConfirmDialog(Context context, String tagName, String name, List<Song> songs) {
        if (CollectionUtils.isEmpty(songs)) {
            ToastUtils.showShort(String.format(Locale.US,
                    "%s %s",
                    tagName,
                    context.getString(R.string.msg_exclude_no_songs)));
        } else {
            String teamPart1 = context.getString(R.string.msg_dialog_exclude_confirm_title_part_1);
            String teamPart2 = context.getString(R.string.msg_dialog_exclude_confirm_title_part_2);
            String teamPart3 = context.getString(R.string.msg_dialog_exclude_confirm_title_part_3);
            String confirmMsg = String.format(Locale.US,
                    "%s %d %s %s \"%s\" %s",
                    teamPart1,
                    songs.size(),
                    teamPart2,
                    tagName,
                    name,
                    teamPart3);
            DialogUtils.showTitledDialog(context, context.getString(R.string.save_to_black_list), confirmMsg,
                    (dialog, which) -> excludeSongsAfterConfirm(context, songs, dialog, which));
        }
    }

    public static void excludeAlbum(Context context, Album album) {
        showExcludeConfirmDialog(context, context.getString(R.string.lbl_albums), album.getAlbumName(), album.songs);
    }

    public static void excludeArtist(Context context, Artist artist) {
        showExcludeConfirmDialog(context, context.getString(R.string.str_artist), artist.getArtistName(), artist.songs);
    }

    public static void excludeGenre(Context context, Genre genre) {
        showExcludeConfirmDialog(context, context.getString(R.string.lbl_genres), genre.getGenreName(), genre.getSongs());
    }

    /**
     * The dialog count and the songs excluded are whatever getSongListTemp holds at the moment of
     * this call.
     */
    public static void excludePlaylist(Context context, Playlist playlist) {
        List<Song> songs = playlist.getSongListTemp();
        showExcludeConfirmDialog(context, context.getString(R.string.lbl_playlists), playlist.getShowedPlaylistName(), songs);
    }

    /**
     * Exclude one song
     */
    public static void excludeSong(Context context, Song song) {
        excludeSongs2(context, Collections.singletonList(song));
    }

    /**
     * Clears the database exclusion for the given songs on an io thread; the callback then only
     * re-reads the stored id list and drops the key when that list is already empty, leaving a
     * non-empty list as it was.
     */
    public static void includeSongs(Context context, List<Song> songs) {
        Completable.fromCallable(() -> {
            List<Integer> songsId = SongUtils.getSongIds(songs);
            ApplicationModule.getInstance().getGreenDaoHelper().includeSongByIds(songsId,
                    deleted -> {
                        List<Integer> excludeIds = getExcludedSongIdList(context);
                        if (CollectionUtils.isEmpty(excludeIds)) {
                            getSongPrefs(context).edit().remove("exclude").apply();
                        }
                        return null;
                    });
            return true;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread()).subscribe(new EmptyObserver());
    }

    /**
     * Differs from excludeFolderAsync in calling excludeFolder rather than
     * excludeFolderWithoutReload, and in using Completable.fromCallable instead of
     * Completable.fromAction.
     */
    public static void excludeFolder2(Context context, Folder folder) {
        Completable.fromCallable(() -> saveAndExcludeFolder(context, folder)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new EmptyObserver());
    }

    public static void excludeFolderAsync(Context context, Folder folder) {
        Completable.fromAction(() -> saveAndExcludeFolderWithoutReload(context, folder)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new EmptyObserver());
    }

    /**
     * The path is stored before the database call, so if excludeFolder throws, the path stays
     * saved and the error goes to EmptyObserver. The returned true exists only because
     * fromCallable needs a value; Completable discards it.
     */
    private static Object saveAndExcludeFolder(Context context, Folder folder) {
        addExcludedFolderPath(context, folder.getPath());
        ApplicationModule.getInstance().getGreenDaoHelper().excludeFolder(folder, true);
        return true;
    }

    private static void saveAndExcludeFolderWithoutReload(Context context, Folder folder) {
        addExcludedFolderPath(context, folder.getPath());
        ApplicationModule.getInstance().getGreenDaoHelper().excludeFolderWithoutReload(folder, true);
    }

    /**
     * Matches the dialog listener signature; the dialog and the pressed action are ignored.
     */
    private static void excludeSongsAfterConfirm(Context context, List<Song> songs, MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        excludeSongs2(context, songs);
    }

    /**
     * A null context or a null or empty list does nothing. The success toast appears only through
     * the observer's onComplete().
     */
    public static void excludeSongs2(Context context, List<Song> songs) {
        if (context != null && songs != null && songs.size() > 0) {
            Completable.fromCallable(() -> excludeSongsAndSave(context, songs))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(new EmptyObserver() {
                        @Override
                        public void onComplete() {
                            ToastUtils.showShort(R.string.msg_add_to_blacklist_success);
                        }
                    });
        }
    }

    /**
     * Steps run in this order: read the stored list, append each song's cursor id, update the
     * database, then save. If the database call throws, the stored list is left unchanged and no
     * toast appears. Ids are appended without checking, e.g. stored [4, 7] plus songs with cursor
     * ids 7 and 9 saves [4, 7, 7, 9].
     */
    private static Object excludeSongsAndSave(Context context, List<Song> songs) {
        ArrayList<Integer> excludedIds = getExcludedSongIdList(context);
        for (Song song : songs) {
            int cursorId = song.getCursorId();
            excludedIds.add(cursorId);
        }
        ApplicationModule.getInstance().getGreenDaoHelperOrInit(context).excludeSongs(songs, true);
        saveSongExcludeIds(context, excludedIds);

        return true;
    }

    /**
     * Posts a SONG_LIST_CHANGED event with the Event's sticky flag set; no method in this class
     * calls it.
     */
    public static void postSongListChanged() {
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED).setSticky(true));
    }

    /**
     * Replaces the whole stored string with no format check; apply() writes to disk in the
     * background, while a later read in the same process already sees the new value.
     */
    public static void saveSongExcludeJson(Context context, String jsonExcludeIds) {
        SharedPreferences.Editor editor = getSongPrefs(context).edit();
        editor.putString("exclude", jsonExcludeIds);
        editor.apply();
    }

    /**
     * If serialization throws JsonSyntaxException, it is logged and nothing is written, so the
     * previous list stays.
     */
    private static void saveSongExcludeIds(Context context, Collection<Integer> songsId) {
        try {
            String your_json = new Gson().toJson(songsId);
            saveSongExcludeJson(context, your_json);
        } catch (JsonSyntaxException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same whole-value replacement as saveSongExcludeJson, but in the folder file; callers here
     * pass a JSON array string.
     */
    public static void saveFolderExcludeJson(Context context, String jsonPaths) {
        SharedPreferences.Editor editor = getFolderPrefs(context).edit();
        editor.putString("exclude", jsonPaths);
        editor.apply();
    }

    /**
     * Loads the stored ids as a set, drops each given id and saves the rest; ids not present are
     * ignored, e.g. stored [3, 5, 8] minus [5, 9] leaves [3, 8]. The saved order follows HashSet
     * iteration, and each element is unboxed to int, so a null entry throws NullPointerException.
     */
    public static Collection<Integer> removeFromExcludedSongs(Context context, Collection<Integer> songsId) {
        HashSet<Integer> songExclude = getExcludedSongIds(context);
        for (int songId : songsId) {
            songExclude.remove(songId);
        }
        saveSongExcludeIds(context, songExclude);
        return songExclude;
    }

    /**
     * synchronized on the class so two concurrent callers cannot both read the same array and lose
     * one path. Null context or path does nothing; the path is appended without a check, so a
     * folder added twice is stored twice; an unparsable stored value is logged and nothing is
     * saved.
     */
    public static synchronized void addExcludedFolderPath(Context context, String folderPath) {
        if (context != null && folderPath != null) {
            String jsonPaths = getExcludeJson(context);
            try {
                JSONArray jArr = new JSONArray(jsonPaths);
                jArr.put(folderPath);
                saveFolderExcludeJson(context, jArr.toString());
            } catch (JSONException e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Builds a set from the input for quick lookups and copies every stored path not in it into a
     * new array, so all copies of a path go, e.g. ["/a", "/b", "/a"] minus ["/a"] becomes ["/b"].
     * A parse error is logged and nothing is saved.
     */
    public static void removeFoldersFromExclude(Context context, List<String> pathsInput) {
        if (null == context || CollectionUtils.isEmpty(pathsInput)) {
            return;
        }
        HashSet<String> pathsRemove = new HashSet<>(pathsInput);
        String jsonPaths = getExcludeJson(context);
        try {
            JSONArray jArrAfter = new JSONArray(jsonPaths);
            JSONArray jArrAtNew = new JSONArray();
            Object obj;
            String s;
            for (int i = 0; i < jArrAfter.length(); i++) {
                obj = jArrAfter.get(i);
                if (null != obj) {
                    s = (String) obj;
                    if (!pathsRemove.contains(s)) {
                        jArrAtNew.put(s);
                    }
                }
            }
            saveFolderExcludeJson(context, jArrAtNew.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }
}
