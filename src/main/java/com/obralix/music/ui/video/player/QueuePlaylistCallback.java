/*
 * Acts as a one-argument function that receives a chosen VideoPlaylist. If the playlist has an id,
 * it adds the whole current video queue from the shared player controller to that playlist, using
 * the menu's activity. A playlist whose id is null is ignored.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.video.utils.VideoUtils;

final class QueuePlaylistCallback extends Lambda implements Function1 {
    final VideoQueueMenu menu;

    QueuePlaylistCallback(VideoQueueMenu videoQueueMenu) {
        super(1);
        this.menu = videoQueueMenu;
    }

    public final void onPlaylistSelected(VideoPlaylist it) {
        Number playlistId = it.getPlaylistId();
        if (playlistId != null) {
            VideoQueueMenu videoQueueMenu = this.menu;
            long longValue = playlistId.longValue();
            List<Video> queue = VideoPlayerManager.Companion.getInstance().getController().getQueue();
            // No completion callback, as with the default argument
            VideoUtils.INSTANCE.addVideosToPlaylist(videoQueueMenu.getActivity(), longValue, queue, null);
        }
    }

    @Override
    public Object invoke(Object obj) {
        onPlaylistSelected((VideoPlaylist) obj);
        // Returns Unit so the object satisfies Function1, whose result callers discard.
        return Unit.INSTANCE;
    }
}
