/*
 * Builds the bottom-sheet menus for video screens and acts on what the user picks in them. The
 * three sort dialogs read the stored sort field and direction from PreferenceHelper, preselect
 * them in two option groups, and on confirm write the choice back and call the caller's callback
 * so it can reload. The subtitle sheet toggles subtitle preferences directly from its switches and
 * reports each change as a small action code. The two per-video menus dispatch on the picked
 * item's position and then report that position through actionCallBack. They also share the lazily
 * built playlistManager, whose target playlist persists between calls.
 */
package app.video2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import addtoplaylist.VideoPlaylistAdder

import app.ApplicationModule
import app.listitem.CountedTextItem
import app.listitem.GroupItem
import app.listitem.SectionItem
import app.listitem.SpacingItem
import app.listitem.TaggedItem
import app.listitem.ViewItem
import app.video.utils.VideoUtils
import app.video.utils.hide
import app.video.utils.show
import app.video.utils.underline

import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.models.PlaylistSpecial
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.models.VideoPlaylist
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog

import com.obralix.music.ui.video.player.VideoPlayingActivity

import ui.bottomsheet.BottomMenuConfig
import ui.bottomsheet.BottomMenuDialogs

/**
 * Holds the activity that hosts every dialog and the source tag that is passed on to the playlist
 * adder and to the rename and delete dialogs.
 */
class VideoMenuHelper(val activity: BaseActivity, val source: String? = null) {
    /**
     * Built on first access only, bound to the activity's disposables, and then reused by both
     * item menus, so a target playlist set by one call stays set for later calls.
     */
    val playlistManager by lazy { VideoPlaylistAdder(activity, activity.disposables, source) }

    /**
     * Shows the sort dialog backed by the general video sort preferences, invoking callback only
     * after a complete selection has been saved.
     */
    fun showSortDialogVideos(callback: () -> Unit) {
        val position: Int = PreferenceHelper.getVideoSortBy(activity)
        // Maps the stored boolean to the tag values of the direction group: ascending true gives
        // 0, matching the ascending item, and false gives 1.
        val position2 = if (PreferenceHelper.isVideoSortAscending(activity)) 0 else 1
        // Group ids 101 and 102 separate the sort-field and direction groups. The field tags 1, 3,
        // 2, 6 and 8 are the values saved as the sort field, so the display order differs from the
        // numeric order.
        val list = listOf(
            GroupItem.create(
                101,
                listOf(
                    TaggedItem.create(1, activity.getString(R.string.str_name)),
                    TaggedItem.create(3, activity.getString(R.string.str_lbl_date_added)),
                    TaggedItem.create(2, activity.getString(R.string.str_lbl_duration)),
                    TaggedItem.create(6, activity.getString(R.string.lbl_size)),
                    TaggedItem.create(8, activity.getString(R.string.str_s_most_played)),
                )
            ).setLevel(position),
            SpacingItem.create(),
            GroupItem.create(
                102,
                listOf(
                    TaggedItem.create(0, activity.getString(R.string.str_lbl_ascending)),
                    TaggedItem.create(1, activity.getString(R.string.sort_descending)),
                )
            ).setLevel(position2),
            SpacingItem.create(),
        )
        // Confirm is wired through setNegativeAction and cancel through setPositiveAction. Both
        // handlers end by dismissing the sheet.
        val bottomMenuConfig = BottomMenuConfig.BottomMenuConfigBuilder()
            .setTitleRes(R.string.str_lbl_sort_by)
            .setItems(list)
            .setNegativeAction(
                SectionItem.createWithId(R.string.confirm) { view, closable, items, items2 ->
                    // items2 holds the selected id of each group: sort field, then order
                    if (items2 != null && items2.size == 2) {
                        // Example: picking Duration and Descending gives items2 = [2, 1], so
                        // sort-by becomes 2 and ascending becomes false.
                        val i = items2[0]
                        val i2 = items2[1]
                        // The !! makes a null first-group selection throw here instead of being
                        // saved.
                        PreferenceHelper.setVideoSortBy(activity, i!!)
                        PreferenceHelper.setVideoSortAscending(activity, i2 == 0)
                        // Runs only when both group selections came back. The dismissal below
                        // happens either way, so a partial result just closes the sheet without
                        // saving.
                        callback.invoke()
                    }
                    closable.dismiss()
                }
            )
            .setPositiveAction(SectionItem.createWithId(R.string.cancel) { view, closable, items, items2 -> closable.dismiss() })
        BottomMenuDialogs.show(activity, bottomMenuConfig.build())
    }

