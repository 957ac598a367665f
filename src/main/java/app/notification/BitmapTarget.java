/*
 * Receives the cover bitmap that UpdateRunnable asks Glide for at a fixed width and height. The
 * result goes back to UpdateRunnable.buildRemoteViews on the service's thread through
 * postToService: the loaded bitmap on success, or null on failure so the default cover is used. If
 * the notification has no attached service, the result is dropped and the notification is not
 * rebuilt.
 */
package app.notification;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.animation.GlideAnimation;

class BitmapTarget extends SimpleTarget<Bitmap> {
    final UpdateRunnable updateRunnable;

    BitmapTarget(UpdateRunnable updateRunnable, int width, int height) {
        super(width, height);
        this.updateRunnable = updateRunnable;
    }

    /**
     * Errors from building the views are logged and swallowed, so a failed rebuild stays inside
     * the posted task.
     */
    private void applyDefaultCover() {
        try {
            updateRunnable.buildRemoteViews(null);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void applyCover(Bitmap bitmap) {
        try {
            updateRunnable.buildRemoteViews(bitmap);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        MusicService service = updateRunnable.customNotification.service;
        if (service != null) {
            service.postToService(this::applyDefaultCover);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        MusicService service = updateRunnable.customNotification.service;
        if (service != null) {
            service.postToService(() -> applyCover(resource));
        }
    }
}
