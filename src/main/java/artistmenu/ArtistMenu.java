/*
 * Builds two bottom-sheet menus for an artist. The first is an action menu whose taps run
 * playback, queue, favorite, exclude, edit, shortcut, delete or share actions for one artist. The
 * second is a sort dialog that stores the artist sort field and direction in preferences, then
 * posts an ARTIST_SORT event. Add-to-playlist is the only asynchronous path: it loads the artist's
 * songs on an IO thread, then hands them on the main thread to a lazily created
 * AddToPlaylistPresenter. Its subscription is tracked only when a CompositeDisposable was given
 * through the constructor or setCallback.
 */
package artistmenu;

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
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.ScreenNavigator;

import ads.FirebaseEventTracker;

import io.reactivex.schedulers.Schedulers;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import playlistdialog.AddToPlaylistPresenter;

import rx.AndroidSchedulers;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import java.util.Arrays;
import java.util.List;

import callback.ActionCallback;

import org.greenrobot.eventbus.EventBus;

public class ArtistMenu {

    private final BaseActivity activity;
    private AddToPlaylistPresenter songDialog;
    /**
     * Optional container for the playlist subscription. It stays null after the one-argument
     * constructor until setCallback is called, and until then subscriptions are not tracked.
     */
    private CompositeDisposable callback;

    public ArtistMenu(BaseActivity activity) {
        this.activity = activity;

    }

