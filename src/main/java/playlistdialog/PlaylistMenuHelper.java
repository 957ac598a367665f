/*
 * Builds and handles the bottom-sheet menus shown for playlists: the per-playlist action menu, the
 * "more" menu and the sort menu. Each menu lists CountedTextItem or TaggedItem entries whose
 * numeric ids the click handlers switch on, so an id in a builder must match a branch in its
 * handler. Two actions run on the io scheduler and report back on the main thread: loading a
 * playlist's songs for the add-to-playlist picker, and deleting empty playlists after a confirm
 * dialog. When a CompositeDisposable was supplied, both subscriptions are added to it so its owner
 * can dispose them.
 */
package playlistdialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.ApplicationModule;
import app.event.Event;
import app.event.EventType;
import app.backup.PlaylistBackupHelper;
import app.listitem.CountedTextItem;
import app.listitem.GroupItem;
import app.listitem.ListItem;
import app.listitem.SectionItem;
import app.listitem.SpacingItem;
import app.listitem.TaggedItem;
import app.listitem.TextItem;
import app.playlist.PlaylistDefaults;
import app.playlist.songs.PlaylistSongLoader;

import ads.FirebaseEventTracker;

import callback.ActionCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

public class PlaylistMenuHelper {

    /**
     * Supplies strings, preferences and intents, and gets hideContent/showContent calls around the
     * empty-playlist delete.
     */
    private final BaseActivity activity;
    /**
     * Null when built with the one-argument constructor until setCallback is called; while null,
     * subscriptions are not tracked anywhere.
     */
    private io.reactivex.disposables.CompositeDisposable subscriptionHolder;

    /**
     * Created on the first add-to-playlist action and reused for later ones.
     */
    private AddToPlaylistPresenter songsHandler;
    /**
     * Holds the last delete-empty confirm dialog so showDeleteEmptyDialog can refuse to stack a
     * second one.
     */
    private com.afollestad.materialdialogs.MaterialDialog dialog;

    public PlaylistMenuHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public PlaylistMenuHelper(BaseActivity activity, io.reactivex.disposables.CompositeDisposable subscriptionHolder) {
        this.activity = activity;
        this.subscriptionHolder = subscriptionHolder;
    }

