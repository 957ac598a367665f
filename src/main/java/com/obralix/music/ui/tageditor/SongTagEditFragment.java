/*
 * Lets the user edit either a song's tags or the name and cover of an album, artist, playlist or
 * genre, depending on which argument key the fragment was built with. getInstance stores the item
 * under a key for its type, and onViewCreated reads it back into editType and editItem, fills the
 * form and loads the cover. On save, a song goes through saveTags, and any other item goes through
 * checkAndSaveName and possibly startRename. Each of these runs its work on the io scheduler and
 * returns on the main thread, with the loading overlay shown by hideContent before the work and
 * removed by showContent in every result and error callback. A song's cover change comes back
 * through coverLauncher, while cover changes for the other types arrive as EventBus events handled
 * by onCoverChange.
 */
package com.obralix.music.ui.tageditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCover;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.ApplicationModule;
import app.event.Event;
import app.event.EventType;
import app.util.FeatureGate;
import app.util.SongUtils;

import adsmanager.AdManager;
import ads.FirebaseEventTracker;
import storage.FileAccessUtils;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.Single;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.jaudiotagger.tag.FieldKey;

/**
 * CheckResult is suppressed because some Rx subscriptions, such as the cover-file deletions in
 * onRenameResult, are started without keeping their Disposable.
 */
