/*
 * Builds two bottom-sheet menus for one album screen: an action list for a single album and a sort
 * dialog for the album list. In the action list, each item's numeric id is matched in
 * onMenuItemClick and routed to MediaActionHelper, ExcludeHelper, ScreenNavigator or
 * ShortcutHelper, and each choice is logged with the event tracker. Add-to-playlist is the only
 * asynchronous path: the album's songs are queried on the io scheduler, then handed on the main
 * thread to an AddToPlaylistPresenter that is kept in a field. The sort dialog reads and writes
 * the album sort preferences and posts an ALBUM_SORT event, so any list showing albums can
 * re-sort.
 */
package app.album;

import android.app.Dialog;
import android.view.View;

import app.ApplicationModule;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import callback.ActionCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.event.Event;
import app.event.EventType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.listitem.CountedTextItem;
import app.listitem.GroupItem;
import app.listitem.SectionItem;
import app.listitem.SpacingItem;
import app.listitem.TaggedItem;
import app.listitem.TextItem;

import app.util.ScreenNavigator;

import playlistdialog.AddToPlaylistPresenter;

import ads.FirebaseEventTracker;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom-sheet menus for one album and the album sort dialog. The disposables may be absent; the
 * constructor without them leaves them null until setDisposables is called.
 */
public class AlbumMenu {

    /**
     * Source of strings and preferences, and the host for dialogs, navigation and the playlist
     * picker.
     */
    private final BaseActivity activity;

    private CompositeDisposable disposables;
    /**
     * Stays null until a song load for add-to-playlist first succeeds.
     */
    private AddToPlaylistPresenter songPlaylistDialog;

    public AlbumMenu(BaseActivity activity) {
        this.activity = activity;
    }

    public AlbumMenu(BaseActivity activity, CompositeDisposable disposables) {
        this.activity = activity;
        this.disposables = disposables;
    }

    /**
     * Lets the anonymous sort callback reach the activity through the menu instance.
     */
    static BaseActivity getActivity(AlbumMenu menu) {
        return menu.activity;
    }

    /**
     * Only subscriptions made after this call go into the new set; ones already added stay in the
     * previous set.
     */
    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * A null album opens nothing. The numbers given to CountedTextItem are ids that
     * onMenuItemClick compares with getPosition, not the order on screen: "change cover" (9) is
     * listed before "edit tag" (8).
     */
    public void showMenu(Album album) {
        if (album == null) return;

        List items = Arrays.asList(

                SpacingItem.create(),

                CountedTextItem.create(1, activity.getString(R.string.play), R.drawable.ic_menu_play),
                CountedTextItem.create(2, activity.getString(R.string.play_shuffle), R.drawable.ic_shuffle),
                CountedTextItem.create(3, activity.getString(R.string.str_action_play_next), R.drawable.ic_menu_play_next),
                CountedTextItem.create(4, activity.getString(R.string.str_lbl_add_to_queue), R.drawable.ic_menu_add_to_queue),

                CountedTextItem.create(5, activity.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist),
                CountedTextItem.create(6, activity.getString(R.string.str_action_add_to_favorites), R.drawable.ic_menu_favorites),
                CountedTextItem.create(7, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_menu_hide_folder),

                CountedTextItem.create(9, activity.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover),
                CountedTextItem.create(8, activity.getString(R.string.str_lbl_edit_tag), R.drawable.ic_menu_tags),
                CountedTextItem.create(10, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                CountedTextItem.create(11, activity.getString(R.string.str_mi_delete), R.drawable.ic_menu_delete)
        );

        // One helper per opened menu, shared by the item handler and the cancel action below.
        MediaActionHelper mediaActionHelper = new MediaActionHelper(activity);

        BottomMenuConfig.BottomMenuConfigBuilder builder = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitle(album.getAlbumName())
                .setItems(items)
                .setDataSource((view, dialog, item, list) -> {
                    // Every item tap goes through onMenuItemClick, which also closes the sheet.
                    onMenuItemClick(mediaActionHelper, album, view, dialog, item, list);
                })
                .setCancelAction(SectionItem.create(new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> indices) {
                        // The section set as the cancel action runs SHARE for this album; this
                        // callback makes no dismiss call of its own.
                        mediaActionHelper.handleAction(album, SongMenuAction.SHARE);
                    }
                }));