    public ArtistMenu(BaseActivity activity, CompositeDisposable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Starts loading the artist's songs off the main thread and shows the playlist picker when
     * they arrive; a failure goes to onLoadError instead. The menu is not blocked while the query
     * runs.
     */
    private void addArtistToPlaylist(Artist artist) {
        Disposable disposable = Single
                .<List>create(emitter -> loadSongs(artist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSongs, this::onLoadError);
        // Without a container the disposable is dropped here, so the subscription cannot be
        // cancelled from outside and runs until success or error.
        if (callback != null) {
            callback.add(disposable);
        }
    }

    /**
     * Runs on the IO scheduler. The query uses the sort key and direction stored for the artist
     * details list, so the songs reach the playlist in that order. If the query throws,
     * Single.create routes the exception to the error consumer.
     */
    private void loadSongs(Artist artist, SingleEmitter emitter) {
        emitter.onSuccess(ApplicationModule.getInstance()
                .getGreenDaoHelper()
                .getSongListOfArtist(artist.getArtistName(),
                        PreferenceHelper.getSongSortArtistDetailsBy(activity),
                        PreferenceHelper.isSongSortArtistDetailsAscending(activity)));
    }

    /**
     * Runs on the main thread. The presenter is built once and reused, keeping the callback that
     * was set at its first use. The raw list is copied into a Song array, so it must hold only
     * Song objects or the array store fails.
     */
    private void showSongs(List songs) {
        if (songDialog == null) {
            songDialog = new AddToPlaylistPresenter(activity, callback);
        }
        songDialog.showForSongs((Song[]) songs.toArray(new Song[0]));
    }

    /**
     * Logs the failure's cause and shows a long toast with the common error message.
     */
    private void onLoadError(Throwable e) {
        DebugLog.loge(e.getCause());
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }

    public void setCallback(CompositeDisposable callback) {
        this.callback = callback;
    }

    /**
     * A null artist opens no menu. Otherwise the sheet lists eleven actions; a tap runs that
     * action and logs an analytics event named after it.
     */
    public void showArtistMenu(Artist artist) {
        if (artist == null) {
            return;
        }

        // The spacer sits at index 0, so each number passed to CountedTextItem.create equals the
        // item's list index (Play is 1, Delete is 11). The position checks below rely on that
        // match, so reordering or inserting items means renumbering both.
        final List<Object> menuArrayList = Arrays.asList(SpacingItem.create(),
                CountedTextItem.create(1, activity.getString(R.string.play), R.drawable.ic_menu_play),
                CountedTextItem.create(2, activity.getString(R.string.play_shuffle), R.drawable.ic_shuffle),
                CountedTextItem.create(3, activity.getString(R.string.str_action_play_next), R.drawable.ic_menu_play_next),
                CountedTextItem.create(4, activity.getString(R.string.str_lbl_add_to_queue), R.drawable.ic_menu_add_to_queue),
                CountedTextItem.create(5, activity.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist),
                CountedTextItem.create(6, activity.getString(R.string.str_action_add_to_favorites), R.drawable.ic_menu_favorites),
                CountedTextItem.create(7, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_menu_hide_folder),
                CountedTextItem.create(8, activity.getString(R.string.str_mi_edit_song_tag), R.drawable.ic_menu_tags),
                CountedTextItem.create(9, activity.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover),
                CountedTextItem.create(10, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                CountedTextItem.create(11, activity.getString(R.string.str_mi_delete), R.drawable.ic_menu_delete));
        // One helper serves every action branch and the share action, all bound to the same
        // artist.
        MediaActionHelper actionHelper = new MediaActionHelper(activity);
        BottomMenuConfig.BottomMenuConfigBuilder builder = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitle(artist.getArtistName())
                .setItems(menuArrayList)
                .setDataSource((view, dialog, data, selectedIds) -> {
                    // A null data value runs no action but still reaches the dismiss below.
                    if (data != null) {
                        if (data.getPosition() == 1) {
                            actionHelper.handleAction(artist, SongMenuAction.PLAY);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "Play");
                        } else if (data.getPosition() == 2) {
                            actionHelper.handleAction(artist, SongMenuAction.SHUFFLE_ALL);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "Shuffle");
                        } else if (data.getPosition() == 3) {
                            actionHelper.handleAction(artist, SongMenuAction.PLAY_NEXT);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "PlayNext");
                        } else if (data.getPosition() == 4) {
                            actionHelper.handleAction(artist, SongMenuAction.ADD_TO_QUEUE);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "AddToQueue");
                        } else if (data.getPosition() == 5) {
                            // Goes through the asynchronous song load instead of the helper, so
                            // the sheet closes before the playlist picker appears.
                            addArtistToPlaylist(artist);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "AddToPlaylist");
                        } else if (data.getPosition() == 6) {
                            actionHelper.handleAction(artist, SongMenuAction.ADD_TO_FAVORITES);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "AddToFavorite");
                        } else if (data.getPosition() == 7) {
                            ExcludeHelper.excludeArtist(activity, artist);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "AddToBlacklist");
                        } else if (data.getPosition() == 8) {
                            ScreenNavigator.openTagEditor(activity, artist);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "EditTags");
                        } else if (data.getPosition() == 9) {
                            ScreenNavigator.openCoverEditor(activity, artist);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "ChangeCover");
                        } else if (data.getPosition() == 10) {
                            ShortcutHelper.getInstance().pinShortcut(artist);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "AddToHomeScreen");
                        } else if (data.getPosition() == 11) {
                            actionHelper.handleAction(artist, SongMenuAction.DELETE);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "Delete");
                        } else if (data.getPosition() == 12) {
                            actionHelper.handleAction(artist, SongMenuAction.RENAME);
                            FirebaseEventTracker.logExtraValueEvent("artist_menu", "Rename");
                        }
                    }
                    // Runs after every tap, whichever branch ran.
                    dialog.dismiss();
                })
                .setCancelAction(SectionItem.create(
                        new ActionCallback<List<Object>>() {
                            @Override
                            public void onAction(View view, Dialog dialog, List<Object> data, List<Integer> selectedIds) {
                                actionHelper.handleAction(artist, SongMenuAction.SHARE);
                            }
                        }
                ));

        BottomMenuDialogs.show(activity, builder.build());
    }

    /**
     * Shows a sort sheet with two groups: group 101 holds the field tags 0 to 2, and group 102
     * holds the direction tags 16 and 17. setLevel seeds them with the stored field type and with
     * 16 for ascending or 17 for descending.
     */
    public void showSortDialog() {
        ArtistSort artistSort = PreferenceHelper.getArtistSort(activity);
        boolean isAscending = PreferenceHelper.isArtistSortAscending(activity);

        List<Object> menuArrayList = Arrays.asList(
                GroupItem.create(101, Arrays.asList(TaggedItem.create(0, activity.getString(R.string.str_artist)),
                        TaggedItem.create(1, activity.getString(R.string.str_lbl_no_of_albums)),
                        TaggedItem.create(2, activity.getString(R.string.str_lbl_no_of_tracks)))).setLevel(artistSort.getType()),
                SpacingItem.create(),
                GroupItem.create(102, Arrays.asList(TaggedItem.create(16, activity.getString(R.string.str_lbl_ascending)),
                        TaggedItem.create(17, activity.getString(R.string.sort_descending)))).setLevel(isAscending ? 16 : 17),
                SpacingItem.create());

        BottomMenuConfig.BottomMenuConfigBuilder builder = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitleRes(R.string.str_lbl_sort_by)
                .setItems(menuArrayList)
                .setNegativeAction(SectionItem.createWithId(R.string.confirm, new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View view, Dialog dialog, List<Object> data, List<Integer> selectedIds) {
                        if (!UtilsLib.isEmptyList(selectedIds)) {
                            ArtistSort sort = PreferenceHelper.getArtistSort(activity);
                            // Take the sort direction out, what remains is the sort field
                            boolean isAscending = selectedIds.contains(16);
                            // Only the id of the unchosen direction is removed. For selected ids
                            // [2, 17], isAscending is false, removing 16 changes nothing, and the
                            // first id, 2, goes to ArtistSort.getArtistSort. So the field id must
                            // come first in the list. This also mutates the list the dialog passed
                            // in.
                            selectedIds.remove(Integer.valueOf(isAscending ? 17 : 16));

                            if (selectedIds.size() > 0) {
                                sort = ArtistSort.getArtistSort(selectedIds.get(0));
                            }
                            // Both values are written before the event is posted, so listeners
                            // that reload on ARTIST_SORT read the new preferences.
                            PreferenceHelper.setArtistSortBy(activity, sort);
                            PreferenceHelper.setArtistSortAscending(activity, isAscending);

                            EventBus.getDefault().post(new Event(EventType.ARTIST_SORT));
                        }
                        dialog.dismiss();
                    }
                }))
                .setPositiveAction(SectionItem.createWithId(R.string.cancel, new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View view, Dialog dialog, List<Object> data, List<Integer> selectedIds) {
                        dialog.dismiss();
                    }
                }));


        BottomMenuDialogs.show(activity, builder.build());
    }
}
