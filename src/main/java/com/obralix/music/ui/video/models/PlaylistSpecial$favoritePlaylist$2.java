/*
 * Zero-argument function that builds the favorites playlist, a VideoPlaylist with id -99999 and an
 * empty name; PlaylistSpecial hands its INSTANCE to a lazy delegate, which calls it on first
 * access.
 */
package com.obralix.music.ui.video.models;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PlaylistSpecial$favoritePlaylist$2 extends Lambda<VideoPlaylist> implements Function0<VideoPlaylist> {
    public static final PlaylistSpecial$favoritePlaylist$2 INSTANCE = new PlaylistSpecial$favoritePlaylist$2();

    PlaylistSpecial$favoritePlaylist$2() {
        super(0);
    }

    public final VideoPlaylist invoke() {
        return new VideoPlaylist(-99999L, "");
    }
}