        BottomMenuDialogs.show(activity, builder.build());
    }

    /**
     * The tapped item's id selects the branch, e.g. id 8 opens the tag editor and logs "EditTags".
     * A null item or an id with no branch runs no action, but the dialog is still dismissed, so
     * the dialog must not be null.
     */
    private void onMenuItemClick(MediaActionHelper mediaActionHelper, Album album, View view,
                                 Dialog dialog, TextItem item, List items) {
        if (item != null) {
            if (item.getPosition() == 1) {
                mediaActionHelper.handleAction(album, SongMenuAction.PLAY);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "Play");
            } else if (item.getPosition() == 2) {
                mediaActionHelper.handleAction(album, SongMenuAction.SHUFFLE_ALL);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "Shuffle");
            } else if (item.getPosition() == 3) {
                mediaActionHelper.handleAction(album, SongMenuAction.PLAY_NEXT);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "PlayNext");
            } else if (item.getPosition() == 4) {
                mediaActionHelper.handleAction(album, SongMenuAction.ADD_TO_QUEUE);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "AddToQueue");
            } else if (item.getPosition() == 5) {
                // Starts an async load and returns at once, so the sheet is dismissed before the
                // playlist picker appears.
                addToPlaylist(album);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "AddToPlaylist");
            } else if (item.getPosition() == 6) {
                mediaActionHelper.handleAction(album, SongMenuAction.ADD_TO_FAVORITES);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "AddToFavorite");
            } else if (item.getPosition() == 7) {
                // Hides the album by adding it to the blacklist; nothing here refreshes a list
                // afterwards.
                ExcludeHelper.excludeAlbum(activity, album);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "AddToBlacklist");
            } else if (item.getPosition() == 8) {
                ScreenNavigator.openTagEditor(activity, album);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "EditTags");
            } else if (item.getPosition() == 9) {
                ScreenNavigator.openCoverEditor(activity, album);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "ChangeCover");
            } else if (item.getPosition() == 10) {
                // Pins a home-screen shortcut for the album through the shared ShortcutHelper
                // instance.
                ShortcutHelper.getInstance().pinShortcut(album);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "AddToHomeScreen");
            } else if (item.getPosition() == 11) {
                mediaActionHelper.handleAction(album, SongMenuAction.DELETE);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "Delete");
            } else if (item.getPosition() == 12) {
                mediaActionHelper.handleAction(album, SongMenuAction.RENAME);
                FirebaseEventTracker.logExtraValueEvent("album_menu", "Rename");
            }
        }
        // Runs after the chosen action has been started, for every branch including none.
        dialog.dismiss();
    }

    /**
     * Loads the album's songs off the main thread, then opens the picker for them, or shows a
     * toast if the load fails.
     */
    private void addToPlaylist(Album album) {
        // The query runs on the io scheduler, and the result is observed on the main thread
        // because the picker and the toast touch the UI.
        final Disposable disposable = Single.<List<Song>>create(s -> loadSongsInAlbum(album, s))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    showAddToPlaylist(songs);
                }, error -> {
                    onLoadError(error);
                });
        // Without disposables the returned handle is kept nowhere.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Queries songs by album name, not by id, with the user's stored in-album sort field and
     * direction, and emits the whole list once. An exception thrown by the query inside
     * Single.create reaches onLoadError.
     */
    private void loadSongsInAlbum(Album album, SingleEmitter<List<Song>> s) {
        GreenDAOHelper dao = ApplicationModule.getInstance().getGreenDaoHelper();
        List<Song> songsInPlaylist = dao.getSongListInAlbum(album.getAlbumName(), PreferenceHelper.getSongSortInAlbumBy(activity),
                PreferenceHelper.isSongSortInAlbumAscending(activity));
        s.onSuccess(songsInPlaylist);
    }

    private void showAddToPlaylist(List<Song> songs) {
        // The picker is built once and reused. It keeps the disposables held at that moment, so a
        // later setDisposables does not reach it.
        if (songPlaylistDialog == null) {
            songPlaylistDialog = new AddToPlaylistPresenter(activity, disposables);
        }
        // showForSongs takes an array, so an album with no songs gives an empty array.
        Song[] mSessionSongs = songs.toArray(new Song[0]);
        songPlaylistDialog.showForSongs(mSessionSongs);
    }

    /**
     * Logs only the error's cause, not the error itself, then shows a generic failure toast.
     */
    private void onLoadError(Throwable error) {
        DebugLog.loge(error.getCause());
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }

    /**
     * Two radio groups: 101 holds the sort type, with tags 0 title, 2 artist and 1 track count,
     * and 102 holds the order, with 16 ascending and 17 descending. setLevel preselects the stored
     * choice in each group, so the type tags have to match the values AlbumSort.getType returns.
     */
    public void showSortDialog() {
        AlbumSort albumSort = PreferenceHelper.getAlbumSort(activity);
        boolean isAscending = PreferenceHelper.isAlbumSortAscending(activity);
        List data = Arrays.asList(
                GroupItem.create(101, Arrays.asList(
                        TaggedItem.create(0, activity.getString(R.string.str_lbl_title)),
                        TaggedItem.create(2, activity.getString(R.string.str_artist)),
                        TaggedItem.create(1, activity.getString(R.string.str_lbl_no_of_tracks))
                )).setLevel(albumSort.getType()),

                SpacingItem.create(),

                GroupItem.create(102, Arrays.asList(
                        TaggedItem.create(16, activity.getString(R.string.str_lbl_ascending)),
                        TaggedItem.create(17, activity.getString(R.string.sort_descending))
                )).setLevel((isAscending) ? 16 : 17),

                SpacingItem.create()
        );
        // The confirm button is set as the negative action and cancel as the positive one; only
        // confirm saves anything.
        BottomMenuConfig.BottomMenuConfigBuilder builder =
                new BottomMenuConfig.BottomMenuConfigBuilder().setTitleRes(R.string.str_lbl_sort_by)
                        .setItems(data)
                        .setNegativeAction(SectionItem.createWithId(R.string.confirm, new ActionCallback<List<Object>>() {
                            @Override
                            public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> indices) {
                                // With no selected indices, nothing is saved and the dialog just
                                // closes.
                                if (!UtilsLib.isEmptyList(indices)) {
                                    // Starts from the stored sort, so that sort stays when no type
                                    // tag is selected.
                                    AlbumSort sortBy = PreferenceHelper.getAlbumSort(getActivity(AlbumMenu.this));
                                    // Example: indices [2, 16] gives ascending; removing 16 leaves
                                    // [2], so AlbumSort.getAlbumSort(2) is saved. With only [17],
                                    // the order becomes descending and the sort type stays.
                                    // Integer.valueOf makes remove drop the value, not the element
                                    // at index 16 or 17. The indices list has to be mutable for
                                    // this.
                                    boolean isAscending = indices.contains(16);
                                    // Drop the chosen order marker so only the sort type is left
                                    indices.remove(Integer.valueOf((isAscending) ? 16 : 17));
                                    if (indices.size() > 0) {
                                        int type = indices.get(0);
                                        sortBy = AlbumSort.getAlbumSort(type);
                                    }
                                    // Both preferences are written before the event is posted, so
                                    // subscribers that re-sort read the new values.
                                    PreferenceHelper.setAlbumSortBy(getActivity(AlbumMenu.this), sortBy);
                                    PreferenceHelper.setAlbumSortAscending(getActivity(AlbumMenu.this), isAscending);
                                    EventBus.getDefault().post(new Event(EventType.ALBUM_SORT));
                                }
                                dialog.dismiss();
                            }
                        }))
                        .setPositiveAction(SectionItem.createWithId(R.string.cancel, new ActionCallback<List<Object>>() {
                            @Override
                            public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> indices) {
                                // Cancel only closes the dialog; the preselected groups are not
                                // saved.
                                dialog.dismiss();
                            }
                        }));
        BottomMenuDialogs.show(activity, builder.build());
    }
}
