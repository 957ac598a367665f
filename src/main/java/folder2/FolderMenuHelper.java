/*
 * Builds and handles the bottom-sheet menus for folders: the per-folder action menu, a "more" menu
 * for saving a folder's songs, a filter menu and the sort menu. Each menu is a list of items with
 * numeric ids, and its click handler switches on the clicked item's position to choose an action.
 * The ids used when building a list must therefore match the cases in its handler. Changes that
 * affect the folder list are written to preferences first and then announced on EventBus, where
 * the list presenter reloads.
 */
package folder2;

import android.app.Dialog;
import android.view.View;

import app.ApplicationModule;
import app.event.Event;
import app.event.EventType;
import app.listitem.CountedTextItem;
import app.listitem.GroupItem;
import app.listitem.SectionItem;
import app.listitem.SpacingItem;
import app.listitem.TaggedItem;
import app.listitem.TextItem;
import app.util.SongUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.UtilsLib;

import java.util.Arrays;
import java.util.List;

import ads.FirebaseEventTracker;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import playlistdialog.AddToPlaylistPresenter;
import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;
import ui.bottomsheet.FolderInfoSheet;

public class FolderMenuHelper {

    private final BaseActivity          activity;
    /**
     * Stays null when the one-argument constructor is used and setListener is never called; the
     * book-saving disposable is then added nowhere.
     */
    private       CompositeDisposable   listener;
    /**
     * Created on the first add-to-playlist action and reused afterwards, keeping the listener
     * value it was given at creation.
     */
    private       AddToPlaylistPresenter addToPlaylistHelper;

