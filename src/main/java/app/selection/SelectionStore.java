/*
 * Keeps a global set of selected Long ids in a concurrent map and republishes a snapshot copy
 * through LiveData after each select or deselect batch, starting from an empty set.
 */
package app.selection;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class SelectionStore {
    static final ConcurrentHashMap<Long, Unit> selectedMap = new ConcurrentHashMap<>();
    static final MutableLiveData<Set<Long>> selectedIds = new MutableLiveData<>(Collections.emptySet());

    static void select(Collection<Long> res) {
        for (Long r : res) {
            selectedMap.put(r, Unit.INSTANCE);
        }
        // The copy keeps observers from seeing later map changes; postValue delivers on the main
        // thread later, and adding an id twice is harmless.
        selectedIds.postValue(new HashSet<>(selectedMap.keySet()));
    }

    static void deselect(Collection<Long> res) {
        for (Long r : res) {
            selectedMap.remove(r);
        }
        selectedIds.postValue(new HashSet<>(selectedMap.keySet()));
    }
}
