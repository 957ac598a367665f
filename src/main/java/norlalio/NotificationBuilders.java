package norlalio;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Makes the platform notification builder that posts on a channel.
 */
public final class NotificationBuilders {

    private NotificationBuilders() {
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
