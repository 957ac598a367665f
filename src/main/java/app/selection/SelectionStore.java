package app.selection;

import androidx.lifecycle.c0_2;

import kotlin.Unit;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class SelectionStore {
    /**
     * Used as a concurrent set; Unit is only a placeholder value, and adding an existing id
     * changes nothing.
     */
    static final ConcurrentHashMap<Long, Unit> selectedMap = new ConcurrentHashMap<>();
    static final c0_2<Set<Long>> selectedIds = new c0_2<>(Collections.emptySet());

    static void select(Collection<Long> res) {
        for (Long r : res) {
            selectedMap.put(r, Unit.INSTANCE);
        }
        // Called once per batch, even for an empty collection. A null id throws, since
        // ConcurrentHashMap rejects null keys.
        selectedIds.m(selectedMap.keySet());
    }

    static void deselect(Collection<Long> res) {
        for (Long r : res) {
            selectedMap.remove(r);
        }
        selectedIds.m(selectedMap.keySet());
    }
}