@SuppressLint("CheckResult")
public class SongTagEditFragment extends BaseFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * The song being edited. onCreate restores it from saved state, and populateFields reassigns
     * it from the arguments in the Song case; loadCover, onCoverResult, changeCover and save all
     * read it.
     */
    protected Song song;

    private Album album;
    private Artist artist;
    private Playlist playlist;
    private Genre genre;

    /**
     * editItem is the parcelable read from the arguments, and editType is the category whose key
     * matched; both stay null when no argument key matches.
     */
    private Parcelable editItem;
    private SearchCategory editType;

    @BindView(R.id.artist)
    EditText ed_artist;
    @BindView(R.id.genre)
    EditText ed_genre;
    @BindView(R.id.title1)
    EditText tvTitle;
    @BindView(R.id.title2)
    EditText albumTitle;
    @BindView(R.id.lb_title)
    TextView lbTitle;
    @BindView(R.id.lb_album)
    TextView lbAlbum;
    @BindView(R.id.lb_genre)
    TextView lbGenre;
    @BindView(R.id.lb_artist)
    TextView lbArtist;
    @BindView(R.id.iv_cover_edit_tag)
    AppCompatImageView ivCover;
    @BindView(R.id.vg_loading)
    ViewGroup frLoading;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAds;

    /**
     * Holds the ButterKnife binding made in onCreateView so onDestroyView can release the bound
     * views.
     */
    protected Unbinder unbinder;
    private Context context;

    /**
     * Registered in a field initializer so the registration happens during construction, before
     * the fragment is started, as the Activity Result API requires; each result is passed to
     * onCoverResult.
     */
    private final ActivityResultLauncher<Intent> coverLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCoverResult);

    /**
     * The declaration order sets the order in which readExtras probes argument keys, because an
     * EnumMap iterates its keys in ordinal order.
     */
    private enum SearchCategory {
        Song,
        Album,
        Playlist,
        Genre,
        Artist
    }

    private int getLayoutId() {
        return R.layout.fragment_edit_tag_song;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the song saved under "EDIT_TAG_SONG" by onSaveInstanceState; a missing entry
        // leaves the field unchanged.
        if (savedInstanceState != null) {
            Song s = savedInstanceState.getParcelable("EDIT_TAG_SONG");
            if (s != null) {
                song = s;
            }
        }
        // Captured once here and used by later callbacks, including the background rename and
        // cover lookups.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registration here is paired with unregistering in onDestroyView, so onCoverChange runs
        // only while the bound views exist.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        getBaseActivity().updateTheme(view.findViewById(R.id.root_container));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Unbinding is skipped for the EMPTY placeholder, and nulling the field afterwards keeps a
        // second call from unbinding again.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        unbinder = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (song != null) {
            outState.putParcelable("EDIT_TAG_SONG", song);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists because readArguments writes into the bound widgets and the
        // toolbar.
        readArguments();

        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "song_tags_editor");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bottom native ads are requested only when the feature gate passes for this context.
        if (FeatureGate.isFeatureAvailable(getContext())) {
            AdManager.getInstance().showBottomNativeAds(frBottomNativeAds, this);
        }
    }

    private void readArguments() {
        // Sets the host activity's window to pan rather than resize when the keyboard opens; the
        // setting applies to the whole activity window, not just this fragment.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle args = getArguments();
        // With no arguments, nothing is filled and editType stays null.
        if (args == null) {
            return;
        }

        // Maps each category to the argument key that getInstance writes for that type.
        EnumMap<SearchCategory, String> argumentMap = new EnumMap<>(SearchCategory.class);
        argumentMap.put(SearchCategory.Song, "EXTRA_SONG_OBJ");
        argumentMap.put(SearchCategory.Artist, "EXTRA_ARTIST_OBJ");
        argumentMap.put(SearchCategory.Album, "EXTRA_ALBUM_OBJ");
        argumentMap.put(SearchCategory.Playlist, "EXTRA_PLAYLIST_OBJ");
        argumentMap.put(SearchCategory.Genre, "EXTRA_GENRE_OBJ");
        // The order matters: populateFields and updateCover both switch on editType, which
        // readExtras sets, and updateCover also reads the typed fields that populateFields
        // assigns.
        readExtras(args, argumentMap);
        populateFields();
        updateCover();
    }

    private void populateFields() {

        // For a song, the album, artist and genre inputs are shown and all four fields are filled;
        // other types reuse tvTitle for the name and relabel it.
        switch (editType) {

            case Song:
                setViewsVisible(true, albumTitle, ed_artist, ed_genre, lbAlbum, lbArtist, lbGenre);
                song = (Song) editItem;
                tvTitle.setText(song.getTitle());
                if (song.getTitle() != null) {
                    // Puts the caret after the last character, so the user can type straight on; a
                    // null value gets no caret move.
                    setCursorPosition(tvTitle, song.getTitle().length());
                }

                albumTitle.setText(song.getAlbumName());
                if (song.getAlbumName() != null) {
                    setCursorPosition(albumTitle, song.getAlbumName().length());
                }

                ed_artist.setText(song.getArtistName());
                if (song.getArtistName() != null) {
                    setCursorPosition(ed_artist, song.getArtistName().length());
                }
                ed_genre.setText(song.getGenreName());
                if (song.getGenreName() != null) {
                    setCursorPosition(ed_genre, song.getGenreName().length());
                }
                // Genre is the last song input, so its keyboard action is Done; the other types
                // use tvTitle as their only input and set Done on it instead.
                ed_genre.setImeOptions(EditorInfo.IME_ACTION_DONE);

                break;

            case Album:

                album = (Album) editItem;
                tvTitle.setText(album.getAlbumName());
                lbTitle.setText(R.string.str_lbl_album_name);
                tvTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);

                break;

            case Artist:

                artist = (Artist) editItem;
                tvTitle.setText(artist.getArtistName());
                lbTitle.setText(R.string.str_lbl_artist_name);
                tvTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);

                break;

            case Playlist:

                playlist = (Playlist) editItem;
                tvTitle.setText(playlist.getPlaylistName());
                lbTitle.setText(R.string.str_lbl_playlist_name);
                tvTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);

                break;

            case Genre:

                genre = (Genre) editItem;
                tvTitle.setText(genre.getGenreName());
                lbTitle.setText(R.string.str_lbl_genre_name);
                tvTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);

                break;
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @NonNull
    private static Boolean isNameTaken(Object item, String name) {
        return item instanceof Playlist
                ? ApplicationModule.getInstance().getGreenDaoHelper().getPlaylistByName(name) != null
                : Boolean.FALSE;
    }

    /**
     * Runs on the main thread. The overlay is removed first, and then a taken name shows a toast
     * chosen by item type and keeps the form open, while a free name goes on to startRename.
     */
    private void onNameChecked(Object item, String name, boolean exists) {
        showContent();
        if (exists) {
            if (item instanceof Playlist) {
                SongUtils.showStringResourceToast(context, R.string.str_msg_playlist_name_exist, "plname_exist");
            } else if (item instanceof Album) {
                SongUtils.showStringResourceToast(context, R.string.str_msg_album_name_exist, "plname_exist");
            } else if (item instanceof Genre) {
                SongUtils.showStringResourceToast(context, R.string.str_msg_genre_name_exist, "plname_exist");
            } else if (item instanceof Artist) {
                SongUtils.showStringResourceToast(context, R.string.str_msg_artist_name_exist, "plname_exist");
            }
        } else {
            startRename(item, name);
        }
    }

    /**
     * A failed name check only removes the overlay and leaves the user on the form with their
     * input.
     */
    private void onNameCheckError(Throwable error) {
        showContent();
    }

    private void onNavigationClick(View navigationView) {
        getBaseActivity().onBackPressed();
    }

    // 0 = cover removed, 1 = cover changed, -1 = no result yet
    private int coverAction = -1;
    /**
     * Only RESULT_OK with data changes anything, and coverAction takes EDIT_COVER_ACTION, or -1 if
     * it is absent. For example, 1 sets cphoto true and loadCover("_tmp") reads the file keyed by
     * the song id, while 0 sets cphoto false so loadCover("") falls back to the embedded art; any
     * other code leaves the song as it was.
     */
    private void onCoverResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                coverAction = intent.getIntExtra("EDIT_COVER_ACTION", -1);
                if (coverAction == 0) {
                    song.setCphoto(false);
                    loadCover("");
                } else if (coverAction == 1) {
                    song.setCphoto(true);
                    loadCover("_tmp");
                }
            }
        }
    }

    /**
     * The completion and error handlers for the album cover deletion have no body, so the outcome
     * of the deletion is ignored.
     */
    private static void onAlbumCoverCached() {
    }

    private static void onAlbumCoverCacheFailed(Throwable err) {
    }

    /**
     * Deletes the cover file at the path built from the given cover key, if that file exists;
     * onRenameResult calls it on the io scheduler.
     */
    private static void cacheAlbumCover(String albumName) {
        SongUtils.deleteFileIfExists(SongUtils.getAlbumCoverPath(albumName));
    }

    private static void onArtistCoverCached() {
    }

    private static void onArtistCoverCacheFailed(Throwable err) {
    }

    /**
     * Same as cacheAlbumCover, but uses the artist cover path.
     */
    private static void cacheArtistCover(String artistName) {
        SongUtils.deleteFileIfExists(SongUtils.getArtistCoverPath(artistName));
    }

    /**
     * Set to true by renameItem when it copies the old name's cover key to the new name. Nothing
     * resets it, so it stays true for later renames made from the same fragment instance.
     */
    boolean coverKeyMoved = false;

    /**
     * exists carries renameItem's boolean, true when the rename succeeded. For example, when album
     * "A" has key "k" and "B" has none, renaming to "B" stores B→k and sets coverKeyMoved. On
     * success, A's key is removed and the file is kept; on failure, B's copied key is removed and
     * A keeps "k".
     */
    private void onRenameResult(Object item, String name, boolean exists) {
        showContent();
        if (exists) {
            if (item instanceof Album) {

                Album album = (Album) item;
                String albumName = album.getAlbumName();
                String cover = PreferenceHelper.getAlbumCover(context, albumName);
                // When the key was not copied, for example because the new name already had its
                // own key, the old cover file is deleted in the background, because its key is
                // removed just below.
                if (!coverKeyMoved && cover != null) {
                    io.reactivex.Completable.fromAction(() -> cacheAlbumCover(cover))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(
                                    SongTagEditFragment::onAlbumCoverCached,
                                    SongTagEditFragment::onAlbumCoverCacheFailed);
                }
                // The key stored under the name read from the item is removed whether or not a
                // file deletion was started.
                PreferenceHelper.removeAlbumCover(context, albumName);

            } else if (item instanceof Artist) {

                Artist artist = (Artist) item;
                String artistName = artist.getArtistName();
                String cover = PreferenceHelper.getArtistCover(context, artistName);
                if (!coverKeyMoved && cover != null) {
                    io.reactivex.Completable.fromAction(() -> cacheArtistCover(cover))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(
                                    SongTagEditFragment::onArtistCoverCached,
                                    SongTagEditFragment::onArtistCoverCacheFailed);
                }
                PreferenceHelper.removeArtistCover(context, artistName);
            }
        }

        if (coverKeyMoved && !exists) { // rename failed: drop the cover key copied to the new name
            if (item instanceof Album) {
                PreferenceHelper.removeAlbumCover(context, name);
            } else if (item instanceof Artist) {
                PreferenceHelper.removeArtistCover(context, name);
            }
        }

        // The screen closes after any rename result, including false.
        getBaseActivity().onBackPressed();
    }

    /**
     * Unlike a false result, an exception keeps the screen open; the overlay is removed and the
     * message is logged.
     */
    private void onRenameError(Throwable error) {
        showContent();
        DebugLog.loge(error.getMessage());
    }

    @NonNull
    private Boolean renameItem(Object item, String name, MediaActionHelper mediaClient) {
        boolean result = true;
        if (item instanceof Album) {

            Album album = (Album) item;
            String oldAlbumName = album.getAlbumName();
            String oldCoverKey = PreferenceHelper.getAlbumCover(context, oldAlbumName);
            String newCoverKey = PreferenceHelper.getAlbumCover(context, name);
            // The key is copied only when the old name has one and the new name does not, so an
            // existing cover for the new name is kept. For example, old "A"→"k" and new "B" with
            // no key gives B→"k".
            if (oldCoverKey != null && newCoverKey == null) {
                coverKeyMoved = true;
                PreferenceHelper.saveAlbumCover(context, name, oldCoverKey);
            }
            result = mediaClient.renameAlbum(album, name);

        } else if (item instanceof Artist) {

            Artist artist = (Artist) item;
            String oldArtistName = artist.getArtistName();
            String oldCoverKey = PreferenceHelper.getArtistCover(context, oldArtistName);
            String newCoverKey = PreferenceHelper.getArtistCover(context, name);
            if (oldCoverKey != null && newCoverKey == null) {
                coverKeyMoved = true;
                PreferenceHelper.saveArtistCover(context, name, oldCoverKey);
            }
            result = mediaClient.renameArtist(artist, name);

        } else if (item instanceof Playlist) {

            Playlist playlist = (Playlist) item;
            // This changes the passed object, which is editItem itself, before the database
            // update, so the new name is on the object even if the update returns false.
            playlist.setPlaylistName(name);
            result = ApplicationModule.getInstance().getGreenDaoHelper().updatePlayList(playlist);

        } else if (item instanceof Genre) {

            Genre genre = (Genre) item;
            result = mediaClient.renameGenre(genre, name);
        }

        return result;
    }

    /**
     * Runs on the io scheduler. It builds an updated copy of the song, passes the copy and the
     * original's key mapping to the lyrics update, then stores the copy and hands it to the
     * player's song list. The tags are written to the audio file, using the original song and the
     * same map, only when no extra storage access is needed.
     */
    private static void saveSongTags(Song song, @NonNull Map<FieldKey, String> tagsMap, Context context) {
        Song newSong = SongUtils.copySongWithTags(song, tagsMap);
        ApplicationModule.getInstance().getGreenDaoHelper().updateLyricsInfoWhenEditTags(newSong, song.getKeyMapping());
        ApplicationModule.getInstance().getGreenDaoHelper().updateSong(newSong);
        MusicPlayer.updateSongList(Collections.singletonList(newSong));

        if (!FileAccessUtils.needsStorageAccess(context, newSong)) {
            SongUtils.writeTagsToFile(song, tagsMap);
        }
    }

    /**
     * Posts EDIT_TAG_SUCCESS for EventBus subscribers before closing the screen.
     */
    private void onTagsSaved() {
        showContent();
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event(EventType.EDIT_TAG_SUCCESS));
        getBaseActivity().onBackPressed();
    }

    /**
     * A failure removes the overlay and keeps the form open with the user's edits.
     */
    private void onTagsError(@NonNull Throwable error) {
        showContent();
        DebugLog.loge(error.getMessage());
    }

    /**
     * Writes exactly one EXTRA_* key for each supported type; a song is also stored under
     * "EDIT_TAG_SONG", the same key onSaveInstanceState uses. Any other object gives an empty
     * bundle, so readExtras finds no match.
     */
    public static SongTagEditFragment getInstance(Object object) {
        Bundle args = new Bundle();
        if (object instanceof Song) {
            args.putParcelable("EXTRA_SONG_OBJ", (Song) object);
            args.putParcelable("EDIT_TAG_SONG", (Song) object);
        } else if (object instanceof Playlist) {
            args.putParcelable("EXTRA_PLAYLIST_OBJ", (Playlist) object);
        } else if (object instanceof Album) {
            args.putParcelable("EXTRA_ALBUM_OBJ", (Album) object);
        } else if (object instanceof Artist) {
            args.putParcelable("EXTRA_ARTIST_OBJ", (Artist) object);
        } else if (object instanceof Genre) {
            args.putParcelable("EXTRA_GENRE_OBJ", (Genre) object);
        }
        SongTagEditFragment frag = new SongTagEditFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Song covers go through loadCover. Albums and artists use the file for a cover key stored in
     * preferences, or else the art URI. A genre uses its cover file when one exists for its id,
     * and otherwise the genre's art URI.
     */
    private void updateCover() {
        if (editType == SearchCategory.Song) {
            if (song == null) {
                return;
            }
            loadCover("");
        }

        if (editType == SearchCategory.Album) {
            String cover = PreferenceHelper.getAlbumCover(context, album.getAlbumName());
            if (cover != null) {
                SongUtils.loadCoverWithDefault(context,
                        SongUtils.getAlbumCoverPath(cover), R.drawable.ic_cover_album_default, ivCover);
            } else {
                SongUtils.loadImage(context, album.getAlbumArtUri(), R.drawable.ic_cover_album_default, ivCover);
            }

        } else if (editType == SearchCategory.Artist) {
            String cover = PreferenceHelper.getArtistCover(context, artist.getArtistName());
            if (cover != null) {
                SongUtils.loadCoverWithDefault(context,
                        SongUtils.getArtistCoverPath(cover), R.drawable.ic_cover_artist_default, ivCover);
            } else {
                SongUtils.loadImage(context, artist.getAlbumArtUri(), R.drawable.ic_cover_artist_default, ivCover);
            }

        } else if (editType == SearchCategory.Playlist) {

            // A playlist's own photo comes first, then the custom cover of its avatar song, and
            // then art looked up from the avatar song's data path.
            if (playlist == null) {
                return;
            }

            if (playlist.getCphoto()) {
                SongUtils.loadSongCoverDefault(context, SongUtils.getPlaylistCoverFilePath(playlist.getId() + ""), ivCover);
            } else {
                final Song songAvatar = playlist.getSongAvatar();
                if (songAvatar != null && songAvatar.getCphoto()) {
                    String path = SongUtils.resolveCoverPath(playlist.getSongAvatar().getCursorId(), playlist.getSongAvatar().getId(), songAvatar.getPhotoName());
                    SongUtils.loadCoverWithDefault(context, path, R.drawable.ic_cover_album_default, ivCover);
                } else {
                    // When there is no avatar song, an empty string is passed and the placeholder
                    // id is given as the fallback.
                    String data = songAvatar != null ? songAvatar.data : "";
                    SongUtils.loadCoverByTimestamp(context, data, R.drawable.ic_cover_album_default, ivCover);
                }
            }

        } else if (editType == SearchCategory.Genre) {
            File file = new File(SongUtils.getGenreCoverPath(String.valueOf(genre.getId())));
            if (file.exists()) {
                SongUtils.loadCoverWithDefault(context, file.getPath(), R.drawable.ic_cover_song_default, ivCover);
            } else {
                SongUtils.loadImage(context, genre.getAlbumArtUri(), R.drawable.ic_cover_song_default, ivCover);
            }
        }
    }

    /**
     * Loads the art embedded in the audio file through the AudioFileCover loader, without disk
     * caching. The signature uses the file's lastModified, which is 0 for a missing file, so
     * rewriting the file changes the cache key and the art reloads. A placeholder is also used as
     * the error image, and exceptions are logged, leaving the view as it was.
     */
    void loadEmbeddedCover(Context context, String filePath, int placeHolderId, ImageView imageView) {
        try {
            File file = new File(filePath);
            Glide.with(context)
                    .using(new AudioFileCover.Loader()).load(new AudioFileCover(filePath))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .error(placeHolderId)
                    .placeholder(placeHolderId)
                    .signature(new com.bumptech.glide.signature.MediaStoreSignature("", file.lastModified(), 0))
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Loads an image file by path with the same caching rules as loadEmbeddedCover, so a new cover
     * written to the same path shows up instead of a copy cached in memory.
     */
    void loadCoverFile(Context context, String filePath, int placeHolderId, ImageView imageView) {
        try {
            File file = new File(filePath);
            Glide.with(context)
                    .load(filePath)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .error(placeHolderId)
                    .placeholder(placeHolderId)
                    .signature(new com.bumptech.glide.signature.MediaStoreSignature("", file.lastModified(), 0))
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * For a song, the picker is launched for a result with the song id and SAVE_COVER_TO_TEMP set,
     * but only when the database finds that song id; otherwise the click does nothing. Other types
     * pass a type code (1 for Artist and Album, 2 for Playlist, 4 for Genre, 0 otherwise) along
     * with editItem, and start without a result, so their refresh arrives through onCoverChange.
     */
    @OnClick(value = {R.id.lb_change_cover, R.id.iv_cover_edit_tag})
    void changeCover() {
        if (editType == SearchCategory.Song) {
            Intent intent = new Intent(requireActivity(), ActivityChangeCover.class);
            intent.putExtra("LONG_SONG_ID_KEY", song.getId());
            intent.putExtra("SAVE_COVER_TO_TEMP", true);
            if (ApplicationModule.getInstance().getGreenDaoHelper().getSong(song.getId()) != null) {
                coverLauncher.launch(intent);
            }
        } else {
            Intent intent = new Intent(requireActivity(), ActivityChangeCover.class);
            int type;
            switch (editType) {
                case Artist:
                case Album:
                    type = 1;
                    break;
                case Playlist:
                    type = 2;
                    break;
                case Genre:
                    type = 4;
                    break;
                default:
                    type = 0;
                    break;
            }

            intent.putExtra("EDIT_COVER_TYPE_KEY", type);
            intent.putExtra("EDIT_COVER_OBJ", editItem);
            startActivity(intent);
        }
    }

    /**
     * Binding a click handler makes the container clickable, so taps on it are consumed here
     * instead of reaching the views underneath.
     */
    @OnClick(value = {R.id.root_container_edit_tag})
    public void clickFake() {
    }

    /**
     * The keyboard is hidden before navigating back; save also calls this when there is no song.
     */
    @OnClick(value = {R.id.btn_dismiss})
    void dismiss() {
        UtilsLib.showOrHideKeyboard(getBaseActivity(), false);
        getBaseActivity().onBackPressed();
    }

    @Override
    public void hideContent() {
        // The null check covers callbacks that arrive after onDestroyView has unbound the views.
        if (frLoading != null) {
            frLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showContent() {
        if (frLoading != null) {
            frLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Sets every passed view to VISIBLE, or to GONE when visible is false, so hidden fields take
     * up no space.
     */
    private void setViewsVisible(boolean visible, View... view) {
        if (visible) {
            for (View v : view) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            for (View v : view) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any exception from setSelection, such as an index past the text, is swallowed. For example,
     * the title "Intro" puts the caret at 5.
     */
    private void setCursorPosition(EditText tv, int len) {
        try {
            tv.setSelection(len);
        } catch (Exception e) {
        }
    }

    @OnClick(2131362023)
    protected void save() {
        // The title is trimmed first, so an input of only spaces counts as empty, shows a toast
        // and stops the save.
        String title = tvTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            SongUtils.showStringResourceToast(getActivity(), R.string.str_msg_song_title_empty, "detagsong");
            return;
        }
        UtilsLib.showOrHideKeyboard(getBaseActivity(), false);

        switch (editType) {

            case Song:

                String album = albumTitle.getText().toString().trim();
                String artist = ed_artist.getText().toString().trim();
                String genre = ed_genre.getText().toString().trim();
                // Each blank field becomes "<unknown>", so all four tags are written with a
                // non-empty value; for example, an artist of "   " is saved as "<unknown>".
                if (TextUtils.isEmpty(album)) {
                    album = "<unknown>";
                }
                if (TextUtils.isEmpty(artist)) {
                    artist = "<unknown>";
                }
                if (TextUtils.isEmpty(genre)) {
                    genre = "<unknown>";
                }

                if (song == null) {
                    dismiss();
                } else {
                    // The same map feeds both the database copy and the file write in
                    // saveSongTags.
                    final Map<FieldKey, String> tagsMap = new EnumMap<>(FieldKey.class);
                    tagsMap.put(FieldKey.TITLE, title);
                    tagsMap.put(FieldKey.ALBUM, album);
                    tagsMap.put(FieldKey.ARTIST, artist);
                    tagsMap.put(FieldKey.GENRE, genre);
                    saveTags(getActivity(), song, tagsMap);
                }
                break;

            case Album:
            case Artist:
            case Playlist:
            case Genre:
                // All non-song types share the name path, which compares the title with the
                // current name before any database work.
                checkAndSaveName(editItem, title);
                break;
        }
    }

    /**
     * Shows the overlay, then adds the Completable to the base fragment's disposables; the work
     * runs on io and onTagsSaved or onTagsError runs on the main thread.
     */
    void saveTags(Context context, Song song, @NonNull Map<FieldKey, String> tagsMap) {
        hideContent();
        disposables.add(
                io.reactivex.Completable.fromAction(() -> saveSongTags(song, tagsMap, context))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(rx.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onTagsSaved,
                                this::onTagsError));
    }

    void readExtras(
            @NonNull Bundle args,
            EnumMap<SearchCategory, String> argumentMap
    ) {
        // Takes the first key that is present, in SearchCategory order, and stops there. For
        // example, a bundle from getInstance(song) holds EXTRA_SONG_OBJ, so editType becomes Song.
        for (Map.Entry<SearchCategory, String> kv : argumentMap.entrySet()) {
            if (args.containsKey(kv.getValue())) {
                editType = kv.getKey();
                editItem = args.getParcelable(kv.getValue());
                break;
            }
        }
    }

    public void startRename(Object item, String name) {
        // The overlay stays up while renameItem runs on io plus a further 400 ms delay before
        // onRenameResult runs on the main thread. A new MediaActionHelper is built with the
        // fragment's context for each call.
        hideContent();

        MediaActionHelper mediaHelper = new MediaActionHelper(context);
        io.reactivex.disposables.Disposable disposable = Single.fromCallable(
                        () -> renameItem(item, name, mediaHelper)
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(400, TimeUnit.MILLISECONDS)
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(
                        exists -> onRenameResult(item, name, exists),
                        err -> onRenameError(err)
                );
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    private void checkAndSaveName(Object item, String name) {
        // Reads the current name for the item's type, or null for any other type.
        String itemName = item instanceof Playlist ? ((Playlist) item).getPlaylistName() :
                item instanceof Album ? ((Album) item).getAlbumName() :
                        item instanceof Genre ? ((Genre) item).getGenreName() :
                                item instanceof Artist ? ((Artist) item).getArtistName()
                                        : null;

        // An unchanged name simply closes the screen; Objects.equals also handles null. For
        // example, saving playlist "Mix" as "Mix" does no database work.
        if (Objects.equals(itemName, name)) {
            getBaseActivity().onBackPressed();
            return;
        }
        hideContent();

        disposables.add(Single.fromCallable(() -> isNameTaken(item, name))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(
                        exists -> onNameChecked(item, name, exists),
                        this::onNameCheckError
                ));
    }

    private void loadCover(String tmp) {
        // An empty or null tag loads the saved custom cover when the song has one and coverAction
        // is not 0, and otherwise the art embedded at song.data. "_tmp" loads the file keyed by
        // the song id, and any other value loads nothing. For example, after a removal coverAction
        // is 0, so the embedded art is shown even if getCphoto is true.
        if (tmp == null || tmp.isEmpty()) {
            if (song.getCphoto() && coverAction != 0) {
                String url = SongUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName());
                loadCoverFile(getContext(), url, R.drawable.ic_cover_song_default, ivCover);
            } else {
                loadEmbeddedCover(getContext(), song.data, R.drawable.ic_cover_song_default, ivCover);
            }
        } else {
            if ("_tmp".equals(tmp)) {
                String pathCache = SongUtils.getPlaylistCoverPath("" + song.getId());
                loadCoverFile(getContext(), pathCache, R.drawable.ic_cover_song_default, ivCover);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverChange(Event event) {
        // The four cover and genre events fall through to updateCover, which reloads the cover for
        // the current editType whichever event arrived; all other events are ignored. The handler
        // runs on the main thread.
        switch (event.getType()) {

            case COVER_ALBUM_CHANGED:

            case COVER_ARTIST_CHANGED:

            case GENRE_LIST_CHANGED:

            case COVER_PLAYLIST_CHANGED:
                updateCover();
                break;

        }
    }
}
