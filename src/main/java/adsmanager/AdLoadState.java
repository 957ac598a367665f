/*
 * Six named stages of an ad load; entries wraps values() for Kotlin enum-entries access.
 */
package adsmanager;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdLoadState {
    NONE,
    REQUESTING,
    TIMEOUT,
    UPDATED,
    SHOWING,
    GATHERED;

    private static final EnumEntries<AdLoadState> entries = EnumEntriesKt.enumEntries(values());
}
