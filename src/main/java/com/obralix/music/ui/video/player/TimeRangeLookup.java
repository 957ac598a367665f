/*
 * Finds the entry for an instant by querying a TreeMap with the point range (time, time). Whether
 * a stored range matches depends on the map's comparator. Returns null when no key compares equal.
 */
package com.obralix.music.ui.video.player;

import java.util.TreeMap;

import kotlin.Pair;

public final class TimeRangeLookup {

    public static final Pair findRange(TreeMap treeMap, long time) {
        return findEntry(treeMap, time);
    }

    private static final Pair<TimeRange, String> findEntry(TreeMap<TimeRange, Pair<TimeRange, String>> treeMap, long time) {
        return treeMap.get(new TimeRange(time, time));
    }
}
