/*
 * Builds and shows bottom-sheet menus for songs: a single-song action menu, a multi-selection
 * menu, a go-to submenu, and a sort sheet with options for hiding short songs and opening the
 * blacklist. Each menu is a list of items carrying integer ids. A click goes to a handler that
 * switches on the item's id, runs the matching action through the player, song or navigation
 * helpers, logs an analytics event and dismisses the sheet. The caller sets mode and playlist
 * before showing a menu, and these two fields decide which items appear and which sort preferences
 * are read and written. The sort sheet keeps references to its own views so that preference
 * listeners and a background excluded-folder query can update them later, and that query's
 * subscription joins the caller's disposable container.
 */
package app.songlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.SongPopupMenu;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.editor.RingtoneEditActivity;
import com.obralix.music.ui.editor.AudioEditChecker;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.ApplicationModule;
import app.event.Event;
import app.event.EventType;
import app.listitem.CountedTextItem;
import app.listitem.GroupItem;
import app.listitem.ListItem;
import app.listitem.SectionItem;
import app.listitem.SpacingItem;
import app.listitem.TaggedItem;
import app.listitem.TextItem;
import app.listitem.ViewItem;
import app.playlist.PlaylistDefaults;
import app.util.ScreenNavigator;
import app.util.SongUtils;
import ads.FirebaseEventTracker;
import callback.ActionCallback;
import dialog.DialogUtils;
import dialog.DismissListener;
import playlistdialog.AddToPlaylistPresenter;
import ui.bottomsheet.BottomMenuConfig.BottomMenuConfigBuilder;
import ui.bottomsheet.BottomMenuDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds and shows menu for songs in lists.
 */
public class SongMenu {
    /**
     * Host activity used as context by every menu, dialog, preference read and navigation call
     * here; case 9 also checks whether it is a MainActivityBase before starting the editor.
     */
    private final BaseActivity activity;
    /**
     * Optional listener; handleSongMenuAction passes it the chosen item id after the matching
     * action has run.
     */
    private ActionListener actionListener;

    /**
     * Set by the caller. When non-null it can remove the favorites item, add the
     * remove-from-playlist item (26) and supply that item's id. It is also passed to the
     * add-to-playlist presenter as the excluded playlist, and it hides the sort sheet's hide
     * options.
     */
    private Playlist playlist;
    /**
     * Created lazily on the first add-to-playlist choice and reused after that by both the
     * single-song and multi-song handlers.
     */
    private AddToPlaylistPresenter playlistHelper;
    /**
     * These views live inside the sort sheet's custom layout and are replaced each time
     * showSortDialog runs; the preference listeners and the async folder load update them through
     * these fields.
     */
    private TextView hideSongValueView, blacklistValueView;
    private SwitchCompat hideSongSwitch;
    /**
     * Only showSortDialog assigns this field, so dismissMenu always refers to the last sort sheet
     * shown.
     */
    private CommonBottomMenuDialog bottomMenu;
    /**
     * Owned by the caller. The excluded-folder query and the save-to-books task are added to it,
     * and it is handed to the add-to-playlist presenter, so disposing it cancels work that is
     * still pending.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Main-looper handler that delays opening the go-to submenu.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Screen context set by the caller. Values 1 to 6 select the album, artist, playlist, genre,
     * folder and audio-book sort preference pairs. Values 1, 2 and 5 also drop one go-to entry,
     * and 6 changes the book-related items. Any other value, including the default 0, uses the
     * general song sort preferences.
     */
    private int mode = 0;