    /**
     * Same dialog as the video sort, but it reads and writes the InFolderDetail sort and order
     * preferences.
     */
    fun showSortDialogPlaylist(callback: () -> Unit) {
        val position: Int = PreferenceHelper.getVideoSortByInFolderDetail(activity)
        val position2 = if (PreferenceHelper.isVideoOrderByInFolderDetail(activity)) 0 else 1
        val list = listOf(
            GroupItem.create(
                101,
                listOf(
                    TaggedItem.create(1, activity.getString(R.string.str_name)),
                    TaggedItem.create(3, activity.getString(R.string.str_lbl_date_added)),
                    TaggedItem.create(2, activity.getString(R.string.str_lbl_duration)),
                    TaggedItem.create(6, activity.getString(R.string.lbl_size)),
                    TaggedItem.create(8, activity.getString(R.string.str_s_most_played)),
                )
            ).setLevel(position),
            SpacingItem.create(),
            GroupItem.create(
                102,
                listOf(
                    TaggedItem.create(0, activity.getString(R.string.str_lbl_ascending)),
                    TaggedItem.create(1, activity.getString(R.string.sort_descending)),
                )
            ).setLevel(position2),
            SpacingItem.create(),
        )
        // Button wiring mirrors the video sort dialog: confirm saves through the InFolderDetail
        // setters and cancel only dismisses.
        val bottomMenuConfig = BottomMenuConfig.BottomMenuConfigBuilder()
            .setTitleRes(R.string.str_lbl_sort_by)
            .setItems(list)
            .setNegativeAction(
                SectionItem.createWithId(R.string.confirm) { view, closable, items, items2 ->
                    if (items2 != null && items2.size == 2) {
                        val i = items2[0]
                        val i2 = items2[1]
                        // Tag order matches the video sort: index 0 is the field tag and index 1
                        // is the direction, where 0 means ascending.
                        PreferenceHelper.setVideoSortByInFolderDetail(activity, i!!)
                        PreferenceHelper.setVideoOrderByInFolderDetail(activity, i2 == 0)
                        callback.invoke()
                    }
                    closable.dismiss()
                }
            )
            .setPositiveAction(SectionItem.createWithId(R.string.cancel) { view, closable, items, items2 -> closable.dismiss() })
        BottomMenuDialogs.show(activity, bottomMenuConfig.build())
    }

