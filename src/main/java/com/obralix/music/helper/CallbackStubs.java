/*
 * Static methods that take a SongScanner.ScanListener plus a value; each body is empty, so calls
 * return without touching the listener or the argument.
 */
package com.obralix.music.helper;

import java.util.List;

public final class CallbackStubs {

    public static void setSelected(SongScanner.ScanListener cb, boolean selected) {
    }

    public static void setItems(SongScanner.ScanListener cb, List items) {
    }

    public static void setTitle(SongScanner.ScanListener cb, String title) {
    }

    public static void clear(SongScanner.ScanListener cb) {
    }
}
