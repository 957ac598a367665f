/*
 * Shows a bottom-sheet menu for the video queue with a spacer and three items: save the queue as a
 * new playlist, add videos, and clear the queue. The click handler branches on the item's position
 * value. Saving opens a new-playlist dialog whose callback adds the queue to the new playlist.
 * Adding hands 1 to the caller's action. Clearing empties the shared controller queue. The
 * playlist helper is built lazily from the activity on first use, and the menu dialog is dismissed
 * after every click.
 */
package com.obralix.music.ui.video.player;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import addtoplaylist.CreateNewPlaylistHelper;
import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;
import com.obralix.music.ui.base.BaseActivity;
import app.listitem.CountedTextItem;
import app.listitem.ListItem;
import app.listitem.SpacingItem;
import app.listitem.TextItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class VideoQueueMenu {
    private final BaseActivity activity;
    /**
     * Holds the lazily created CreateNewPlaylistHelper, built on the first getQueue call with the
     * tag "video_playing_queue".
     */
    private final Lazy queue;

    public VideoQueueMenu(BaseActivity context) {
        this.activity = context;
        final class QueueInitializer extends Lambda<CreateNewPlaylistHelper> implements Function0<CreateNewPlaylistHelper> {
            QueueInitializer() {
                super(0);
            }

            @Override
            public final CreateNewPlaylistHelper invoke() {
                return new CreateNewPlaylistHelper(VideoQueueMenu.this.getActivity(), "video_playing_queue");
            }
        }
        this.queue = LazyKt.lazy(new QueueInitializer());
    }

    /**
     * The id given here is one of the values 0, 1 or 2 that onMenuItemClicked compares against
     * getPosition().
     */
    private final CountedTextItem createMenuItem(Context context, int id, int titleRes, int iconRes) {
        CountedTextItem item = CountedTextItem.create(id, context.getString(titleRes), iconRes);
        return item;
    }

    private final CreateNewPlaylistHelper getQueue() {
        return (CreateNewPlaylistHelper) this.queue.getValue();
    }

    /**
     * A null item still dismisses the dialog. Item 1 does nothing when no action was supplied.
     * Item 0 opens the playlist dialog before this menu is dismissed, so the two dialogs overlap
     * briefly.
     */
    private static final void onMenuItemClicked(VideoQueueMenu menu, Function1 onItemAction, View view, Dialog dialog, TextItem textItem, List list) {
        if (textItem != null) {
            int id = textItem.getPosition();
            if (id == 0) {
                menu.getQueue().showAddNewPlaylistDialog(new QueuePlaylistCallback(menu));
            } else if (id == 1 && onItemAction != null) {
                onItemAction.invoke(1);
            } else if (id == 2) {
                VideoPlayerManager.Companion.getInstance().getController().clearQueue();
            }
        }
        dialog.dismiss();
    }

    public final BaseActivity getActivity() {
        return this.activity;
    }

    /**
     * onItemAction may be null; when present, it receives 1 when the add-videos item is chosen.
     */
    public final void show(Function1<? super Integer, Unit> onItemAction) {
        CountedTextItem saveItem = createMenuItem(this.activity, 0, com.obralix.music.mp3.mp3player.R.string.str_save_as_new_playlist, com.obralix.music.mp3.mp3player.R.drawable._ic_save_white);
        CountedTextItem addItem = createMenuItem(this.activity, 1, com.obralix.music.mp3.mp3player.R.string.str_add_videos_to_queue, com.obralix.music.mp3.mp3player.R.drawable.ic_menu_add_to);
        CountedTextItem clearItem = createMenuItem(this.activity, 2, com.obralix.music.mp3.mp3player.R.string.str_clear_queue, com.obralix.music.mp3.mp3player.R.drawable._ic_all_delete_white);
        VideoQueueMenu menu = this;
        // The items are copied into a mutable ArrayList, with the spacer first. The data-source
        // lambda captures this menu and the action, so clicks route back through
        // onMenuItemClicked.
        BottomMenuConfig.BottomMenuConfigBuilder dataSource = new BottomMenuConfig.BottomMenuConfigBuilder().setTitleRes(com.obralix.music.mp3.mp3player.R.string.more).setItems(new ArrayList((Collection) CollectionsKt.listOf(new ListItem[]{SpacingItem.create(), saveItem, addItem, clearItem}))).setDataSource((view, dialog, textItem, list) -> onMenuItemClicked(menu, onItemAction, view, dialog, textItem, list));
        BottomMenuDialogs.show(this.activity, dataSource.build());
    }
}
