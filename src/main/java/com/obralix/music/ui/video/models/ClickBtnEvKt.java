/*
 * Holds one private string constant, MAIN_SCREEN, set to "main".
 */
package com.obralix.music.ui.video.models;

public final class ClickBtnEvKt {
    private static final String MAIN_SCREEN = "main";
}
