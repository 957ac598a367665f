/*
 * Plays a single song for a floating player, separate from the main queue, as a bound and started
 * service. A bound client sets the song and callback through the binder, then calls
 * requestPrepare; PREPARE runs on a background HandlerThread, loads the file, starts playback and
 * publishes media session metadata. State changes go through broadcastAction, which updates the
 * notification and media session in-process, while callback calls are posted to the main thread.
 * Audio focus changes are queued to the same playback thread, which pauses, ducks or resumes and
 * fades volume. onDestroy cancels that handler and waits briefly for a running message before
 * releasing the player.
 */
package com.obralix.music.services.float_player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.FloatingPlayer_Activity;
import com.utility.DebugLog;

import norlalio.FloatCompatNotifier;
import norlalio.FloatNotifierBase;
import norlalio.FloatSongNotifier;
import com.obralix.music.services.music.MediaButtonReceiver;
import artwork.ImageLoader;
import image.BlurTransformation;
import app.player.CrossfadePlayer;
import app.player2.AudioPlayer;
import settings.AppSettings;
import settings.BitmapUtils;
import app.util.SongUtils;

import java.lang.ref.WeakReference;

public class NorlaLioService extends Service implements AudioPlayer.PlayerListener {
    /**
     * getService hands bound clients this instance, so they call setSong, setCallback and
     * requestPrepare on it directly.
     */
    private final IBinder binder = new LocalBinder();
    private FloatNotifierBase notifier;
    private PlaybackHandler playbackHandler;
    private Handler serviceHandler;
    private PlayerCallback callback;
    /**
     * True only between onCreate and the first onStartCommand, so the notifier refreshed in
     * onCreate is not refreshed again for that first start.
     */
    private boolean started = false;
    private boolean destroyed = false;
    private AudioPlayer player;
    private MediaSessionCompat mediaSession;
    private Song song;
    private PowerManager.WakeLock wakeLock;
    private AudioManager audioManager;
    private Handler mainHandler;
    /**
     * Set when a transient focus loss pauses running playback; cleared by every pause2 call and
     * after resuming on focus gain.
     */
    private boolean resumeOnFocus;
    private HandlerThread playbackThread;
    private HandlerThread serviceThread;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A Handler built without a looper binds to the calling thread, here the main thread;
        // postToMain and the delayed pause notification rely on that.
        mainHandler = new Handler();

        initNotifier();

        started = true;

        refreshNotifier();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // With reference counting off, a single release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);

        // playback function running in separate thread
        playbackThread = new HandlerThread("FloatPlaybackHandler");
        // Playback messages run on this thread so loading the data source and the volume fade
        // loops do not block the main thread.
        playbackThread.start();

        serviceThread = new HandlerThread("FloatMusicService");
        serviceThread.start();

        // getLooper blocks until the started thread has created its looper, so both threads must
        // be started first.
        playbackHandler = new PlaybackHandler(this, playbackThread.getLooper());
        serviceHandler = new Handler(serviceThread.getLooper());

        player = new CrossfadePlayer(this);
        player.setCallbacks(this);

