/*
 * Orders RankedItem values by rank, highest first, by comparing the second argument's rank with
 * the first's; ShortcutDataLoader sorts folders with it.
 */
package com.obralix.music.shortcut;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import ranking.RankedItem;

public final class FolderComparator<T> implements Comparator {
    @Override
    public final int compare(Object t1, Object t2) {
        return ComparisonsKt.compareValues(((RankedItem) t2).getRank(), ((RankedItem) t1).getRank());
    }
}
