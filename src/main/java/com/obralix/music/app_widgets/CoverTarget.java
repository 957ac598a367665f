/*
 * Glide target for the widget cover. A loaded bitmap, or null on failure, is passed to updateCover
 * only while the player's current song still equals the song the load started for. A late result
 * for a track already skipped is therefore dropped.
 */
package com.obralix.music.app_widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.obralix.music.services.music.MusicPlayer;

import com.bumptech.glide.request.target.SimpleTarget;

class CoverTarget extends SimpleTarget<Bitmap> {
    final CoverLoadTask loadTask;

    CoverTarget(CoverLoadTask loadTask, int width, int height) {
        super(width, height);
        this.loadTask = loadTask;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The superclass handling runs before the cover decision.
        super.onLoadFailed(e, errorDrawable);
        // On failure, null is passed so that updateCover receives no bitmap for the still-current
        // song.
        if (MusicPlayer.getCurrentSong().isEqualsSong(loadTask.song)) {
            loadTask.widget.updateCover(loadTask.service, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        if (MusicPlayer.getCurrentSong().isEqualsSong(loadTask.song)) {
            loadTask.widget.updateCover(loadTask.service, resource);
        }
    }
}
