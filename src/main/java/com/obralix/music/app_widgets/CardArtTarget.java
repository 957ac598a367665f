/*
 * Glide target that receives the card cover at the requested size and forwards it to the card only
 * while the song that started the load is still the player's current song.
 */
package com.obralix.music.app_widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.obralix.music.services.music.MusicPlayer;

import com.bumptech.glide.request.target.SimpleTarget;

class CardArtTarget extends SimpleTarget<Bitmap> {
    final CardArtLoader loader;

    /**
     * Both size arguments come from getImageSize, as width then height.
     */
    CardArtTarget(CardArtLoader cardArtLoader, int imageSize, int imageSize2) {
        super(imageSize, imageSize2);
        loader = cardArtLoader;
    }

    @Override
    public void onLoadFailed(Exception exception, Drawable drawable) {
        super.onLoadFailed(exception, drawable);
        // On a failed load, null is passed to updateCover, but only if the player is still on the
        // same song.
        if (MusicPlayer.getCurrentSong().isEqualsSong(loader.song)) {
            loader.card.updateCover(loader.service, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
        // The song check keeps a late bitmap from an earlier track from replacing the cover after
        // a track change.
        if (MusicPlayer.getCurrentSong().isEqualsSong(loader.song)) {
            loader.card.updateCover(loader.service, bitmap);
        }
    }
}
