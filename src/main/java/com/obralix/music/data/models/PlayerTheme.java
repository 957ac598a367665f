/*
 * Lists the selectable player themes, each carrying the string it is stored and printed as, and
 * turns such a string back into a theme.
 */
package com.obralix.music.data.models;

import android.text.TextUtils;

public enum PlayerTheme {
    DEFAULT ("DEFAULT"),
    THEME_2 ("THEME_2"),
    THEME_3 ("THEME_3"),
    THEME_4 ("THEME_4"),
    THEME_5 ("THEME_5");

    String name;
    PlayerTheme(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Compares the text with each constant's stored name in turn, case-sensitively and
     * null-safely. Null, unknown or differently cased text falls back to DEFAULT, so the result is
     * never null. For example, "THEME_3" gives THEME_3, while "theme_3" gives DEFAULT.
     */
    public static PlayerTheme getPlayerTheme(String name) {
        if (TextUtils.equals(name, DEFAULT.name)) {
            return DEFAULT;
        } else if (TextUtils.equals(name, THEME_2.name)) {
            return THEME_2;
        } else if (TextUtils.equals(name, THEME_3.name)) {
            return THEME_3;
        } else if (TextUtils.equals(name, THEME_4.name)) {
            return THEME_4;
        } else if (TextUtils.equals(name, THEME_5.name)) {
            return THEME_5;
        }
        return DEFAULT;
    }

}