    /**
     * Same dialog again, this time bound to the InVideoPlayList sort and order preferences.
     */
    fun showSortDialogFolders(callback: () -> Unit) {
        val position: Int = PreferenceHelper.getVideoSortByInVideoPlayList(activity)
        val position2 = if (PreferenceHelper.isVideoOrderByInVideoPlayList(activity)) 0 else 1
        val list = listOf(
            GroupItem.create(
                101,
                listOf(
                    TaggedItem.create(1, activity.getString(R.string.str_name)),
                    TaggedItem.create(3, activity.getString(R.string.str_lbl_date_added)),
                    TaggedItem.create(2, activity.getString(R.string.str_lbl_duration)),
                    TaggedItem.create(6, activity.getString(R.string.lbl_size)),
                    TaggedItem.create(8, activity.getString(R.string.str_s_most_played)),
                )
            ).setLevel(position),
            SpacingItem.create(),
            GroupItem.create(
                102,
                listOf(
                    TaggedItem.create(0, activity.getString(R.string.str_lbl_ascending)),
                    TaggedItem.create(1, activity.getString(R.string.sort_descending)),
                )
            ).setLevel(position2),
            SpacingItem.create(),
        )
        val bottomMenuConfig = BottomMenuConfig.BottomMenuConfigBuilder()
            .setTitleRes(R.string.str_lbl_sort_by)
            .setItems(list)
            .setNegativeAction(
                SectionItem.createWithId(R.string.confirm) { view, closable, items, items2 ->
                    if (items2 != null && items2.size == 2) {
                        val i = items2[0]
                        val i2 = items2[1]
                        // The values are saved before callback runs, so the caller reloads with
                        // the new ordering.
                        PreferenceHelper.setVideoSortByInVideoPlayList(activity, i!!)
                        PreferenceHelper.setVideoOrderByInVideoPlayList(activity, i2 == 0)
                        callback.invoke()
                    }
                    closable.dismiss()
                }
            )
            .setPositiveAction(SectionItem.createWithId(R.string.cancel) { view, closable, items, items2 -> closable.dismiss() })
        BottomMenuDialogs.show(activity, bottomMenuConfig.build())
    }

