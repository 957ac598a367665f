package adsmanager;

import enums.EnumEntries;
import enums.EnumEntriesFactory;

/**
 * Declaration order sets each state's ordinal, so reordering changes ordinal values.
 */
public enum AdLoadState {
    NONE,
    REQUESTING,
    TIMEOUT,
    UPDATED,
    SHOWING,
    GATHERED;

    private static final EnumEntries<AdLoadState> entries = EnumEntriesFactory.enumEntries(values());
}
