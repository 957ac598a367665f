/*
 * Zero-argument function that builds the recently played playlist, a VideoPlaylist with id -1000
 * and an empty name; PlaylistSpecial hands its INSTANCE to a lazy delegate, which calls it on
 * first access.
 */
package com.obralix.music.ui.video.models;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PlaylistSpecial$recentPlaylist$2 extends Lambda<VideoPlaylist> implements Function0<VideoPlaylist> {
    public static final PlaylistSpecial$recentPlaylist$2 INSTANCE = new PlaylistSpecial$recentPlaylist$2();

    PlaylistSpecial$recentPlaylist$2() {
        super(0);
    }

    public final VideoPlaylist invoke() {
        return new VideoPlaylist(-1000L, "");
    }
}