    /**
     * Returns the shown dialog so the caller can close it. The action codes sent to actionCallBack
     * are 0 for browse, 1 for the subtitle on/off switch and 2 for the auto-select switch.
     */
    fun showSubtitleMenu(actionCallBack: (Int) -> Unit): CommonBottomMenuDialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.custom_subtitle, null)
        // The !! calls throw if the custom_subtitle layout lacks any of these views.
        val swOnOffSub: SwitchCompat = view.findViewById<SwitchCompat>(R.id.sw_show_subtitle)!!
        val swSubResize: SwitchCompat = view.findViewById<SwitchCompat>(R.id.sw_auto_subtitle)!!
        val tvBrowser: TextView = view.findViewById<TextView>(R.id.tvBrowseSubtitle)!!
        val subLayout: View = view.findViewById<View>(R.id.ll_options)!!
        // Initial states are set before the listeners are attached, so restoring the saved values
        // does not fire the callbacks or rewrite the preferences.
        swOnOffSub.isChecked = PreferenceHelper.isSubtitleOn(activity)
        swSubResize.isChecked = PreferenceHelper.isAutoSelectSubtitle(activity)
        tvBrowser.underline()
        // The preference is written before actionCallBack(1) runs, so the caller sees the new
        // on/off value. The options panel is then shown or hidden to follow the switch.
        swOnOffSub.setOnCheckedChangeListener { compoundButton, b ->
            PreferenceHelper.setSubtitleOn(activity, b)
            actionCallBack.invoke(1)
            if (b) {
                subLayout.show()
            } else {
                subLayout.hide()
            }
        }
        // Saves auto-select first, then reports code 2.
        swSubResize.setOnCheckedChangeListener { compoundButton, b ->
            PreferenceHelper.setAutoSelectSubtitle(activity, b)
            actionCallBack.invoke(2)
        }
        tvBrowser.setOnClickListener {
            actionCallBack.invoke(0)
        }

        // Aligns the options panel with the restored switch state, because the listener only runs
        // on later changes.
        if (!swOnOffSub.isChecked) {
            subLayout.hide()
        } else {
            subLayout.visibility
        }

        // The sheet has no confirm or cancel buttons: changes take effect as they are made, and
        // the sheet can be dismissed by the user.
        val bottomMenuConfig = BottomMenuConfig.BottomMenuConfigBuilder()
            .setItems(
                listOf(
                    SpacingItem.create(),
                    ViewItem.createVisible(view),
                )
            )
            .setTitleRes(R.string.lbl_subtitle)
            .setCancelable(true)
        return BottomMenuDialogs.show(activity, bottomMenuConfig.build())
    }


    /**
     * Resolves the title string and creates a counted item with the icon. The ids used with it (0,
     * 1, 6, 7) are the values the setDataSource handlers switch on.
     */
    private fun createMenuItem(context: Context, id: Int, titleRes: Int, iconRes: Int): CountedTextItem {
        return CountedTextItem.create(id, context.getString(titleRes), iconRes)
    }

    /**
     * Only fromQueue changes the item list, adding remove-from-queue. Every other branch, whatever
     * the playlist, yields play, rename and delete. The sheet is dismissed before the chosen
     * action runs, and each non-null position is then reported to actionCallBack.
     */
    fun showItemMenu(video: Video, fromQueue: Boolean = false, actionCallBack: (Int) -> Unit, playlist: VideoPlaylist? = null) {
        val playItem = createMenuItem(activity, 0, R.string.v2_play_video, R.drawable.ic_play_menu);
        val removeFromQueueItem = createMenuItem(activity, 1, R.string.remove_from_queue, R.drawable._ic_all_remove_from_queue);

        val renameItem = createMenuItem(activity, 6, R.string.str_mi_rename, R.drawable.ic_edit);
        val deleteItem = createMenuItem(activity, 7, R.string.delete, R.drawable.ic_delete);


        // The favorite, recent/most-played, other-playlist and no-playlist branches all build the
        // same four entries, using identity comparison against the PlaylistSpecial instances.
        val videoItems =
            if (fromQueue) {
                listOf(
                    SpacingItem.create(),
                    playItem,
                    removeFromQueueItem,
                    renameItem,
                    deleteItem,
                )
            } else {
                if (playlist != null) {
                    if (playlist === PlaylistSpecial.INSTANCE.favoritePlaylist) {
                        listOf(
                            SpacingItem.create(),
                            playItem,
                            renameItem,
                            deleteItem,
                        )
                    } else if (playlist === PlaylistSpecial.INSTANCE.recentPlaylist || playlist === PlaylistSpecial.INSTANCE.mostPlayPlaylist) {
                        listOf(
                            SpacingItem.create(),
                            playItem,
                            renameItem,
                            deleteItem,
                        )
                    } else {
                        listOf(
                            SpacingItem.create(),
                            playItem,
                            renameItem,
                            deleteItem,
                        )
                    }
                } else {
                    listOf(
                        SpacingItem.create(),
                        playItem,
                        renameItem,
                        deleteItem,
                    )
                }
            }
        // The chosen list is copied into a mutable ArrayList<Any> before being handed to the
        // builder.
        val items = ArrayList<Any>(videoItems)

        // The dismiss-action slot starts playback of this video, and the cancel-action slot closes
        // the sheet and shares the video.
        val bottomMenuConfig = BottomMenuConfig.BottomMenuConfigBuilder()
            .setTitle(video.displayName)
            .setItems(items)
            .setDismissAction(SectionItem.create { view, closable, items, items2 ->
                playVideo(activity, video, source)
            })
            .setCancelAction(SectionItem.create { view, closable, items, items2 ->
                closable.dismiss()
                VideoUtils.shareVideos(activity, listOf(video))
            })
            .setDataSource { view, closable, item, list ->
                closable.dismiss()
                // A null item returns right after the dismissal, so actionCallBack is not called.
                item ?: return@setDataSource
                when (item.position) {
                    1 -> {
                        // Removes the video from the player controller's queue, matching by id.
                        VideoPlayerManager.getInstance().controller.removeVideosById(setOf(video.id))
                    }

                    3 -> {
                        // Points the shared adder at this menu's playlist, which may be null,
                        // before it shows its picker for this one video.
                        playlistManager.setTargetPlaylist(playlist)
                        playlistManager.show(null, listOf(video))
                    }

                    4 -> {
                        VideoUtils.addVideosToFavorites(activity, listOf(video), null)
                    }

                    6 -> {
                        VideoUtils.showRenameDialog(activity, video, source)
                    }

                    7 -> {
                        VideoUtils.showDeleteConfirmation(activity, listOf(video), source)
                    }

                    // Runs only with a non-null playlist and playlistId. The insert is launched on
                    // Dispatchers.IO in the activity's lifecycleScope, so it is cancelled if that
                    // lifecycle is destroyed.
                    8 -> {
                        if (playlist != null) {
                            val playlistId = playlist.playlistId
                            if (playlistId != null) {
                                val longValue = playlistId.toLong()
                                activity.lifecycleScope.launch(Dispatchers.IO) {
                                    ApplicationModule.getInstance().settings.extensionDao.addVideosAndCountInserted(longValue, listOf(video))
                                }
                            }
                        }
                    }
                }
                // Reached for every non-null item, including positions the when does not handle,
                // after the matching action has started.
                actionCallBack.invoke(item.position)
            }
        BottomMenuDialogs.show(activity, bottomMenuConfig.build())
    }

    /**
     * Unlike showItemMenu, this menu has no play item. It dismisses after dispatching, even when
     * item is null, and calls actionCallBack only for positions 7, 12 and 13.
     */
    fun showSimpleItemMenu(video: Video, actionCallBack: (Int) -> Unit) {
        val removeFromQueueItem = createMenuItem(activity, 1, R.string.remove_from_queue, R.drawable._ic_all_remove_from_queue);

        val renameItem = createMenuItem(activity, 6, R.string.str_mi_rename, R.drawable.ic_edit);
        val deleteItem = createMenuItem(activity, 7, R.string.delete, R.drawable.ic_delete);
        val videoItems = ArrayList<Any>(listOf(
            SpacingItem.create(),
            removeFromQueueItem,
            renameItem,
            deleteItem,
        ))
        // Dismiss and cancel slots behave as in showItemMenu: play the video, or close the sheet
        // and share it.
        val bottomMenuConfig = BottomMenuConfig.BottomMenuConfigBuilder()
            .setTitle(video.displayName)
            .setItems(videoItems)
            .setDismissAction(SectionItem.create { view, closable, items, items2 ->
                playVideo(activity, video, source)
            })
            .setCancelAction(SectionItem.create { view, closable, items, items2 ->
                closable.dismiss()
                VideoUtils.shareVideos(activity, listOf(video))
            })
            .setDataSource { view, closable, item, list ->
                if (item != null) {
                    when (item.position) {
                        1 -> {
                            VideoPlayerManager.getInstance().controller.removeVideosById(setOf(video.id))
                        }

                        3 -> {
                            // Does not call setTargetPlaylist, so the adder keeps whatever target
                            // an earlier showItemMenu call left on the shared instance.
                            playlistManager.show(null, listOf(video))
                        }

                        6 -> {
                            VideoUtils.showRenameDialog(activity, video, source)
                        }

                        7 -> {
                            // The caller is notified before the delete confirmation opens. The
                            // confirmation gets the fixed source "video_player" rather than this
                            // helper's source.
                            actionCallBack.invoke(7)
                            VideoUtils.showDeleteConfirmation(activity, listOf(video), "video_player")
                        }

                        // Positions 12 and 13 have no local action and are only forwarded to the
                        // caller.
                        12 -> {
                            actionCallBack.invoke(12)
                        }

                        13 -> {
                            actionCallBack.invoke(13)
                        }
                    }
                }
                // Closes the sheet after whatever action ran.
                closable.dismiss()
            }
        BottomMenuDialogs.show(activity, bottomMenuConfig.build())
    }

    /**
     * Starts the player screen for this single video through VideoPlayingActivity.launcher.
     */
    fun playVideo(context: BaseActivity, video: Video, source: String?) {
        VideoPlayingActivity.launcher.launch(context, video)
    }
}
