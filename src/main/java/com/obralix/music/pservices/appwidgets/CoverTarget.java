/*
 * Finishes a 4x5 cover load by building a fresh RemoteViews that holds only the cover image and
 * pushing it to the ids of the originating UpdateTask.
 */
package com.obralix.music.pservices.appwidgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class CoverTarget extends SimpleTarget<Bitmap> {
    /**
     * Route back to the UpdateTask, which supplies the service, widget and widget ids.
     */
    final CoverRequest request;

    CoverTarget(CoverRequest request, int width, int height) {
        super(width, height);
        this.request = request;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
        setCover(bitmap);
    }

    @Override
    public void onLoadFailed(Exception exception, Drawable drawable) {
        super.onLoadFailed(exception, drawable);
        // On failure the bundled default cover is pushed, so the image is still replaced.
        setCover(null);
    }

    private void setCover(Bitmap cover) {
        UpdateTask updateTask = request.updateTask;
        // A new views object built from the widget's layout, not the one from updateViews; the
        // image is the only setting it carries.
        RemoteViews views = new RemoteViews(updateTask.musicService.getPackageName(),
                updateTask.widget.getLayoutId(updateTask.musicService));

        if (cover == null) {
            Bitmap coverDefault = BitmapFactory.decodeResource(request.context.getResources(),
                    com.obralix.music.mp3.mp3player.R.drawable.ic_cover_widget);
            views.setImageViewBitmap(com.utility.R.id.image, coverDefault);
        } else {
            // Set as Glide delivers it, without the corner rounding the classic widget applies.
            views.setImageViewBitmap(com.utility.R.id.image, cover);
        }

        updateTask.widget.pushUpdate(updateTask.musicService, views, updateTask.appWidgetIds);
    }
}