    public FolderMenuHelper(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public FolderMenuHelper(BaseActivity baseActivity, CompositeDisposable compositeDisposable) {
        this.activity = baseActivity;
        this.listener = compositeDisposable;
    }

    public void setListener(CompositeDisposable compositeDisposable) {
        this.listener = compositeDisposable;
    }

    public void showFolderInfo(Folder folder) {
        FolderInfoSheet.show(activity, folder);
    }

    public void showMoreMenu(Folder folder, MenuActionListener menuActionListener) {
        // Ids 4 to 6 here are handled by onMoreItemClick; they overlap ids in the folder menu, but
        // each menu has its own handler.
        List<Object> listSong = Arrays.asList(
                SpacingItem.create(),
                CountedTextItem.create(4, activity.getString(R.string.save_as_playlist), R.drawable.ic_menu_add_to_playlist),
                CountedTextItem.create(5, activity.getString(R.string.save_as_books), R.drawable.ic_menu_add_to_books),
                CountedTextItem.create(6, activity.getString(R.string.save_to_black_list), R.drawable.ic_add_blacklist)
                                               );
        BottomMenuConfig config = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitleRes(R.string.more)
                .setDataSource((v, dialog, item, extras) -> onMoreItemClick(folder, menuActionListener, v, dialog, item, extras))
                .setItems(listSong)
                .build();
        BottomMenuDialogs.show(activity, config);
    }

    private void onMoreItemClick(Folder folder, MenuActionListener menuActionListener, View view, Dialog dialog, TextItem item, List extras) {
        // The sheet is dismissed before any check, so even a null item closes it.
        dialog.dismiss();
        if (item == null) return;
        // A null folder or one with no included songs only shows a toast, and none of the three
        // actions runs.
        if (folder == null || folder.getSongIncludeList().isEmpty()) {
            ToastUtils.showShort(activity.getString(R.string.str_no_song_folder));
        } else {
            switch (item.getPosition()) {
                case 4:
                    if (addToPlaylistHelper == null)
                        addToPlaylistHelper = new AddToPlaylistPresenter(activity, listener);
                    // Uses the folder's included list, which has short songs removed when hiding
                    // is on.
                    addToPlaylistHelper.showForSongs(folder.getSongIncludeList().toArray(new Song[0]));
                    break;
                case 5:
                    Disposable disposable = SongUtils.saveSongsAsBooks(activity, folder.getSongIncludeList());
                    if (this.listener != null) {
                        this.listener.add(disposable);
                    }
                    break;
                case 6:
                    ExcludeHelper.excludeFolder2(activity, folder);
                    // Only the blacklist action reports back, so the caller can react to the
                    // folder leaving the list.
                    if (menuActionListener != null) menuActionListener.onMenuItemSelected(6);
                    break;
            }
        }
    }

    /**
     * Forwards ids 1 to 3 unchanged to the caller; this helper performs none of those actions
     * itself.
     */
    public void showFilterMenu(MenuActionListener menuActionListener) {
        List<Object> listSong = Arrays.asList(
                SpacingItem.create(),
                CountedTextItem.create(1, activity.getString(R.string.blacklist), R.drawable.ic_blacklist),
                CountedTextItem.create(2, activity.getString(R.string.directory), R.drawable.ic_directory),
                CountedTextItem.create(3, activity.getString(R.string.scan_music), R.drawable.ic_scan_music)
        );
        BottomMenuConfig config = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitleRes(R.string.more)
                .setDataSource((v, dialog, item, extras) -> onFilterItemClick(menuActionListener, v, dialog, item, extras))
                .setItems(listSong)
                .build();
        BottomMenuDialogs.show(activity, config);
    }

    private static void onFilterItemClick(MenuActionListener menuActionListener, View view, Dialog dialog, TextItem item, List extras) {
        dialog.dismiss();
        if (item == null) return;
        switch (item.getPosition()) {
            case 1:
                if (menuActionListener != null) menuActionListener.onMenuItemSelected(1);
                break;
            case 2:
                if (menuActionListener != null) menuActionListener.onMenuItemSelected(2);
                break;
            case 3:
                if (menuActionListener != null) menuActionListener.onMenuItemSelected(3);
                break;
        }
    }

    public void showFolderMenu(Folder folder) {
        // Captured now, so the play and queue actions use the list as it was when the menu opened.
        List<Song> songList = folder.getSongIncludeList();
        boolean hasPinned = PreferenceHelper.hasFolderPin(activity, folder.getPath());
        // Id 13 pins and id 14 unpins; which one appears depends on the saved pin for the folder
        // path, so the menu offers only one of them.
        CountedTextItem pinTop = CountedTextItem.create(13, activity.getString(R.string.pin_to_top), R.drawable.ic_pin_top);
        if (hasPinned) {
            pinTop = CountedTextItem.create(14, activity.getString(R.string.unpin_from_top), R.drawable.ic_unpin_top);
        }
        // Ids 9 and 12 are unused; the switch in onFolderMenuItemClick has to keep matching these
        // ids.
        List<Object> listSong = Arrays.asList(
                SpacingItem.create(),
                CountedTextItem.create(4, activity.getString(R.string.play), R.drawable.ic_play_small_white),
                CountedTextItem.create(5, activity.getString(R.string.play_shuffle), R.drawable._ic_play_shuffle),
                CountedTextItem.create(6, activity.getString(R.string.play_next), R.drawable.ic_play_next),
                CountedTextItem.create(7, activity.getString(R.string.add_to_queue), R.drawable.ic_add_queue),
                CountedTextItem.create(8, activity.getString(R.string.add_to_playlist), R.drawable.ic_add_playlist),
                CountedTextItem.create(10, activity.getString(R.string.str_add_to_favorite), R.drawable.ic_favorites),
                CountedTextItem.create(11, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_blacklist),
                pinTop,
                CountedTextItem.create(15, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                CountedTextItem.create(16, activity.getString(R.string.delete), R.drawable.ic_delete)
                                               );

        BottomMenuConfig config = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitle(folder.getName())
                .setDismissAction(SectionItem.create((view, dialog, songs, options) -> onFolderInfoClick(folder, view, dialog, songs, options)))
                .setCancelAction(SectionItem.create((view, dialog, songs, options) -> onSongListClick(folder, view, dialog, songs, options)))
                .setDataSource((view, dialog, item, extras) -> onFolderMenuItemClick(songList, folder, view, dialog, item, extras))
                .setItems(listSong)
                .build();
        BottomMenuDialogs.show(activity, config);
    }

    private void onFolderMenuItemClick(List<Song> songList, Folder folder, View v, Dialog dialog, TextItem item, List extras) {
        // A null item returns before the dismiss at the end, so the sheet stays open.
        if (item == null) return;
        switch (item.getPosition()) {
            case 4:
                // An empty list shows a toast instead of starting playback, and the event is
                // logged either way.
                if (songList.isEmpty()) {
                    SongUtils.showStringResourceToast(activity, R.string.str_s_no_song_to_play, "no_songplay");
                } else {
                    MusicPlayer.playAllInShuffleOff(activity, songList, 0, true);
                }
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "Play");
                break;
            case 5:
                MusicPlayer.playAllInShuffleOn(activity, songList, true);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "Shuffle");
                break;
            case 6:
                MusicPlayer.appendToPlayingQueue(songList);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "PlayNext");
                break;
            case 7:
                MusicPlayer.addToPlayingQueue(songList);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "AddToQueue");
                break;
            case 8:
                if (addToPlaylistHelper == null)
                    addToPlaylistHelper = new AddToPlaylistPresenter(activity, listener);
                addToPlaylistHelper.showForSongs(folder.getSongIncludeList().toArray(new Song[0]));
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "AddToPlaylist");
                break;
            case 10:
                // A new helper for each use, handed the shared disposable container for its work.
                MediaActionHelper mediaActionHelper = new MediaActionHelper(activity);
                mediaActionHelper.setSubscriptions(listener);
                mediaActionHelper.handleSongAction(songList, SongMenuAction.ADD_TO_FAVORITES, "");
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "AddFavorite");
                break;
            case 11:
                ExcludeHelper.excludeFolder2(activity, folder);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "AddToBlacklist");
                break;
            case 13:
                Event eventPin = new Event(EventType.FOLDER_ADD_TO_TOP);
                eventPin.setDetail(folder.getPath());
                eventPin.setTitle(folder.getName());
                // The pin is saved before the event is posted because the presenter's reload reads
                // pins from preferences, so the order matters for showing the new state.
                PreferenceHelper.saveFolderPin(activity, eventPin.getDetail(), eventPin.getTitle());
                EventBus.getDefault().post(eventPin);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "PinToTop");
                break;
            case 14:
                Event eventUnpin = new Event(EventType.FOLDER_REMOVE_FROM_TOP);
                eventUnpin.setDetail(folder.getPath());
                eventUnpin.setTitle(folder.getName());
                // Removed before posting for the same reason as pinning.
                PreferenceHelper.removeFolderPin(activity, eventUnpin.getDetail());
                EventBus.getDefault().post(eventUnpin);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "Unpin");
                break;
            case 15:
                ShortcutHelper.getInstance().pinShortcut(folder);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "AddToHomeScreen");
                break;
            case 16:
                // confirmDeleteFolder only builds and shows a confirmation dialog.
                confirmDeleteFolder(folder);
                FirebaseEventTracker.logExtraValueEvent("folder_menu", "Delete");
                break;
            default:
                break;
        }
        // Every id, matched or not, closes the sheet after its action.
        dialog.dismiss();
    }

    /**
     * Reads the songs again from the database, sorted by name ascending, instead of using the
     * filtered included list. Example: folder Rock at /music/rock with 12 songs gives "Rock:
     * /music/rock " followed by a new line with the tracks label, a space and 12.
     */
    private void confirmDeleteFolder(Folder folder) {
        if (folder == null) return;
        GreenDAOHelper daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        String title = activity.getString(R.string.str_folder_trash_confirm);
        String txt_content = folder.getName() + ": " + folder.getPath() + " ";

        List<Song> songs = daoHelper.getSongListInFolder(folder.getId(), SongSort.NAME, true);
        // A null list leaves out the track-count line, but the dialog is still shown.
        if (songs != null) {
            txt_content += "\n" + activity.getString(R.string.str_lbl_no_of_tracks) + " " + songs.size() + "\n";
        }
        SongUtils.showDeleteSongsDialogWithTitle(activity, songs, title, txt_content);
    }

    private void onSongListClick(Folder folder, View view, Dialog dialog, List songs, List options) {
        dialog.dismiss();
        // Shares the folder's filtered included list.
        SongUtils.shareSongs(activity, folder.songIncludeList);
    }

    private void onFolderInfoClick(Folder folder, View view, Dialog dialog, List songs, List options) {
        dialog.dismiss();
        showFolderInfo(folder);
    }

    public void showSortMenu() {
        // The current settings preselect one option in each group: group 101's level is the sort
        // type, and group 102's level is 16 for ascending or 17 for descending.
        FolderSort folderSort = PreferenceHelper.getFolderSort(activity);
        boolean isAscending = PreferenceHelper.isFolderSortAscending(activity);
        List<Object> items = Arrays.asList(
                GroupItem.create(101, Arrays.asList(
                        TaggedItem.create(1, activity.getString(R.string.folder_name)),
                        TaggedItem.create(2, activity.getString(R.string.number_of_songs)))
                                                                                      ).setLevel(folderSort.getType()),
                SpacingItem.create(),
                GroupItem.create(102, Arrays.asList(
                        TaggedItem.create(16, activity.getString(R.string.ascending)),
                        TaggedItem.create(17, activity.getString(R.string.descending)))
                                                                                      ).setLevel(isAscending ? 16 : 17)
                                               );

        BottomMenuConfig config = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitleRes(R.string.sort_by)
                .setItems(items)
                .setNegativeAction(SectionItem.createWithId(
                        R.string.confirm, (view, dialog, optionList, extras) -> onSortConfirm(view, dialog, optionList, extras)))
                .setPositiveAction(SectionItem.createWithId(
                        R.string.cancel, (view, dialog, optionList, extras) -> onDialogDismiss(view, dialog, optionList, extras)))
                .build();
        BottomMenuDialogs.show(activity, config);
    }

    private static void onDialogDismiss(View view, Dialog dialog, List optionList, List extras) {
        dialog.dismiss();
    }

    private void onSortConfirm(View view, Dialog dialog, List optionList, List extras) {
        // Empty extras change nothing, but the sheet still closes.
        if (!UtilsLib.isEmptyList(extras)) {
            // Any selection without 16 counts as descending.
            boolean isAsc = extras.contains(16);
            FolderSort folderSort;

            FolderSort currentSort = PreferenceHelper.getFolderSort(activity);
            // Drop the order option so that only the sort type can remain first
            extras.remove((Object) (isAsc ? 16 : 17));

            // Example: extras [2, 17] give isAsc false, then become [2], so sort id 2 is used;
            // [16] becomes empty and the current sort is kept.
            if (extras.size() > 0) {
                int option = (int) extras.get(0);
                folderSort = FolderSort.getSongSort(option);
            } else {
                folderSort = currentSort;
            }

            // Both settings are saved before FOLDER_SORT is posted, because the presenter's reload
            // reads them in sortAndPublishFolders.
            PreferenceHelper.setFolderSortAscending(activity, isAsc);
            PreferenceHelper.setFolderSortBy(activity, folderSort);

            Event eventObj = new Event(EventType.FOLDER_SORT);
            EventBus.getDefault().post(eventObj);
        }

        dialog.dismiss();
    }

}
