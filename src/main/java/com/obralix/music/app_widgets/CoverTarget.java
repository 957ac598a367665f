package com.obralix.music.app_widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c4.c_2;

import com.obralix.music.services.music.MusicPlayer;

import d4.g_2;

/**
 * Receives the cover for one CoverLoadTask, requested square at the widget's size.
 */
class CoverTarget extends g_2<Bitmap> {
    final CoverLoadTask loadTask;

    CoverTarget(CoverLoadTask loadTask, int width, int height) {
        super(width, height);
        this.loadTask = loadTask;
    }

    @Override
    public void d(Exception e, Drawable errorDrawable) {
        super.d(e, errorDrawable);
        // Acts only if the loaded song is still the current one, so a late result for an earlier
        // song is ignored.
        if (MusicPlayer.getCurrentSong().equals(loadTask.song)) {
            loadTask.widget.updateCover(loadTask.service, null);
        }
    }

    @Override
    public void h(Bitmap resource, c_2<? super Bitmap> transition) {
        if (MusicPlayer.getCurrentSong().equals(loadTask.song)) {
            loadTask.widget.updateCover(loadTask.service, resource);
        }
    }
}
