package callback;

import android.app.Dialog;
import android.view.View;

import java.util.List;

/**
 * One menu or button action: the clicked view and its dialog (either may be null), the result
 * (an item, its id or the list of items) and the positions of the selected items.
 */
public interface ActionCallback<T> {
    void onAction(View v, Dialog dialog, T result, List<Integer> selectedItems);
}