    /**
     * Loads the playlist's songs off the main thread, then hands them to onSongsLoaded, or to
     * onLoadError if loading throws.
     */
    private void addToPlaylist(final Playlist playlist) {
        io.reactivex.disposables.Disposable subscription = io.reactivex.Single.<List<Song>>create(e -> loadPlaylistSongs(playlist, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(songs -> onSongsLoaded(playlist, songs), this::onLoadError);
        if (subscriptionHolder != null) {
            subscriptionHolder.add(subscription);
        }
    }

    /**
     * Confirming the dialog leads to onDeleteConfirmed and then deleteEmptyPlaylists.
     */
    private void showDeleteEmptyDialog() {
        // A second tap while the dialog is still visible does nothing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showDialogWithOkText(activity,
                activity.getString(R.string.action_delete_empty_playlist),
                activity.getString(R.string.msg_confirm_delete_empty_playlist),
                activity.getString(R.string.delete),
                this::onDeleteConfirmed);
    }

    /**
     * The content is hidden before the background work starts, and both onDeleteSuccess and
     * onDeleteError show it again.
     */
    private void deleteEmptyPlaylists() {
        if (activity == null) {
            return;
        }
        activity.hideContent();
        io.reactivex.disposables.Disposable subscription = io.reactivex.Single.<List<Playlist>>create(emitter -> loadEmptyPlaylists(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError);
        if (subscriptionHolder != null) {
            subscriptionHolder.add(subscription);
        }
    }

    /**
     * Runs on the io thread; whatever list the loader returns is emitted as the single result.
     */
    private void loadPlaylistSongs(Playlist playlist, io.reactivex.SingleEmitter<List<Song>> emitter) {
        List<Song> songs = new PlaylistSongLoader(activity, subscriptionHolder, playlist).loadSongs();
        emitter.onSuccess(songs);
    }

    /**
     * Passes the source playlist to the presenter as its excluded playlist, then opens the picker
     * for the loaded songs converted to an array.
     */
    private void onSongsLoaded(Playlist playlist, List<Song> songs) {
        if (activity == null) {
            return;
        }
        if (songsHandler == null) {
            songsHandler = new AddToPlaylistPresenter(activity, subscriptionHolder);
        }
        songsHandler.setExcludedPlaylist(playlist);
        songsHandler.showForSongs(songs.toArray(new Song[0]));
    }

    /**
     * Logs the message and shows the common error toast.
     */
    private void onLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }

    /**
     * The dialog and the chosen action are ignored; any confirm callback starts the delete.
     */
    private void onDeleteConfirmed(com.afollestad.materialdialogs.MaterialDialog d, com.afollestad.materialdialogs.DialogAction which) {
        deleteEmptyPlaylists();
    }

    /**
     * Runs on the io thread. It reads the playlists with the stored sort field, sort order and
     * smart-playlist flag. It resets each playlist's song list before checking it, then deletes
     * the playlists that have no songs to show.
     */
    private void loadEmptyPlaylists(io.reactivex.SingleEmitter<List<Playlist>> emitter) {
        List<Playlist> emptyPlaylists = new ArrayList<>();
        GreenDAOHelper helper = ApplicationModule.getInstance().getGreenDaoHelper();
        List<Playlist> playlists = helper.getPlaylistList(PreferenceHelper.getPlaylistSort(activity),
                PreferenceHelper.isPlaylistSortAscending(activity),
                PreferenceHelper.isSmartPlaylistShow(activity));
        for (Playlist playlist : playlists) {
            // The count below must reflect freshly loaded songs rather than a list cached on the
            // object.
            playlist.resetSongList();
            if (playlist.getSongShowInPlaylist().size() == 0) {
                emptyPlaylists.add(playlist);
            }
        }
        // The delete call is skipped when nothing is empty, but the empty list is still emitted,
        // so the success toast also appears after zero deletions.
        if (!UtilsLib.isEmptyList(emptyPlaylists)) {
            helper.deletePlayLists(emptyPlaylists);
        }
        emitter.onSuccess(emptyPlaylists);
    }

    /**
     * UI work happens only if the activity is still alive when the result arrives.
     */
    private void onDeleteSuccess(List<Playlist> playlists) {
        if(!activity.isDestroyed()) {
            activity.showContent();
            ToastUtils.showLong(activity.getString(R.string.msg_delete_empty_playlist_success));
        }
    }

    /**
     * Logs the cause rather than the message. If the activity is alive, the content is shown again
     * and a failure toast appears.
     */
    private void onDeleteError(Throwable throwable) {
        DebugLog.loge(throwable.getCause());
        if(!activity.isDestroyed()) {
            activity.showContent();
            ToastUtils.showLong(activity.getString(R.string.msg_delete_empty_playlist_failed));
        }
    }

    /**
     * Dispatches on the item id set in showPlaylistMenu: 1 play, 2 shuffle, 3 play next, 4 add to
     * queue, 5 add to another playlist, 6 favorites, 7 exclude, 8 rename, 9 change cover, 10
     * home-screen shortcut, 11 delete, 12 back up this playlist. Each branch also logs an
     * analytics event, and the sheet is dismissed whatever was tapped.
     */
    private void onPlaylistMenuAction(
            final MediaActionHelper actionHelper,
            final Playlist playlist,
            View v,
            final Dialog dialog, TextItem textItem,
            List data) {
        if (textItem != null) {
            if (textItem.getPosition() == 1) {
                actionHelper.handleAction(playlist, SongMenuAction.PLAY);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "Play");
            } else if (textItem.getPosition() == 2) {
                actionHelper.handleAction(playlist, SongMenuAction.SHUFFLE_ALL);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "Shuffle");
            } else if (textItem.getPosition() == 3) {
                actionHelper.handleAction(playlist, SongMenuAction.PLAY_NEXT);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "PlayNext");
            } else if (textItem.getPosition() == 4) {
                actionHelper.handleAction(playlist, SongMenuAction.ADD_TO_QUEUE);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "AddToQueue");
            } else if (textItem.getPosition() == 5) {
                addToPlaylist(playlist);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "AddToPlaylist");
            } else if (textItem.getPosition() == 6) {
                actionHelper.handleAction(playlist, SongMenuAction.ADD_TO_FAVORITES);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "AddToFavorite");
            } else if (textItem.getPosition() == 7) {
                ExcludeHelper.excludePlaylist(activity, playlist);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "AddToBlacklist");
            } else if (textItem.getPosition() == 8) {
                actionHelper.handleAction(playlist, SongMenuAction.RENAME);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "Rename");
            } else if (textItem.getPosition() == 9) {
                // Opens the cover editor with a cover-type extra and the playlist id as intent
                // extras.
                Intent intent = new Intent(activity, ActivityChangeCover.class);
                intent.putExtra("EDIT_COVER_TYPE_KEY", 2);
                intent.putExtra("EDIT_COVER_PLID", playlist.getId());
                activity.startActivity(intent);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "ChangeCover");
            } else if (textItem.getPosition() == 10) {
                ShortcutHelper.getInstance().pinShortcut(playlist);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "AddToHomeScreen");
            } else if (textItem.getPosition() == 11) {
                actionHelper.handleAction(playlist, SongMenuAction.DELETE);
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "Delete");
            } else if (textItem.getPosition() == 12) {
                // The backup dialog takes a list, so the single playlist is wrapped in one.
                List<Playlist> playlists = new ArrayList<>();
                playlists.add(playlist);
                PlaylistBackupHelper.showBackupDialog(activity, playlists);
                FirebaseEventTracker.logExtraValueEvent("backup_playlist", "backup_one");
                FirebaseEventTracker.logExtraValueEvent("playlist_menu", "Backup");
            }
        }
        dialog.dismiss();
    }

    /**
     * Dispatches on the ids set in showMoreMenu: 1 back up all, 2 restore, 3 hide smart playlists,
     * 4 show them, 5 ask to delete empty playlists, 6 run the caller's manage callback. The sheet
     * is dismissed afterwards in every case.
     */
    private void onMoreMenuAction(final Runnable runnable,
            View v, final Dialog dialog, TextItem textItem,
            List data) {

        if (textItem != null) {
            if (textItem.getPosition() == 1) {
                PlaylistBackupHelper.onBackupAllRequested(activity);
                FirebaseEventTracker.logExtraValueEvent(
                        "backup_playlist", "backup_all");
                FirebaseEventTracker.logExtraValueEvent(
                        "main_screen_action", "playlist_backup_all_playlists");
            } else if (textItem.getPosition() == 2) {
                PlaylistBackupHelper.restorePlaylists(activity);
                FirebaseEventTracker.logExtraValueEvent(
                        "backup_playlist", "restore");
                FirebaseEventTracker.logExtraValueEvent(
                        "main_screen_action", "playlist_restore_playlist");
            } else if (textItem.getPosition() == 3) {
                PreferenceHelper.hideSmartPlaylist(activity);
                FirebaseEventTracker.logExtraValueEvent(
                        "main_screen_action", "playlist_hide_smart_playlist");
            } else if (textItem.getPosition() == 4) {
                PreferenceHelper.enableSmartPlaylist(activity);
                FirebaseEventTracker.logExtraValueEvent(
                        "main_screen_action", "playlist_show_smart_playlist");
            } else if (textItem.getPosition() == 5) {
                FirebaseEventTracker.logExtraValueEvent(
                        "main_screen_action", "playlist_delete_empty_playlist");
                // Only opens the confirm dialog; the delete itself runs after the user confirms.
                showDeleteEmptyDialog();
            } else if (textItem.getPosition() == 6) {
                // A null callback makes this item a no-op apart from the analytics event.
                if (runnable != null) {
                    runnable.run();
                }
                FirebaseEventTracker.logExtraValueEvent(
                        "main_screen_action", "playlist_show_manage_playlist");
            }
        }
        dialog.dismiss();
    }

    /**
     * Replaces the holder for subscriptions created from now on; earlier subscriptions stay in
     * whichever holder they were added to.
     */
    public void setCallback(io.reactivex.disposables.CompositeDisposable subscriptionHolder) {
        this.subscriptionHolder = subscriptionHolder;
    }

    /**
     * Returns without showing anything for a null playlist.
     */
    public void showPlaylistMenu(Playlist playlist) {
        if (playlist == null) {
            return;
        }
        // Items that may be pruned below are kept in locals, because List.remove finds them by
        // equality with these same objects.
        CountedTextItem addToFavorite = CountedTextItem.create(6, activity.getString(R.string.str_action_add_to_favorites), R.drawable.ic_menu_favorites);
        CountedTextItem rename = CountedTextItem.create(8, activity.getString(R.string.str_mi_rename), R.drawable.ic_menu_tags);
        CountedTextItem changeCover = CountedTextItem.create(9, activity.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover);
        CountedTextItem delete = CountedTextItem.create(11, activity.getString(R.string.str_mi_delete), R.drawable.ic_menu_delete);
        CountedTextItem backup = CountedTextItem.create(12, activity.getString(R.string.txt_backup), R.drawable.ic_menu_backup2);

        List<ListItem> playlistItems = Arrays.asList(
                SpacingItem.create(),
                CountedTextItem.create(1, activity.getString(R.string.play), R.drawable.ic_menu_play),
                CountedTextItem.create(2, activity.getString(R.string.play_shuffle), R.drawable.ic_shuffle),
                CountedTextItem.create(3, activity.getString(R.string.str_action_play_next), R.drawable.ic_menu_play_next),
                CountedTextItem.create(4, activity.getString(R.string.str_lbl_add_to_queue), R.drawable.ic_menu_add_to_queue),
                CountedTextItem.create(5, activity.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist),
                addToFavorite,
                CountedTextItem.create(7, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_menu_hide_folder),
                rename,
                changeCover,
                CountedTextItem.create(10, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                delete,
                backup
        );
        // Arrays.asList gives a fixed-size list whose remove throws UnsupportedOperationException,
        // so pruning is done on an ArrayList copy.
        List<ListItem> itemList = new ArrayList<>(playlistItems);
        // Special playlists lose rename, change cover and delete. The favorite one also loses
        // add-to-favorites, and other special ones lose backup. For a special favorite playlist,
        // 12 entries become 8.
        if (PlaylistDefaults.isSpecialPlaylist(playlist)) {
            itemList.remove(rename);
            itemList.remove(changeCover);
            itemList.remove(delete);
            if (playlist.getFavorite()) {
                itemList.remove(addToFavorite);
            } else {
                itemList.remove(backup);
            }
        }
        // A single helper is shared by every action chosen in this sheet.
        MediaActionHelper actionHelper = new MediaActionHelper(activity);
        BottomMenuConfig.BottomMenuConfigBuilder builder =
                new BottomMenuConfig.BottomMenuConfigBuilder()
                        .setTitle(playlist.getShowedPlaylistName())
                        .setItems(itemList)
                        .setDataSource((view, dialog, item, selectedItems) ->
                                onPlaylistMenuAction(actionHelper, playlist, view, dialog, item, selectedItems))
                        .setCancelAction(SectionItem.create(new ActionCallback<List<Object>>() {
                            @Override
                            public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
                                // This cancel-slot action shares the playlist rather than only
                                // closing the sheet.
                                actionHelper.handleAction(playlist, SongMenuAction.SHARE);
                            }
                        }));

        BottomMenuDialogs.show(activity, builder.build());
    }

    /**
     * The callback is run when the manage item is tapped.
     */
    public void showMoreMenu(Runnable callback) {
        // The variable addToFavorite holds the smart-playlist toggle. It is id 3 (hide) while
        // smart playlists are shown, otherwise id 4 (show), so only one of the two branches can be
        // reached.
        CountedTextItem addToFavorite = CountedTextItem.create(3, activity.getString(R.string.action_hide_smart_playlist), R.drawable.ic_menu_hide);
        if (!PreferenceHelper.isSmartPlaylistShow(activity)) {
            addToFavorite = CountedTextItem.create(4, activity.getString(R.string.action_show_smart_playlist), R.drawable.ic_menu_show);
        }

        List<Object> playlistItems = Arrays.asList(
                SpacingItem.create(),
                CountedTextItem.create(1, activity.getString(R.string.action_backup_all_playlists), R.drawable.ic_menu_backup2),
                CountedTextItem.create(2, activity.getString(R.string.action_restore_playlist), R.drawable.ic_menu_file_restore),
                addToFavorite,
                CountedTextItem.create(5, activity.getString(R.string.action_delete_empty_playlist), R.drawable.ic_menu_delete_empty),
                CountedTextItem.create(6, activity.getString(R.string.action_manage), R.drawable.ic_menu_manage)
        );

        BottomMenuConfig.BottomMenuConfigBuilder builder =
                new BottomMenuConfig.BottomMenuConfigBuilder()
                        .setTitleRes(R.string.more)
                        .setItems(playlistItems)
                        .setDataSource((view, dialog, item, selectedItems) -> onMoreMenuAction(callback, view, dialog, item, selectedItems));

        BottomMenuDialogs.show(activity, builder.build());
    }

    /**
     * Opens a two-group picker preselected with the stored sort field and order; confirming saves
     * both and posts a PLAYLIST_SORT event.
     */
    public void showSortMenu() {
        final PlaylistSort playlistSort = PreferenceHelper.getPlaylistSort(activity);
        boolean isCheckedAscending = PreferenceHelper.isPlaylistSortAscending(activity);

        // Group 101 holds the sort field ids (1-4), group 102 the order ids (16 ascending, 17 descending)
        List<Object> items = Arrays.asList(
                GroupItem.create(101,
                        Arrays.asList(
                                TaggedItem.create(1, activity.getString(R.string.lbl_user_manual)),
                                TaggedItem.create(2, activity.getString(R.string.str_pl_name)),
                                TaggedItem.create(3, activity.getString(R.string.str_lbl_date_added)),
                                TaggedItem.create(4, activity.getString(R.string.str_lbl_date_modified))
                        )).setLevel(playlistSort.getType()),
                SpacingItem.create(),
                GroupItem.create(102,
                        Arrays.asList(
                                TaggedItem.create(16, activity.getString(R.string.str_lbl_ascending)),
                                TaggedItem.create(17, activity.getString(R.string.sort_descending))
                        )).setLevel(isCheckedAscending ? 16 : 17),
                SpacingItem.create()
        );

        BottomMenuConfig.BottomMenuConfigBuilder builder =
                new BottomMenuConfig.BottomMenuConfigBuilder()
                        .setTitleRes(R.string.str_lbl_sort_by)
                        .setItems(items)
                        .setNegativeAction(SectionItem.createWithId(R.string.confirm, new ActionCallback<List<Object>>() {
                            @Override
                            public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
                                // With no selection the stored settings are left untouched and the
                                // sheet just closes.
                                if (!UtilsLib.isEmptyList(selectedIds)) {
                                    PlaylistSort newPlaylistSort = PreferenceHelper.getPlaylistSort(activity);
                                    // Ascending only if 16 was selected; any other selection
                                    // counts as descending.
                                    final boolean asc = selectedIds.contains(16);
                                    // Removing the order id leaves only the field id. For example,
                                    // [2, 16] gives ascending and [2], so the sort becomes
                                    // getPlaylistSort(2). With [17] alone, the list is empty
                                    // afterwards and the stored sort is kept.
                                    selectedIds.remove(Integer.valueOf(asc ? 16 : 17));
                                    if (selectedIds.size() > 0) {
                                        newPlaylistSort = PlaylistSort.getPlaylistSort(selectedIds.get(0));
                                    }

                                    PreferenceHelper.setPlaylistSortBy(activity, newPlaylistSort);
                                    PreferenceHelper.setPlaylistSortAscending(activity, asc);
                                    // Both preferences are written before the event is posted, so
                                    // listeners that reload read the new values.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new Event(EventType.PLAYLIST_SORT));
                                }
                                dialog.dismiss();
                            }
                        }))
                        .setPositiveAction(SectionItem.createWithId(R.string.cancel, new ActionCallback<List<Object>>() {
                            @Override
                            public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
                                // Closes the sheet without saving anything.
                                dialog.dismiss();
                            }
                        }));

        BottomMenuDialogs.show(activity, builder.build());
    }
}