        setupMediaSession();

        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Pauses playback when audio output becomes noisy, for example headphones being unplugged;
        // onDestroy unregisters it.
        registerReceiver(noisyReceiver, noisyFilter);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // pauseAndAbandonFocus still uses the player, so it must run before releaseResources sets
        // the player to null.
        mediaSession.setActive(false);
        unregisterReceiver(noisyReceiver);
        pauseAndAbandonFocus();
        releaseResources();
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start after creation skips the refresh that onCreate already did; later starts
        // refresh the notifier.
        if (started) {
            started = false;
        } else {
            refreshNotifier();
        }

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Any action except init_service stops the service while no song is set; for example a
            // play intent that arrives before setSong stops it instead of playing.
            if (!action.equals("com.obralix.music.mp3.mp3player.init_service") && song == null) {
                stopSelf();
            } else {
                handleAction(action);
            }
        } else {
            stopSelf();
        }

        // The system will not recreate this service after killing it, since a new intent would
        // arrive without a song.
        return START_NOT_STICKY;
    }

    /**
     * pause2(false) updates only the session playback state, not the notification, because the
     * notification is hidden right after.
     */
    private void pauseAndAbandonFocus() {
        pause2(false);
        notifier.hide();
        getAudioManager().abandonAudioFocus(audioFocusListener);
    }

    /**
     * If the floating player activity is still alive the whole service stops; otherwise the
     * notification is dismissed and playback is only paused.
     */
    private void handleQuitOrPause() {
        if (!FloatingPlayer_Activity.isActivityDestroyed()) {
            stopService();
        } else {
            if (notifier != null) notifier.dismiss();
            pause2(false);
        }
    }

    /**
     * Queued messages are dropped and the loopers quit, then cancel stops new messages from
     * starting. The loop polls every 50 ms up to 20 times, about one second, so the player is not
     * released while a message already in handleMessage still uses it; an interrupt ends the wait
     * early.
     */
    private void releaseResources() {
        playbackHandler.removeCallbacksAndMessages(null);
        playbackThread.quit();
        serviceHandler.removeCallbacksAndMessages(null);
        serviceThread.quitSafely();
        playbackHandler.cancel();
        int wait = 0;
        while (playbackHandler.isBusy() && wait < 20) {
            try {
                Thread.sleep(50); // wait for lock
            } catch (InterruptedException e) {
                break;
            }
            wait++;
        }
        player.release();
        player = null;
        mediaSession.release();
    }

    /**
     * Uses the pre-Oreo focus request; play() starts only when the request is granted and reports
     * a stopped state otherwise.
     */
    private boolean requestAudioFocus2() {
        return getAudioManager().requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Unknown actions fall through the switch and are ignored; togglepause decides by the player's
     * current state.
     */
    private void handleAction(String action) {
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.obralix.music.mp3.mp3player.stop":
            case "com.obralix.music.mp3.mp3player.quitservice":
                stopService();
                break;

            case "com.obralix.music.mp3.mp3player.quitorpause":
                handleQuitOrPause();
                break;

            case "com.obralix.music.mp3.mp3player.play":
                play();
                break;

            case "com.obralix.music.mp3.mp3player.pre10s":
                seekBackward10s();
                break;

            case "com.obralix.music.mp3.mp3player.pause":
                pause2(true);
                break;

            case "com.obralix.music.mp3.mp3player.togglepause":
                if (isPlaying2()) {
                    pause2(true);
                } else {
                    play();
                }
                break;
        }
    }

    private void seekBackward10s() {
        seekBy(-10000);
        broadcastAction("com.obralix.music.mp3.mp3player.playstatechangedseekto");
    }

    /**
     * Clamps only the lower end: at 4000 ms, seeking by -10000 gives -6000, which becomes 0.
     * Values past the duration go to the player unchanged.
     */
    private void seekBy(int ms) {
        int pos = getPosition() + ms;
        if (pos < 0) {
            pos = 0;
        }
        seekTo(pos);
    }

    private void setupMediaSession() {
        // The pending intent routes media button presses to MediaButtonReceiver, and the same
        // intent is set again on the session below.
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mediaButtonReceiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                SongUtils.getPendingIntentFlags());

        mediaSession = new MediaSessionCompat(this, "norlalio", mediaButtonReceiver, pendingIntent);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause2(true);
            }

            @Override
            public void onSkipToNext() {
            }

            @Override
            public void onSkipToPrevious() {
            }

            @Override
            public void onStop() {
                stopService();
            }

            @Override
            public void onSeekTo(long pos) {
                NorlaLioService.this.seekTo((int) pos);
                broadcastAction("com.obralix.music.mp3.mp3player.playstatechangedseekto");
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // The extra carries the current playing flag to handleMediaButton alongside the
                // key event.
                mediaButtonEvent.putExtra("state", isPlaying2());
                return MediaButtonReceiver.handleMediaButton(NorlaLioService.this, mediaButtonEvent, true);
            }

        });

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(pendingIntent);
        mediaSession.setActive(true);
    }

    private void updateMetadata() {
        // A cursorId of -1 clears the session metadata; a null song would throw here.
        if (song.cursorId == -1L) {
            mediaSession.setMetadata(null);
            return;
        }
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        String artName = getString(R.string.str_float_note_play_outside);
        // Artist, album artist and album all show the same string resource, with the track counted
        // as 1 of 1.
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, artName)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.duration)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);

        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);

        // With lockscreen art enabled, the metadata is set only from the image callbacks: without
        // art on failure, with a copy of the bitmap on success.
        if (AppSettings.getInstance(this).isAlbumArtOnLockscreen()) {
            final Point screenSize = BitmapUtils.getScreenSize(this);

            final com.bumptech.glide.BitmapRequestBuilder request = ImageLoader.Builder.from(com.bumptech.glide.Glide.with(this), song)
                    .ignoreMediaStore(true)
                    .asBitmap()
                    .build();

            if (AppSettings.getInstance(this).isBlurredAlbumArt()) {
                request.transform(new BlurTransformation.Builder(this).build());
            }

            // Glide requests must start on the main thread, and updateMetadata can run on the
            // playback thread after PREPARE.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // The target asks Glide for a bitmap sized to the screen dimensions measured
                    // above.
                    request.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(screenSize.x, screenSize.y) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            if (mediaSession != null) mediaSession.setMetadata(builder.build());
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            try {
                                if (mediaSession != null) {
                                    // Stores a private copy instead of the instance Glide passed
                                    // in; copyBitmap returns null on out-of-memory, which leaves
                                    // the art empty.
                                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, copyBitmap(resource));
                                    if (mediaSession != null) {
                                        mediaSession.setMetadata(builder.build());
                                    }
                                }
                            } catch (Throwable t) {
                                DebugLog.loge(t);
                                FirebaseCrashlytics.getInstance().recordException(t);
                            }

                        }
                    });
                }
            });
        } else {
            mediaSession.setMetadata(builder.build());
        }
    }

    /**
     * Position is 0 when there is no player and speed is fixed at 1.0; exceptions are swallowed,
     * for example after the session is released.
     */
    private void updatePlaybackState() {
        try {
            long position = 0;
            if (player != null) position = player.getPosition();
            PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setActions(MEDIA_SESSION_ACTIONS)
                    .setState(isPlaying2() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, position, 1.0f)
                    .build();
            mediaSession.setPlaybackState(state);
        } catch (Exception ignored) {
        }
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Only playstatechanged refreshes the notification; the noupdate and seekto actions update
     * just the session playback state.
     */
    private void applyPlayStateChange(String action) {
        switch (action) {
            case "com.obralix.music.mp3.mp3player.playstatechanged":
                updateNotification();
                updatePlaybackState();
                break;

            case "com.obralix.music.mp3.mp3player.playstatechangednoupdate":
                updatePlaybackState();
                break;

            case "com.obralix.music.mp3.mp3player.playstatechangedseekto":
                updatePlaybackState();
                break;
        }
    }

    /**
     * pause2 calls this 50 ms after pausing; the flag picks whether the notification is refreshed,
     * and the callback hears the paused state on the main thread.
     */
    private void notifyPlayStateChanged(boolean shouldUpdateState) {
        if (shouldUpdateState)
            broadcastAction("com.obralix.music.mp3.mp3player.playstatechanged");
        else
            broadcastAction("com.obralix.music.mp3.mp3player.playstatechangednoupdate");

        if (callback != null) {
            postToMain(() -> notifyPaused());
        }
    }

    /**
     * Code 2 is sent when audio focus is refused in play().
     */
    private void notifyPlayStateStopped() {
        if (callback != null) {
            callback.setPlayState(2);
        }
    }

    /**
     * Code 3 is sent when the player reports it is not ready to play.
     */
    private void notifyNotReady() {
        if (callback != null) {
            callback.setPlayState(3);
        }
    }

    private void notifyPlaybackStopped() {
        if (callback != null) {
            callback.onPlaybackStopped();
        }
    }

    public void initNotifier() {
        // Devices below Android N or users with classic notifications chosen get
        // FloatSongNotifier; all others get FloatCompatNotifier.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || AppSettings.getInstance(this).isClassicNotification()) {
            notifier = new FloatSongNotifier();
        } else {
            notifier = new FloatCompatNotifier();
        }
        notifier.init(this);
    }

    public boolean isPlaying2() {
        return player != null && player.isPlaying();
    }

    /**
     * Clears resumeOnFocus on every call, so callers that want a later resume must set it
     * afterwards. The notification step runs only when the player was actually playing, delayed 50
     * ms on the main thread.
     */
    public void pause2(boolean shouldUpdateState) {
        resumeOnFocus = false;
        if (player != null && player.isPlaying()) {
            player.pause();
            mainHandler.postDelayed(() -> notifyPlayStateChanged(shouldUpdateState), 50);
        }
    }

    /**
     * Returns true only when this call started the player. It returns false if there is no player,
     * it is already playing, or focus is denied; only the focus case reports a state to the
     * callback.
     */
    public boolean play() {
        if (player != null && !player.isPlaying()) {
            if (requestAudioFocus2()) {
                player.start();
                // Cancels any pending duck fade and queues RESUME_VOLUME to restore full volume.
                playbackHandler.removeMessages(7);
                playbackHandler.sendEmptyMessage(8);
                try {
                    // make delay to update playstate
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                broadcastAction("com.obralix.music.mp3.mp3player.playstatechanged");
                if (callback != null) {
                    try {
                        postToMain(() -> notifyPlaying());
                    } catch (Exception ignored) {
                    }
                }

                return true;
            } else {
                if (callback != null) {
                    postToMain(() -> notifyPlayStateStopped());
                }
            }
        }

        return false;
    }

    /**
     * setSong must come first; PREPARE reads song.data on the playback thread and treats a missing
     * song as a load failure.
     */
    public void requestPrepare() {
        playbackHandler.obtainMessage(PlaybackHandler.PREPARE, 0, 0).sendToTarget();
    }


    /**
     * Stopping triggers onDestroy, which calls pauseAndAbandonFocus again.
     */
    public void stopService() {
        pauseAndAbandonFocus();
        stopSelf();
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }


    public void seekTo(int pos) {
        if (player != null) player.seek(pos);
    }


    /**
     * Seeks and refreshes the session playback state so its reported position matches.
     */
    public void seekToAndNotify(int pos) {
        seekTo(pos);
        broadcastAction("com.obralix.music.mp3.mp3player.playstatechangedseekto");
    }

    private void notifyPaused() {
        if (callback != null) {
            callback.setPlaying(false);
        }
    }

    private void notifyPlaying() {
        if (callback != null) {
            callback.setPlaying(true);
        }
    }

    /**
     * No Intent is sent; the action is applied directly on the calling thread.
     */
    private void broadcastAction(String action) {
        applyPlayStateChange(action);
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * A ready player queues another PREPARE on the playback thread; otherwise the callback hears
     * code 3.
     */
    @Override
    public void onStateChanged(boolean playWhenReady) {
        if (playWhenReady) {
            requestPrepare();
        } else {
            if (callback != null) {
                postToMain(() -> notifyNotReady());
            }
        }
    }

    @Override
    public void onTrackWentToNext() {
        // ignored
    }

    @Override
    public void onTrackEnded() {
        // ERROR refreshes the notification and session state, then releases the wake lock.
        playbackHandler.sendEmptyMessage(PlaybackHandler.ERROR);
        if (callback != null) {
            postToMain(() -> notifyPlaybackStopped());
        }
    }

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Ignores any intent whose action is not the noisy broadcast.
            if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                return;
            }
            pause2(true);
        }
    };

    /**
     * A null config falls back to RGB_565; the copy is immutable, and an out-of-memory failure
     * yields null instead of crashing.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap result;
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }

        try {
            result = bitmap.copy(config, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Both notifier helpers do nothing while no notifier exists.
     */
    public void refreshNotifier() {
        if (notifier != null) {
            notifier.refresh();
        }
    }

    public void updateNotification() {
        if (notifier != null) {
            notifier.update();
        }
    }

    /**
     * Holds the service through a weak reference so queued messages do not keep it alive; messages
     * are dropped once the service is collected or cancel has run. The duck volume field is used
     * only on this handler's thread.
     */
    private static final class PlaybackHandler extends Handler {
        private static final int RELEASE_WAKE_LOCK = 0;
        private static final int PREPARE = 3;
        private static final int ERROR = 1;
        private static final int AUDIO_FOCUS = 6;
        private static final int FADE_VOLUME = 7;
        private static final int RESUME_VOLUME = 8;
        private static final int SEEK_TO = 11;
        private static final int PLAY = 10;
        private float volume = 1;
        /**
         * Volatile because releaseResources reads it from the main thread while messages run here.
         */
        private volatile boolean busy = false;
        private volatile boolean cancelled = false;
        private final Object lock = new Object();
        private final WeakReference<NorlaLioService> serviceRef;

        public PlaybackHandler(NorlaLioService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        public void cancel() {
            synchronized (lock) {
                cancelled = true;
            }
        }

        public boolean isBusy() {
            return busy;
        }

        private static void notifyError(NorlaLioService service) {
            if (service.callback != null) {
                service.callback.setPlayState(1);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            NorlaLioService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // Checking cancelled and setting busy under the same lock means cancel() either
            // happens before a message starts, which then skips, or after busy is set, which
            // releaseResources then waits on.
            synchronized (lock) {
                if (cancelled) {
                    return;
                }
                busy = true;
            }
            switch (msg.what) {
                case PREPARE:
                    boolean ok = false;
                    try {
                        // A null song or player throws and counts as a failed load, reported as
                        // code 1.
                        ok = service.player.setDataSource(service.song.data);
                    } catch (Exception e) {
                        // ignored
                    }
                    if (ok) {
                        if (service.play()) {
                            // Metadata is published only when play() actually started the player.
                            service.updateMetadata();
                        }
                    } else {
                        if (service.callback != null) service.postToMain(() -> notifyError(service));
                    }
                    break;
                case RELEASE_WAKE_LOCK:
                    service.releaseWakeLock();
                    break;
                case ERROR:
                    service.broadcastAction("com.obralix.music.mp3.mp3player.playstatechanged");
                    sendEmptyMessage(RELEASE_WAKE_LOCK);
                    break;
                case AUDIO_FOCUS:
                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            service.pause2(true);
                            break;
                        // Ducking drops any pending restore first so the fade down is not undone.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            this.removeMessages(RESUME_VOLUME);
                            sendEmptyMessage(FADE_VOLUME);
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Resumes only when a transient loss paused playback, then restores
                            // volume whether or not it resumed.
                            if (!service.isPlaying2() && service.resumeOnFocus) {
                                service.play();
                                service.resumeOnFocus = false;
                            }
                            removeMessages(FADE_VOLUME);
                            sendEmptyMessage(RESUME_VOLUME);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            boolean isPlaying = service.isPlaying2();
                            service.pause2(true);
                            // Set after pause2, because pause2 clears it.
                            service.resumeOnFocus = isPlaying;
                            break;
                    }
                    break;
                case FADE_VOLUME:
                    if (AppSettings.getInstance(service).isAudioDucking()) {
                        // Steps down 0.05 every 10 ms to a floor of 0.2; from 1.0 that is roughly
                        // 16 steps, about 160 ms.
                        volume -= .05f;
                        if (volume > .2f) sendEmptyMessageDelayed(FADE_VOLUME, 10);
                        else volume = .2f;
                    } else {
                        // With ducking disabled, volume stays at full.
                        volume = 1f;
                    }
                    service.player.setVolume(volume);
                    break;
                case RESUME_VOLUME:
                    if (AppSettings.getInstance(service).isAudioDucking()) {
                        // Steps up 0.03 every 10 ms and caps at 1.0; from 0.2 that is about 27
                        // steps.
                        volume += .03f;
                        if (volume < 1f) sendEmptyMessageDelayed(RESUME_VOLUME, 10);
                        else volume = 1f;
                    } else {
                        volume = 1f;
                    }

                    service.player.setVolume(volume);
                    break;
                case SEEK_TO:
                    service.seekTo(msg.arg1);
                    break;
                case PLAY:
                    service.play();
                    break;
            }
            // Cleared outside the lock, which the volatile field makes visible to the waiting main
            // thread.
            busy = false;
        }
    }

    /**
     * Advertised to media controllers with every playback state update.
     */
    private static final long MEDIA_SESSION_ACTIONS =
            PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SEEK_TO;


    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            // Forwards the focus change as arg1 so the playback thread handles it in order with
            // other playback messages.
            playbackHandler.obtainMessage(PlaybackHandler.AUDIO_FOCUS, i, 0).sendToTarget();
        }
    };

    public int getPosition() {
        // Returns 0 when the player is absent, for example after releaseResources.
        return player != null ? player.getPosition() : 0;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public Song getSong() {
        return song;
    }

    /**
     * Calls from this service are posted to the main thread. setPlayState receives 1 when loading
     * the song fails, 2 when audio focus is refused, and 3 when the player is not ready.
     */
    public interface PlayerCallback {
        void setPlaying(boolean isPlaying);

        void setPlayState(int playState);

        void onPlaybackStopped();
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public class LocalBinder extends Binder {
        public NorlaLioService getService() {
            return NorlaLioService.this;
        }
    }
}
