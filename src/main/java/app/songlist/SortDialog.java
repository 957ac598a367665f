/*
 * Builds a single-choice dialog from the TrashSort constants, preselects the saved field and the
 * saved direction, and on OK writes both preferences and then posts the event. Subscribers
 * therefore read the new order.
 */
package app.songlist;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.mp3.mp3player.R;

import org.greenrobot.eventbus.EventBus;

import app.event.Event;
import app.event.EventType;

/**
 * Chooses the order of the trash list: a field and a descending box. The choice is saved and
 * TRASH_SONG_SORT is posted so the list reloads.
 */
public class SortDialog {

    /**
     * Read in parallel with TrashSort.values(), so the order and count of the labels must match
     * the enum's constants.
     */
    private static final int[] LABELS = {
            R.string.str_lbl_time_deletion,
            R.string.str_lbl_name,
            R.string.str_album,
            R.string.str_artist,
            R.string.str_lbl_duration
    };

    private final Context context;

    public SortDialog(Context context) {
        this.context = context;
    }

    public void show() {
        TrashSort[] sorts = TrashSort.values();
        String[] items = new String[sorts.length];
        // Stays 0, the first choice, if the saved sort matches no constant.
        int selected = 0;
        TrashSort current = PreferenceHelper.getTrashSort(context);
        for (int i = 0; i < sorts.length; i++) {
            items[i] = context.getString(LABELS[i]);
            if (sorts[i] == current) {
                selected = i;
            }
        }
        // The callback returns true so that each tap is accepted as the checked choice. The choice
        // is read only when OK is pressed.
        new MaterialDialog.Builder(context)
                .title(R.string.sort_by)
                .items((CharSequence[]) items)
                .itemsCallbackSingleChoice(selected, (dialog, view, which, text) -> true)
                .checkBoxPromptRes(R.string.sort_descending,
                        !PreferenceHelper.isTrashSongSortAscending(context), null)
                .positiveText(android.R.string.ok)
                .negativeText(R.string.action_cancel)
                .onPositive((dialog, which) -> save(sorts[Math.max(0, dialog.getSelectedIndex())],
                        !dialog.isPromptCheckBoxChecked()))
                .show();
    }

    /**
     * Both preferences are written before the event is posted, so the reloaded list sees the new
     * order.
     */
    private void save(TrashSort sort, boolean ascending) {
        PreferenceHelper.setTrashSongSortBy(context, sort);
        PreferenceHelper.setTrashSongSortAscending(context, ascending);
        EventBus.getDefault().post(new Event(EventType.TRASH_SONG_SORT));
    }
}