    /**
     * Stores the host and the caller's container; mode starts at 0, and playlist and listener
     * start null until their setters run.
     */
    public SongMenu(BaseActivity activity, io.reactivex.disposables.CompositeDisposable disposables) {
        this.activity = activity;
        this.disposables = disposables;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Closes the last sort sheet, if there is one; before showSortDialog has run this does
     * nothing.
     */
    private void dismissMenu() {
        if (bottomMenu != null) {
            bottomMenu.dismiss();
        }
    }

    /**
     * Builds the single-song sheet titled with the song title. List clicks go to
     * handleSongMenuAction together with the optional handler. The dismiss slot opens the song
     * properties and the cancel slot shares the song, and each slot logs its own event. The
     * dismiss listener is attached only when the dialog helper returns a dialog.
     */
    private void showSongMenu(Song song, List<CountedTextItem> extraMenuItems, ActionCallback<Integer> songMenuHandler, DismissListener dismissListener) {
        List<app.listitem.ListItem> items = new ArrayList<>();
        // A spacing row goes first, so list positions are offset by one; actions are chosen by
        // item id, never by position.
        items.add(SpacingItem.create());
        items.addAll(extraMenuItems);

        BottomMenuConfigBuilder builder = new BottomMenuConfigBuilder()
                .setTitle(song.getTitle())
                .setItems(items)
                .setDataSource((v, dialog, item, selectedItems) -> handleSongMenuAction(song, songMenuHandler, v, dialog, item, selectedItems))
                .setDismissAction(SectionItem.create(new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View v, Dialog dialog, List<Object> result, List<Integer> selectedItems) {
                        SongPopupMenu.showProperties(activity, song);
                        FirebaseEventTracker.logExtraValueEvent("song_menu", "Properties");
                    }
                }))
                .setCancelAction(SectionItem.create(new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View v, Dialog dialog, List<Object> result, List<Integer> selectedItems) {
                        SongUtils.shareSingleSong(activity, song);
                        FirebaseEventTracker.logExtraValueEvent("song_menu", "Share");
                    }
                }));

        CommonBottomMenuDialog menuDialog = BottomMenuDialogs.show(activity, builder.build());
        if (menuDialog != null) {
            menuDialog.setDismissListener(dismissListener);
        }
    }

    /**
     * Dispatches on the clicked item's id, which getPosition returns. Each branch wraps the song
     * in a one-element list for the list-based helpers, runs its action and logs a "song_menu"
     * event. After the switch the action listener receives the id and the sheet is dismissed, so
     * an id with no branch, such as 13 or 15, only reaches the listener.
     */
    private void handleSongMenuAction(Song song, ActionCallback<Integer> songMenuHandler, View v, Dialog dialog, TextItem item, List<Integer> selectedItems) {
        if (item != null) {
            List<Song> songsToHandle = new ArrayList<>();
            songsToHandle.add(song);
            switch (item.getPosition()) {
                case 2:
                    PlayNextHelper.enqueueNext(activity, songsToHandle);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "AddToQueue");
                    break;
                case 1:
                    PlayNextHelper.playNext(activity, songsToHandle);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "PlayNext");
                    break;
                case 3:
                    // The presenter is reused across clicks, and the excluded playlist is set
                    // again on every use so it always matches the current playlist field, which
                    // may be null.
                    if (playlistHelper == null) {
                        playlistHelper = new AddToPlaylistPresenter(activity, disposables);
                    }
                    playlistHelper.setExcludedPlaylist(playlist);
                    playlistHelper.showForSongs(song);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "AddToPlaylist");
                    break;
                case 4:
                    showGoToMenu(song);
                    break;
                case 5:
                    SongUtils.addSongsToFavorites(activity, songsToHandle);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "AddToFavorite");
                    break;
                case 6:
                    // The caller's handler is told about the exclusion with result 6, a null view
                    // and a null dialog, before ExcludeHelper removes the song.
                    if (songMenuHandler != null) {
                        songMenuHandler.onAction(null, null, 6, selectedItems);
                    }
                    ExcludeHelper.excludeSong(activity, song);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "AddToBlacklist");
                    break;
                case 7:
                    ScreenNavigator.openTagEditor(activity, song);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "EditTags");
                    break;
                case 8:
                    // A song with no id, or with id -1, gets no cover editor. The return also
                    // skips the event, the action listener and the dismiss call below.
                    if (song.getId() == null || song.getId() == -1L) {
                        return;
                    }
                    ScreenNavigator.openCoverEditor(activity, song);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "ChangeCover");
                    break;
                case 9:
                    // The edit intent names RingtoneEditActivity in this package explicitly and
                    // carries song.data as its URI. Only a MainActivityBase host starts it for
                    // result, with request code 1234. The event is logged even when the file is
                    // not editable.
                    if (AudioEditChecker.isEditable(song.data)) {
                        Intent editIntent = new Intent("android.intent.action.EDIT", Uri.parse(song.data));
                        editIntent.setClassName(activity.getPackageName(), RingtoneEditActivity.class.getName());
                        if (activity instanceof MainActivityBase) {
                            activity.startActivityForResult(editIntent, 1234);
                        } else {
                            activity.startActivity(editIntent);
                        }
                    } else {
                        SongUtils.showStringResourceToast(activity, R.string.str_msg_not_support_edit_audio_file, "not_supedit");
                    }
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "EditAudio");
                    break;
                case 10:
                    // Rename is refused only while this exact song is playing, matched by
                    // cursorId. If the player is paused, the rename dialog opens even for the
                    // current song.
                    if (MusicPlayer.isPlaying() && MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                        SongUtils.showStringResourceToast(activity, R.string.str_msg_song_playing_song_rename, "song2_rename");
                    } else {
                        MusicPlayer.showRenameDialog(activity, song);
                    }
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "EditFileName");
                    break;
                case 11:
                    // Setting a ringtone needs the write-settings permission. Without it a confirm
                    // dialog explains the step and, on Android M and later, opens the system
                    // screen to grant it. The ringtone is not set on that path, so the user has to
                    // choose the item again after granting.
                    if (!SongUtils.canWriteSettings(activity)) {
                        DialogUtils.showConfirmDialog(activity,
                                R.string.str_lbl_set_as_ringtone, R.string.str_guide_set_ringtone,
                                new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            SongUtils.openWriteSettings(activity);
                                        }
                                    }
                                });
                    } else {
                        SongUtils.setAsRingtone(activity, song);
                    }
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "SetAsRingtone");
                    break;
                case 12:
                    SongUtils.deleteSongsWithDefaults(activity, songsToHandle);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "Delete");
                    break;
                case 14:
                    MusicPlayer.removeSongFromQueue(song);
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "RemoveFromQueue");
                    break;
                case 26:
                    // Uses the id of the playlist field; the full menus add item 26 only when that
                    // field is non-null.
                    SongUtils.removeSongFromPlaylistAsync(song, playlist.getId());
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "RemoveFromPlaylist");
                    break;
                case 27:
                    // Book removal receives its own immutable one-element list instead of
                    // songsToHandle.
                    SongUtils.removeFromAudioBook(activity, Collections.singletonList(song));
                    FirebaseEventTracker.logExtraValueEvent("song_menu", "RemoveFromBook");
                    break;
            }
        }
        if (actionListener != null) {
            actionListener.onActionSelected(item.getPosition());
        }
        dialog.dismiss();
    }

    /**
     * Entry point for a caller-supplied item list. A null song shows nothing, and no handler or
     * dismiss listener is attached.
     */
    public void showMenu(Song song, List<CountedTextItem> extraMenuItems) {
        if (song == null) {
            return;
        }
        showSongMenu(song, extraMenuItems, null, null);
    }

    /**
     * Builds the standard twelve-item single-song menu, then adjusts it for playlist and mode.
     * Example: inside a user playlist that is not the favorites list, with mode 6, ids
     * [1,2,3,4,5,6,...] become [1,2,3,26,4,...] after the playlist insert. They then become
     * [1,2,3,27,26,4,...] after the book insert, because both inserts go to index 3.
     */
    public void showFullSongMenu(Song song) {
        // Kept in a variable so it can be removed by identity when the playlist is the favorites
        // list.
        CountedTextItem addToFavItem = createItem(activity, 5, R.string.str_action_add_to_favorites, R.drawable.ic_menu_favorites);
        List<CountedTextItem> menuItems = new ArrayList<>(Arrays.asList(
                createItem(activity, 1, R.string.str_action_play_next, R.drawable.ic_menu_play_next),
                createItem(activity, 2, R.string.str_lbl_add_to_queue, R.drawable.ic_menu_add_to_queue),
                createItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist),
                createItem(activity, 4, R.string.action_go_to_album_artist_folder, R.drawable.ic_menu_go_to),
                addToFavItem,
                createBlacklistItem(activity),
                createItem(activity, 7, R.string.str_mi_edit_song_tag, R.drawable.ic_menu_tags),
                createCoverItem(activity),
                createItem(activity, 9, R.string.str_edit_audio, R.drawable.ic_menu_trim_audio),
                createItem(activity, 10, R.string.str_edit_file_name, R.drawable.ic_menu_edit),
                createRingtoneItem(activity),
                createDeleteItem(activity)
        ));
        // Mutable copy, because Arrays.asList is fixed-size and items are removed and inserted
        // below.
        List<CountedTextItem> uniqueMenuItems = new ArrayList<>(menuItems);
        if (playlist != null) {
            if (playlist.getFavorite())
                uniqueMenuItems.remove(addToFavItem);
            // Most-played, recently-added and recently-played lists never offer
            // remove-from-playlist.
            if (!(PlaylistDefaults.isMostPlayedPlaylist(playlist)
                    || PlaylistDefaults.isRecentlyAddedPlaylist(playlist)
                    || PlaylistDefaults.isRecentlyPlayedPlaylist(playlist))) {
                uniqueMenuItems.add(3, CountedTextItem.create(26, activity.getString(R.string.str_mi_remove_from_playlist), R.drawable.ic_menu_remove_from_playlist));
            }
        }
        // Inserted at the same index after the playlist item, so in mode 6 the book removal sits
        // above remove-from-playlist.
        if (mode == 6) {
            uniqueMenuItems.add(3, CountedTextItem.create(27, activity.getString(R.string.action_remove_from_books_list), R.drawable.ic_menu_remove_from_playlist));
        }
        showMenu(song, uniqueMenuItems);
    }

    /**
     * Fixed queue menu with ids 3, 7, 8, 11, 14 and 12. It has no play-next, favorites, go-to,
     * blacklist, audio editing or file-name editing, and it adds remove-from-queue (14). Like
     * showMenu, it shows nothing for a null song.
     */
    public void showQueueMenu(Song song) {
        showMenu(song, Arrays.asList(
                createItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist),
                createItem(activity, 7, R.string.str_mi_edit_song_tag, R.drawable.ic_menu_tags),
                createCoverItem(activity),
                createRingtoneItem(activity),
                createItem(activity, 14, R.string.remove_from_queue, R.drawable._ic_all_remove_from_queue),
                createDeleteItem(activity)
        ));
    }

    /**
     * Uses the same item list and the same playlist and mode adjustments as showFullSongMenu, but
     * calls showSongMenu directly with the handler. The handler is consulted only for the
     * blacklist choice, id 6.
     */
    public void showSongMenuWithHandler(Song song, ActionCallback<Integer> songMenuHandler) {
        CountedTextItem addToFavItem = createItem(activity, 5, R.string.str_action_add_to_favorites, R.drawable.ic_menu_favorites);
        List<CountedTextItem> menuItems = new ArrayList<>(Arrays.asList(
                createItem(activity, 1, R.string.str_action_play_next, R.drawable.ic_menu_play_next),
                createItem(activity, 2, R.string.str_lbl_add_to_queue, R.drawable.ic_menu_add_to_queue),
                createItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist),
                createItem(activity, 4, R.string.action_go_to_album_artist_folder, R.drawable.ic_menu_go_to),
                addToFavItem,
                createBlacklistItem(activity),
                createItem(activity, 7, R.string.str_mi_edit_song_tag, R.drawable.ic_menu_tags),
                createCoverItem(activity),
                createItem(activity, 9, R.string.str_edit_audio, R.drawable.ic_menu_trim_audio),
                createItem(activity, 10, R.string.str_edit_file_name, R.drawable.ic_menu_edit),
                createRingtoneItem(activity),
                createDeleteItem(activity)
        ));
        List<CountedTextItem> uniqueMenuItems = new ArrayList<>(menuItems);
        if (playlist != null) {
            if (playlist.getFavorite())
                uniqueMenuItems.remove(addToFavItem);
            if (!(PlaylistDefaults.isMostPlayedPlaylist(playlist)
                    || PlaylistDefaults.isRecentlyAddedPlaylist(playlist)
                    || PlaylistDefaults.isRecentlyPlayedPlaylist(playlist))) {
                uniqueMenuItems.add(3, CountedTextItem.create(26, activity.getString(R.string.str_mi_remove_from_playlist), R.drawable.ic_menu_remove_from_playlist));
            }
        }
        if (mode == 6) {
            uniqueMenuItems.add(3, CountedTextItem.create(27, activity.getString(R.string.action_remove_from_books_list), R.drawable.ic_menu_remove_from_playlist));
        }
        showSongMenu(song, uniqueMenuItems, songMenuHandler, null);
    }

    /**
     * Menu for a selection of songs titled with the "more" string. It offers play next, add to
     * queue, add to books and blacklist, plus add-to-playlist when that is allowed. The cancel
     * slot shares every song and closes the sheet itself. List clicks go to handleMoreAction.
     */
    public void showMultiSongMenu(List<Song> songs, ActionCallback<TextItem> songMenuHandler) {
        List<ListItem> menuItems = Arrays.asList(
                SpacingItem.create(),
                createItem(activity, 1, R.string.str_action_play_next, R.drawable.ic_menu_play_next),
                createItem(activity, 2, R.string.str_lbl_add_to_queue, R.drawable.ic_menu_add_to_queue),
                createItem(activity, 13, R.string.action_add_to_books, R.drawable.ic_menu_add_to_books),
                createBlacklistItem(activity)
        );
        List<ListItem> uniqueMenuItems = new ArrayList<>(menuItems);
        // Index 0 is the spacing row, so index 3 is add-to-books (13); in mode 6 the list becomes
        // [spacing,1,2,6].
        if (mode == 6) {
            uniqueMenuItems.remove(3);
        }
        // Add-to-playlist appears inside a non-special playlist or in mode 6, right after the
        // spacing row; in mode 6 the result is [spacing,3,1,2,6].
        if ((playlist != null && !PlaylistDefaults.isSpecialPlaylist(playlist)) || mode == 6) {
            uniqueMenuItems.add(1, createItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist));
        }

        BottomMenuConfigBuilder builder = new BottomMenuConfigBuilder()
                .setTitleRes(R.string.more)
                .setItems(uniqueMenuItems)
                .setDataSource((v, dialog, item, selectedItems) -> handleMoreAction(songs, songMenuHandler, v, dialog, item, selectedItems))
                .setCancelAction(SectionItem.create(new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View v, Dialog dialog, List<Object> result, List<Integer> selectedItems) {
                        SongUtils.shareSongs(activity, songs);
                        dialog.dismiss();
                    }
                }));

        BottomMenuDialogs.show(activity, builder.build());
    }

    /**
     * Runs the bulk action for the clicked id and then dismisses the sheet. For every id except 3,
     * the caller's handler runs right after the action. For id 3 it runs only from the presenter's
     * callback, so the caller reacts after the presenter reports a playlist rather than on the
     * click itself.
     */
    private void handleMoreAction(List<Song> songs, ActionCallback<TextItem> songMenuHandler, View v, Dialog dialog, TextItem item, List<Integer> selectedItems) {
        if (item != null) {
            if (item.getPosition() == 1) {
                MusicPlayer.appendToPlayingQueue(songs);
            } else if (item.getPosition() == 2) {
                MusicPlayer.addToPlayingQueue(songs);
            } else if (item.getPosition() == 13) {
                // The save task's disposable joins the caller's container when one was given.
                io.reactivex.disposables.Disposable disposable = SongUtils.saveSongsTask(activity, songs);
                if (disposables != null) {
                    disposables.add(disposable);
                }
            } else if (item.getPosition() == 3) {
                if (playlistHelper == null) {
                    playlistHelper = new AddToPlaylistPresenter(activity, disposables);
                }
                playlistHelper.setExcludedPlaylist(playlist);
                playlistHelper.show(addedPlaylist -> {
                    if (songMenuHandler != null) {
                        songMenuHandler.onAction(v, dialog, item, selectedItems);
                    }
                }, songs.toArray(new Song[0]));
            } else if (item.getPosition() == 6) {
                ExcludeHelper.excludeSongs2(activity, songs);
            }
            if (songMenuHandler != null && item.getPosition() != 3) {
                songMenuHandler.onAction(v, dialog, item, selectedItems);
            }
        }
        dialog.dismiss();
    }

    /**
     * Create menu items
     */
    private CountedTextItem createItem(Context context, int id, int textRes, int iconRes) {
        // Shared factory: resolves the label through the given context and pairs it with the
        // action id and the icon resource.
        return CountedTextItem.create(id, context.getString(textRes), iconRes);
    }

    /**
     * The public factories use fixed ids so other menus can reuse them: 11 ringtone, 15 theme, 8
     * cover, 12 delete, 6 blacklist, 3 add-to-playlist, 16 speed and 17 sleep timer.
     * handleSongMenuAction has no branch for 15, 16 or 17, so those ids only reach the action
     * listener.
     */
    public CountedTextItem createRingtoneItem(Context context) {
        return createItem(context, 11, R.string.str_lbl_set_as_ringtone, R.drawable.ic_menu_ringtone);
    }

    public CountedTextItem createThemeItem(Context context) {
        return CountedTextItem.create(15, context.getString(R.string.str_change_player_theme),
                R.drawable.ic_change_theme);
    }

    public CountedTextItem createCoverItem(Context context) {
        return CountedTextItem.create(8, context.getString(R.string.str_ch_cover_img),
                R.drawable.ic_menu_cover);
    }

    public CountedTextItem createDeleteItem(Context context) {
        return createItem(context, 12, R.string.str_mi_delete,
                R.drawable.ic_menu_delete);
    }

    public CountedTextItem createBlacklistItem(Context context) {
        return createItem(context, 6, R.string.str_s_add_to_blacklist, R.drawable.ic_menu_hide_folder);
    }

    public CountedTextItem createAddToPlaylistItem(Context context) {
        return CountedTextItem.create(3, context.getString(R.string.str_add_to_playlist),
                R.drawable.ic_menu_add_to_playlist);
    }

    public CountedTextItem createSpeedItem(Context context) {
        return CountedTextItem.create(16, context.getString(R.string.str_volume_and_speed),
                R.drawable._ic_all_speed);
    }

    public CountedTextItem createSleepTimerItem(Context context) {
        return CountedTextItem.create(17, context.getString(R.string.txt_sleep_timer),
                R.drawable._ic_all_timer);
    }

    /**
     * Handlers for the menu
     */
    private void showGoToMenu(Song song) {
        // Submenu ids restart at 1, 2 and 3; handleGoToAction reads them, and handleSongMenuAction
        // never sees them.
        CountedTextItem albumItem = createItem(activity, 1, R.string.str_jump_to_album, R.drawable.ic_menu_album);
        CountedTextItem artistItem = createItem(activity, 2, R.string.str_jump_to_artist, R.drawable.ic_menu_artist);
        CountedTextItem folderItem = createItem(activity, 3, R.string.str_jump_to_folder, R.drawable.ic_menu_folder);

        List<CountedTextItem> menuItems = new ArrayList<>(Arrays.asList(albumItem, artistItem, folderItem));
        // The entry for the screen's own kind is dropped: mode 1 removes album, mode 2 removes
        // artist and mode 5 removes folder.
        if (mode == 1) {
            menuItems.remove(albumItem);
        } else if (mode == 2) {
            menuItems.remove(artistItem);
        } else if (mode == 5) {
            menuItems.remove(folderItem);
        }

        BottomMenuConfigBuilder builder = new BottomMenuConfigBuilder()
                .setTitleRes(R.string.action_go_to)
                .setItems(menuItems)
                .setDataSource((v, dialog, item, selectedItems) -> handleGoToAction(song, v, dialog, item, selectedItems));

        // The posted task runs after the current click returns, so handleSongMenuAction's dismiss
        // of the song sheet happens first, and the submenu opens 150 ms later.
        handler.postDelayed(() -> showJumpMenu(builder), 150);
    }

    /**
     * Maps ids 1, 2 and 3 to album, artist and folder navigation, each with a "GoTo_" event; the
     * sheet closes for any item, including a null one.
     */
    private void handleGoToAction(Song song, View v, Dialog dialog, TextItem item, List<Integer> selectedItems) {
        if (item != null) {
            if (item.getPosition() == 1) {
                SongUtils.goToAlbum(activity, song);
                FirebaseEventTracker.logExtraValueEvent("song_menu", "GoTo_Album");
            } else if (item.getPosition() == 2) {
                SongUtils.goToArtist(activity, song);
                FirebaseEventTracker.logExtraValueEvent("song_menu", "GoTo_Artist");
            } else if (item.getPosition() == 3) {
                SongUtils.goToFolder(activity, song);
                FirebaseEventTracker.logExtraValueEvent("song_menu", "GoTo_Folder");
            }
        }
        dialog.dismiss();
    }

    private void showJumpMenu(BottomMenuConfigBuilder builder) {
        BottomMenuDialogs.show(activity, builder.build());
    }

    public void showSortMenu() {
        // The hide-short-song and blacklist rows are shown only outside modes 3 and 6 and only
        // when no playlist is set.
        showSortDialog(mode != 6 && mode != 3 && playlist == null);
    }

    /**
     * Builds the sort sheet from three parts. Group 101 holds the sort fields, with the current
     * type preselected through setLevel. Group 102 holds the direction, with 16 or 17 preselected.
     * The inflated hide-options view is appended when requested. That view's controls are wired
     * even when it is not added. The negative slot carries the confirm label and applies the
     * choice, and the positive slot carries cancel and only closes the sheet.
     */
    public void showSortDialog(final boolean showHideOptions) {
        Pair<SongSort, Boolean> sortStateInfo = getSortState();
        SongSort sortState = sortStateInfo.first;
        boolean isSongSortAscending = sortStateInfo.second;

        // Inflated without a parent, because the sheet hosts it as a ViewItem row.
        View sortHideSongsMenuView = LayoutInflater.from(activity).inflate(R.layout.custom_sort_hide_songs, null);

        TaggedItem.create(10, activity.getString(R.string.str_s_most_played));
        // These tag ids are the SongSort ids that SongSort.getSongSort receives on confirm; the
        // display order (1,3,2,4,5,9) differs from the id order.
        List<TaggedItem> popupMenuItems = Arrays.asList(
                TaggedItem.create(1, activity.getString(R.string.str_lbl_title)),
                TaggedItem.create(3, activity.getString(R.string.str_artist)),
                TaggedItem.create(2, activity.getString(R.string.str_album)),
                TaggedItem.create(4, activity.getString(R.string.str_lbl_duration)),
                TaggedItem.create(5, activity.getString(R.string.str_lbl_date_added)),
                TaggedItem.create(9, activity.getString(R.string.str_lbl_date_modified))
        );

        // Ids 16 and 17 in group 102 are the values the confirm action tests to tell the
        // direction.
        List<ListItem> sortGroups = Arrays.asList(
                GroupItem.create(101, new ArrayList<>(popupMenuItems))
                        .setLevel(sortState.getType()),
                SpacingItem.create(),
                GroupItem.create(102,
                        Arrays.asList(
                                TaggedItem.create(16, activity.getString(R.string.str_lbl_ascending)),
                                TaggedItem.create(17, activity.getString(R.string.sort_descending))
                        ))
                        .setLevel(isSongSortAscending ? 16 : 17)
        );

        List<ListItem> songMenuItems = new ArrayList<>(sortGroups);
        if (showHideOptions) {
            songMenuItems.addAll(Arrays.asList(SpacingItem.create(), ViewItem.createVisible(sortHideSongsMenuView)));
        }

        // The views are kept in fields so the switch listener, the duration dialog and the async
        // folder load can update them later.
        hideSongValueView = sortHideSongsMenuView.findViewById(R.id.tv_hide_short_song_value);
        hideSongSwitch = sortHideSongsMenuView.findViewById(R.id.sw_hide_song);
        // The switch is set from preferences before its listener is attached, so this first
        // setChecked neither writes the preference nor posts an event.
        updateHideShortSongText(hideSongValueView, hideSongSwitch);
        hideSongSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onHideShortSongChanged(buttonView, isChecked));
        sortHideSongsMenuView.findViewById(R.id.item_hide_short_songs).setOnClickListener(this::onHideShortSongClick);

        blacklistValueView = sortHideSongsMenuView.findViewById(R.id.tv_blacklist_value);
        // Fills the blacklist summary asynchronously; the text is set when the query result
        // reaches the main thread.
        loadExcludedFolders();
        sortHideSongsMenuView.findViewById(R.id.item_blacklist).setOnClickListener(this::onBlacklistClick);

        BottomMenuConfigBuilder builder = new BottomMenuConfigBuilder()
                .setTitleRes(R.string.str_lbl_sort_by)
                .setItems(songMenuItems)
                .setNegativeAction(SectionItem.createWithId(R.string.confirm, new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View v, Dialog dialog, List<Object> result, List<Integer> selectedItems) {
                        SongSort songSort;
                        // An empty selection leaves every preference untouched, and the sheet
                        // still closes.
                        if (!UtilsLib.isEmptyList(selectedItems)) {
                            // Example: selection [3,17] gives ascending false, and removing 17
                            // leaves [3], so sort id 3 is saved. A selection of only [16] becomes
                            // empty, so the general song sort is saved, even under a mode-specific
                            // screen.
                            boolean songSortAscending = selectedItems.contains(16);
                            SongSort lastSongSort = PreferenceHelper.getSongSortBy(activity);
                            // Drop the direction id so only the sort field id remains
                            selectedItems.remove(Integer.valueOf(songSortAscending ? 16 : 17));
                            songSort = (selectedItems.size() > 0) ? SongSort.getSongSort(selectedItems.get(0)) : lastSongSort;
                            saveSortPreference(songSort, songSortAscending);
                            // No SONG_SORT event is posted in mode 6.
                            if (mode != 6) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new Event(EventType.SONG_SORT));
                            }
                        }
                        dialog.dismiss();
                    }
                }))
                .setPositiveAction(SectionItem.createWithId(R.string.cancel, new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View v, Dialog dialog, List<Object> result, List<Integer> selectedItems) {
                        dialog.dismiss();
                    }
                }));


        // Stored so dismissMenu can close this sheet before the blacklist screen opens.
        bottomMenu = BottomMenuDialogs.show(activity, builder.build());
    }

    /**
     * Writes the chosen field and direction into the preference pair for the current mode; any
     * mode outside 1 to 6 writes the general song pair. It must stay in step with getSortState,
     * which reads the same pairs.
     */
    private void saveSortPreference(SongSort songSort, boolean songSortAscending) {
        if (mode == 1) {
            PreferenceHelper.setSongSortInAlbumAscending(activity, songSortAscending);
            PreferenceHelper.setSongSortInAlbumBy(activity, songSort);
        } else if (mode == 2) {
            PreferenceHelper.setSongSortArtistDetailsAscending(activity, songSortAscending);
            PreferenceHelper.setSongSortArtistDetailsBy(activity, songSort);
        } else if (mode == 3) {
            PreferenceHelper.setSongSortPlaylistDetailsAscending(activity, songSortAscending);
            PreferenceHelper.setSongSortPlaylistDetailsBy(activity, songSort);
        } else if (mode == 4) {
            PreferenceHelper.setSongSortGenreDetailsAscending(activity, songSortAscending);
            PreferenceHelper.setSongSortGenreDetailsBy(activity, songSort);
        } else if (mode == 5) {
            PreferenceHelper.setSongSortFolderDetailsAscending(activity, songSortAscending);
            PreferenceHelper.setSongSortFolderDetailsBy(activity, songSort);
        } else if (mode == 6) {
            PreferenceHelper.setAudioBookSortBy(activity, songSort);
            PreferenceHelper.setAudioBookSortAscending(activity, songSortAscending);
        } else {
            PreferenceHelper.setSongSortAscending(activity, songSortAscending);
            PreferenceHelper.setSongSortBy(activity, songSort);
        }
    }

    /**
     * Reads the field and ascending flag for the current mode from the pairs saveSortPreference
     * writes, and returns them as a Pair; the sort dialog uses it to preselect both groups.
     */
    public Pair<SongSort, Boolean> getSortState() {
        SongSort sortState;
        boolean isSongSortAscending;
        if (mode == 1) {
            sortState = PreferenceHelper.getSongSortInAlbumBy(activity);
            isSongSortAscending = PreferenceHelper.isSongSortInAlbumAscending(activity);

        } else if (mode == 2) {
            sortState = PreferenceHelper.getSongSortArtistDetailsBy(activity);
            isSongSortAscending = PreferenceHelper.isSongSortArtistDetailsAscending(activity);

        } else if (mode == 3) {
            sortState = PreferenceHelper.getSongSortPlaylistDetailsBy(activity);
            isSongSortAscending = PreferenceHelper.isSongSortPlaylistDetailsAscending(activity);

        } else if (mode == 4) {
            sortState = PreferenceHelper.getSongSortGenreDetailsBy(activity);
            isSongSortAscending = PreferenceHelper.isSongSortGenreDetailsAscending(activity);

        } else if (mode == 5) {
            sortState = PreferenceHelper.getSongSortFolderDetailsBy(activity);
            isSongSortAscending = PreferenceHelper.isSongSortFolderDetailsAscending(activity);

        } else if (mode == 6) {
            sortState = PreferenceHelper.getAudioBookSortBy(activity);
            isSongSortAscending = PreferenceHelper.isAudioBookSortAscending(activity);

        } else {
            sortState = PreferenceHelper.getSongSortBy(activity);
            isSongSortAscending = PreferenceHelper.isSongSortAscending(activity);
        }
        return new Pair<>(sortState, isSongSortAscending);
    }

    /**
     * Hide short songs
     */
    private void updateHideShortSongText(TextView text, SwitchCompat switchCompat) {
        // A missing view means the sort sheet has not been built yet, so nothing changes.
        if (text == null || switchCompat == null)
            return;

        // The duration is stored in milliseconds and shown in whole seconds by integer division:
        // 30000 shows 30, and 45500 shows 45.
        long duration = PreferenceHelper.getDurationHideSong(activity);
        switchCompat.setChecked(PreferenceHelper.isHideSong(activity));
        text.setText(activity.getString(R.string.str_lbl_hide_song_small) + " "
                + (duration / 1000) + " " + activity.getString(R.string.str_lbl_seconds));
        // When hiding is off, the seconds text is replaced by the disable label.
        if (!PreferenceHelper.isHideSong(activity)) {
            text.setText(activity.getString(R.string.action_disable));
        }
    }


    /**
     * Saves the switch state, refreshes the label from preferences, and posts
     * HIDE_SHORT_SONG_CHANGED on the event bus as a bare EventType, unlike SONG_SORT, which is
     * wrapped in an Event.
     */
    private void onHideShortSongChanged(CompoundButton compoundButton, boolean isChecked) {
        PreferenceHelper.setHideSong(activity, isChecked);
        updateHideShortSongText(hideSongValueView, hideSongSwitch);
        org.greenrobot.eventbus.EventBus.getDefault().post(EventType.HIDE_SHORT_SONG_CHANGED);
    }

    /**
     * Opening is deferred through a main-looper post, so it runs after the click handling has
     * returned.
     */
    private void onHideShortSongClick(View v) {
        showHideShortSongDialogLater();
    }

    /**
     * Builds the duration chooser; when it is dismissed, the label is refreshed so a newly chosen
     * duration shows in the sheet, and the dialog's input focus is cleared.
     */
    private void showHideShortSongDialog() {
        final ChooseTimeToHideSongDialog chooseTimeToHideSongDialog = new ChooseTimeToHideSongDialog(activity);
        chooseTimeToHideSongDialog.buildDialog().setDismissListener(dialog -> {
            updateHideShortSongText(hideSongValueView, hideSongSwitch);
            chooseTimeToHideSongDialog.clearInputFocus();
        });
        FirebaseEventTracker.logExtraValueEvent("main_screen_action", "song_menu_hide_short_song");
    }

    private void onBlacklistClick(View v) {
        hideAndOpenBlacklist();
    }

    /**
     * Closes the sort sheet first and then opens the blacklist screen on a later turn of the main
     * loop, after this click has returned.
     */
    private void hideAndOpenBlacklist() {
        dismissMenu();
        FirebaseEventTracker.logExtraValueEvent("main_screen_action", "song_menu_blacklist");
        new Handler(Looper.getMainLooper()).post(this::openBlacklist);
    }

    private void openBlacklist() {
        ScreenNavigator.openBlacklist(activity);
    }

    private void showHideShortSongDialogLater() {
        new Handler(Looper.getMainLooper()).post(this::showHideShortSongDialog);
    }

    /**
     * Runs the folder-name query on the io scheduler and delivers the result on the main thread;
     * errors are only logged. The subscription joins the caller's container when present, so
     * disposing that container drops a late result.
     */
    private void loadExcludedFolders() {
        io.reactivex.disposables.Disposable disposable = io.reactivex.Single.fromCallable(SongMenu::getExcludedFolderNames)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::updateBlacklistText, DebugLog::loge);

        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Static and reads only the database helper through the application module, so it has no
     * instance state to touch from the io thread.
     */
    private static List getExcludedFolderNames() {
        return ApplicationModule.getInstance().getGreenDaoHelper().getExcludeFolderNameASC();
    }

    /**
     * Builds "<folder count> <folder label> <and> <song count> <song label> <hidden label>". Only
     * counts above 1 take the plural label, so both 0 and 1 use the singular. The excluded-song
     * count is read here, on the main thread.
     */
    private void updateBlacklistText(List excludeFolder) {
        if (blacklistValueView != null) {
            StringBuilder builder = new StringBuilder();
            int numberFolder = excludeFolder.size();
            builder.append(numberFolder)
                    .append(" ")
                    .append((numberFolder > 1) ? activity.getString(R.string.lbl_folders) : activity.getString(R.string.lbl_folder));

            int numberSongs = ExcludeHelper.getExcludedSongIdList(activity).size();
            builder.append(" ")
                    .append(activity.getString(R.string.lbl_and))
                    .append(" ")
                    .append(numberSongs)
                    .append(" ")
                    .append((numberSongs > 1) ? activity.getString(R.string.str_tab_song_title) : activity.getString(R.string.str_info_song_one))
                    .append(" ")
                    .append(activity.getString(R.string.lbl_are_hidden));
            blacklistValueView.setText(builder.toString());
        }
    }

    /**
     * Callback for the single-song menu; it receives the chosen item's id after the matching
     * action has run.
     */
    public interface ActionListener {
        void onActionSelected(int action);
    }

}
