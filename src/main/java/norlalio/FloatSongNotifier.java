/*
 * Drives the custom-layout float player notification. show() prepares the song, play state and
 * activity intent, then posts an ArtLoaderTask to the main thread, and that task starts a Glide
 * load whose RemoteViewsImageTarget builds the RemoteViews notification. pendingTarget keeps the
 * latest Glide target so the next task can clear it first. The static helpers give those package
 * classes access to this class's private members.
 */
package norlalio;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.FloatingPlayer_Activity;

import app.util.SongUtils;

import com.bumptech.glide.request.target.Target;

public class FloatSongNotifier extends FloatNotifierBase {
    /**
     * Last Glide target started by ArtLoaderTask, null until the first load.
     */
    private Target<Bitmap> pendingTarget;

    private static Bitmap drawToBitmap(Drawable drawable, float scale) {
        // Output size is the intrinsic size times scale, truncated, so a 24-pixel icon at 1.5
        // gives 36 by 36. A drawable with no intrinsic size reports -1, which yields a
        // non-positive size that createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * scale),
                (int) (drawable.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void setClickIntents(RemoteViews rv, RemoteViews rvExtend) {
        PendingIntent intent = getPlayPausePendingIntent();
        rv.setOnClickPendingIntent(R.id.action_play_pause, intent);
        rvExtend.setOnClickPendingIntent(R.id.action_play_pause, intent);
        PendingIntent closePendingIntent = getClosePendingIntent();
        rv.setOnClickPendingIntent(R.id.action_close, closePendingIntent);
        rvExtend.setOnClickPendingIntent(R.id.action_close, closePendingIntent);
        // Only the expanded layout has the previous button, so its intent is set on rvExtend
        // alone.
        rvExtend.setOnClickPendingIntent(R.id.action_pre_10s, getPreviousPendingIntent());
    }

    @Override
    public synchronized void show() {
        cancelled = false;
        Song song = service.getSong();
        boolean playing = service.isPlaying2();
        Intent intent = new Intent(service, FloatingPlayer_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY");
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, SongUtils.getPendingIntentFlags());
        int imageSize = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
        service.postToMain(new ArtLoaderTask(this, song, imageSize, playing, pendingIntent));
    }

    static Bitmap toScaledBitmap(Drawable drawable, float scale) {
        return drawToBitmap(drawable, scale);
    }

    static void bindClickIntents(FloatSongNotifier notifier, RemoteViews rv, RemoteViews rvExtend) {
        notifier.setClickIntents(rv, rvExtend);
    }

    static Target getPendingTarget(FloatSongNotifier notifier) {
        return notifier.pendingTarget;
    }

    static void setPendingTarget(FloatSongNotifier notifier, Target request) {
        notifier.pendingTarget = request;
    }
}
