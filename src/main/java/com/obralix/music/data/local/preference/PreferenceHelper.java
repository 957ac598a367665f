/*
 * Static key-value access for the app's settings and saved state, built on Android
 * SharedPreferences. Most settings use prefixed key constants: setters usually write through
 * setIntPreference, setStringPreference or setBooleanPreference into the default preferences file,
 * while getters read through the com.utility SharedPreference helper with a per-setting default.
 * Album and artist covers, folder pins, cover timestamps and the current song live in their own
 * named preference files. Tab order lists are saved as Arrays.toString text, and scan folders,
 * widget layouts and the current song as Gson JSON. Some setters also post EventBus events, either
 * at once or 250 ms later through a Handler, or log analytics events, so listeners can refresh
 * after a change.
 */
package com.obralix.music.data.local.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.event.Event;
import app.event.EventType;
import io.reactivex.functions.Consumer;
import app.locale.AppContextProvider;
import app.locale.LocaleItem;
import io.reactivex.Single;
import app.util.SongUtils;
import app.widget.AppWidgetSize;

import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;

import adsconfig.AppNavigation;

import io.reactivex.schedulers.Schedulers;

import miniplayer.MiniPlayerSupport;

import com.google.gson.reflect.TypeToken;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.video.models.PlaylistVideoSort;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import com.google.gson.GsonBuilder;

public class PreferenceHelper {
    /**
     * Process-wide cache for isFirstAppOpened: 0 means the stored flag has not been read yet in
     * this process, -1 means this launch is the first open, and 1 means it is not, or that
     * setFirstAppOpenedFlagIfNeeded has cleared the first-open state.
     */
    private static int firstAppOpenedState;

    /**
     * Keys are built by plain concatenation with no separator, e.g. PREFIX + "GAPLESS_PLAY" stores
     * "com.obralix.music.mp3.mp3playerGAPLESS_PLAY". Changing PREFIX or any key string leaves
     * saved values unreachable, and readers fall back to their defaults.
     */
    private static final String PREFIX = "com.obralix.music.mp3.mp3player";

    /**
     * Every key below through MIGRATE_LYRICS_SUCCESS is PREFIX plus a literal, so the stored key
     * is the full concatenated text and the field name is only a Java handle.
     */
    private static final String CUS_THEME_EFF_BLUR = PREFIX + "CUS_THEME_EFF_BLUR";
    private static final String CUS_THEME_EFF_ALPHA = PREFIX + "CUS_THEME_EFF_ALPHA";
    private static final String FIRST_APP_OPENED = PREFIX + "FIRST_APP_OPENED";
    private static final String FOLDER_SORT_ASCENDING = PREFIX + "FOLDER_SORT_ASCENDING";
    private static final String FOLDER_SORT_BY = PREFIX + "FOLDER_SORT_BY";
    private static final String SONG_SORT_ARTIST_DETAILS_BY = PREFIX + "SONG_SORT_ARTIST_DETAILS_BY";
    private static final String SONG_SORT_ARTIST_DETAILS_ASCENDING = PREFIX + "SONG_SORT_ARTIST_DETAILS_ASCENDING";
    private static final String SONG_SORT_ASCENDING = PREFIX + "SONG_SORT_ASCENDING";
    private static final String SONG_SORT_BY = PREFIX + "SONG_SORT_BY";
    private static final String GAPLESS_PLAY = PREFIX + "GAPLESS_PLAY";
    private static final String ADD_SONG_BOOK_SORT_ASCENDING = PREFIX + "ADD_SONG_BOOK_SORT_ASCENDING";
    private static final String ADDSONGBOOK_SORT_BY = PREFIX + "ADDSONGBOOK_SORT_BY";
    private static final String ADD_SONG_PLAYLIST_SORT_ASCENDING = PREFIX + "ADD_SONG_PLAYLIST_SORT_ASCENDING";
    private static final String DURATION_HIDE_SONG = PREFIX + "DURATION_HIDE_SONG";
    private static final String DURATION_IGNORE_SONG_WHEN_SCAN = PREFIX + "DURATION_IGNORE_SONG_WHEN_SCAN";
    private static final String SIZE_IGNORE_SONG_WHEN_SCAN = PREFIX + "SIZE_IGNORE_SONG_WHEN_SCAN";
    private static final String GENRE_SORT_ASCENDING = PREFIX + "GENRE_SORT_ASCENDING";
    private static final String GENRE_SORT_BY = PREFIX + "GENRE_SORT_BY";
    private static final String SONG_SORT_FOLDER_DETAILS_ASCENDING = PREFIX + "SONG_SORT_FOLDER_DETAILS_ASCENDING";
    private static final String SONG_SORT_FOLDER_DETAILS_BY = PREFIX + "SONG_SORT_FOLDER_DETAILS_BY";
    private static final String SONG_SORT_GENRE_DETAILS_ASCENDING = PREFIX + "SONG_SORT_GENRE_DETAILS_ASCENDING";
    private static final String SONG_SORT_GENRE_DETAILS_BY = PREFIX + "SONG_SORT_GENRE_DETAILS_BY";
    private static final String SONG_SORT_IN_ALBUM_ASCENDING = PREFIX + "SONG_SORT_IN_ALBUM_ASCENDING";
    private static final String SONG_SORT_IN_ALBUM_BY = PREFIX + "SONG_SORT_IN_ALBUM_BY";
    private static final String SONG_SORT_PLAYLIST_DETAILS_ASCENDING = PREFIX + "SONG_SORT_PLAYLIST_DETAILS_ASCENDING";
    private static final String SONG_SORT_PLAYLIST_DETAILS_BY = PREFIX + "SONG_SORT_PLAYLIST_DETAILS_BY";
    private static final String GRID_ALBUM = PREFIX + "GRID_ALBUM";
    private static final String GRID_ARTIST = PREFIX + "GRID_ARTIST";
    private static final String GRID_GENRE = PREFIX + "GRID_GENRE";
    private static final String GRID_VIDEO = PREFIX + "GRID_VIDEO";
    private static final String FOLDER_BACKUP_PLAYLIST_PATH = PREFIX + "FOLDER_BACKUP_PLAYLIST_PATH";
    private static final String ALBUM_SORT_ASCENDING = PREFIX + "ALBUM_SORT_ASCENDING";
    private static final String ALBUM_SORT_BY = PREFIX + "ALBUM_SORT_BY";
    private static final String ARTIST_SORT_ASCENDING = PREFIX + "ARTIST_SORT_ASCENDING";
    private static final String ARTIST_SORT_BY = PREFIX + "ARTIST_SORT_BY";
    private static final String ON_OFF_ALLOW_AUTOPLAY = PREFIX + "ON_OFF_ALLOW_AUTOPLAY";
    /**
     * The stored text is "ON_OFF_HIDE_DIV_LINE", not the field name, so search by that string when
     * tracing saved data.
     */
    private static final String HIDE_DIV_LINE = PREFIX + "ON_OFF_HIDE_DIV_LINE";
    private static final String LAST_TIME_USE_APP = PREFIX + "LAST_TIME_USE_APP";
    private static final String IS_IMPORTED_GOOGLE_PLAYLIST = PREFIX + "IS_IMPORTED_GOOGLE_PLAYLIST";
    private static final String ON_OFF_FADE_VOLUME = PREFIX + "ON_OFF_FADE_VOLUME";
    private static final String AUDIOBOOK_SORT_ASCENDING = PREFIX + "AUDIOBOOK_SORT_ASCENDING";
    private static final String AUDIOBOOK_SORT_BY = PREFIX + "AUDIOBOOK_SORT_BY";
    private static final String LIST_SELECTED_FOLDER_SCAN = PREFIX + "LIST_SELECTED_FOLDER_SCAN";
    private static final String ON_OFF_HIDE_SONG = PREFIX + "ON_OFF_HIDE_SONG";
    private static final String TAB_SHOWED = PREFIX + "TAB_SHOWED";
    /**
     * Like HIDE_DIV_LINE, the two scan-filter keys store "ON_OFF_" text that differs from their
     * field names.
     */
    private static final String IGNORE_SONG_BY_DURATION_WHEN_SCAN = PREFIX + "ON_OFF_IGNORE_SONG_BY_DURATION_WHEN_SCAN";
    private static final String IGNORE_SONG_BY_SIZE_WHEN_SCAN = PREFIX + "ON_OFF_IGNORE_SONG_BY_SIZE_WHEN_SCAN";
    private static final String AUDIO_FOCUS_LEVELS = PREFIX + "AUDIO_FOCUS_LEVELS";
    private static final String TRASH_SONG_SORT_ASCENDING = PREFIX + "TRASH_SONG_SORT_ASCENDING";
    private static final String TRASH_SONG_SORT_BY = PREFIX + "TRASH_SONG_SORT_BY";
    private static final String LYRICS_TEXT_COLOR = PREFIX + "LYRICS_TEXT_COLOR";
    private static final String LYRICS_TEXT_SIZE = PREFIX + "LYRICS_TEXT_SIZE";
    private static final String AUTO_SELECT_SUBTITLE = PREFIX + "AUTO_SELECT_SUBTITLE";
    private static final String ON_OFF_SHAKE_HAND = PREFIX + "ON_OFF_SHAKE_HAND";
    private static final String CIRCLE_IMG_PLAYER = PREFIX + "CIRCLE_IMG_PLAYER";
    private static final String SHAPE_IMG_PLAYER = PREFIX + "SHAPE_IMG_PLAYER";
    private static final String OPEN_PLAYER_WHEN_CLICK = PREFIX + "OPEN_PLAYER_WHEN_CLICK";
    private static final String SONG_COUNT = PREFIX + "SONG_COUNT";
    /**
     * This key and OPEN_SCREEN_WHEN_APP_OPENED_FLAG add a dot after PREFIX, so this one is stored
     * as "com.obralix.music.mp3.mp3player.VIDEO_FEATURE_SUGGESTED".
     */
    private static final String VIDEO_FEATURE_SUGGESTED = PREFIX + ".VIDEO_FEATURE_SUGGESTED";
    private static final String ON_OFF_MUSIC_HEADPHONE_DETACH = PREFIX + "ON_OFF_MUSIC_HEADPHONE_DETACH";
    private static final String VIDEO_ORDER_BY_IN_FOLDER_DETAIL = PREFIX + "VIDEO_ORDER_BY_IN_FOLDER_DETAIL";
    private static final String VIDEO_ORDER_BY_IN_VIDEO_PLAY_LIST = PREFIX + "VIDEO_ORDER_BY_IN_VIDEO_PLAY_LIST";
    private static final String VIDEO_ORDER_BY_PLAY_LIST = PREFIX + "VIDEO_ORDER_BY_PLAY_LIST";
    private static final String VIDEO_SORT_BY = PREFIX + "VIDEO_SORT_BY";
    private static final String VIDEO_SORT_BY_IN_FOLDER_DETAIL = PREFIX + "VIDEO_SORT_BY_IN_FOLDER_DETAIL";
    private static final String VIDEO_SORT_BY_IN_VIDEO_PLAY_LIST = PREFIX + "VIDEO_SORT_BY_IN_VIDEO_PLAY_LIST";
    private static final String VIDEO_SORT_ASCENDING = PREFIX + "VIDEO_SORT_ASCENDING";
    private static final String VIDEO_PLAY_LIST_SORT_ASCENDING = PREFIX + "VIDEO_PLAY_LIST_SORT_ASCENDING";
    private static final String VIDEO_REPEAT_MODE = PREFIX + "VIDEO_REPEAT_MODE";
    private static final String PLAYER_THEME = PREFIX + "PLAYER_THEME";
    private static final String ON_OFF_PLAY_LOCKSCREEN = PREFIX + "ON_OFF_PLAY_LOCKSCREEN";
    private static final String PLAYLIST_SORT_BY = PREFIX + "PLAYLIST_SORT_BY";
    private static final String PLAYLIST_SORT_ASCENDING = PREFIX + "PLAYLIST_SORT_ASCENDING";
    private static final String PLAYLIST_GOT_SONG_EVENT = PREFIX + "PLAYLIST_GOT_SONG_EVENT";
    /**
     * Current-song JSON in the default store. getCurrentSong reads it only while currentsongprf
     * has no NEW_VERSION_KEY, and the first saveCurrentSongJson clears it.
     */
    private static final String CURRENT_SONG = PREFIX + "CURRENT_SONG";
    /**
     * The stored key ends in "_v125", so it is a different entry from one without that suffix, and
     * only this spelling is read.
     */
    private static final String REMEMBER_TAB_POSITION = PREFIX + "REMEMBER_TAB_POSITION_v125";
    private static final String RESUME_WHEN_CALL_ENDED = PREFIX + "RESUME_WHEN_CALL_ENDED";
    private static final String SONG_ID_LYRIC_EMPTY = PREFIX + "SONG_ID_LYRIC_EMPTY";
    private static final String SAVE_PLAYED_SONG = PREFIX + "SAVE_PLAYED_SONG";
    private static final String SCAN_INTERNAL_STORAGE = PREFIX + "SCAN_INTERNAL_STORAGE";
    private static final String SCAN_SD_CARD = PREFIX + "SCAN_SD_CARD";
    private static final String AUTO_MINI_PLAYER = PREFIX + "AUTO_MINI_PLAYER";
    private static final String SHOW_IMPORT_LYRICS_DIALOG = PREFIX + "SHOW_IMPORT_LYRICS_DIALOG";
    private static final String SMART_PLAYLIST_SHOW = PREFIX + "SMART_PLAYLIST_SHOW";
    private static final String CURRENT_TAB_POSITION = PREFIX + "CURRENT_TAB_POSITION";
    private static final String CURRENT_TAB_VIDEO_POSITION = PREFIX + "CURRENT_TAB_VIDEO_POSITION";
    private static final String ON_OFF_SUBTITLE = PREFIX + "ON_OFF_SUBTITLE";
    private static final String TIMER_CUSTOM = PREFIX + "TIMER_CUSTOM";
    private static final String TIMER_MENU = PREFIX + "TIMER_MENU";
    private static final String OPEN_SCREEN_WHEN_APP_OPENED_FLAG = PREFIX + ".OPEN_SCREEN_WHEN_APP_OPENED_FLAG";
    private static final String SWITCH_SCREEN_COUNT = PREFIX + "SWITCH_SCREEN_COUNT";
    private static final String SHOW_SECTION_RECENTLY_TAB_VIDEO = PREFIX + "SHOW_SECTION_RECENTLY_TAB_VIDEO";
    private static final String SHOW_SECTION_WIDGETS_TAB_HOME = PREFIX + "SHOW_SECTION_WIDGETS_TAB_HOME";
    private static final String SHOW_MESSEAGE_DUPLICATE_SONG = PREFIX + "SHOW_MESSEAGE_DUPLICATE_SONG";
    private static final String DEFAULT_BACKGROUND_PLAYING_PLAYER = PREFIX + "DEFAULT_BACKGROUND_PLAYING_PLAYER";
    private static final String CLOSE_IMPORT_PLAYLIST_HINT = PREFIX + "CLOSE_IMPORT_PLAYLIST_HINT";
    private static final String MIGRATE_CURRENT_TAB = PREFIX + "MIGRATE_CURRENT_TAB";
    private static final String MIGRATE_LYRICS_SUCCESS = PREFIX + "MIGRATE_LYRICS_SUCCESS";

