/*
 * Returns the VideoObserver from VideoObserver.Companion.get() when invoked, and its shared
 * INSTANCE feeds the activity's lazy playerObserver, so that lookup happens on first access.
 */
package com.obralix.music.ui.video.select_video;

import app.video2.VideoObserver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PlayerServiceProvider extends Lambda<VideoObserver> implements Function0<VideoObserver> {
    public static final PlayerServiceProvider INSTANCE = new PlayerServiceProvider();

    PlayerServiceProvider() {
        super(0);
    }

    @Override
    public final VideoObserver invoke() {
        return VideoObserver.Companion.get();
    }
}
