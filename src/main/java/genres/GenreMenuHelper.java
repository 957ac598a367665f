/*
 * Builds two bottom-sheet menus for genres: an action menu for one genre and a sort dialog for the
 * genre list. Each action-menu entry carries a numeric id, and onMenuItemSelected matches that id
 * to playback, playlist, exclusion, editor, shortcut or delete calls. Each handled branch also
 * logs an event, and the dialog is then dismissed. Adding to a playlist loads the genre's songs on
 * the io scheduler, comes back on the main thread and opens a playlist presenter that is created
 * once and then reused. The sort dialog writes the chosen field and direction to preferences and
 * posts a GENRE_SORT event on EventBus.
 */
package genres;

import android.app.Dialog;
import android.view.View;

import callback.ActionCallback;

import ads.FirebaseEventTracker;

import app.ApplicationModule;

import io.reactivex.SingleEmitter;
import io.reactivex.Single;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import org.greenrobot.eventbus.EventBus;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.GenreSort;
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

import app.listitem.CountedTextItem;
import app.listitem.GroupItem;
import app.listitem.SectionItem;
import app.listitem.SpacingItem;
import app.listitem.TaggedItem;
import app.listitem.TextItem;

import rx.AndroidSchedulers;

import playlistdialog.AddToPlaylistPresenter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.util.ScreenNavigator;

import java.util.Arrays;
import java.util.List;

public class GenreMenuHelper {

    private final BaseActivity activity;
    /**
     * Null when the one-argument constructor is used and setDisposables is never called. In that
     * case playlist loads are still started, but they are not tracked.
     */
    private CompositeDisposable disposables;
    private AddToPlaylistPresenter playlistDialog;