    /**
     * These keys skip PREFIX and are stored exactly as written. The two tab lists hold
     * Arrays.toString text such as "[39, 30, 31]".
     */
    private static final String NEW_TAB_SHOWED_LIST = "NEW_TAB_SHOWED_LIST";
    private static final String ALL_TAB_ORDER_LIST = "ALL_TAB_ORDER_LIST";
    private static final String UPDATE_TITLE_NUM = "UPDATE_TITLE_NUM";
    private static final String PRIVACY_POLICY_DIALOG_SHOWN = "PRIVACY_POLICY_DIALOG_SHOWN";
    private static final String APP_SHORTCUT_VERSION = "APP_SHORTCUT_VERSION";
    private static final String APP_SHORTCUT_LANGUAGE = "APP_SHORTCUT_LANGUAGE";
    /**
     * Used only as the start of a key: getWidgetBlur and saveWidgetBlur append a widget class name
     * to it.
     */
    private static final String SETTING_LAYOUT_WIDGET = "SETTING_LAYOUT_WIDGET";
    /**
     * No PREFIX, but the key starts with a dot. migrateTabsForVideo writes it with false or true
     * depending on whether a current tab had been saved.
     */
    private static final String VIDEO_SUGGESTED_DIALOG = ".VIDEO_SUGGESTED_DIALOG";

    /**
     * Names of separate SharedPreferences files opened with mode 0 (MODE_PRIVATE). The first four
     * hold caller-supplied keys; currentsongprf holds only CURRENT_SONG_KEY and NEW_VERSION_KEY.
     */
    private static final String FOLDER_PIN_PRF = "folderpinprf";
    private static final String ALBUM_COVER_PRF = "albumcvprf";
    private static final String ARTIST_COVER_PRF = "artistcvprf";
    private static final String CUSTOM_COVER_IMAGE_PRF = "custom_cover_image_prf";
    private static final String CURRENTSONG_PRF = "currentsongprf";
    private static final String CURRENT_SONG_KEY = "CURRENT_SONG_KEY";
    /**
     * Inside currentsongprf: 0 or absent means the move away from the CURRENT_SONG entry has not
     * happened yet, and 1 means the first saveCurrentSongJson has run.
     */
    private static final String NEW_VERSION_KEY = "NEW_VERSION_KEY";

    /**
     * Both notify helpers post the same SONG_LIST_CHANGED event. They are scheduled 250 ms after
     * the writes in setHideSong and setDurationHideSong.
     */
    private static void notifySongListChangedDelayedByHide() {
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
    }

    private static void notifySongListChangedDelayedByDuration() {
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
    }

    /**
     * -1 marks a tab position that was never saved, and migrateTabsForVideo relies on it. The
     * value is read straight from the default preferences file, which setCurrentTabPosition also
     * writes.
     */
    public static int getCurrentTabPosition(Context context) {
        return PreferenceHelper.getDefaultIntPreference(context, CURRENT_TAB_POSITION, -1);
    }

    public static void setCurrentTabPosition(Context context, int position) {
        PreferenceHelper.setIntPreference(context, CURRENT_TAB_POSITION, position);
    }

    /**
     * The video tab position defaults to 0, unlike the main tab position's -1 marker.
     */
    public static int getCurrentTabVideoPosition(Context context) {
        return PreferenceHelper.getDefaultIntPreference(context, CURRENT_TAB_VIDEO_POSITION, 0);
    }

    public static void setCurrentTabVideoPosition(Context context, int position) {
        PreferenceHelper.setIntPreference(context, CURRENT_TAB_VIDEO_POSITION, position);
    }

