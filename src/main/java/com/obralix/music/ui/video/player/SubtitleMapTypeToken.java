/*
 * Gson type token for ConcurrentHashMap<Long, String>, used to read back the saved path map.
 */
package com.obralix.music.ui.video.player;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

public final class SubtitleMapTypeToken extends TypeToken<ConcurrentHashMap<Long, String>> {
    SubtitleMapTypeToken() {
    }
}