    public GenreMenuHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public GenreMenuHelper(BaseActivity activity, CompositeDisposable disposables) {
        this.activity = activity;
        this.disposables = disposables;
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void showGenreMenu(Genre genre) {
        if (genre == null) return;
        // The ids given to CountedTextItem are what onMenuItemSelected matches on, not the list
        // order. For example, the cover entry has id 9 but is listed before ids 7 and 8.
        List<Object> listItems = Arrays.asList(
                SpacingItem.create(),
                CountedTextItem.create(1, activity.getString(R.string.play),
                        R.drawable.ic_menu_play),
                CountedTextItem.create(2,
                        activity.getString(R.string.play_shuffle),
                        R.drawable.ic_shuffle),
                CountedTextItem.create(3,
                        activity.getString(R.string.str_action_play_next),
                        R.drawable.ic_menu_play_next),
                CountedTextItem.create(4,
                        activity.getString(R.string.str_lbl_add_to_queue),
                        R.drawable.ic_menu_add_to_queue),
                CountedTextItem.create(5,
                        activity.getString(R.string.str_add_to_playlist),
                        R.drawable.ic_menu_add_to_playlist),
                CountedTextItem.create(6,
                        activity.getString(R.string.str_action_add_to_favorites),
                        R.drawable.ic_menu_favorites),
                CountedTextItem.create(9,
                        activity.getString(R.string.str_ch_cover_img),
                        R.drawable.ic_menu_cover),
                CountedTextItem.create(7,
                        activity.getString(R.string.str_s_add_to_blacklist),
                        R.drawable.ic_menu_hide_folder),
                CountedTextItem.create(8,
                        activity.getString(R.string.str_mi_edit_song_tag),
                        R.drawable.ic_menu_tags),
                CountedTextItem.create(10,
                        activity.getString(R.string.add_to_home_screen),
                        R.drawable.ic_add_to_home),
                CountedTextItem.create(11,
                        activity.getString(R.string.str_mi_delete),
                        R.drawable.ic_menu_delete)
        );
        // One helper per menu opening, shared by the selection callback and the cancel action.
        MediaActionHelper mediaActionHelper = new MediaActionHelper(activity);

        // The sheet is titled with the genre name. Every item tap goes to onMenuItemSelected with
        // the same helper and genre.
        BottomMenuConfig.BottomMenuConfigBuilder builder = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitle(genre.getGenreName())
                .setItems(listItems)
                .setDataSource((view, dialog, item, selectedIds) ->
                        onMenuItemSelected(mediaActionHelper, genre, view, dialog, item, selectedIds))
                .setCancelAction(SectionItem.create(new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View view, Dialog dialog, List<Object> dataSource, List<Integer> selectedIds) {
                        mediaActionHelper.handleAction(genre, SongMenuAction.SHARE);
                    }
                }));
        BottomMenuDialogs.show(activity, builder.build());
    }

    /**
     * Item ids not in any branch do nothing but close the dialog. A null item does the same.
     */
    private void onMenuItemSelected(MediaActionHelper mediaActionHelper, Genre genre,
                                    View view, Dialog dialog, TextItem item,
                                    List<Integer> selectedIds) {
        if (item != null) {
            if (item.getPosition() == 1) {
                mediaActionHelper.handleAction(genre, SongMenuAction.PLAY);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "Play");
            } else if (item.getPosition() == 2) {
                mediaActionHelper.handleAction(genre, SongMenuAction.SHUFFLE_ALL);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "Shuffle");
            } else if (item.getPosition() == 3) {
                mediaActionHelper.handleAction(genre, SongMenuAction.PLAY_NEXT);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "PlayNext");
            } else if (item.getPosition() == 4) {
                mediaActionHelper.handleAction(genre, SongMenuAction.ADD_TO_QUEUE);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "AddToQueue");
            } else if (item.getPosition() == 5) {
                // Starts an asynchronous load, so the dialog is dismissed below before the songs
                // arrive.
                addToPlaylist(genre);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "AddToPlaylist");
            } else if (item.getPosition() == 6) {
                mediaActionHelper.handleAction(genre, SongMenuAction.ADD_TO_FAVORITES);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "AddToFavorite");
            } else if (item.getPosition() == 12) {
                mediaActionHelper.handleAction(genre, SongMenuAction.RENAME);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "Rename");
            } else if (item.getPosition() == 7) {
                ExcludeHelper.excludeGenre(activity, genre);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "AddToBlacklist");
            } else if (item.getPosition() == 8) {
                ScreenNavigator.openTagEditor(activity, genre);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "EditTags");
            } else if (item.getPosition() == 9) {
                ScreenNavigator.openCoverEditor(activity, genre);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "ChangeCover");
            } else if (item.getPosition() == 10) {
                ShortcutHelper.getInstance().pinShortcut(genre);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "AddToHomeScreen");
            } else if (item.getPosition() == 11) {
                mediaActionHelper.handleAction(genre, SongMenuAction.DELETE);
                FirebaseEventTracker.logExtraValueEvent("genre_menu", "Delete");
            }
        }
        // Runs on every path, including a null item or an unmatched id.
        dialog.dismiss();
    }

    private void addToPlaylist(Genre genre) {
        // The query runs in create on the io scheduler, and results come back on the main thread
        // where the dialog is shown. An exception thrown inside Single.create reaches onLoadError.
        Disposable disposable = Single.<List<Song>>create(emitter -> loadSongs(genre, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSongsLoaded, this::onLoadError);
        // Without a CompositeDisposable, this subscription cannot be cancelled together with the
        // caller's others.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Songs are fetched by genre name, ordered by the sort field and direction stored for the
     * genre-details screen.
     */
    private void loadSongs(Genre genre, SingleEmitter emitter) {
        List<Song> songs = ApplicationModule.getInstance().getGreenDaoHelper().getSongListOfGenre(genre.getGenreName(), PreferenceHelper.getSongSortGenreDetailsBy(activity),
                PreferenceHelper.isSongSortGenreDetailsAscending(activity));
        emitter.onSuccess(songs);
    }

    private void onSongsLoaded(List<Song> songs) {
        // Created on the first successful load and reused afterwards. It keeps the disposables it
        // was given at that moment.
        if (playlistDialog == null) {
            playlistDialog = new AddToPlaylistPresenter(activity, disposables);
        }
        // The presized array is filled in place. An empty genre gives an empty array.
        Song[] selectedSongs = new Song[songs.size()];
        selectedSongs = songs.toArray(selectedSongs);
        playlistDialog.showForSongs(selectedSongs);
    }

    private void onLoadError(Throwable e) {
        DebugLog.loge(e.getCause());
        // Any load failure ends in the generic error toast.
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }

    public void showSortDialog() {
        // The current field and direction are read so both groups open with the stored choice
        // selected.
        GenreSort sortBy = PreferenceHelper.getGenreSort(activity);
        boolean ascending = PreferenceHelper.isGenreSortAscending(activity);
        // Ids 16 and 17 stand for ascending and descending order
        List<Object> listItems = Arrays.asList(
                GroupItem.create(101, Arrays.asList(
                        TaggedItem.create(0, activity.getString(R.string.str_lbl_name)),
                        TaggedItem.create(2, activity.getString(R.string.str_lbl_no_of_albums)),
                        TaggedItem.create(1, activity.getString(R.string.str_lbl_no_of_tracks))
                )).setLevel(sortBy.getType()),
                SpacingItem.create(),

                GroupItem.create(102, Arrays.asList(
                        TaggedItem.create(16, activity.getString(R.string.str_lbl_ascending)),
                        TaggedItem.create(17, activity.getString(R.string.sort_descending))
                )).setLevel(ascending ? 16 : 17),
                SpacingItem.create()
        );

        BottomMenuConfig.BottomMenuConfigBuilder builder = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitleRes(R.string.str_lbl_sort_by)
                .setItems(listItems)
                .setPositiveAction(SectionItem.createWithId(R.string.confirm, new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
                        // An empty selection leaves the preferences unchanged and only closes the
                        // dialog.
                        if (!UtilsLib.isEmptyList(selectedIds)) {
                            GenreSort newSortBy = PreferenceHelper.getGenreSort(activity);

                            // With no 16 in the list the order is descending. Example: selectedIds
                            // [2, 16] gives ascending true, then removing 16 leaves [2], so the
                            // sort becomes getGenreSort(2).
                            boolean isAscending = selectedIds.contains(16);
                            // Drop the order id so that only the sort field id is left
                            selectedIds.remove(Integer.valueOf(isAscending ? 16 : 17));
                            // If only an order was picked, the field stays the stored one read
                            // above.
                            if (selectedIds.size() > 0)
                                newSortBy = GenreSort.getGenreSort(selectedIds.get(0));

                            PreferenceHelper.setGenreSortBy(activity, newSortBy);
                            PreferenceHelper.setGenreSortAscending(activity, isAscending);

                            // Posted after both preferences are saved, so listeners that re-sort
                            // read the new values.
                            EventBus.getDefault().post(new Event(EventType.GENRE_SORT));
                        }
                        dialog.dismiss();
                    }
                })).setNegativeAction(SectionItem.createWithId(R.string.cancel, new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View view, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
                        // Cancel closes the dialog without touching the preferences.
                        dialog.dismiss();
                    }
                }));
        BottomMenuDialogs.show(activity, builder.build());
    }
}