    public static void setAutoMiniPlayer(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, AUTO_MINI_PLAYER, v);
    }

    /**
     * True only when the stored flag is on and MiniPlayerSupport reports support for this context,
     * so a saved true can still read back as false.
     */
    public static boolean isAutoMiniPlayerEnabled(Context context) {
        // make sure that it's enabled
        return SharedPreference.getBoolean(context, AUTO_MINI_PLAYER, false)
                && MiniPlayerSupport.getInstance().isSupported(context);
    }

    /**
     * Sort choices round-trip as text: the setter stores sort.toString(), and the getter passes
     * the stored string, or FolderSort.NAME's text when nothing is stored, to
     * FolderSort.getFolderSortFromValue.
     */
    public static FolderSort getFolderSort(Context context) {
        return FolderSort.getFolderSortFromValue(SharedPreference.getString(context, FOLDER_SORT_BY, FolderSort.NAME.toString()));
    }

    public static void setFolderSortBy(Context context, FolderSort folderSort) {
        PreferenceHelper.setStringPreference(context, PreferenceHelper.FOLDER_SORT_BY, folderSort.toString());
    }

    /**
     * Ascending flags default to true for most lists. The add-song-book and trash lists default to
     * false, which is descending.
     */
    public static boolean isFolderSortAscending(Context context) {
        return SharedPreference.getBoolean(context, FOLDER_SORT_ASCENDING, true);
    }

    public static void setFolderSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, FOLDER_SORT_ASCENDING, ascending);
    }

    /**
     * The artist, album and genre sorts follow the folder pattern: the stored enum text is parsed
     * by each enum's own lookup, with NAME as the fallback text.
     */
    public static ArtistSort getArtistSort(Context context) {
        return ArtistSort.getArtistSort(SharedPreference.getString(context, ARTIST_SORT_BY, ArtistSort.NAME.toString()));
    }

    public static void setArtistSortBy(Context context, ArtistSort sort) {
        PreferenceHelper.setStringPreference(context, ARTIST_SORT_BY, sort.toString());
    }

    public static boolean isArtistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, ARTIST_SORT_ASCENDING, true);
    }

    public static void setArtistSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, ARTIST_SORT_ASCENDING, ascending);
    }

    public static AlbumSort getAlbumSort(Context context) {
        return AlbumSort.getAlbumSort(SharedPreference.getString(context, ALBUM_SORT_BY, AlbumSort.NAME.toString()));
    }

    public static void setAlbumSortBy(Context context, AlbumSort sort) {
        PreferenceHelper.setStringPreference(context, ALBUM_SORT_BY, sort.toString());
    }

    public static boolean isAlbumSortAscending(Context context) {
        return SharedPreference.getBoolean(context, ALBUM_SORT_ASCENDING, true);
    }

    public static void setAlbumSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, ALBUM_SORT_ASCENDING, ascending);
    }

    public static GenreSort getGenreSort(Context context) {
        return GenreSort.getGenreSort(SharedPreference.getString(context, GENRE_SORT_BY, GenreSort.NAME.toString()));
    }

    public static void setGenreSortBy(Context context, GenreSort sort) {
        PreferenceHelper.setStringPreference(context, GENRE_SORT_BY, sort.toString());
    }

    public static boolean isGenreSortAscending(Context context) {
        return SharedPreference.getBoolean(context, GENRE_SORT_ASCENDING, true);
    }

    public static void setGenreSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, GENRE_SORT_ASCENDING, ascending);
    }

    /**
     * The all-songs sort has its own keys. Each detail screen below (album, artist, genre,
     * playlist, folder) uses separate sort-by and ascending keys, so changing one leaves the
     * others as they were.
     */
    public static SongSort getSongSortBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, SONG_SORT_BY, SongSort.NAME.toString()));
    }

    public static void setSongSortBy(Context context, SongSort sort) {
        PreferenceHelper.setStringPreference(context, SONG_SORT_BY, sort.toString());
    }

    public static boolean isSongSortAscending(Context context) {
        return SharedPreference.getBoolean(context, SONG_SORT_ASCENDING, true);
    }

    public static void setSongSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, SONG_SORT_ASCENDING, ascending);
    }

    /**
     * Songs inside an album default to NAME order, ascending.
     */
    public static SongSort getSongSortInAlbumBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, SONG_SORT_IN_ALBUM_BY, SongSort.NAME.toString()));
    }

    public static void setSongSortInAlbumBy(Context context, SongSort sort) {
        PreferenceHelper.setStringPreference(context, SONG_SORT_IN_ALBUM_BY, sort.toString());
    }

    public static boolean isSongSortInAlbumAscending(Context context) {
        return SharedPreference.getBoolean(context, SONG_SORT_IN_ALBUM_ASCENDING, true);
    }

    public static void setSongSortInAlbumAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, SONG_SORT_IN_ALBUM_ASCENDING, ascending);
    }

    public static SongSort getSongSortArtistDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, SONG_SORT_ARTIST_DETAILS_BY, SongSort.NAME.toString()));
    }

    public static void setSongSortArtistDetailsBy(Context context, SongSort sort) {
        PreferenceHelper.setStringPreference(context, SONG_SORT_ARTIST_DETAILS_BY, sort.toString());
    }

    public static boolean isSongSortArtistDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, SONG_SORT_ARTIST_DETAILS_ASCENDING, true);
    }

    public static void setSongSortArtistDetailsAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, SONG_SORT_ARTIST_DETAILS_ASCENDING, ascending);
    }

    public static SongSort getSongSortGenreDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, SONG_SORT_GENRE_DETAILS_BY, SongSort.NAME.toString()));
    }

    public static void setSongSortGenreDetailsBy(Context context, SongSort sort) {
        PreferenceHelper.setStringPreference(context, SONG_SORT_GENRE_DETAILS_BY, sort.toString());
    }

    public static boolean isSongSortGenreDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, SONG_SORT_GENRE_DETAILS_ASCENDING, true);
    }

    public static void setSongSortGenreDetailsAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, SONG_SORT_GENRE_DETAILS_ASCENDING, ascending);
    }

    public static SongSort getSongSortPlaylistDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, SONG_SORT_PLAYLIST_DETAILS_BY, SongSort.NAME.toString()));
    }

    public static void setSongSortPlaylistDetailsBy(Context context, SongSort sort) {
        PreferenceHelper.setStringPreference(context, SONG_SORT_PLAYLIST_DETAILS_BY, sort.toString());
    }

    public static boolean isSongSortPlaylistDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, SONG_SORT_PLAYLIST_DETAILS_ASCENDING, true);
    }

    public static void setSongSortPlaylistDetailsAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, SONG_SORT_PLAYLIST_DETAILS_ASCENDING, ascending);
    }

    public static SongSort getSongSortFolderDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, SONG_SORT_FOLDER_DETAILS_BY, SongSort.NAME.toString()));
    }

    public static void setSongSortFolderDetailsBy(Context context, SongSort sort) {
        PreferenceHelper.setStringPreference(context, SONG_SORT_FOLDER_DETAILS_BY, sort.toString());
    }

    public static boolean isSongSortFolderDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, SONG_SORT_FOLDER_DETAILS_ASCENDING, true);
    }

    public static void setSongSortFolderDetailsAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, SONG_SORT_FOLDER_DETAILS_ASCENDING, ascending);
    }

    /**
     * This flag has its own key and defaults to ascending. It is independent of the add-song-book
     * flags below.
     */
    public static void setAddSongPlaylistSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, ADD_SONG_PLAYLIST_SORT_ASCENDING, ascending);
    }

    public static boolean isAddSongPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, ADD_SONG_PLAYLIST_SORT_ASCENDING, true);
    }

    public static void setAddSongBookSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, ADD_SONG_BOOK_SORT_ASCENDING, ascending);
    }

    /**
     * Unlike most lists, the add-song-book list defaults to descending order.
     */
    public static boolean isAddSongBookSortAscending(Context context) {
        return SharedPreference.getBoolean(context, ADD_SONG_BOOK_SORT_ASCENDING, false);
    }

    public static void setAddSongBookSortBy(Context context, SongSort sort) {
        PreferenceHelper.setStringPreference(context, PreferenceHelper.ADDSONGBOOK_SORT_BY, sort.toString());
    }

    /**
     * Defaults to DURATION, while the other song lists here default to NAME.
     */
    public static SongSort getAddSongBookSortBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, ADDSONGBOOK_SORT_BY, SongSort.DURATION.toString()));
    }

    /**
     * Defaults to 10000 when unset. The setter writes through SharedPreference.setLong rather than
     * the default-store helpers below.
     */
    public static long getDurationHideSong(Context context) {
        return SharedPreference.getLong(context, PreferenceHelper.DURATION_HIDE_SONG, 10000L);
    }

    /**
     * The new value is written first. SONG_LIST_CHANGED is posted 250 ms later by a Handler bound
     * to the calling thread's Looper, so this must run on a thread with a Looper, such as the main
     * thread, or the Handler constructor throws.
     */
    public static void setDurationHideSong(Context context, long duration) {
        SharedPreference.setLong(context, PreferenceHelper.DURATION_HIDE_SONG, duration);
        // Delayed notify change
        new Handler().postDelayed(() -> notifySongListChangedDelayedByDuration(), 250);
    }

    /**
     * Trash defaults to TIME_DELETION order, descending (see isTrashSongSortAscending).
     */
    public static TrashSort getTrashSort(Context context) {
        return TrashSort.getSongSortFromValue(SharedPreference.getString(context, TRASH_SONG_SORT_BY, TrashSort.TIME_DELETION.toString()));
    }

    public static void setTrashSongSortBy(Context context, TrashSort sort) {
        PreferenceHelper.setStringPreference(context, PreferenceHelper.TRASH_SONG_SORT_BY, sort.toString());
    }

    public static boolean isTrashSongSortAscending(Context context) {
        return SharedPreference.getBoolean(context, PreferenceHelper.TRASH_SONG_SORT_ASCENDING, false);
    }

    public static void setTrashSongSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, TRASH_SONG_SORT_ASCENDING, ascending);
    }

    public static void setIgnoreSongByDurationWhenScan(Context context, boolean ignore) {
        PreferenceHelper.setBooleanPreference(context, IGNORE_SONG_BY_DURATION_WHEN_SCAN, ignore);
    }

    /**
     * Both scan filters default to on, so a fresh install applies the duration threshold (10000)
     * and the size threshold (51200) during scans.
     */
    public static boolean isIgnoreSongByDurationWhenScan(Context context) {
        return SharedPreference.getBoolean(context, IGNORE_SONG_BY_DURATION_WHEN_SCAN, true);
    }

    /**
     * Separate from getDurationHideSong: this value filters during scanning, while that one drives
     * hiding and its delayed list refresh. Both default to 10000.
     */
    public static long getDurationIgnoreSongWhenScan(Context context) {
        return SharedPreference.getLong(context, PreferenceHelper.DURATION_IGNORE_SONG_WHEN_SCAN, 10000L);
    }

    public static void setDurationIgnoreSongWhenScan(Context context, long duration) {
        SharedPreference.setLong(context, PreferenceHelper.DURATION_IGNORE_SONG_WHEN_SCAN, duration);
    }

    public static void setIgnoreSongBySizeWhenScan(Context context, boolean ignore) {
        PreferenceHelper.setBooleanPreference(context, IGNORE_SONG_BY_SIZE_WHEN_SCAN, ignore);
    }

    public static boolean isIgnoreSongBySizeWhenScan(Context context) {
        return SharedPreference.getBoolean(context, IGNORE_SONG_BY_SIZE_WHEN_SCAN, true);
    }

    /**
     * 51200 = 50 × 1024, which matches the trailing comment's 50Kb.
     */
    public static long getSizeIgnoreSongWhenScan(Context context) {
        return SharedPreference.getLong(context, PreferenceHelper.SIZE_IGNORE_SONG_WHEN_SCAN, 51200L); // default is 50Kb
    }

    public static void setSizeIgnoreSongWhenScan(Context context, long size) {
        SharedPreference.setLong(context, PreferenceHelper.SIZE_IGNORE_SONG_WHEN_SCAN, size);
    }

    /**
     * The boolean holds the ascending choice for videos in a folder. The sort field is a separate
     * int code under VIDEO_SORT_BY_IN_FOLDER_DETAIL.
     */
    public static void setVideoOrderByInFolderDetail(Context context, boolean orderByAsc) {
        PreferenceHelper.setBooleanPreference(context, VIDEO_ORDER_BY_IN_FOLDER_DETAIL, orderByAsc);
    }

    public static boolean isVideoOrderByInFolderDetail(Context context) {
        return SharedPreference.getBoolean(context, VIDEO_ORDER_BY_IN_FOLDER_DETAIL, true);
    }

    public static void setVideoSortByInFolderDetail(Context context, int sortBy) {
        PreferenceHelper.setIntPreference(context, VIDEO_SORT_BY_IN_FOLDER_DETAIL, sortBy);
    }

    /**
     * Video sort modes are plain int codes, not enums. Every video sort getter here defaults to 1,
     * so what each code means is settled by the code that uses it.
     */
    public static int getVideoSortByInFolderDetail(Context context) {
        return SharedPreference.getInt(context, VIDEO_SORT_BY_IN_FOLDER_DETAIL, 1);
    }

    public static void setVideoOrderByInVideoPlayList(Context context, boolean orderByAsc) {
        PreferenceHelper.setBooleanPreference(context, VIDEO_ORDER_BY_IN_VIDEO_PLAY_LIST, orderByAsc);
    }

    public static boolean isVideoOrderByInVideoPlayList(Context context) {
        return SharedPreference.getBoolean(context, VIDEO_ORDER_BY_IN_VIDEO_PLAY_LIST, true);
    }

    public static void setVideoSortByInVideoPlayList(Context context, int sortBy) {
        PreferenceHelper.setIntPreference(context, VIDEO_SORT_BY_IN_VIDEO_PLAY_LIST, sortBy);
    }

    public static int getVideoSortByInVideoPlayList(Context context) {
        return SharedPreference.getInt(context, VIDEO_SORT_BY_IN_VIDEO_PLAY_LIST, 1);
    }

    public static void setRememberTabPosition(Context context, boolean enable) {
        setBooleanPreference(context, REMEMBER_TAB_POSITION, enable);
    }

    public static boolean isRememberTabPosition(Context context) {
        // Reads the default preferences file directly rather than going through SharedPreference.
        // setRememberTabPosition writes that same file through setBooleanPreference. Defaults to
        // true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REMEMBER_TAB_POSITION, true);
    }

    @PlaylistVideoSort
    public static int getVideoOrderByPlayList(Context context) {
        // The @PlaylistVideoSort annotation above restricts which ints callers should expect.
        // Defaults to 1.
        return SharedPreference.getInt(context, VIDEO_ORDER_BY_PLAY_LIST, 1);
    }

    public static void setAudioFocusLevels(Context context, int level) {
        PreferenceHelper.setIntPreference(context, AUDIO_FOCUS_LEVELS, level);
    }

    public static int getAudioFocusLevels(Context context) {
        // The focus level is an int code stored as given, and defaults to 3.
        return SharedPreference.getInt(context, AUDIO_FOCUS_LEVELS, 3);
    }

    /**
     * Saves two tab lists as Arrays.toString text: the enabled kinds in the list's current order,
     * then every kind ordered by position. The caller's list is sorted in place by position as a
     * side effect.
     */
    public static void saveTabOrder(Context context, List<LocaleItem> tabList) {
        int totalEnabledTab = 0;
        for (LocaleItem item : tabList) {
            if (item.enabled) {
                totalEnabledTab++;
            }
        }

        // With no enabled tab, nothing is written. NEW_TAB_SHOWED_LIST therefore never becomes
        // "[]", which would split into one blank entry that Integer.valueOf rejects in
        // getTabOrderItems.
        if (totalEnabledTab == 0) {
            return;
        }

        Integer[] showList = new Integer[totalEnabledTab];
        // othersList is sized for every tab, enabled or not, and is filled only after sorting.
        Integer[] othersList = new Integer[tabList.size()];

        // Enabled kinds are collected before the sort, so showList keeps the caller's order.
        // Example: kinds 30 (position 1, on), 31 (position 0, off) and 39 (position 2, on) give
        // showList [30, 39] and othersList [31, 30, 39].
        int showPos = 0;
        for (int i = 0; i < tabList.size(); i++) {
            LocaleItem item = tabList.get(i);
            if (item.enabled) {
                showList[showPos] = item.kind;
                showPos++;
            }
        }

        // Sorts the caller's list in place by ascending position. Collections.sort is stable, so
        // tabs with equal positions keep their relative order.
        Collections.sort(tabList, new Comparator<LocaleItem>() {
            @Override
            public int compare(LocaleItem item1, LocaleItem item2) {
                return item1.position == item2.position ? 0 : item1.position > item2.position ? 1 : -1;
            }
        });
        for (int i = 0; i < tabList.size(); i++) {
            LocaleItem item = tabList.get(i);
            othersList[i] = item.kind;
        }

        // Arrays.toString writes "[a, b, c]". getTabOrderItems and migrateTabsForVideo parse that
        // format by stripping the brackets and splitting on commas.
        setStringPreference(context, NEW_TAB_SHOWED_LIST, Arrays.toString(showList));
        setStringPreference(context, ALL_TAB_ORDER_LIST, Arrays.toString(othersList));
    }

    /**
     * Builds one item per kind in AppNavigation.INDEX_LIST, with its index as position. indexList
     * must be a bracketed, comma-separated list of integers; a blank or non-numeric entry makes
     * parseInt throw.
     */
    public static List<LocaleItem> getTabItems(Context context) {
        List<LocaleItem> itemList = new ArrayList<>();
        // Get all list, every tab of it is enabled
        String listString = AppNavigation.INDEX_LIST;

        // Split entries keep their leading spaces (", 31" leaves " 31"), which is why each one is
        // trimmed before parsing.
        listString = listString.replace("[", "").replace("]", "");
        String[] list = listString.split(",");

        LocaleItem item;
        boolean enabled;
        int type;
        for (int i = 0; i < list.length; i++) {
            enabled = false;
            type = Integer.parseInt(list[i].trim());
            // The position is the entry's index in INDEX_LIST, so items come back in the default
            // order.
            item = new LocaleItem(type, getTabTitle(context, type), i);
            for (String str : list) {
                if (type == Integer.parseInt(str.trim())) {
                    enabled = true;
                    break;
                }
            }
            item.setEnabled(enabled);
            itemList.add(item);
        }

        return itemList;
    }

    /**
     * Rebuilds the tab list from the saved order, or AppNavigation.INDEX_LIST when none is saved.
     * An item is enabled when its kind appears in the visible list, and its position is its index
     * in the saved order.
     */
    public static List<LocaleItem> getTabOrderItems(Context context) {
        List<LocaleItem> itemList = new ArrayList<>();
        // Get enabled list
        String visibleListStr = SharedPreference.getString(context, NEW_TAB_SHOWED_LIST, null);
        // Falls back first to the TAB_SHOWED key, then to the default AppNavigation.INDEX_LIST.
        if (visibleListStr == null) {
            // Reached only when NEW_TAB_SHOWED_LIST is absent. The TAB_SHOWED value is then parsed
            // the same way.
            visibleListStr = SharedPreference.getString(context, TAB_SHOWED, AppNavigation.INDEX_LIST);
        }
        String[] visibleList = visibleListStr.replace("[", "").replace("]", "").split(",");
        for (String kind : visibleList) {
            // If any visible kind is below 10, the whole visible list is replaced by INDEX_LIST;
            // getTabTitle gives kinds 0–9 the same titles as 30–39. Example: "[0, 30]" switches to
            // INDEX_LIST. The order list gets no such check.
            if (Integer.valueOf(kind.trim()) < 10) {
                visibleList = AppNavigation.INDEX_LIST.replace("[", "").replace("]", "").split(",");
                break;
            }
        }

        // Get all list with order
        String listString = SharedPreference.getString(context, ALL_TAB_ORDER_LIST, AppNavigation.INDEX_LIST);
        listString = listString.replace("[", "").replace("]", "");
        String[] list = listString.split(",");

        LocaleItem item;
        boolean enabled;
        int type;
        for (int i = 0; i < list.length; i++) {
            enabled = false;
            // A kind present in the order list but missing from the visible list becomes a
            // disabled item, still at its saved position.
            type = Integer.valueOf(list[i].trim());
            item = new LocaleItem(type, getTabTitle(context, type), i);
            for (String str : visibleList) {
                if (type == Integer.valueOf(str.trim())) {
                    enabled = true;
                    break;
                }
            }
            item.setEnabled(enabled);
            itemList.add(item);
        }

        return itemList;
    }

    /**
     * Puts video kind 39 first in both saved tab lists and adds one to the saved current tab,
     * matching the entry added in front. A current tab of -1 (never saved) is set to 1 instead,
     * and VIDEO_SUGGESTED_DIALOG stores false in that case and true otherwise. Finally it marks
     * the migration done, so isCurrentTabMigrationPending returns false afterwards.
     */
    public static void migrateTabsForVideo(Context context) {
        String visibleListStr = SharedPreference.getString(context, NEW_TAB_SHOWED_LIST, null);
        String orderListStr = SharedPreference.getString(context, ALL_TAB_ORDER_LIST, null);
        int currentTab = getCurrentTabPosition(context);
        if (currentTab == -1) {
            SharedPreference.setBoolean(context, VIDEO_SUGGESTED_DIALOG, false);
            setCurrentTabPosition(context, 1);
        } else {
            SharedPreference.setBoolean(context, VIDEO_SUGGESTED_DIALOG, true);
            setCurrentTabPosition(context, currentTab + 1);
        }
        // Put the video tab (39) at the front of both saved lists
        if (visibleListStr != null && !visibleListStr.matches("\\[39.*")) {
            // replaceFirst replaces only the opening bracket: "[30, 31]" becomes "[39, 30, 31]".
            setStringPreference(context, NEW_TAB_SHOWED_LIST, visibleListStr.replaceFirst("\\[", "[39, "));
        }
        if (orderListStr != null && !orderListStr.matches("\\[39.*")) {
            setStringPreference(context, ALL_TAB_ORDER_LIST, orderListStr.replaceFirst("\\[", "[39, "));
        }
        markCurrentTabMigrated(context);
    }

    /**
     * Kinds n and n + 30 share a title for n in 0–5 and 7–9. Kinds 6 and 36, and any unlisted
     * kind, get the settings title.
     */
    public static String getTabTitle(Context context, int type) {
        switch (type) {
            case 0:
            case 30:
                return context.getString(R.string.str_tab_song_title);
            case 1:
            case 31:
                return context.getString(R.string.str_tab_album_title);
            case 2:
            case 32:
                return context.getString(R.string.str_tab_artist_title);
            case 3:
            case 33:
                return context.getString(R.string.str_tab_playlist_title);
            case 4:
            case 34:
                return context.getString(R.string.str_book_tab_title);
            case 5:
            case 35:
                return context.getString(R.string.str_tab_folders_title);
            case 7:
            case 37:
                return context.getString(R.string.str_tab_genre_title);
            case 8:
            case 38:
                return context.getString(R.string.str_tab_home_title);
            case 9:
            case 39:
                return context.getString(R.string.str_tab_video_title);
            default:
                return context.getString(R.string.str_toolbar_settings);
        }
    }

    public static void setGaplessPlay(Context context, boolean gaplessPlay) {
        PreferenceHelper.setBooleanPreference(context, PreferenceHelper.GAPLESS_PLAY, gaplessPlay);
    }

    public static boolean isGaplessPlay(Context context) {
        return SharedPreference.getBoolean(context, PreferenceHelper.GAPLESS_PLAY, true);
    }

    /**
     * Stores false because MIGRATE_CURRENT_TAB set to true means pending, and the reader defaults
     * to true when the key is unset.
     */
    public static void markCurrentTabMigrated(Context context) {
        SharedPreference.setBoolean(context, MIGRATE_CURRENT_TAB, false);
    }

    /**
     * The opposite polarity to markCurrentTabMigrated: here true means done, and
     * isLyricsNotMigrated reads it inverted.
     */
    public static void markLyricsMigrated(Context context) {
        SharedPreference.setBoolean(context, MIGRATE_LYRICS_SUCCESS, true);
    }

    public static void setAutoSelectSubtitle(Context context, boolean enable) {
        PreferenceHelper.setBooleanPreference(context, AUTO_SELECT_SUBTITLE, enable);
    }

    public static boolean isAutoSelectSubtitle(Context context) {
        return SharedPreference.getBoolean(context, AUTO_SELECT_SUBTITLE, false);
    }

    public static SongSort getAudioBookSortBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, AUDIOBOOK_SORT_BY, SongSort.NAME.toString()));
    }

    /**
     * Writes and posts AUDIO_BOOK_SORT only when the value changes. Setting the same sort again
     * does nothing, so listeners get no repeated event.
     */
    public static void setAudioBookSortBy(Context context, SongSort sort) {
        if (getAudioBookSortBy(context) != sort) {
            PreferenceHelper.setStringPreference(context, PreferenceHelper.AUDIOBOOK_SORT_BY, sort.toString());
            EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
        }
    }

    public static boolean isAudioBookSortAscending(Context context) {
        return SharedPreference.getBoolean(context, AUDIOBOOK_SORT_ASCENDING, true);
    }

    /**
     * Same change-only rule as setAudioBookSortBy: an unchanged flag neither writes nor posts.
     */
    public static void setAudioBookSortAscending(Context context, boolean ascending) {
        if (isAudioBookSortAscending(context) != ascending) {
            PreferenceHelper.setBooleanPreference(context, AUDIOBOOK_SORT_ASCENDING, ascending);
            EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
        }
    }

    public static void setFolderBackupPlaylistPath(Context context, String playlistPath) {
        PreferenceHelper.setStringPreference(context, PreferenceHelper.FOLDER_BACKUP_PLAYLIST_PATH, playlistPath);
    }

    public static String getFolderBackupPlaylistPath(Context context) {
        // Defaults to "" when no backup path was saved.
        return SharedPreference.getString(context, PreferenceHelper.FOLDER_BACKUP_PLAYLIST_PATH, "");
    }

    public static void setScanInternalStorage(Context context, boolean isScan) {
        PreferenceHelper.setBooleanPreference(context, PreferenceHelper.SCAN_INTERNAL_STORAGE, isScan);
    }

    public static boolean isScanInternalStorage(Context context) {
        // Both storage-scan flags default to off.
        return SharedPreference.getBoolean(context, PreferenceHelper.SCAN_INTERNAL_STORAGE, false);
    }

    public static void setScanSdCard(Context context, boolean isScan) {
        PreferenceHelper.setBooleanPreference(context, PreferenceHelper.SCAN_SD_CARD, isScan);
    }

    public static boolean isScanSdCard(Context context) {
        return SharedPreference.getBoolean(context, PreferenceHelper.SCAN_SD_CARD, false);
    }

    public static void setPlaylistGotSongEvent(Context context, boolean isReceived) {
        PreferenceHelper.setBooleanPreference(context, PreferenceHelper.PLAYLIST_GOT_SONG_EVENT, isReceived);
    }

    public static boolean isPlaylistGotSongEvent(Context context) {
        return SharedPreference.getBoolean(context, PreferenceHelper.PLAYLIST_GOT_SONG_EVENT, false);
    }

    /**
     * Stored as a Gson JSON array of strings, which getSelectedFoldersForScan parses back.
     */
    public static void saveSelectedFoldersForScan(Context context, List<String> folders) {
        SharedPreference.setString(context, PreferenceHelper.LIST_SELECTED_FOLDER_SCAN, new Gson().toJson(folders));
    }

    public static ArrayList<String> getSelectedFoldersForScan(Context context) {
        String strJson = SharedPreference.getString(context, PreferenceHelper.LIST_SELECTED_FOLDER_SCAN, "");
        ArrayList<String> selectedList;
        // When nothing is saved the result is a new empty list rather than a parse of empty text.
        if (strJson.isEmpty()) {
            selectedList = new ArrayList<>();
        } else {
            // The anonymous TypeToken subclass keeps the ArrayList<String> generic type at
            // runtime, so Gson builds String elements.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            selectedList = new Gson().fromJson(strJson, type);
        }
        return selectedList;
    }

    public static void setSongIdLyricEmpty(Context context, Long songId) {
        SharedPreference.setLong(context, PreferenceHelper.SONG_ID_LYRIC_EMPTY, songId);
    }

    public static long getSongIdLyricEmpty(Context context) {
        // -1 when no song id has been stored.
        return SharedPreference.getLong(context, PreferenceHelper.SONG_ID_LYRIC_EMPTY, -1L);
    }

    public static void setShowImportLyricsDialog(Context context, boolean isShow) {
        SharedPreference.setBoolean(context, PreferenceHelper.SHOW_IMPORT_LYRICS_DIALOG, isShow);
    }

    public static boolean isShowImportLyricsDialog(Context context) {
        // Defaults to true, so the import-lyrics dialog is offered until it is turned off.
        return SharedPreference.getBoolean(context, PreferenceHelper.SHOW_IMPORT_LYRICS_DIALOG, true);
    }

    /**
     * Defaults to Color.WHITE when unset.
     */
    public static int getLyricsTextColor(Context context) {
        return SharedPreference.getInt(context, PreferenceHelper.LYRICS_TEXT_COLOR, Color.WHITE);
    }

    /**
     * Logs an analytics event only when the colour differs from the stored one, then writes in
     * every case. Example: switching to Color.WHITE, which is int -1, logs "change_text_color_-1".
     */
    public static void setLyricsTextColor(Context context, int color) {
        if (getLyricsTextColor(context) != color) {
            FirebaseEventTracker.logExtraValueEvent("lyrics", "change_text_color_" + color);
        }
        SharedPreference.setInt(context, PreferenceHelper.LYRICS_TEXT_COLOR, color);
    }

    /**
     * Public mutable size presets. The medium value, 18, is the default when nothing is stored.
     */
    public static int lyricsTextSizeSmall = 14;
    public static int lyricsTextSizeMedium = 18;
    public static int lyricsTextSizeLarge = 22;

    public static int getLyricsTextSize(Context context) {
        return SharedPreference.getInt(context, PreferenceHelper.LYRICS_TEXT_SIZE, lyricsTextSizeMedium);
    }

    /**
     * Follows the colour setter's pattern. Example: choosing lyricsTextSizeLarge while 18 is
     * stored logs "change_text_size_22".
     */
    public static void setLyricsTextSize(Context context, int textSize) {
        if (getLyricsTextSize(context) != textSize) {
            FirebaseEventTracker.logExtraValueEvent("lyrics", "change_text_size_" + textSize);
        }
        SharedPreference.setInt(context, PreferenceHelper.LYRICS_TEXT_SIZE, textSize);
    }

    public static void setPrivacyPolicyShown(Context context) {
        SharedPreference.setBoolean(context, PRIVACY_POLICY_DIALOG_SHOWN, true);
    }

    /**
     * Inverted read: true until setPrivacyPolicyShown has stored true.
     */
    public static boolean isPrivacyPolicyNotShown(Context context) {
        return !SharedPreference.getBoolean(context, PRIVACY_POLICY_DIALOG_SHOWN, false);
    }

    public static boolean isLyricsNotMigrated(Context context) {
        return !SharedPreference.getBoolean(context, MIGRATE_LYRICS_SUCCESS, false);
    }

    public static boolean isCurrentTabMigrationPending(Context context) {
        // Defaults to true, so installs where migrateTabsForVideo never ran read as pending.
        return SharedPreference.getBoolean(context, MIGRATE_CURRENT_TAB, true);
    }

    /**
     * Compares the stored count with the limit from RemoteAdsConfig. Example: limit 3 and count 3
     * gives true. Nothing in this class resets the count.
     */
    public static boolean isSwitchScreenLimitReached(Context context) {
        int screenSwitchCount = SharedPreference.getInt(context, SWITCH_SCREEN_COUNT, 0);
        int screenSwitchCountLimit = RemoteAdsConfig.getSharedInstance().getInterSwitchScreenCount();
        return screenSwitchCount >= screenSwitchCountLimit;
    }

    public static void incrementSwitchScreenCount(Context context) {
        // Reads, adds one and writes back. The first call stores 1 because the count defaults to
        // 0.
        SharedPreference.setInt(context, SWITCH_SCREEN_COUNT, SharedPreference.getInt(context, SWITCH_SCREEN_COUNT, 0) + 1);
    }

    // For Grid view
    public static void setGridAlbum(Context context, boolean enable) {
        // After the write, the album, genre and artist grid setters always post their view event,
        // even if the value did not change, and log a grid or list analytics value. setGridVideo
        // only writes.
        PreferenceHelper.setBooleanPreference(context, GRID_ALBUM, enable);
        EventBus.getDefault().post(new Event(EventType.GRID_ALBUM_VIEWS));
        if (enable) {
            FirebaseEventTracker.logExtraValueEvent("grid_layout_view", "album_grid_view");
        } else {
            FirebaseEventTracker.logExtraValueEvent("grid_layout_view", "album_list_view");
        }
    }

    public static boolean isGridAlbum(Context context) {
        // The album grid defaults to on; the genre, artist and video grids default to off.
        return SharedPreference.getBoolean(context, PreferenceHelper.GRID_ALBUM, true);
    }

    public static void setGridGenre(Context context, boolean enable) {
        PreferenceHelper.setBooleanPreference(context, GRID_GENRE, enable);
        EventBus.getDefault().post(new Event(EventType.GRID_GENRE_VIEWS));
        if (enable) {
            FirebaseEventTracker.logExtraValueEvent("grid_layout_view", "genre_grid_view");
        } else {
            FirebaseEventTracker.logExtraValueEvent("grid_layout_view", "genre_list_view");
        }
    }

    public static boolean isGridGenre(Context context) {
        return SharedPreference.getBoolean(context, PreferenceHelper.GRID_GENRE, false);
    }

    public static void setGridArtist(Context context, boolean enable) {
        PreferenceHelper.setBooleanPreference(context, GRID_ARTIST, enable);
        EventBus.getDefault().post(new Event(EventType.GRID_ARTIST_VIEWS));
        if (enable) {
            FirebaseEventTracker.logExtraValueEvent("grid_layout_view", "artist_grid_view");
        } else {
            FirebaseEventTracker.logExtraValueEvent("grid_layout_view", "artist_list_view");
        }
    }

    public static boolean isGridArtist(Context context) {
        return SharedPreference.getBoolean(context, PreferenceHelper.GRID_ARTIST, false);
    }

    public static void setGridVideo(Context context, boolean enable) {
        PreferenceHelper.setBooleanPreference(context, GRID_VIDEO, enable);
    }

    public static boolean isGridVideo(Context context) {
        return SharedPreference.getBoolean(context, PreferenceHelper.GRID_VIDEO, false);
    }

    public static PlayerTheme getShapeOrTheme(Context context) {
        // Falls back to PlayerTheme.DEFAULT's text when no theme is stored.
        return PlayerTheme.getPlayerTheme(SharedPreference.getString(context, PLAYER_THEME, PlayerTheme.DEFAULT.toString()));
    }

    public static void setPlayerTheme(Context context, PlayerTheme theme) {
        PreferenceHelper.setStringPreference(context, PLAYER_THEME, theme.toString());
    }

    /**
     * Shape codes stored under SHAPE_IMG_PLAYER: 0 circle, 1 square, 2 rounded. These are public
     * mutable fields, and the readers below compare stored ints against them.
     */
    public static int shapeCircle = 0;
    public static int shapeSquare = 1;
    public static int shapeRounded = 2; // aka corner

    public static int getShapeImagePlayer(Context context) {
        return SharedPreference.getInt(context, SHAPE_IMG_PLAYER, shapeCircle);
    }

    /**
     * Also forces CIRCLE_IMG_PLAYER to true, so after this call shape 0 reads as a circle in
     * isCircleImagePlayer and not as the default shape.
     */
    public static void setShapeImagePlayer(Context context, int shape) {
        PreferenceHelper.setIntPreference(context, SHAPE_IMG_PLAYER, shape);
        PreferenceHelper.setCircleImagePlayer(context, true);
    }

    /**
     * The number 0 implementations are assumed as circle
     */
    public static boolean isCircleImagePlayer(Context context) {
        // Shape 0 is a circle only while CIRCLE_IMG_PLAYER is true, which is its default. Any
        // other shape code returns false without reading that flag.
        if (getShapeImagePlayer(context) == shapeCircle)
            return SharedPreference.getBoolean(context, CIRCLE_IMG_PLAYER, true);
        else
            return false;
    }

    public static void setCircleImagePlayer(Context context, boolean isCircle) {
        PreferenceHelper.setBooleanPreference(context, CIRCLE_IMG_PLAYER, isCircle);
    }

    public static void setUpdateTitleNum(Context context, boolean isSong) {
        SharedPreference.setBoolean(context, UPDATE_TITLE_NUM, isSong);
    }

    public static boolean isUpdateTitleNum(Context context) {
        return SharedPreference.getBoolean(context, UPDATE_TITLE_NUM, false);
    }

    /**
     * True for shape 1, and for shape 0 when CIRCLE_IMG_PLAYER is false. Shape 2 or any unknown
     * code gives false. Example: shape 0 with the flag false gives default, and with the flag true
     * gives circle.
     */
    public static boolean isShapeDefault(Context context) {
        boolean result = false;
        if (getShapeImagePlayer(context) == shapeCircle) {
            result = !SharedPreference.getBoolean(context, CIRCLE_IMG_PLAYER, true);
        } else if (getShapeImagePlayer(context) == shapeSquare) {
            result = true;
        }
        return result;
    }

    /**
     * True only for shape 2. The shape 0 branch assigns the same false the variable already holds.
     */
    public static boolean isShapeRounded(Context context) {
        boolean result = false;
        if (getShapeImagePlayer(context) == shapeCircle) {
            result = false;
        } else if (getShapeImagePlayer(context) == shapeRounded) {
            result = true;
        }
        return result;
    }

    /**
     * In-memory copy of the stored divider flag for fast reads. It stays false until
     * loadHideDivLineState or setHideDivLine runs in this process.
     */
    public static boolean hideDivLine = false;

    public static boolean isHideDivLine(Context context) {
        return SharedPreference.getBoolean(context, HIDE_DIV_LINE, false);
    }

    public static void setHideDivLine(Context context, boolean isHide) {
        // The cached field changes before the write, so readers in this process see the new value
        // at once, while apply writes it to disk later.
        hideDivLine = isHide;
        PreferenceHelper.setBooleanPreference(context, HIDE_DIV_LINE, isHide);
        FirebaseEventTracker.logExtraValueEvent("settings_function", isHide ? "st_hide_div_line_enable" : "st_hide_div_line_disable");
    }

    public static void loadHideDivLineState(Context context) {
        // Call at startup before reading hideDivLine, or the field keeps its false initial value
        // even when true is stored.
        hideDivLine = isHideDivLine(context);
    }

    public static boolean isImportedGooglePlaylist(Context context) {
        // Defaults to false until setImportedGooglePlaylist stores true.
        return SharedPreference.getBoolean(context, PreferenceHelper.IS_IMPORTED_GOOGLE_PLAYLIST, false);
    }

    public static void setImportedGooglePlaylist(Context context, boolean importGGPlaylist) {
        PreferenceHelper.setBooleanPreference(context, PreferenceHelper.IS_IMPORTED_GOOGLE_PLAYLIST, importGGPlaylist);
    }

    public static boolean isShowRecentlyTabVideo(Context context) {
        // The recently-played section on the video tab is shown by default.
        return SharedPreference.getBoolean(context, SHOW_SECTION_RECENTLY_TAB_VIDEO, true);
    }

    public static void setShowRecentlyTabVideo(Context context, boolean isShow) {
        SharedPreference.setBoolean(context, SHOW_SECTION_RECENTLY_TAB_VIDEO, isShow);
    }

    /**
     * The stored flag alone is not enough: the result is also false whenever
     * SongUtils.isWidgetAdded reports true for the 4x1 classic widget size.
     */
    public static boolean isShowWidgetsTabHome(Context context) {
        return SharedPreference.getBoolean(context, SHOW_SECTION_WIDGETS_TAB_HOME, true)
                && !SongUtils.isWidgetAdded(AppWidgetSize.APP_WIDGET_SIZE_4x1_CLASSIC);
    }

    public static void setShowWidgetsTabHome(Context context, boolean isShow) {
        SharedPreference.setBoolean(context, SHOW_SECTION_WIDGETS_TAB_HOME, isShow);
    }

    public static WidgetBlur getWidgetBlur(Context context, Class<?> widgetClass) {
        // Each widget class has its own entry, keyed by SETTING_LAYOUT_WIDGET followed directly by
        // the class's full name with no separator. Returns null when nothing was saved for that
        // class.
        String strJson = SharedPreference.getString(context, SETTING_LAYOUT_WIDGET + widgetClass.getName(), "");
        if (strJson.isEmpty()) {
            return null;
        }
        Type type = new TypeToken<WidgetBlur>() {
        }.getType();
        return (WidgetBlur) new Gson().fromJson(strJson, type);
    }

    public static void saveWidgetBlur(Context context, Class<?> widgetClass, WidgetBlur widgetBlur) {
        // Serializes with a plain Gson instance, which names JSON fields after the WidgetBlur
        // fields. getWidgetBlur's parse depends on those names staying the same.
        Gson converter = new Gson();
        PreferenceHelper.setStringPreference(context, SETTING_LAYOUT_WIDGET + widgetClass.getName(), converter.toJson(widgetBlur));
    }

    /*
    =============================================================================================================
                                    VIDEO
    =============================================================================================================
     */

    public static boolean isVideoPlayListSortAscending(Context context) {
        // Video playlists default to ascending order.
        return SharedPreference.getBoolean(context, VIDEO_PLAY_LIST_SORT_ASCENDING, true);
    }

    public static int getVideoSortBy(Context context) {
        return SharedPreference.getInt(context, VIDEO_SORT_BY, 1);
    }

    public static void setVideoSortBy(Context context, int sortBy) {
        PreferenceHelper.setIntPreference(context, VIDEO_SORT_BY, sortBy);
    }

    public static int getVideoRepeatMode(Context context) {
        // The repeat mode is an int code and defaults to 0.
        return SharedPreference.getInt(context, VIDEO_REPEAT_MODE, 0);
    }

    public static void setVideoRepeatMode(Context context, int repeatMode) {
        PreferenceHelper.setIntPreference(context, VIDEO_REPEAT_MODE, repeatMode);
    }

    public static void setVideoSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, VIDEO_SORT_ASCENDING, ascending);
    }

    public static boolean isVideoSortAscending(Context context) {
        return SharedPreference.getBoolean(context, VIDEO_SORT_ASCENDING, true);
    }

    public static boolean isOpenPlayerWhenClick(Context context) {
        // Like isRememberTabPosition, this reads the default preferences file directly. Defaults
        // to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPEN_PLAYER_WHEN_CLICK, true);
    }

    public static void setOpenPlayerWhenClick(Context context, boolean open) {
        PreferenceHelper.setBooleanPreference(context, OPEN_PLAYER_WHEN_CLICK, open);
    }

    /**
     * These playback switches store plain booleans. Autoplay, shake, lockscreen and fade default
     * to off, while headphone detach and resume-after-call default to on.
     */
    public static void setAllowAutoplay(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, ON_OFF_ALLOW_AUTOPLAY, v);
    }

    public static boolean isAllowAutoplay(Context context) {
        return SharedPreference.getBoolean(context, ON_OFF_ALLOW_AUTOPLAY, false);
    }

    public static void setShakeHand(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, ON_OFF_SHAKE_HAND, v);
    }

    public static boolean isShakeHand(Context context) {
        return SharedPreference.getBoolean(context, ON_OFF_SHAKE_HAND, false);
    }

    public static void setPlayLockscreen(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, ON_OFF_PLAY_LOCKSCREEN, v);
    }

    public static boolean isPlayLockscreen(Context context) {
        return SharedPreference.getBoolean(context, ON_OFF_PLAY_LOCKSCREEN, false);
    }

    public static void setFadeVolume(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, ON_OFF_FADE_VOLUME, v);
    }

    public static boolean isFadeVolume(Context context) {
        return SharedPreference.getBoolean(context, ON_OFF_FADE_VOLUME, false);
    }

    public static void setTimerCustom(Context context, int timer) {
        SharedPreference.setInt(context, TIMER_CUSTOM, timer);
    }

    public static int getTimerCustom(Context context) {
        // The custom timer defaults to 1, and the menu timer below defaults to -1.
        return SharedPreference.getInt(context, TIMER_CUSTOM, 1);
    }

    public static void setTimerMenu(Context context, int timer) {
        SharedPreference.setInt(context, TIMER_MENU, timer);
    }

    public static int getTimerMenu(Context context) {
        return SharedPreference.getInt(context, TIMER_MENU, -1);
    }

    public static void setHideSong(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, ON_OFF_HIDE_SONG, v);
        // Same delayed notification as setDurationHideSong: SONG_LIST_CHANGED is posted 250 ms
        // after the write, and the Handler needs a Looper on the calling thread.
        new Handler().postDelayed(() -> notifySongListChangedDelayedByHide(), 250);
    }

    public static boolean isHideSong(Context context) {
        // Hiding defaults to on.
        return SharedPreference.getBoolean(context, ON_OFF_HIDE_SONG, true);
    }

    public static void setHeadphoneDetach(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, ON_OFF_MUSIC_HEADPHONE_DETACH, v);
    }

    public static boolean isHeadphoneDetach(Context context) {
        return SharedPreference.getBoolean(context, ON_OFF_MUSIC_HEADPHONE_DETACH, true);
    }

    public static void setResumeWhenCallEnded(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, RESUME_WHEN_CALL_ENDED, v);
    }

    public static boolean isResumeWhenCallEnded(Context context) {
        return SharedPreference.getBoolean(context, RESUME_WHEN_CALL_ENDED, true);
    }

    public static void setSavePlayedSong(Context context, boolean save) {
        PreferenceHelper.setBooleanPreference(context, SAVE_PLAYED_SONG, save);
    }

    public static boolean isSavePlayedSong(Context context) {
        return SharedPreference.getBoolean(context, SAVE_PLAYED_SONG, false);
    }

    public static void setPlaylistSortBy(Context context, PlaylistSort sort) {
        PreferenceHelper.setStringPreference(context, PreferenceHelper.PLAYLIST_SORT_BY, sort.toString());
    }

    public static PlaylistSort getPlaylistSort(Context context) {
        // Playlists default to MANUAL order rather than NAME.
        return PlaylistSort.getPlaylistSort(SharedPreference.getString(context, PLAYLIST_SORT_BY, PlaylistSort.MANUAL.toString()));
    }

    public static void setPlaylistSortAscending(Context context, boolean ascending) {
        PreferenceHelper.setBooleanPreference(context, PLAYLIST_SORT_ASCENDING, ascending);
    }

    public static boolean isPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, PLAYLIST_SORT_ASCENDING, true);
    }

    public static void hideSmartPlaylist(Context context) {
        // Both smart-playlist toggles write the flag and post PLAYLIST_LIST_CHANGED at once.
        // Showing is the default.
        SharedPreference.setBoolean(context, SMART_PLAYLIST_SHOW, false);
        EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));
    }

    public static void enableSmartPlaylist(Context context) {
        SharedPreference.setBoolean(context, SMART_PLAYLIST_SHOW, true);
        EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));
    }

    public static boolean isSmartPlaylistShow(Context context) {
        return SharedPreference.getBoolean(context, SMART_PLAYLIST_SHOW, true);
    }

    public static List<Folder> getFolderPins(Context context) {
        // Builds one Folder per entry in folderpinprf, passing the stored path (the value) first,
        // the key second and -1L third. Entries arrive in the map's iteration order, which is not
        // sorted here, and an empty file gives an empty list.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FOLDER_PIN_PRF, 0);
        Map<String, ?> map = sharedPreferences.getAll();
        List<Folder> folderList = new ArrayList<>();
        Folder item;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            item = new Folder(entry.getValue().toString(), entry.getKey(), -1L);
            folderList.add(item);
        }

        return folderList;
    }

    public static boolean hasFolderPin(Context context, String folderItemName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FOLDER_PIN_PRF, 0);
        // Any stored string counts as pinned; only a missing key gives false.
        Object obj = sharedPreferences.getString(folderItemName, null);
        return obj != null;
    }

    public static void saveAlbumCover(Context context, String key, String path) {
        // Stores the path under key with apply, then records the current time in
        // custom_cover_image_prf under SongUtils.getAlbumCoverPath(path), which is where
        // getCustomCoverImageTime reads it.
        SharedPreferences.Editor ed = context.getSharedPreferences(ALBUM_COVER_PRF, 0).edit();
        ed.putString(key, path);
        ed.apply();

        saveCoverTime(context, SongUtils.getAlbumCoverPath(path), System.currentTimeMillis());
    }

    public static String getAlbumCover(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_COVER_PRF, 0);
        // Null when no cover was saved for this key.
        return sharedPreferences.getString(key, null);
    }

    public static void saveArtistCover(Context context, String key, String path) {
        SharedPreferences.Editor ed = context.getSharedPreferences(ARTIST_COVER_PRF, 0).edit();
        ed.putString(key, path);
        // commit writes to disk synchronously and blocks the caller, unlike the apply used in
        // saveAlbumCover.
        ed.commit();

        saveCoverTime(context, SongUtils.getArtistCoverPath(path), System.currentTimeMillis());
    }

    public static String getArtistCover(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ARTIST_COVER_PRF, 0);
        return sharedPreferences.getString(key, null);
    }

    public static void removeAlbumCover(Context context, String key) {
        // The path is read before the key is removed, because it locates the matching cover-time
        // entry that removeCustomCoverImage deletes afterwards.
        String coverPath = getAlbumCover(context, key);
        SharedPreferences.Editor ed = context.getSharedPreferences(ALBUM_COVER_PRF, 0).edit();
        ed.remove(key);
        ed.apply();

        removeCustomCoverImage(context, SongUtils.getAlbumCoverPath(coverPath));
    }

    public static void removeArtistCover(Context context, String key) {
        // Same order as removeAlbumCover: read the path, remove the mapping, then drop its
        // timestamp.
        String path = getArtistCover(context, key);
        SharedPreferences.Editor ed = context.getSharedPreferences(ARTIST_COVER_PRF, 0).edit();
        ed.remove(key);
        ed.apply();

        removeCustomCoverImage(context, SongUtils.getArtistCoverPath(path));
    }

    public static void removeFolderPin(Context context, String key) {
        SharedPreferences.Editor ed = context.getSharedPreferences(FOLDER_PIN_PRF, 0).edit();
        ed.remove(key);
        ed.apply();
    }

    public static void saveCoverTime(Context context, String path, long time) {
        // The time is whatever the caller passes. The save methods in this class pass
        // System.currentTimeMillis().
        SharedPreferences.Editor ed = context.getSharedPreferences(CUSTOM_COVER_IMAGE_PRF, 0).edit();
        ed.putLong(path, time);
        ed.apply();
    }

    public static void saveFolderPin(Context context, String key, String path) {
        // Maps a pin key to a folder path. getFolderPins reads every such pair and hasFolderPin
        // checks a single key.
        SharedPreferences.Editor ed = context.getSharedPreferences(FOLDER_PIN_PRF, 0).edit();
        ed.putString(key, path);
        ed.apply();
    }

    public static int getCloseImportPlaylistHint(Context context) {
        return SharedPreference.getInt(context, CLOSE_IMPORT_PLAYLIST_HINT, 0);
    }

    public static void setSongCount(Context context, int songCount) {
        PreferenceHelper.setIntPreference(context, SONG_COUNT, songCount);
    }

    public static int getSongCount(Context context) {
        // -1 until setSongCount stores a count.
        return SharedPreference.getInt(context, SONG_COUNT, -1);
    }

    public static void setDefaultBackgroundPlayingPlayer(Context context, int backgroundType) {
        PreferenceHelper.setIntPreference(context, DEFAULT_BACKGROUND_PLAYING_PLAYER, backgroundType);
    }

    public static int getDefaultIntPreference(Context context, String key, int defaultValue) {
        // Reads the default preferences file directly, the same file the three write helpers below
        // use.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getInt(key, defaultValue);
    }

    /**
     * The key goes through String.valueOf, so any object works and a null key becomes "null". A
     * null value fails when putInt unboxes it; the exception is caught and logged, and nothing is
     * written.
     */
    public static void setIntPreference(Context context, Object key, Integer value) {
        try {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(String.valueOf(key), value);
            // apply updates the in-memory values immediately and writes to disk in the background.
            editor.apply();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void setStringPreference(Context context, Object key, String value) {
        try {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            // A null value is allowed: Android treats putString(key, null) as removing the key,
            // and saveCurrentSongJson relies on this to clear CURRENT_SONG.
            editor.putString(String.valueOf(key), value);
            editor.apply();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void setBooleanPreference(Context context, Object key, Boolean value) {
        try {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            // Same rules as setIntPreference: a null Boolean fails on unboxing, is logged, and
            // leaves the stored value unchanged.
            editor.putBoolean(String.valueOf(key), value);
            editor.apply();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static boolean isSubtitleOn(Context context) {
        // Subtitles default to off.
        return SharedPreference.getBoolean(context, ON_OFF_SUBTITLE, false);
    }

    public static void setSubtitleOn(Context context, boolean v) {
        PreferenceHelper.setBooleanPreference(context, ON_OFF_SUBTITLE, v);
    }

    public static long getLastTimeUseApp(Context context) {
        // The value comes from SystemClock.elapsedRealtime(), in milliseconds since boot, so it
        // restarts after a reboot and is comparable only with readings from the same boot. Returns
        // 0 when never saved.
        return SharedPreference.getLong(context, LAST_TIME_USE_APP, 0L);
    }

    public static void saveLastTimeUseApp(Context context) {
        SharedPreference.setLong(context, LAST_TIME_USE_APP, SystemClock.elapsedRealtime());
    }

    public static void setShowDuplicateSongMessage(Context context, boolean enable) {
        PreferenceHelper.setBooleanPreference(context, SHOW_MESSEAGE_DUPLICATE_SONG, enable);
    }

    public static boolean isShowDuplicateSongMessage(Context context) {
        return SharedPreference.getBoolean(context, SHOW_MESSEAGE_DUPLICATE_SONG, false);
    }

    public static boolean isVideoFeatureSuggested(Context context) {
        // Defaults to true; resetVideoFeatureSuggested stores false.
        return SharedPreference.getBoolean(context, VIDEO_FEATURE_SUGGESTED, true);
    }

    public static void resetVideoFeatureSuggested(Context context) {
        SharedPreference.setBoolean(context, VIDEO_FEATURE_SUGGESTED, false);
    }

    public static void saveCurrentSong(Context context, Song song) {
        // Saves without a callback, with the same background behaviour as saveCurrentSongAsync.
        saveCurrentSongAsync(context, song, null);
    }

    public static void saveCurrentSongAsync(Context context, Song song, Consumer<Boolean> action) {
        // Serializes and stores the song on an io scheduler thread. Without an observeOn, the
        // callback runs on that background thread, and the dropped Disposable means the save
        // cannot be cancelled. Single.create routes an exception thrown during serialization to
        // onError.
        Single.<Boolean>create(emitter -> saveCurrentSongInternal(context, song, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        try {
                            if (action != null) action.accept(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // The callback also receives true here, so its argument does not
                            // distinguish success from error.
                            if (action != null) action.accept(true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    private static void saveCurrentSongInternal(Context context, Song song, SingleEmitter<Boolean> emitter) {
        // Emits true once the write is queued; saveCurrentSongJson uses apply and swallows its own
        // exceptions, so its failures never reach onError.
        GsonBuilder gsonProvider = new GsonBuilder();
        String songJson = gsonProvider.create().toJson(song);
        saveCurrentSongJson(context, songJson);
        emitter.onSuccess(true);
    }

    public static void saveCurrentSongJson(Context context, String songJson) {
        try {
            // Writes the JSON to currentsongprf. On the first save NEW_VERSION_KEY is still 0, so
            // the same edit sets it to 1 and the CURRENT_SONG entry in the default store is
            // removed with a null write. Later saves skip that step, and any exception is silently
            // ignored.
            SharedPreferences currentSongsPrefs = context.getSharedPreferences(CURRENTSONG_PRF, 0);
            SharedPreferences.Editor ed = currentSongsPrefs.edit();
            ed.putString(CURRENT_SONG_KEY, songJson);
            // Migrate to new format if possible
            if (currentSongsPrefs.getInt(NEW_VERSION_KEY, 0) == 0) {
                ed.putInt(NEW_VERSION_KEY, 1);
                // Remove old format
                String songJsonOld = SharedPreference.getString(context, CURRENT_SONG, null);
                if (songJsonOld != null) {
                    setStringPreference(context, CURRENT_SONG, null);
                }
            }
            ed.apply();
        } catch (Exception ignored) {
        }
    }

    public static Song getCurrentSong(Context context) {
        // Prefers the JSON in currentsongprf, and falls back to the CURRENT_SONG entry only while
        // NEW_VERSION_KEY is 0. A parsed song is returned only if the file at song.data exists;
        // otherwise, or when nothing is stored, the result comes from
        // MusicPlayer.getCurrentSong().
        SharedPreferences currentSongsPrefs = context.getSharedPreferences(CURRENTSONG_PRF, 0);
        String songJson = currentSongsPrefs.getString(CURRENT_SONG_KEY, null);
        // Try to use old format if possible
        if (songJson == null && currentSongsPrefs.getInt(NEW_VERSION_KEY, 0) == 0) {
            songJson = SharedPreference.getString(context, CURRENT_SONG, null);
        }

        if (songJson != null) {
            GsonBuilder gsonProvider = new GsonBuilder();
            Song song = gsonProvider.create().fromJson(songJson, Song.class);
            if (song != null) {
                if (new File(song.data).exists())
                    return song;
                else
                    return MusicPlayer.getCurrentSong();
            }
        }

        return MusicPlayer.getCurrentSong();
    }

    public static boolean isShortcutUpdateNeeded(Context context) {
        if (context == null) {
            return false;
        }
        // True when the shortcuts were never updated (stored version below 1, default 0) or when
        // the language stored at the last update differs from the current one. Example: stored
        // "en" with a current "fr" gives true. A null locale counts as language "".
        Integer versionApp = SharedPreference.getInt(context, APP_SHORTCUT_VERSION, 0);
        Locale localeInUse = AppContextProvider.getLocale(context.getResources());
        String languageInUse = localeInUse != null ? localeInUse.getLanguage() : "";
        // Check update language
        String languageApp = SharedPreference.getString(context, APP_SHORTCUT_LANGUAGE, "");
        return versionApp < 1 || !TextUtils.equals(languageInUse, languageApp);
    }

    public static void updateAppShortcut(Context context) {
        if (context == null) {
            return;
        }
        Locale localeInUse = AppContextProvider.getLocale(context.getResources());
        String languageInUse = localeInUse != null ? localeInUse.getLanguage() : "";
        // Stores version 1 and the current language, so isShortcutUpdateNeeded returns false until
        // the locale's language changes.
        SharedPreference.setInt(context, APP_SHORTCUT_VERSION, 1);
        SharedPreference.setString(context, APP_SHORTCUT_LANGUAGE, languageInUse);
    }

    public static boolean isFirstAppOpened(Context context) {
        // The stored flag is read once per process. If it is still true, its default, the cache
        // becomes -1 and false is written at once, so later launches read 1. Within this process
        // the method keeps returning true until setFirstAppOpenedFlagIfNeeded sets the cache to 1.
        if (firstAppOpenedState == 0) {
            if (SharedPreference.getBoolean(context, FIRST_APP_OPENED, true)) {
                firstAppOpenedState = -1;
                PreferenceHelper.setBooleanPreference(context, FIRST_APP_OPENED, false);
            } else {
                firstAppOpenedState = 1;
            }
        }

        // -1 maps to true and 1 to false. 0 cannot remain after the block above.
        return firstAppOpenedState >= 0 ? false : true;
    }

    public static void setFirstAppOpenedFlagIfNeeded(Context context) {
        // If this runs before isFirstAppOpened, that call still performs the first read and the
        // stored write, and only then is the cache cleared to 1.
        if (isFirstAppOpened(context)) {
            firstAppOpenedState = 1;
        }
    }

    public static void setOpenScreenFlag(Context context, String openScreenAction) {
        SharedPreference.setString(context, OPEN_SCREEN_WHEN_APP_OPENED_FLAG, openScreenAction);
    }

    public static boolean isOpenScreenChanged(Context context, String openScreenAction) {
        // TextUtils.equals is null-safe and treats two nulls as equal, so a null action compared
        // with a stored value is a change.
        String flag = SharedPreference.getString(context, OPEN_SCREEN_WHEN_APP_OPENED_FLAG, "");
        return !TextUtils.equals(flag, openScreenAction);
    }

    public static void setCustomThemeEffectAlpha(Context context, int alpha) {
        PreferenceHelper.setIntPreference(context, CUS_THEME_EFF_ALPHA, alpha);
    }

    /**
     * Alpha defaults to 0 and blur to 75.
     */
    public static int getCustomThemeEffectAlpha(Context context) {
        return SharedPreference.getInt(context, CUS_THEME_EFF_ALPHA, 0);
    }

    public static void setCustomThemeEffectBlur(Context context, int blur) {
        PreferenceHelper.setIntPreference(context, CUS_THEME_EFF_BLUR, blur);
    }

    public static int getCustomThemeEffectBlur(Context context) {
        return SharedPreference.getInt(context, CUS_THEME_EFF_BLUR, 75);
    }

    public static long getCustomCoverImageTime(Context context, String path) {
        // -1 when no time was recorded for that path.
        SharedPreferences sharedPreferences = context.getSharedPreferences(CUSTOM_COVER_IMAGE_PRF, 0);
        return sharedPreferences.getLong(path, -1);
    }

    public static void removeCustomCoverImage(Context context, String path) {
        // Removes only the time entry. removeAlbumCover and removeArtistCover delete their own
        // mapping before calling this.
        SharedPreferences.Editor ed = context.getSharedPreferences(CUSTOM_COVER_IMAGE_PRF, 0).edit();
        ed.remove(path);
        ed.apply();
    }
}
