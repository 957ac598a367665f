package app.selection;

import androidx.lifecycle.MutableLiveData;

import java.util.Set;

/**
 * Holds the selection limit.
 */
public final class SelectionLimits {
    private final static MutableLiveData<Set<Long>> selectedIds = SelectionStore.selectedIds;
    /**
     * Maximum number of items that can be selected.
     */
    private static final int maxSelection = 900;

    /**
     * Fixed at 900; this getter is the only read of the cap in this class.
     */
    public static final int getMaxSelection() {
        return maxSelection;
    }
}
