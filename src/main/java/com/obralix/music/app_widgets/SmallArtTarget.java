package com.obralix.music.app_widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c4.c_2;

import com.obralix.music.services.music.MusicPlayer;

import d4.g_2;

/**
 * Results are dropped when the player's current song no longer equals the song this load began
 * with. That keeps a late result from replacing a newer cover.
 */
class SmallArtTarget extends g_2<Bitmap> {
    final SmallArtLoader loader;

    SmallArtTarget(SmallArtLoader smallArtLoader, int imageSize, int imageSize2) {
        super(imageSize, imageSize2);
        loader = smallArtLoader;
    }

    @Override
    public void d(Exception exception, Drawable drawable) {
        super.d(exception, drawable);
        if (MusicPlayer.getCurrentSong().equals(loader.song)) {
            loader.widget.updateCover(loader.service, null);
        }
    }

    @Override
    public void h(Bitmap bitmap, c_2<? super Bitmap> transition) {
        if (MusicPlayer.getCurrentSong().equals(loader.song)) {
            loader.widget.updateCover(loader.service, bitmap);
        }
    }
}
