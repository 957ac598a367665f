/*
 * Owns the music service's notification and its foreground state. attachService must run first: it
 * stores the service that the other methods use and creates the "playing_notification" channel
 * that built notifications are posted on. Subclasses build a notification and pass it to
 * applyNotification, which either keeps the service in the foreground with it or drops the
 * foreground when paused with keepAlive off. showNotification puts up a bare placeholder until a
 * first notification exists. Favorite flags per song id are cached here, filled asynchronously and
 * read when icons are drawn.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;

import app.ApplicationModule;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import app.util.SongUtils;

import io.reactivex.schedulers.Schedulers;

import norlalio.NotificationBuilderSupport;
import norlalio.NotificationBuilders;

import java.util.HashMap;
import java.util.Map;

import rx.AndroidSchedulers;

public abstract class MusicNotification {
    protected MusicService service;
    /**
     * Set by stop() and cleared by subclasses when an update starts. A build that finishes after
     * stop() sees it and is not posted.
     */
    boolean cancelled;

    /**
     * Last notification passed to applyNotification. It stays null until the first build
     * completes, which showNotification and stopForegroundIfEmpty test for.
     */
    private Notification notification;
    private NotificationManager notificationManager;

    private boolean isForeground = false;
    /**
     * When false, the next applyNotification made while paused gives up the foreground. Any
     * applyNotification that doesn't take that path sets it back to true, so clearing it affects
     * one update.
     */
    private boolean keepAlive = true;
    private int flags = 0;
    /**
     * Keyed by song id. A missing key means the state hasn't been loaded yet.
     */
    public Map<Long, Boolean> favoriteStates = new HashMap<>();

    /**
     * Every control button is built here, so each action reaches MusicService as an explicit
     * intent with the foreground-start extra set to false.
     */
    protected PendingIntent getServicePendingIntent(String action, int requestCode) {
        ComponentName serviceName = new ComponentName(service, MusicService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        intent.putExtra("KEY_CALL_START_FORGROUNDSERVICE", false);
        PendingIntent pi = PendingIntent.getService(service, requestCode, intent, SongUtils.getPendingIntentFlags());

        return pi;
    }

    protected PendingIntent getTogglePauseIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.togglepause", 1);
    }

    protected PendingIntent getQuitOrPauseIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.quitorpause", 5);
    }

    protected PendingIntent getSkipIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.skip", 3);
    }

    protected PendingIntent getRewindIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.rewind", 2);
    }

    protected PendingIntent getQuitServiceIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.quitservice", 5);
    }

    protected PendingIntent getPrev10sIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.pre10s", 6);
    }

    protected PendingIntent getAddRemoveFavIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.addremovefav", 4);
    }

    protected PendingIntent getFavoritesIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.favorites", 7);
    }

    protected String getSubtitle() {
        // Position is zero-based, so position 2 in a queue of 10 gives "• 3/10".
        return "• " + (service.getPosition() + 1) +
                "/" +
                service.getQueueSize();
    }

    public void showNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // Before anything is built, a notification carrying only the small icon, on a separate
        // silent channel, lets the service enter the foreground early. Failures here are ignored
        // and isForeground is not set.
        if (notification == null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            String channelId = "default_music_notification";

            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, "Default Music Player", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setShowBadge(false);

                notificationManager.createNotificationChannel(channel);
            }

            NotificationBuilderSupport.prepare();
            Notification.Builder builder = NotificationBuilders.create(service, channelId);

            builder.setSmallIcon(R.drawable.icon_app_white);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }

            try {
                startForeground(builder.build());
            } catch (Exception ex) {
            }
        } else {
            // Re-promotes the service with the last built notification. If startForeground throws,
            // that notification is posted normally under the same id 1.
            try {
                startForeground(notification);
            } catch (Exception ex) {
                postNotification();
            }

            isForeground = true;
        }
    }

    /**
     * Needs attachService to have run, since notificationManager is used here directly.
     */
    public synchronized void stop() {
        cancelled = true;
        service.stopForeground(true);
        notificationManager.cancel(1);

        isForeground = false;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public synchronized void attachService(MusicService service) {
        this.service = service;

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel();
        }
    }

    private void ensureChannel() {
        createPlayingChannel(service, notificationManager);
    }

    /**
     * Creates the silent low-importance channel only when it is missing, so it can run on every
     * attach.
     */
    public static void createPlayingChannel(Context context, NotificationManager notificationService) {
        if (notificationService.getNotificationChannel("playing_notification") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("playing_notification", "Playing notification controller", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(context.getString(R.string.str_playing_notification_description));
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationService.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The notification is stored before anything else, so showNotification can reuse it even when
     * the foreground is dropped. When paused with keepAlive off, the service leaves the foreground
     * and keepAlive stays false. Otherwise startForeground runs, with a plain post as the fallback
     * if it throws, and both flags end true.
     */
    void applyNotification(Notification notification) {
        try {
            this.notification = notification;
            if (!service.isPlaying() && !keepAlive) {
                service.stopForeground(true);
                isForeground = false;
                return;
            }

            startForeground(notification);
        } catch (Exception ex) {
            postNotification();
        }

        isForeground = true;
        keepAlive = true;
    }

    /**
     * Does nothing until both a notification and a manager exist. Errors from notify are
     * swallowed.
     */
    private void postNotification() {
        try {
            if (notification != null && notificationManager != null) {
                notificationManager.notify(1, notification);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * From Android Q the media-playback service type is passed. Id 1 matches stop() and
     * postNotification.
     */
    private void startForeground(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            service.startForeground(1, notification);
        }
    }

    public void stopForegroundNow() {
        service.stopForeground(true);
        isForeground = false;
    }

    /**
     * The lookup runs on an io thread, and the result is cached on the main thread. The
     * notification and playback state are then refreshed so the favorite icon follows. On error
     * nothing is cached, so the song still reads as not favorite.
     */
    public void loadFavoriteState(Song song) {
        if (song == null || song.getId() == null) return;

        long songId = song.getId();

        Single.<Boolean>create(emitter -> queryFavorite(songId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (service != null) {
                            service.disposables.add(disposable);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean isFavorite) {
                        favoriteStates.put(songId, isFavorite);

                        updateNotification();
                        if (service != null) {
                            service.updatePlaybackState();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    private static void queryFavorite(long songId, SingleEmitter<Boolean> emitter) {
        boolean isFavorite = ApplicationModule.getInstance().getGreenDaoHelper().isExistSongInFavorites(songId);
        // A result that arrives after disposal is dropped.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(isFavorite);
        }
    }

    public void setFavorite(Song song, boolean isFavorite) {
        if (song != null && song.getId() != null) {
            favoriteStates.put(song.getId(), isFavorite);
        }
    }

    /**
     * A null song or id counts as having a state, while isFavorite reports false for it.
     */
    public boolean hasFavoriteState(Song song) {
        if (song != null && song.getId() != null) {
            return favoriteStates.containsKey(song.getId());
        }
        return true;
    }

    /**
     * False unless the cache holds true for the song's id.
     */
    public boolean isFavorite(Song song) {
        boolean isFavorite = false;
        if (song != null && song.getId() != null && favoriteStates.containsKey(song.getId())) {
            Boolean aBoolean = favoriteStates.get(song.getId());
            if (aBoolean != null && aBoolean) {
                isFavorite = true;
            }
        }
        return isFavorite;
    }

    public void stopForegroundIfEmpty() {
        // Acts only while no notification has been built, which covers the case where foreground
        // came from the showNotification placeholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification == null) {
            service.stopForeground(true);
        }
    }

    public abstract void updateNotification();
}
