/*
 * Receives the Glide result for the classic widget's cover and rounds it, or falls back to a
 * bundled image when the load fails. It then pushes the RemoteViews held by its ClassicUpdateTask.
 */
package com.obralix.music.pservices.appwidgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class ClassicCoverTarget extends SimpleTarget<Bitmap> {
    /**
     * Supplies the context, views, widget, service and ids for the push; the views are the ones
     * AppWidget_5x1 has already filled.
     */
    final ClassicUpdateTask updateTask;

    ClassicCoverTarget(ClassicUpdateTask updateTask, int width, int height) {
        super(width, height);
        this.updateTask = updateTask;
    }

    @Override
    public void onLoadFailed(Exception exception, Drawable drawable) {
        super.onLoadFailed(exception, drawable);
        // A failed load still ends in a push, showing the default cover so the previous image is
        // replaced.
        setCover(null);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
        setCover(bitmap);
    }

    private void setCover(Bitmap bitmap) {
        if (bitmap == null) {
            Bitmap coverDefault = BitmapFactory.decodeResource(updateTask.context.getResources(),
                    com.obralix.music.mp3.mp3player.R.drawable.ic_cover_widget);
            updateTask.views.setImageViewBitmap(com.utility.R.id.image, coverDefault);
        } else {
            // Draws into a coverSizePx square and rounds only the top-left and bottom-left corners
            // by cardRadius; the right corners stay square.
            Bitmap roundBitmap = AppWidget_5x1.createRoundedCover(
                    updateTask.widget.createBitmapDrawable(updateTask.musicService.getResources(), bitmap),
                    AppWidget_5x1.coverSizePx, AppWidget_5x1.coverSizePx,
                    AppWidget_5x1.cardRadius, 0, AppWidget_5x1.cardRadius, 0);
            updateTask.views.setImageViewBitmap(com.utility.R.id.image, roundBitmap);
        }
        updateTask.widget.pushUpdate(updateTask.musicService, updateTask.views, updateTask.appWidgetIds);
    }
}
