/*
 * Runs music playback as a bound and started media-browser service. It keeps the queue in two
 * lists, playing order and original order, plus a current index, plays songs through an
 * AudioPlayer, and mirrors changes to the media session, notification, home-screen widgets, local
 * and system broadcasts and saved preferences. Most player work goes through PlaybackHandler on
 * its own thread as numbered messages; queue restore, session-state updates and sleep-timer ticks
 * run on the WeakHandler service thread, and queue saving runs on a third thread. onCreate must
 * build these threads and handlers before anything posts to them. The player is created later on
 * the service thread, so playback messages that arrive before then are dropped.
 */
package com.obralix.music.services.music;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ads.AdsPreferences;
import ads.RemoteAdsConfig;

import adsmanager.AdConfig;
import adsmanager.NotificationHelper;

import app.ApplicationModule;

import org.greenrobot.eventbus.EventBus;

import audiobook.AudioBookManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.BaseApplication;
import com.obralix.music.app_widgets.AppWidget_size_2x1;
import com.obralix.music.app_widgets.AppWidget_size_3x1;
import com.obralix.music.app_widgets.AppWidget_size_4x1_Card;
import com.obralix.music.app_widgets.AppWidget_size_4x1_Classic;
import com.obralix.music.app_widgets.AppWidget_size_4x2;
import com.obralix.music.app_widgets.AppWidget_size_4x5;
import com.obralix.music.app_widgets.AppWidget_size_5x1;
import com.obralix.music.app_widgets.AppWidget_size_5x2;
import com.obralix.music.app_widgets.AppWidget_size_5x5;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue2;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.MusicLibraryLoader;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivityBase;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import audio.AudioEffects;

import adsconfig.FeatureFlags;

import image.BlurTransformation;
import artwork.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import app.event.PlaybackEvent;
import app.locale.AppContextProvider;

import app.log.Logger;

import androidx.media.MediaBrowserServiceCompat;

import app.notification.CustomNotification;
import app.notification.MusicNotification;
import app.notification.PlaybackNotification;

import app.ads.AdsManager;

import app.player.CrossfadePlayer;

import app.player2.AudioPlayer;

import app.playbackstate.PlaybackStateHelper;

import io.reactivex.internal.observers.EmptyCompletableObserver;

import settings.AppSettings;
import settings.BitmapUtils;

import shuffle.ShakeDetector;
import shuffle.ShuffleHelper;

import app.util.SongUtils;
import app.util.SongUtils;

import app.widget2.BaseMusicWidget;

/**
 * Acts as preference listener (lock-screen art, notification style, gapless), as the player's
 * callback for track end and gapless hand-over, as the WeakHandler listener for sleep-timer ticks,
 * and as the Bluetooth profile listener that receives the A2DP proxy requested when a device
 * connects.
 */
@SuppressLint("CheckResult")
public class MusicService extends MediaBrowserServiceCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        AudioPlayer.PlayerListener, WeakHandler.MessageListener, BluetoothProfile.ServiceListener {
    /**
     * Set in onDestroy and read by restoreQueue: when a restore finds no usable saved queue and
     * this flag is set, the flag is cleared instead of loading the whole library as a default
     * queue.
     */
    public static volatile boolean serviceDestroyed;
    public static final String TAG = "MusicService";
    /**
     * When non-null at restore time, restoreQueue copies this instance's play queue, original
     * queue and index instead of reading saved state, then sets the field back to null so it is
     * used at most once.
     */
    public static MusicService previousInstance;
    /**
     * Process-wide guard used together with a persisted flag in SongUtils: previousTrack shows its
     * restart hint only while both are unset, then sets both.
     */
    public static boolean previousHintShown;
    private Handler uiHandler;
    private Handler bluetoothHandler;
    private ShakeDetector shakeDetector;
    /**
     * Last Glide target for lock-screen artwork. updateMediaMetadata clears it before starting a
     * new load, so an earlier, slower load is cancelled and cannot replace the newer song's
     * artwork; releaseResources clears it on shutdown.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> albumArtTarget;
    private BluetoothDevice bluetoothDevice;
    /**
     * Null until initPlayer runs on the service thread, and set back to null by releaseResources.
     * It is volatile because the main, playback and service threads all read it, and
     * PlaybackHandler ignores messages while it is null.
     */
    private volatile AudioPlayer player;
    /**
     * Retry action for the Bluetooth handler. onServiceConnected sets it to
     * connectBluetoothProfile, and connectBluetoothProfile switches it to connectBluetoothAudio
     * once a profile is connected, so each 100 to 200 ms retry re-runs whichever stage is current.
     */
    Runnable pendingBluetoothCheck;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * 0 keeps playQueue in originalQueue's order; 1 means playQueue is a shuffled copy. Stored
     * under SHUFFLE_MODE and read back by loadPreferences and restoreQueue.
     */
    private int shuffleMode;
    /**
     * Song id taken from a queue-widget intent in onStartCommand. The CLICK_SONG action plays that
     * song when it differs from the current one and then resets the field to -1.
     */
    private long lastSongId;
    /**
     * setRepeatMode accepts only 0 to 3. cycleRepeatMode toasts repeat-all for 1 and repeat-one
     * for 2. getNextPosition returns the current index for 2 and stops at the end for 0 and 3, and
     * message 1 stops playback in mode 3 at any position.
     */
    private int repeatMode;
    private boolean autoNextMode;
    /**
     * Set once restoreAndProcess has restored a queue or found nothing to restore. The headset
     * receiver and resumeAfterBluetooth load a default queue only after this, so they wait for the
     * restore to finish.
     */
    private boolean queueLoaded;
    /**
     * True while restoreQueue runs on an io thread. startPlayback polls it every 100 ms and goes
     * on only after it drops to false.
     */
    private volatile boolean restoring;
    /**
     * resumeOnFocus is set on a transient focus loss, and resumeAfterDuck on a can-duck loss
     * handled by pausing, each to whether music was playing. Both are set after pause() because
     * pause() clears them. A later focus gain resumes from them and clears both, so a user pause
     * is not undone by a focus gain.
     */
    private boolean resumeOnFocus;
    private boolean resumeAfterDuck;
    private WeakHandler<MusicService> serviceHandler;
    private MusicNotification playbackController;
    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    private PowerManager.WakeLock wakeLock;
    /**
     * Song list behind the browse items most recently built by toMediaItems. playFromId resolves a
     * tapped media id against this list, so it reflects whichever browse list was loaded last.
     */
    private List<Song> lastPlayedList;
    private PlaybackHandler playbackHandler;
    private Bitmap defaultCover;
    private long lastToastTime;
    /**
     * Set when removeSongAt drops an unplayable song. pause() and a stop at the queue end (message
     * 1) then request a save, and requestQueueSave clears the flag.
     */
    private boolean queueDirty;
    /**
     * Written by playPosition when a restored-queue song fails to open. True means the file still
     * exists and the song stays; false means the file is gone and playSongAt removes the song.
     */
    private boolean songFileExists;
    private BluetoothProfile bluetoothProfile;
    private AudioFocusRequest audioFocusRequest;
    private AudioAttributes audioAttributes;
    private QueueSaveHandler queueSaveHandler;
    private HandlerThread playbackThread;
    private HandlerThread serviceThread;
    private HandlerThread queueSaveThread;
    private Handler progressHandler;
    private StateUpdater stateUpdater;
    private boolean noisyReceiverRegistered;
    private ContentObserver mediaStoreObserver;
    private boolean pendingMetaChange;
    private final IBinder binder = new LocalBinder();
    /**
     * Widget singletons. notifyWidgets forwards service actions to them, and widgetReceiver asks
     * them to redraw.
     */
    private final AppWidget_size_4x5 widget4x5 = AppWidget_size_4x5.getInstance();
    private final AppWidget_size_4x1_Classic widget4x1Classic = AppWidget_size_4x1_Classic.getInstance();
    private final AppWidget_size_4x2 widget4x2 = AppWidget_size_4x2.getInstance();
    private final AppWidget_size_4x1_Card widget4x1Card = AppWidget_size_4x1_Card.getInstance();
    private final AppWidget_size_5x5 widget5x5 = AppWidget_size_5x5.getInstance();
    private final AppWidget_size_5x2 widget5x2 = AppWidget_size_5x2.getInstance();
    private final AppWidget_size_5x1 widget5x1 = AppWidget_size_5x1.getInstance();
    private final AppWidgetQueue1 widgetQueue1 = AppWidgetQueue1.getInstance();
    private final AppWidgetQueue2 widgetQueue2 = AppWidgetQueue2.getInstance();
    private final AppWidget_size_2x1 widget2x1 = AppWidget_size_2x1.getInstance();
    private final AppWidget_size_3x1 widget3x1 = AppWidget_size_3x1.getInstance();

    /**
     * Queue in playing order (shuffled when shuffle mode is on).
     */
    private ArrayList<Song> playQueue = new ArrayList<>();

    /**
     * Queue in its original order.
     */
    private ArrayList<Song> originalQueue = new ArrayList<>();
    /**
     * Index into playQueue of the current song, -1 when none. nextPosition is the index whose file
     * was last handed to the player as the gapless next source; message 2 copies it into position
     * when the player switches tracks.
     */
    private int position = -1;
    private int nextPosition = -1;
    /**
     * Compared by identity in play(): a different song triggers resume seeks, play-count recording
     * and a metachanged. Message 1 sets it to null at track end, so a replayed single song counts
     * as new.
     */
    private Song lastSong = null;
    private boolean started = false;
    private boolean destroying = false;

    /**
     * True while the queue comes from a restore; unplayable songs are then removed from it.
     */
    private boolean restoredQueue = true;
    private boolean running = false;
    /**
     * Forwards focus changes to PlaybackHandler message 6 so they are handled on the playback
     * thread. A full focus loss while AdConfig reports an ad on screen is dropped, so the ad does
     * not pause the music.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && AdConfig.getInstance().isShowingAd()) {
            return;
        }
        playbackHandler.obtainMessage(6, focusChange, 0).sendToTarget();
    };
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Registered by play() on first start and unregistered in onDestroy. Pauses when audio output
     * becomes noisy, for example when wired headphones are unplugged, if the headphone-detach
     * preference is on.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                    && PreferenceHelper.isHeadphoneDetach(context)) {
                pause();
            }
        }
    };

    /**
     * Acts on a plug event (state extra above 0) once the queue is loaded and autoplay or the
     * remote headset flag allows it. When idle with an empty queue it loads the default library
     * queue without playing; otherwise it shows the playback notification.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("state", 0) > 0 && queueLoaded && isPlayAllowed()) {
                if (!isPlaying() && getPlayingQueue().isEmpty()) {
                    playDefaultQueue();
                } else {
                    showPlaybackNotification();
                }
            }
        }
    };
    private final IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private boolean headsetReceiverRegistered = false;
    /**
     * Main-thread handler used only for the ad scheduling runnables, so onDestroy can cancel all
     * of them at once.
     */
    private final Handler adHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds subscriptions from favorite toggling and queue restore; onDestroy clears it so late
     * results are dropped.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * On an ACL connect it stores the device and asks for an A2DP proxy, which arrives in
     * onServiceConnected. On a disconnect it cancels pending Bluetooth retries and forgets the
     * device.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("MissingPermission")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    bluetoothDevice = device;
                    BluetoothAdapter adapter = getBluetoothAdapter();
                    adapter.getProfileProxy(MusicService.this, MusicService.this, BluetoothProfile.A2DP);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                bluetoothHandler.removeCallbacksAndMessages(null);
                bluetoothDevice = null;
            }
        }
    };

    /**
     * Acts only when the broadcast value matches the stored gapless preference. True prepares the
     * next source again; false removes the player's next source, so the current song ends without
     * a hand-over.
     */
    private final BroadcastReceiver gaplessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.obralix.music.mp3.mp3player.gapless_changed".equals(intent.getAction())) {
                boolean gapless = intent.getBooleanExtra("GAPLESS_VALUE", false);
                if (gapless == PreferenceHelper.isGaplessPlay(MusicService.this)) {
                    if (gapless) {
                        prepareNextSourceAsync();
                    } else if (player != null) {
                        player.setNextDataSource(null);
                    }
                }
            }
        }
    };
    private boolean bluetoothReceiverRegistered = false;
    /**
     * Id and playback position of the song left by the last forced skip. play() seeks back to that
     * position when the same song starts again, if it lies more than 10 s from both ends.
     */
    private long skippedSongId = -1L;
    private long skippedSongPosition = 0L;
    /**
     * Last speed set through setPlaybackSpeed. playSongAt applies it again after opening a new
     * song when it is positive and not 1.0.
     */
    public float playbackSpeed = 1.0F;
    /**
     * Posted on progressHandler by scheduleProgressTracking to warn the player 5 s before a track
     * ends.
     */
    private final PositionTracker progressTracker = new PositionTracker();

    /**
     * Redraws only the widget type named in the intent, and only when that type has widgets on
     * screen, using the ids from the appWidgetIds extra.
     */
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String widgetName = intent.getStringExtra("com.obralix.music.mp3.mp3playerapp_widget_name");
            if ("app_widget_4x1_classic".equals(widgetName) && widget4x1Classic.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget4x1Classic.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_small_4x2".equals(widgetName) && widget4x2.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget4x2.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_big_4x5".equals(widgetName) && widget4x5.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget4x5.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_4x1_card".equals(widgetName) && widget4x1Card.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget4x1Card.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_5x5".equals(widgetName) && widget5x5.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget5x5.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_5x2".equals(widgetName) && widget5x2.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget5x2.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_5x1_classic".equals(widgetName) && widget5x1.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget5x1.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_queue_1".equals(widgetName) && widgetQueue1.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widgetQueue1.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_queue_2".equals(widgetName) && widgetQueue2.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widgetQueue2.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_2x1".equals(widgetName) && widget2x1.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget2x1.updateWidgets(MusicService.this, appWidgetIds);
            } else if ("app_widget_3x1".equals(widgetName) && widget3x1.hasWidgets(context)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                widget3x1.updateWidgets(MusicService.this, appWidgetIds);
            }
        }
    };
    /**
     * sleepTimerEnd is the wall-clock stop time used for the countdown and is reset to -1 when the
     * timer fires. sleepTimerTarget keeps the same time for the album line in updateMediaMetadata
     * until play or a new song clears it. sleepTimerFired marks that the timer paused playback.
     */
    public long sleepTimerTarget = -1L;
    private long sleepTimerEnd = -1L;
    private boolean sleepTimerFired = false;
    /**
     * Built in the constructor so the same instances can be removed from adHandler before being
     * scheduled again.
     */
    private final Runnable initAdsRunnable;
    private final Runnable adsCheckRunnable;
    private final BroadcastReceiver adsReceiver;

    public MusicService() {
        initAdsRunnable = () -> checkAdsInit();
        adsCheckRunnable = () -> periodicAdsCheck();
        // Listens on the local broadcast manager for refresh_ads, which refreshAds sends, and
        // restarts both ad timers 2 s later.
        adsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null
                        && intent.getAction().equals("com.obralix.music.mp3.mp3player.refresh_ads")) {
                    refreshAdsAfter(2L);
                }
            }
        };
    }

    /**
     * Handles the custom session actions added by appendActions. Repeat and shuffle refresh the
     * session state at once so the buttons show the new icons; close runs quit(), which turns off
     * the notification keep-alive and pauses.
     */
    private void handleCustomAction(String customAction, Bundle extras) {
        if ("aa_action_favorit".equals(customAction)) {
            toggleFavorite();
            return;
        }
        if ("aa_action_repeat".equals(customAction)) {
            cycleRepeatMode();
            updatePlaybackState();
            return;
        }
        if ("aa_action_shuffle".equals(customAction)) {
            toggleShuffle();
            updatePlaybackState();
        }
        if ("aa_action_close".equals(customAction)) {
            quit();
        }
    }

    /**
     * Applies a change locally next to broadcastChange. byUser is true only through
     * handleStateChangeByUser, and only then does metachanged also store the whole current song.
     * The other cases persist queue and position, prepare the gapless next source again, or stop
     * the notification when the queue empties.
     */
    private void handleStateChange(String change, boolean byUser) {
        switch (change) {
            case "com.obralix.music.mp3.mp3player.metachanged": {
                updateNotification();
                updateMediaMetadata();
                saveCurrentSongId();
                savePositionInTrack();
                Song currentSong = getCurrentSong();
                if (isInvalidSong(currentSong) || !byUser) {
                    break;
                }
                PreferenceHelper.saveCurrentSong(this, currentSong);
                break;
            }
            case "com.obralix.music.mp3.mp3player.playstatechangedseekto":
                updatePlaybackState();
                break;
            // A non-empty queue gets a fresh gapless next source because positions may have
            // shifted; an empty one stops the notification. The session queue and an EventBus
            // PlaybackEvent follow.
            case "com.obralix.music.mp3.mp3player.queuechanged":
                updateMediaMetadata();
                persistAllState();
                if (playQueue.size() > 0) {
                    prepareNextSourceAsync();
                } else {
                    playbackController.stop();
                }
                updateQueueSession();
                EventBus.getDefault().post(new PlaybackEvent());
                break;
            case "com.obralix.music.mp3.mp3player.mediastorechanged":
                scanMissingSongs();
                updateNotification();
                break;
            case "com.obralix.music.mp3.mp3player.queuechangedempty":
                updateMediaMetadata();
                persistAllState();
                playbackController.stop();
                EventBus.getDefault().post(new PlaybackEvent());
                break;
            case "com.obralix.music.mp3.mp3player.playingchangedpos":
                updateNotification();
                prepareNextSourceAsync();
                break;
            // Saves the track position only when paused past the start, so restoreQueue can seek
            // there after a restart.
            case "com.obralix.music.mp3.mp3player.playstatechanged":
                updateNotification();
                updatePlaybackState();
                if (!isPlaying() && getCurrentPosition() > 0) {
                    savePositionInTrack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The session shows the original order. Item ids are song ids, so onSkipToQueueItem finds them
     * in playQueue.
     */
    private void updateQueueSession() {
        try {
            if (mediaSession != null) {
                List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
                if (originalQueue != null) {
                    Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                    for (Song song : new ArrayList<>(originalQueue)) {
                        Uri uri = ContentUris.withAppendedId(artworkUri, song.albumId);
                        MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder()
                                .setMediaId("" + song.getId())
                                .setTitle(song.getTitle()).setIconUri(uri)
                                .setSubtitle(SongUtils.formatDuration(song.getDuration()) + " " + song.getArtistName());
                        queueItems.add(new MediaSessionCompat.QueueItem(desc.build(), song.getId().longValue()));
                    }
                }
                mediaSession.setQueue(queueItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a queue from the whole library in its saved sort order and starts it shuffled from a
     * random song.
     */
    private void shuffleAllSongs() {
        playSongs(new ArrayList<>(getAllSongs()), 1);
    }

    private void showHint(int resId, String tag) {
        SongUtils.sendToastBroadcast(this, resId, tag);
    }

    @SuppressLint("CheckResult")
    private void loadAudioBooksAsync() {
        // Loads audiobook records from the database on an io thread into AudioBookManager, which
        // play() and message 2 consult for resume positions.
        io.reactivex.Completable.fromAction(() -> loadAudioBooks()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new EmptyCompletableObserver());
    }

    /**
     * Takes the current song before the async work, so the toggle applies to that song even if
     * playback moves on. The database change runs on io, and the result updates the notification
     * and session on the main thread; errors are ignored.
     */
    private void toggleFavorite() {
        Song song = getCurrentSong();
        io.reactivex.Single.<Boolean>create(emitter -> setFavoriteSongAndEmit(song, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.SingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isFavorite) {
                        setFavorite(song, isFavorite);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Runs on the playback thread as message 3. isPlay matters only when the song fails to open;
     * on success the song is played. Queues started by startQueue (restoredQueue false) report the
     * failure and move on, while restored queues drop missing files and retry.
     */
    private void playSongAt(int index, boolean isPlay) {
        // Resets the stored empty-lyrics song id unless it belongs to the song playing before the
        // switch.
        if (getCurrentSong().getId().longValue() != PreferenceHelper.getSongIdLyricEmpty(this)) {
            PreferenceHelper.setSongIdLyricEmpty(this, -1L);
        }
        // A timer that already paused playback is cleared when a new song starts, so the album
        // line stops showing the stop time.
        if (sleepTimerFired) {
            sleepTimerEnd = -1L;
            sleepTimerTarget = -1L;
            sleepTimerFired = false;
        }
        // Read before the switch so a custom speed is applied again to the new source after
        // play().
        float speed = playbackSpeed;
        if (playPosition(index)) {
            play();
            if (speed != 1.0F && speed > 0.0F) {
                setPlaybackSpeed(speed);
            }
        } else if (!restoredQueue) {
            UtilsLib.showToast(this, R.string.str_unplayable_file, 1);
            if (isPlay) {
                if (repeatMode == 2) {
                    if (!isLastSong()) {
                        skip(true);
                    } else {
                        pause();
                    }
                    return;
                }
                playbackHandler.sendEmptyMessageDelayed(1, 500L);
            } else if (player != null) {
                player.pause();
                notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
            }
        } else {
            // Limits the toast to one per 3 s. After a toast at t=10 000 ms, failures up to and
            // including t=13 000 stay silent, so a chain of missing files shows a single message.
            if (System.currentTimeMillis() - lastToastTime > 3000L) {
                UtilsLib.showToast(this, R.string.str_unplayable_file, 1);
                lastToastTime = System.currentTimeMillis();
            }
            boolean removed;
            // songFileExists comes from playPosition. A missing file is removed from both queues,
            // which marks the queue dirty; an existing file that failed to open stays and still
            // counts as handled for the retry below.
            if (!songFileExists) {
                removed = removeSongAt(index);
                notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
            } else {
                removed = true;
            }
            if (repeatMode == 2) {
                if (!isLastSong()) {
                    skip(true);
                } else {
                    pause();
                }
                return;
            }
            if (isPlay && removed) {
                playbackHandler.sendEmptyMessageDelayed(1, 500L);
            }
        }
    }

    /**
     * Creates the player on the service thread; until it runs, PlaybackHandler drops messages
     * because player is null.
     */
    private void initPlayerAsync() {
        serviceHandler.post(() -> initPlayer());
    }

    /**
     * Closes the profile proxy with the type that matches its class, HEADSET or A2DP, before
     * unregistering. The flag is cleared before unregistering, so a failed unregister is not tried
     * again.
     */
    private void unregisterBluetooth() {
        if (!bluetoothReceiverRegistered) {
            return;
        }
        try {
            if (bluetoothProfile != null) {
                BluetoothAdapter adapter = getBluetoothAdapter();
                BluetoothProfile profile = bluetoothProfile;
                adapter.closeProfileProxy(profile instanceof BluetoothHeadset ? BluetoothProfile.HEADSET : BluetoothProfile.A2DP, profile);
                bluetoothProfile = null;
                bluetoothDevice = null;
            }
            bluetoothReceiverRegistered = false;
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Either the remote config's headset-notify flag or the user's autoplay preference allows
     * acting on headset and Bluetooth connections.
     */
    private boolean isPlayAllowed() {
        return RemoteAdsConfig.getSharedInstance().isHeadsetNotifyEnabled() || PreferenceHelper.isAllowAutoplay(this);
    }

    /**
     * Does nothing when gapless play is off. Otherwise it merges pending requests into one message
     * 4, so several queue changes trigger a single preparation.
     */
    private void prepareNextSourceAsync() {
        if (!PreferenceHelper.isGaplessPlay(this)) {
            return;
        }
        playbackHandler.removeMessages(4);
        playbackHandler.obtainMessage(4).sendToTarget();
    }

    /**
     * Hands the file at getNextPosition(false, true) to the player as the next source and records
     * that index in nextPosition for message 2. Any exception returns false and leaves
     * nextPosition unchanged. It is synchronized on the service instance, like play and
     * openCurrentSong.
     */
    private boolean prepareNextSource() {
        synchronized (this) {
            try {
                int next = getNextPosition(false, true);
                player.setNextDataSource(getSongAt(next).data);
                nextPosition = next;
            } catch (Exception e) {
                DebugLog.loge(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Stores and announces a new mode without reordering the queues; applyShuffleModeQueue is the
     * call that reshuffles or restores the order. Nothing happens when the mode is unchanged.
     */
    void setShuffleMode(int shuffleMode) {
        if (this.shuffleMode != shuffleMode) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHUFFLE_MODE", shuffleMode).apply();
            this.shuffleMode = shuffleMode;
            notifyChange("com.obralix.music.mp3.mp3player.shufflemodechanged");
        }
    }

    /**
     * Dispatches the action strings that onStartCommand receives. restoreAndProcess calls it after
     * a needed restore, so actions such as play or skip see the restored songs. A null action does
     * nothing.
     */
    private void processAction(String action) {
        if (action == null) {
            return;
        }
        DebugLog.loge("processAction: " + action);
        switch (action) {
            case "com.obralix.music.mp3.mp3player.pre10s":
                seekBackward10s();
                break;
            case "com.obralix.music.mp3.mp3player.repeat":
                cycleRepeatMode();
                break;
            case "com.obralix.music.mp3.mp3player.rewind":
                previousTrack(true);
                break;
            // Queue widget tap. When the stored widget song id differs from the current song, that
            // song is played by id and the stored id reset; otherwise, including when no id was
            // stored, the current song resumes.
            case "com.obralix.music.app_widget_queue.CLICK_SONG": {
                Song song = getCurrentSong();
                if (lastSongId > 0L && song != null) {
                    long songId = song.getId();
                    long clickedId = lastSongId;
                    if (songId != clickedId) {
                        playSongByIdAsync(clickedId);
                        lastSongId = -1L;
                        break;
                    }
                }
                play();
                break;
            }
            case "com.obralix.music.mp3.mp3player.favorites":
            case "com.obralix.music.mp3.mp3player.addremovefav":
                toggleFavorite();
                break;
            case "com.obralix.music.mp3.mp3player.pause":
                pause();
                break;
            // While MainActivityBase.appLaunching is set this quits. Otherwise it turns off the
            // notification keep-alive and pauses if playing, or just refreshes the notification.
            case "com.obralix.music.mp3.mp3player.quitservice": {
                if (MainActivityBase.appLaunching) {
                    quit();
                    break;
                }
                MusicNotification controller = playbackController;
                if (controller != null) {
                    controller.setKeepAlive(false);
                    if (player != null && player.isPlaying()) {
                        pause();
                        break;
                    }
                    playbackController.updateNotification();
                }
                break;
            }
            case "com.obralix.music.mp3.mp3player.shuffle":
                toggleShuffle();
                break;
            // Goes through MusicPlayer's static repeat cycle, unlike the repeat action above,
            // which uses this service's cycleRepeatMode.
            case "com.obralix.music.mp3.mp3player.toggle-play-mode":
                MusicPlayer.cycleRepeatMode();
                break;
            case "com.obralix.music.mp3.mp3player.togglepause":
                if (isPlaying()) {
                    pause();
                    break;
                }
                play();
                break;
            case "com.obralix.music.mp3.mp3player.quitorpause":
                quitOrPause();
                break;
            case "com.obralix.music.mp3.mp3player.play":
                play();
                break;
            case "com.obralix.music.mp3.mp3player.skip":
                skip(true);
                break;
            case "com.obralix.music.mp3.mp3player.stop":
                if (MainActivityBase.appLaunching) {
                    quit();
                    break;
                }
                pause();
                break;
            case "com.obralix.music.mp3.mp3player.rewindhandset":
                skipPrevious(true);
                break;
            default:
                break;
        }
    }

    /**
     * Second stage of the Bluetooth resume. Before API 31 it resumes after 200 ms. From API 31 it
     * looks for an A2DP or BLE output device whose address matches the connected device; when
     * found it turns speakerphone off, sets normal mode and resumes after 100 ms. Otherwise it
     * retries every 100 ms until the device appears or a disconnect clears the handler.
     */
    @SuppressLint("MissingPermission")
    private void connectBluetoothAudio() {
        bluetoothHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bluetoothHandler.postDelayed(() -> resumeAfterBluetooth(), 200L);
            return;
        }
        for (AudioDeviceInfo device : getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (bluetoothDevice == null) {
                break;
            }
            if (device != null) {
                int type = device.getType();
                if ((type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                        || type == AudioDeviceInfo.TYPE_BLE_SPEAKER)
                        && device.getAddress().equals(bluetoothDevice.getAddress())) {
                    try {
                        getAudioManager().setSpeakerphoneOn(false);
                        getAudioManager().setMode(AudioManager.MODE_NORMAL);
                    } catch (Exception e) {
                        bluetoothHandler.postDelayed(() -> resumeAfterBluetooth(), 100L);
                        return;
                    }
                    bluetoothHandler.postDelayed(() -> resumeAfterBluetooth(), 100L);
                    return;
                }
            }
        }
        bluetoothHandler.postDelayed(pendingBluetoothCheck, 100L);
    }

    /**
     * True only when the current song has a non-empty path to a file that exists; the empty song
     * returns false.
     */
    private boolean currentSongFileExists() {
        Song song = getCurrentSong();
        if (song != null && song != Song.EMPTY_SONG) {
            String data = song.data;
            if (data != null && !data.isEmpty()) {
                return new File(song.data).exists();
            }
        }
        return false;
    }

    /**
     * While the app is launching it quits. While playing it drops the notification keep-alive and
     * pauses; when already paused it stops the foreground notification at once.
     */
    private void quitOrPause() {
        if (MainActivityBase.appLaunching) {
            quit();
        } else if (player != null && player.isPlaying()) {
            MusicNotification controller = playbackController;
            if (controller != null) {
                controller.setKeepAlive(false);
            }
            pause();
        } else {
            MusicNotification controller = playbackController;
            if (controller != null) {
                controller.stopForegroundNow();
            }
        }
    }

    /**
     * Publishes the current song to the media session; the empty song (cursorId -1) clears the
     * metadata instead. With lock-screen art off the metadata is set at once. With it on, the
     * Glide load runs on the main thread and the metadata is set from its callback: with a copy of
     * the bitmap on success, or without art on failure.
     */
    public void updateMediaMetadata() {
        Song song = getCurrentSong();
        MediaSessionCompat session = mediaSession;
        if (session == null) {
            return;
        }
        if (song.cursorId == -1) {
            session.setMetadata(null);
            return;
        }
        // With a sleep timer running, the album line shows when playback stops
        String albumText = (isPlaying() && sleepTimerTarget > 0L || sleepTimerFired)
                ? (sleepTimerFired
                        ? SongUtils.formatTime(sleepTimerTarget) + " " + getString(R.string.str_stop_by_timer)
                        : SongUtils.formatTime(sleepTimerTarget) + " " + getString(R.string.str_will_stop))
                : song.albumName;
        // Track number is the 1-based index in the playing queue: position 0 shows as track 1 of
        // getPlayingQueue().size().
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artistName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, song.artistName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumText)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.duration)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, getPosition() + 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_YEAR, 2017L)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, getPlayingQueue().size());
        // The request is built here but started through postToUi, because Glide starts loads into
        // targets on the main thread. The bitmap is requested at screen size, and the blur
        // transform is added only when that setting is on.
        if (AppSettings.getInstance(this).isAlbumArtOnLockscreen()) {
            Point screenSize = BitmapUtils.getScreenSize(this);
            com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> request = ImageLoader.Builder.from(com.bumptech.glide.Glide.with(this), song).ignoreMediaStore(true).asBitmap().build();
            if (AppSettings.getInstance(this).isBlurredAlbumArt()) {
                request.transform(new BlurTransformation.Builder(this).build());
            }
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if (albumArtTarget != null) {
                        com.bumptech.glide.Glide.clear(albumArtTarget);
                    }
                    albumArtTarget = request.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(screenSize.x, screenSize.y) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (mediaSession != null) {
                                mediaSession.setMetadata(builder.build());
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            try {
                                if (mediaSession != null) {
                                    // The session keeps the copy. copyBitmap returns null when
                                    // memory runs out, and then no artwork is set.
                                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, copyBitmap(resource));
                                    if (mediaSession != null) {
                                        mediaSession.setMetadata(builder.build());
                                    }
                                }
                            } catch (Throwable e) {
                                DebugLog.loge(e);
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
            });
        } else {
            MediaSessionCompat currentSession = mediaSession;
            if (currentSession != null) {
                currentSession.setMetadata(builder.build());
            }
        }
    }

    /**
     * With autoplay on it plays, loading the library first if the loaded queue is empty. Without
     * autoplay but with the headset-notify flag, it loads the default queue without playing or
     * shows the notification.
     */
    private void resumeAfterBluetooth() {
        if (PreferenceHelper.isAllowAutoplay(this)) {
            if (playQueue.isEmpty() && queueLoaded) {
                loadQueueAndPlay(true);
            } else {
                play();
            }
        } else if (isPlayAllowed()) {
            if (playQueue.isEmpty() && queueLoaded) {
                playDefaultQueue();
            } else {
                showPlaybackNotification();
            }
        }
    }

    /**
     * Keeps position on the same song after a removal. For a removal before it the index drops by
     * one. Removing the current song opens whatever now sits at that index, or index 0 when it was
     * the last: with 5 songs at position 4, removing index 4 leaves 4 songs, so index 0 is opened.
     */
    private void adjustPositionAfterRemoval(int removedIndex) {
        int current = getPosition();
        if (removedIndex < current) {
            current--;
            position = current;
        } else if (removedIndex == current) {
            if (playQueue.size() > removedIndex) {
                setQueueIndex(position);
            } else {
                setQueueIndex(0);
            }
        }
    }

    private boolean isInvalidSong(Song song) {
        return song == null || song.getId() == null || song == Song.EMPTY_SONG;
    }

    /**
     * Collects queue songs whose file is gone or unreadable and removes them through MusicPlayer
     * in one call. It runs on an io thread via scanMissingSongs and loops over a copy, so queue
     * edits made meanwhile don't disturb the loop.
     */
    private void removeMissingSongs() {
        ArrayList<Song> missingSongs = new ArrayList<>();
        for (Song song : new ArrayList<>(originalQueue)) {
            File file = new File(song.getData());
            if (file.exists() && file.canRead()) {
                continue;
            }
            missingSongs.add(song);
        }
        if (missingSongs.size() > 0) {
            MusicPlayer.removeSongsFromQueue(missingSongs);
        }
    }

    /**
     * Flips the song's favorite membership in the database and emits the new state, true when the
     * song was added. A disposed emitter gets nothing.
     */
    private void setFavoriteSongAndEmit(Song song, io.reactivex.SingleEmitter<Boolean> emitter) {
        GreenDAOHelper helper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(this);
        boolean isFavorite;
        if (helper.isExistSongInFavorites(song.getId())) {
            helper.removeSongOutFavorite(song.getId());
            isFavorite = false;
        } else {
            helper.addToFavorite(song);
            isFavorite = true;
        }
        if (!emitter.isDisposed()) {
            emitter.onSuccess(isFavorite);
        }
    }

    /**
     * Lets any component make the running service restart its ad timers through adsReceiver; a
     * null context is ignored.
     */
    public static void refreshAds(Context context) {
        if (context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.obralix.music.mp3.mp3player.refresh_ads"));
        }
    }

    /**
     * Copies the bitmap in its own config, or in RGB_565 when the config is unknown; returns null
     * if memory runs out.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        Bitmap.Config copyConfig = config == null ? Bitmap.Config.RGB_565 : config;
        try {
            return bitmap.copy(copyConfig, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private List<Song> loadSongList() {
        return ApplicationModule.getInstance().getGreenDaoHelperOrInit(this)
                .getSongList(PreferenceHelper.getSongSortBy(this), PreferenceHelper.isSongSortAscending(this));
    }

    /**
     * Starts both ad timers after the given delay. refreshAdsAfter(10) from onStartCommand
     * schedules checkAdsInit and periodicAdsCheck 10 000 ms later, replacing any pending run of
     * either.
     */
    private void refreshAdsAfter(long seconds) {
        DebugLog.loge("refreshCacheAds after: " + seconds + " seconds");
        long delayMs = seconds * 1000L;
        scheduleAdsCheckAfter(delayMs);
        delayAdsCheck(delayMs);
    }

    private void showNoSongMessage() {
        SongUtils.showStringResourceToast(this, R.string.str_s_no_song_to_play, "no_songplay");
    }

    /**
     * Registers for ACL connect and disconnect broadcasts once. From API 31 it waits until
     * MusicPlayer's Bluetooth permissions are granted; onBluetoothPermissionResult calls it again
     * after a grant.
     */
    private void registerBluetoothReceiver() {
        if (bluetoothReceiverRegistered) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionUtils.isGranted(MusicPlayer.getBluetoothPermissions())) {
            bluetoothReceiverRegistered = true;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                registerReceiver(bluetoothReceiver, filter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces both queues with the list, turns shuffle off so playQueue is back in list order,
     * and opens the first song, which plays on success. An empty list shows the no-song toast on
     * the UI thread.
     */
    private void setQueue(List<Song> songs) {
        originalQueue = new ArrayList<>(songs);
        playQueue = new ArrayList<>(songs);
        applyShuffleModeQueue(0);
        if (songs.size() > 0) {
            playSongAtAsync(0);
        } else {
            postToUi(() -> showNoSongMessage());
        }
    }

    /**
     * Registers the Bluetooth, widget, gapless, headset and local ad receivers. The headset flag
     * keeps a second call from registering that receiver twice.
     */
    private void registerReceivers() {
        registerBluetoothReceiver();
        registerReceiverCompat(widgetReceiver,
                new IntentFilter("com.obralix.music.mp3.mp3player.appwidgetupdate"), 4);
        registerReceiverCompat(gaplessReceiver,
                new IntentFilter("com.obralix.music.mp3.mp3player.gapless_changed"), 4);
        if (!headsetReceiverRegistered) {
            registerReceiver(headsetReceiver, headsetFilter);
            headsetReceiverRegistered = true;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obralix.music.mp3.mp3player.refresh_ads");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(adsReceiver, filter);
    }

    /** The flags apply from API 33 on; earlier versions register without them. */
    private void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, flags);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void setQueueAsync(List<Song> songs) {
        postToService(() -> setQueue(songs));
    }

    /**
     * Gives up focus the same way it was requested: through the listener before API 26, through
     * the stored request afterwards, and not at all when no request was ever built.
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getAudioManager().abandonAudioFocus(audioFocusListener);
        } else if (audioFocusRequest != null) {
            getAudioManager().abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    /**
     * Replaces any pending periodicAdsCheck with one that runs after delayMs.
     */
    private void delayAdsCheck(long delayMs) {
        adHandler.removeCallbacks(adsCheckRunnable);
        adHandler.postDelayed(adsCheckRunnable, delayMs);
        Logger.debug("delayCheckAndPreInitOtherAds " + delayMs + "ms");
    }

    private void playAndUpdateMetadata() {
        play();
        updateMediaMetadata();
    }

    /**
     * Runs in a fixed order. The handler threads are quit and focus is given up first. Then
     * PlaybackHandler is shut down so new messages are ignored. The player and session are
     * released only after the running message ends or 20 polls of 50 ms (1 s) pass, so a message
     * in progress does not use a released player.
     */
    private void releaseResources() {
        playbackHandler.removeCallbacksAndMessages(null);
        playbackThread.quitSafely();
        serviceHandler.removeCallbacksAndMessages(null);
        serviceThread.quitSafely();
        queueSaveHandler.removeCallbacksAndMessages(null);
        queueSaveThread.quitSafely();
        abandonAudioFocus();
        com.bumptech.glide.request.target.SimpleTarget<Bitmap> target = albumArtTarget;
        if (target != null) {
            com.bumptech.glide.Glide.clear(target);
        }
        playbackHandler.shutdown();
        // Give a running message up to one second to finish before the player is released
        int waitCount = 0;
        while (playbackHandler.isHandling() && waitCount < 20) {
            try {
                Thread.sleep(50L);
                waitCount++;
            } catch (InterruptedException e) {
                break;
            }
        }
        if (player != null) {
            player.release();
            player = null;
        }
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            session.release();
            mediaSession = null;
        }
        defaultCover = null;
    }

    private void showRepeatToast(int messageRes) {
        UtilsLib.showToast(this, messageRes);
    }

    /**
     * Finds the first entry with the id in a snapshot of the play queue and plays it; an unknown
     * id or an empty queue does nothing.
     */
    private void playSongById(long songId) {
        if (!UtilsLib.isEmptyList(playQueue)) {
            List<Song> songs = new ArrayList<>(playQueue);
            int index = -1;
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                if (song != null && song.getId() != null && song.getId().longValue() == songId) {
                    index = i;
                    break;
                }
            }
            DebugLog.loge("Play song when click a song item on Widget - songPosition: " + index);
            if (index >= 0 && index < playQueue.size()) {
                playSongAtAsync(index);
            }
        }
    }

    /**
     * Unshuffled, both lists share indexes, so the same index is removed from each. Shuffled, the
     * song removed from playQueue is then removed from originalQueue by equality. Any exception
     * returns false.
     */
    private boolean removeSongAt(int index) {
        try {
            if (getShuffleMode() == 0) {
                playQueue.remove(index);
                originalQueue.remove(index);
            } else {
                originalQueue.remove(playQueue.remove(index));
            }
            adjustPositionAfterRemoval(index);
            queueDirty = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Callback of saveCurrentSongAsync in notifyChange. The save result is not used; the change is
     * applied locally, then broadcast.
     */
    private void notifyChangeAndSave(String what, Boolean saved) {
        handleStateChange(what, false);
        broadcastChange(what);
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private void loadAudioBooks() {
        List<AudioBook> audioBooks = ApplicationModule.getInstance().getGreenDaoHelperOrInit(this).getAudioBooks();
        AudioBookManager.getInstance().setAudioBooks(audioBooks);
    }

    /**
     * Registers this service as the player's listener for track end, gapless hand-over and state
     * callbacks.
     */
    private void initPlayer() {
        player = new CrossfadePlayer(this);
        player.setCallbacks(this);
    }

    /**
     * Before API 26 it asks for focus on the music stream through the listener. From API 26 it
     * builds one attributes object and one focus request and keeps them, so abandonAudioFocus can
     * release the same request. Will-pause-when-ducked makes the system report can-duck losses to
     * the listener, which message 6 handles. Returns true only for an immediate grant.
     */
    private boolean requestAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        if (audioAttributes == null) {
            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        }
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes).setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(audioFocusListener).build();
        }
        return getAudioManager().requestAudioFocus(audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap. A drawable without an
     * intrinsic size makes createBitmap throw, and getDefaultCover catches that.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Asks AdsManager to initialise ads. A non-negative result is the delay in ms before the next
     * check; a negative one ends the cycle.
     */
    private void checkAdsInit() {
        long delay = AdsManager.initAdsIfAvailable(getApplicationContext());
        if (delay < 0L) {
            return;
        }
        scheduleAdsCheckAfter(delay);
    }

    @SuppressLint("CheckResult")
    private void restoreAndProcess(String action) {
        // Restores the queue only while nothing is loaded. The restore runs on an io thread and
        // results arrive on the main thread: onNext marks the queue loaded and runs the pending
        // action, onError runs it anyway, and onComplete scans for missing files and loads
        // audiobooks. When a queue already exists, the action runs at once.
        if (!queueLoaded && playQueue.isEmpty()) {
            restoring = true;
            Intent intent = new Intent("com.obralix.music.mp3.mp3player.startrestorequeue");
            intent.setPackage("com.obralix.music.mp3.mp3player");
            sendBroadcast(intent);
            io.reactivex.Observable.create(emitter -> restoreQueue(emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Object>() {
                @Override
                public void onComplete() {
                    queueLoaded = true;
                    restoring = false;
                    BaseMusicWidget.musicWidgetVisible = false;
                    loadAudioBooksAsync();
                    scanMissingSongs();
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(Object restored) {
                    queueLoaded = true;
                    restoring = false;
                    processAction(action);
                    SongUtils.updateAllAppWidgets(getApplicationContext());
                }

                @Override
                public void onError(Throwable e) {
                    restoring = false;
                    try {
                        processAction(action);
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                    }
                    DebugLog.loge(e.getMessage());
                }
            });
        } else {
            queueLoaded = true;
            processAction(action);
            BaseMusicWidget.musicWidgetVisible = false;
        }
    }

    /**
     * Runs only when remote config enables cached ads. With the application object present, it
     * loads ads while the app is in the background and the time since the application's recorded
     * time is under the cache window; without it, while the app is not in the foreground. It
     * reschedules itself every 300 000 ms (5 min), or every 60 000 ms in the debug test mode.
     */
    private void periodicAdsCheck() {
        boolean cacheAdsDebug = FeatureFlags.enabled;
        if (RemoteAdsConfig.getSharedInstance().isCacheAdEnabled()) {
            BaseApplication application = BaseApplication.getInstance();
            boolean shouldCheckAds = false;
            if (application != null) {
                long elapsedMs = SystemClock.elapsedRealtime() - BaseApplication.getInstance().getCurrentTimeMillis();
                long cacheTimeMs = RemoteAdsConfig.getSharedInstance().getCacheAdTimeMs();
                shouldCheckAds = BaseApplication.getInstance().isInBackground() && elapsedMs < cacheTimeMs;
            } else {
                try {
                    shouldCheckAds = !AppUtils.isAppForeground();
                } catch (Throwable ignored) {
                }
            }
            if (AdConfig.getInstance().shouldLoadAds()) {
                BaseApplication.sendRefreshBroadcast(this);
            }
            if (shouldCheckAds) {
                NotificationHelper.checkAndLoadAds(this);
            } else if (cacheAdsDebug && BaseApplication.getInstance() != null
                    && BaseApplication.getInstance().isInBackground()) {
                NotificationHelper.showNotification(this, "Music1 - Cache Ads", "Stop check & load Ad", 1002);
            }
        }
        delayAdsCheck(cacheAdsDebug && AdsPreferences.isCacheAdTestMode(this) ? 60000L : 300000L);
    }

    /**
     * Reads the shuffle, repeat and auto-next settings (defaults 0, 1 and true) and announces
     * them. It then queues restoreQueueOnStart on the service thread, so the restore starts after
     * onCreate returns.
     */
    private void loadPreferences() {
        shuffleMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("SHUFFLE_MODE", 0);
        repeatMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("REPEAT_MODE", 1);
        autoNextMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AUTONEXT_MODE", true);
        notifyChange("com.obralix.music.mp3.mp3player.shufflemodechanged");
        notifyChange("com.obralix.music.mp3.mp3player.repeatmodechanged");
        notifyChange("com.obralix.music.mp3.mp3player.autonextmodechanged");
        serviceHandler.post(() -> restoreQueueOnStart());
    }

    private void loadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        fetchChildren(parentId, result);
    }

    private void notifyPlayStateDelayed() {
        notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
    }

    private void notifyPlayStateNow() {
        notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
    }

    /**
     * Saves the current song's cursor id and sets POSITION to -1, so restoreQueue finds the song
     * by id rather than by index.
     */
    private void saveCurrentSongId() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("POSITION", -1)
                .putInt("SAVED_CUR_SONG_ID", getCurrentSong().cursorId).apply();
    }

    /**
     * Runs on the service thread from onPlayFromSearch. It first sets an interim session state,
     * then plays the first song in playing order whose title contains the query, ignoring case
     * ("love" matches "Lovely Day"). With no match it posts a not-found error, and on any
     * exception a general error. The finally step queues a regular state update.
     */
    private void searchAndPlay(String query) {
        MediaSessionCompat session = mediaSession;
        if (session == null) {
            return;
        }
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder(session.getController().getPlaybackState());
        try {
            builder.setState(8, 0L, getPlaybackSpeed());
            MediaSessionCompat currentSession = mediaSession;
            if (currentSession != null) {
                currentSession.setPlaybackState(builder.build());
            }
            String lowerQuery = query.toLowerCase();
            if (playQueue != null) {
                for (int i = 0; i < playQueue.size(); i++) {
                    Song song = playQueue.get(i);
                    if (song != null && song.getTitle() != null && song.getTitle().toLowerCase().contains(lowerQuery)) {
                        playSongAtAsync(i, false);
                        return;
                    }
                }
                builder.setState(0, 0L, getPlaybackSpeed())
                        .setErrorMessage(10, getString(R.string.msg_error_song_not_found));
                MediaSessionCompat resultSession = mediaSession;
                if (resultSession != null) {
                    resultSession.setPlaybackState(builder.build());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            builder.setState(7, 0L, getPlaybackSpeed()).setErrorMessage(0, getString(R.string.msg_error_common));
            MediaSessionCompat errorSession = mediaSession;
            if (errorSession != null) {
                errorSession.setPlaybackState(builder.build());
            }
        } finally {
            updatePlaybackState();
        }
    }

    private void savePositionInTrack() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("POSITION_IN_TRACK", getCurrentPosition()).apply();
    }

    /**
     * Runs on an io thread. Takes the queues from previousInstance when set. Otherwise it loads
     * the saved original queue and looks for the saved song id in it; with no saved id it falls
     * back to the saved index and playing queue. It ends with the end-of-restore broadcast and
     * onComplete.
     */
    private void restoreQueue(io.reactivex.ObservableEmitter<Object> emitter) {
        try {
            ArrayList<Song> queue;
            ArrayList<Song> original;
            int index;
            if (previousInstance != null) {
                queue = new ArrayList<>(previousInstance.playQueue);
                original = new ArrayList<>(previousInstance.originalQueue);
                index = previousInstance.position;
                previousInstance = null;
            } else {
                original = PlaybackStateHelper.getInstance(this).getOriginalPlayingQueue();
                int savedSongId = PreferenceManager.getDefaultSharedPreferences(this).getInt("SAVED_CUR_SONG_ID", 0);
                // The matching song must still have a file; if not, the index stays -1 and the
                // restore falls through to the default queue.
                if (savedSongId != 0) {
                    index = -1;
                    for (int i = 0; i < original.size(); i++) {
                        if (original.get(i).cursorId == savedSongId) {
                            if (new File(original.get(i).data).exists()) {
                                index = i;
                            }
                            break;
                        }
                    }
                    if (index != -1) {
                        queue = new ArrayList<>(original);
                        // Shuffle was on when saved, so the playing queue is shuffled again with
                        // the restored index passed in, and the index becomes 0.
                        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("SHUFFLE_MODE", 0) == 1) {
                            ShuffleHelper.shuffle(queue, index);
                            index = 0;
                        }
                    } else {
                        queue = new ArrayList<>();
                    }
                } else {
                    index = PreferenceManager.getDefaultSharedPreferences(this).getInt("POSITION", -1);
                    if (index != -1) {
                        queue = PlaybackStateHelper.getInstance(this).getPlayingQueue();
                    } else {
                        queue = new ArrayList<>();
                    }
                }
            }
            int positionInTrack = PreferenceManager.getDefaultSharedPreferences(this).getInt("POSITION_IN_TRACK", -1);
            // The restored state is used only when the queue is non-empty, matches the original in
            // size and has an index. The song is then opened without playing, gapless is prepared
            // and a metachange is kept pending until play. Otherwise the library is loaded as the
            // default queue, unless the service was just destroyed.
            if (queue.size() > 0 && queue.size() == original.size() && index != -1) {
                originalQueue = original;
                playQueue = queue;
                position = index;
                lastSong = getCurrentSong();
                openCurrentSong();
                prepareNextSourceAsync();
                // A saved POSITION_IN_TRACK of 95 000 reopens the song at 1:35; 0 or the -1
                // default leaves it at the start.
                if (positionInTrack > 0) {
                    seekTo(positionInTrack);
                }
                pendingMetaChange = true;
                broadcastChange("com.obralix.music.mp3.mp3player.metachanged");
                updateQueueSession();
                showPlaybackNotification();
                broadcastChange("com.obralix.music.mp3.mp3player.queuechanged");
            } else if (!serviceDestroyed) {
                playDefaultQueue();
            } else {
                serviceDestroyed = false;
            }
            emitter.onNext(Boolean.TRUE);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        Intent intent = new Intent("com.obralix.music.mp3.mp3player.endrestorequeue");
        intent.setPackage("com.obralix.music.mp3.mp3player");
        sendBroadcast(intent);
        emitter.onComplete();
    }

    /**
     * Only the newest snapshot matters: a pending save is dropped and replaced by a copy of
     * originalQueue, so later edits don't leak into the list being saved.
     */
    private void requestQueueSave() {
        queueSaveHandler.removeMessages(0);
        queueSaveHandler.obtainMessage(0, new ArrayList<>(originalQueue)).sendToTarget();
        queueDirty = false;
    }

    /**
     * Maps a browse parent id to its items: fixed ids for the category lists, and the prefixes
     * _album_, _artist_, _genre_, _folder_ and _playlist_ for their songs. Unknown ids give an
     * empty list, and a failing sendResult is ignored.
     */
    private void fetchChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (parentId.equals("root")) {
            items = getRootItems();
        } else if (parentId.equals("album")) {
            items = getAlbumItems();
        } else if (parentId.equals("artist")) {
            items = getArtistItems();
        } else if (parentId.startsWith("_album_")) {
            items = getAlbumSongItems(parentId);
        } else if (parentId.startsWith("_artist_")) {
            items = getArtistSongItems(parentId);
        } else if (parentId.equals("genre")) {
            items = getGenreItems();
        } else if (parentId.startsWith("_genre_")) {
            items = getGenreSongItems(parentId);
        } else if (parentId.equals("songs")) {
            items = getAllSongItems();
        } else if (parentId.equals("folder")) {
            items = getFolderItems();
        } else if (parentId.startsWith("_folder_")) {
            items = getFolderSongItems(parentId);
        } else if (parentId.equals("playlist")) {
            items = getPlaylistItems();
        } else if (parentId.startsWith("_playlist_")) {
            items = getPlaylistSongItems(parentId);
        }
        try {
            result.sendResult(items);
        } catch (Throwable e) {
        }
    }

    private void restoreQueueOnStart() {
        restoreAndProcess(null);
    }

    private void saveQueueAsync(ArrayList<Song> queue) {
        io.reactivex.Completable.fromAction(() -> saveQueue(queue)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new EmptyCompletableObserver());
    }

    /**
     * Saves the live playing queue together with the snapshot of the original order taken by
     * requestQueueSave or onSongsUpdated.
     */
    private void saveQueue(ArrayList<Song> queue) {
        PlaybackStateHelper.getInstance(getApplicationContext()).saveOriginalQueue(playQueue, new ArrayList<>(queue));
    }

    private List<Song> loadSongListForRestore() {
        return ApplicationModule.getInstance().getGreenDaoHelperOrInit(this)
                .getSongList(PreferenceHelper.getSongSortBy(this), PreferenceHelper.isSongSortAscending(this));
    }

    private void scanMissingSongs() {
        io.reactivex.Completable.fromAction(() -> removeMissingSongs()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new EmptyCompletableObserver());
    }

    /**
     * Adds the favorite button, filled when the notification knows the song is a favorite, and
     * starts a lookup when the state is unknown. From API 33 it adds a close button; before that,
     * repeat and shuffle buttons. The empty song gets no custom actions.
     */
    private void appendActions(PlaybackStateCompat.Builder stateBuilder) {
        Song song = getCurrentSong();
        if (song != null && !song.isEmptySong()) {
            MusicNotification controller = playbackController;
            boolean isFavorite = controller != null && controller.isFavorite(song);
            if (!isFavorite) {
                MusicNotification currentController = playbackController;
                if (currentController != null && !currentController.hasFavoriteState(song)) {
                    playbackController.loadFavoriteState(song);
                }
            }
            int favoriteIcon = isFavorite ? R.drawable.ic_noti_favorite : R.drawable.ic_noti_favorite_default;
            stateBuilder.addCustomAction("aa_action_favorit", getString(R.string.str_tab_favorite_title), favoriteIcon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                stateBuilder.addCustomAction("aa_action_close", getString(R.string.str_text_close), R.drawable.ic_close);
            } else {
                int repeatIcon = MusicPlayer.getRepeatIconRes();
                int shuffleIcon = getShuffleIconRes();
                stateBuilder.addCustomAction("aa_action_repeat", getString(R.string.str_repeat_mode), repeatIcon);
                stateBuilder.addCustomAction("aa_action_shuffle", getString(R.string.str_shuffle_mode), shuffleIcon);
            }
        }
    }

    /**
     * Turns shuffle off, starts the list from its first song (playing it when play is true), then
     * publishes the session queue and shows the notification. An empty list does nothing.
     */
    private void setQueueAndPlay(List<Song> songs, boolean play) {
        if (songs.size() > 0) {
            applyShuffleModeQueue(0);
            startQueue(songs, 0, play);
            updateQueueSession();
            showPlaybackNotification();
        }
    }

    /**
     * The album name is everything after the 7-character prefix: "_album_Blue" gives "Blue".
     * Database failures give an empty list, and mode 2 puts the artist in each subtitle.
     */
    private List<MediaBrowserCompat.MediaItem> getAlbumSongItems(String mediaId) {
        String albumName = mediaId.substring(7);
        List<Song> songs;
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            songs = module.getGreenDaoHelper().getSongListInAlbum(albumName,
                    PreferenceHelper.getSongSortInAlbumBy(this), PreferenceHelper.isSongSortInAlbumAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    private void setQueueAndPlayAsync(boolean play, List<Song> songs) {
        postToService(() -> setQueueAndPlay(songs, play));
    }

    /**
     * Clamps at the start: at 4 000 ms, seekBy(-10000) seeks to 0 rather than -6 000.
     */
    private void seekBy(int offsetMs) {
        int target = getCurrentPosition() + offsetMs;
        seekTo(target < 0 ? 0 : target);
    }

    private List<MediaBrowserCompat.MediaItem> getAllSongItems() {
        return toMediaItems(getAllSongs(), 2);
    }

    private void showShuffleToast(int messageRes) {
        UtilsLib.showToast(this, messageRes);
    }

    /**
     * Seeks only while playing, so a paused player is not moved.
     */
    private void seekBackward10s() {
        if (player != null && player.isPlaying()) {
            seekBy(-10000);
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechangedseekto");
        }
    }

    /**
     * The artist name follows the 8-character "_artist_" prefix; mode 1 puts the album in each
     * subtitle instead of the artist.
     */
    private List<MediaBrowserCompat.MediaItem> getArtistSongItems(String mediaId) {
        String artistName = mediaId.substring(8);
        List<Song> songs;
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            songs = module.getGreenDaoHelper().getSongListOfArtist(artistName,
                    PreferenceHelper.getSongSortArtistDetailsBy(this), PreferenceHelper.isSongSortArtistDetailsAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 1);
    }

    /**
     * Stores an audiobook's position both in AudioBookManager's memory and in the database;
     * failures are ignored. saveAudioBookPosition calls it on the service thread.
     */
    private static void updateAudioBookPosition(Song song, int seekPosition) {
        try {
            AudioBookManager.getInstance().updateSeekPosition(song.cursorId, seekPosition);
            ApplicationModule.getInstance().getGreenDaoHelper().updateSongInAudioBookPosition(song.cursorId, seekPosition);
        } catch (Exception e) {
        }
    }

    /**
     * Drops any pending message of the same type, so only the latest request (for example the last
     * seek target) runs.
     */
    private void sendPlayerMessage(int what, int arg1, int arg2, Object obj) {
        playbackHandler.removeMessages(what);
        playbackHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * The folder id follows the 8-character "_folder_" prefix and is parsed as a number before the
     * folder's songs are loaded with the folder sort settings.
     */
    private List<MediaBrowserCompat.MediaItem> getFolderSongItems(String mediaId) {
        long folderId = Long.parseLong(mediaId.substring(8));
        List<Song> songs;
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            songs = module.getGreenDaoHelper().getSongListInFolder(folderId,
                    PreferenceHelper.getSongSortFolderDetailsBy(this), PreferenceHelper.isSongSortFolderDetailsAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    /**
     * Runs on the service thread, where appendActions may look up the favorite state, then hands
     * the finished state to the session.
     */
    private void updateSessionState(PlaybackStateCompat.Builder stateBuilder) {
        appendActions(stateBuilder);
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            session.setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * The genre name follows the 7-character "_genre_" prefix; songs use the genre-detail sort
     * settings.
     */
    private List<MediaBrowserCompat.MediaItem> getGenreSongItems(String mediaId) {
        String genreName = mediaId.substring(7);
        List<Song> songs;
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            songs = module.getGreenDaoHelper().getSongListOfGenre(genreName,
                    PreferenceHelper.getSongSortGenreDetailsBy(this), PreferenceHelper.isSongSortGenreDetailsAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Sends the change under the common action prefix:
     * "com.obralix.music.mp3.mp3player.metachanged" becomes "com.android.music.metachanged".
     * Nothing is sent for the empty song.
     */
    private void broadcastToSystem(String change) {
        try {
            Intent intent = new Intent(change.replace("com.obralix.music.mp3.mp3player", "com.android.music"));
            Song song = getCurrentSong();
            if (song != null && song != Song.EMPTY_SONG) {
                intent.putExtra("id", song.cursorId);
                intent.putExtra("artist", song.getArtistName());
                intent.putExtra("album", song.getAlbumName());
                intent.putExtra("track", song.getTitle());
                intent.putExtra("duration", song.duration);
                intent.putExtra("position", (long) getCurrentPosition());
                intent.putExtra("playing", isPlaying());
                intent.putExtra("scrobbling_source", "com.obralix.music.mp3.mp3player");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    private List<MediaBrowserCompat.MediaItem> getAlbumItems() {
        List<Album> albums = MusicLibraryLoader.loadSortedAlbums(this);
        List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
        for (Album album : albums) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_album_" + album.getAlbumName())
                    .setTitle(album.getAlbumName())
                    .setSubtitle(album.getAlbumInfo())
                    .setIconUri(album.getAlbumArtUri());
            mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return mediaList;
    }

    /**
     * Replaces the first entry with the same id in each queue with the updated song object. Emits
     * true on success or an error; with no updates it only completes, so onSongsUpdated is not
     * called.
     */
    private void applySongUpdates(List<Song> updatedSongs, io.reactivex.ObservableEmitter<Boolean> emitter) {
        if (updatedSongs != null && !updatedSongs.isEmpty()) {
            try {
                for (Song song : updatedSongs) {
                    for (int k = 0; k < originalQueue.size(); k++) {
                        if (originalQueue.get(k).getId().equals(song.getId())) {
                            originalQueue.set(k, song);
                            break;
                        }
                    }
                    for (int k = 0; k < playQueue.size(); k++) {
                        if (playQueue.get(k).getId().equals(song.getId())) {
                            playQueue.set(k, song);
                            break;
                        }
                    }
                }
                emitter.onNext(Boolean.TRUE);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
        }
        emitter.onComplete();
    }

    /**
     * Builds each artist's subtitle with singular or plural strings. Counts of 0 and 1 use the
     * singular form, so 1 album and 12 tracks give the one-album string followed by the many-songs
     * string.
     */
    private List<MediaBrowserCompat.MediaItem> getArtistItems() {
        List<Artist> artists = MusicLibraryLoader.loadSortedArtists(this);
        List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
        for (Artist artist : artists) {
            int noOfAlbums = artist.getNoOfAlbums();
            String albumPrefix = noOfAlbums + " ";
            String albumInfo = noOfAlbums <= 1 ? albumPrefix + getString(R.string.str_info_album_one)
                    : albumPrefix + getString(R.string.str_info_album_multi);
            int noOfTracks = artist.getNoOfTracks();
            String songPrefix = noOfTracks + " ";
            String info = albumInfo + ", " + (noOfTracks <= 1
                    ? songPrefix + getString(R.string.str_info_song_one)
                    : songPrefix + getString(R.string.str_info_song_multi));
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_artist_" + artist.getArtistName())
                    .setTitle(artist.getArtistName())
                    .setSubtitle(info)
                    .setIconUri(artist.getAlbumArtUri());
            mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return mediaList;
    }

    /**
     * When songs were replaced, it saves the original queue in the background, clears the dirty
     * flag and announces a metachange so displays pick up the updated song data.
     */
    private void onSongsUpdated(Boolean updated) {
        if (updated) {
            saveQueueAsync(originalQueue);
            queueDirty = false;
            notifyChange("com.obralix.music.mp3.mp3player.metachanged");
        }
    }

    /**
     * With hiding of short songs on, a folder is listed only if at least one of its songs is
     * longer than the hide threshold; otherwise all included folders are listed.
     */
    private List<MediaBrowserCompat.MediaItem> getFolderItems() {
        List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
        List<Folder> allFolders;
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            allFolders = module.getGreenDaoHelper().getIncludeFolderNameASC();
            if (allFolders == null) {
                allFolders = new ArrayList<>();
            }
        } catch (Exception e) {
            allFolders = new ArrayList<>();
        }
        List<Folder> folders = new ArrayList<>();
        if (PreferenceHelper.isHideSong(this)) {
            for (Folder folder : allFolders) {
                for (Song song : folder.getSongList()) {
                    if (song.getDuration() > PreferenceHelper.getDurationHideSong(this)) {
                        folders.add(folder);
                        break;
                    }
                }
            }
        } else {
            folders.addAll(allFolders);
        }
        for (Folder folder : folders) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_folder_" + folder.getId())
                    .setTitle(folder.getName())
                    .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_folder));
            mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return mediaList;
    }

    private List<MediaBrowserCompat.MediaItem> getGenreItems() {
        List<Genre> genres = MusicLibraryLoader.loadSortedGenres(this);
        List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
        for (Genre genre : genres) {
            int noOfTracks = genre.getNoOfTracks();
            String songPrefix = noOfTracks + " ";
            String songInfo = noOfTracks <= 1 ? songPrefix + getString(R.string.str_info_song_one)
                    : songPrefix + getString(R.string.str_info_song_multi);
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_genre_" + genre.getGenreName())
                    .setTitle(genre.getGenreName())
                    .setSubtitle(songInfo);
            mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return mediaList;
    }

    private void notifyAndBroadcast(String what) {
        notifyChange(what);
        broadcastToSystem(what);
    }

    /**
     * Lists only playlists with visible songs. Each gets its track count and, below 500 tracks,
     * the total duration in brackets.
     */
    private List<MediaBrowserCompat.MediaItem> getPlaylistItems() {
        List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
        List<Playlist> allPlaylists;
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            allPlaylists = module.getGreenDaoHelper().getPlaylistsWFavorite(PreferenceHelper.getPlaylistSort(this),
                    PreferenceHelper.isPlaylistSortAscending(this));
            if (allPlaylists == null) {
                allPlaylists = new ArrayList<>();
            }
        } catch (Exception e) {
            allPlaylists = new ArrayList<>();
        }
        List<Playlist> playlists = new ArrayList<>();
        for (Playlist playlist : allPlaylists) {
            playlist.resetSongList();
            List<Song> songShowInPlaylist = playlist.getSongShowInPlaylist();
            if (CollectionUtils.isNotEmpty(songShowInPlaylist)) {
                playlist.saveSongListTempAndUpdateNoOfTrack(songShowInPlaylist);
                playlist.setSongAvatar(ApplicationModule.getInstance().getGreenDaoHelper()
                        .getASongListOfPlaylist(playlist.getId()));
                playlists.add(playlist);
            }
        }
        for (Playlist playlist : playlists) {
            int noOfTracks = playlist.getNoOfTracks();
            String songPrefix = noOfTracks + " ";
            String songInfo;
            if (noOfTracks <= 1) {
                songInfo = songPrefix + getString(R.string.str_info_song_one);
            } else {
                songInfo = songPrefix + getString(R.string.str_info_song_multi);
            }
            if (noOfTracks < 500) {
                songInfo = songInfo + " [" + SongUtils.formatDuration(playlist.totalTime) + "]";
            }
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_playlist_" + playlist.getId())
                    .setTitle(playlist.getShowedPlaylistName())
                    .setSubtitle(songInfo);
            mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return mediaList;
    }

    /**
     * Cancels pending progress tracking, then points the player at the current song's file. A
     * stored duration of 9999999 is replaced by the player's duration after opening. Any exception
     * counts as a failed open.
     */
    private boolean openCurrentSong() {
        synchronized (this) {
            try {
                Handler handler = progressHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                boolean opened = player.setDataSource(getCurrentSong().data);
                if (getCurrentSong().duration == 9999999L) {
                    getCurrentSong().duration = player.getDuration();
                }
                return opened;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Lists with more than two songs start with a shuffle entry whose media id is "-1", which
     * playFromId reads as a request to shuffle this list. Each song's id becomes its media id,
     * with album art from the media store. The list is kept in lastPlayedList even when empty or
     * null.
     */
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<Song> songs, int mode) {
        List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            if (songs.size() > 2) {
                MediaDescriptionCompat.Builder shuffleBuilder = new MediaDescriptionCompat.Builder()
                        .setMediaId("-1")
                        .setTitle(getString(R.string.str_android_auto_item_shuffle))
                        .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_shuffle_all));
                mediaList.add(new MediaBrowserCompat.MediaItem(shuffleBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : songs) {
                MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder()
                        .setMediaId("" + song.getId())
                        .setTitle(song.getTitle());
                if (mode == 1) {
                    desc.setSubtitle(SongUtils.formatDuration(song.getDuration()) + " " + song.getAlbumName());
                } else {
                    desc.setSubtitle(SongUtils.formatDuration(song.getDuration()) + " " + song.getArtistName());
                }
                desc.setIconUri(ContentUris.withAppendedId(artworkUri, song.albumId));
                mediaList.add(new MediaBrowserCompat.MediaItem(desc.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        lastPlayedList = songs;
        return mediaList;
    }

    /**
     * Uses the playlist's own sort type and direction; the id follows the 10-character
     * "_playlist_" prefix. A missing playlist or a database error gives an empty list.
     */
    private List<MediaBrowserCompat.MediaItem> getPlaylistSongItems(String mediaId) {
        long playlistId = Long.parseLong(mediaId.substring(10));
        List<Song> songs = new ArrayList<>();
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            Playlist playlist = module.getGreenDaoHelper().getPlaylist(playlistId);
            if (playlist != null) {
                SongSort songSort = SongSort.getSongSort(playlist.getSortType());
                boolean isSortAscending = playlist.getIsSortAsc() == 1;
                songs = module.getGreenDaoHelper().getSongListOfPlaylist(playlistId, songSort, isSortAscending);
            }
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    /**
     * Moves position to index and opens that song, preparing the gapless next source on success. A
     * restored-queue song that fails to open keeps the new position only if its file still exists;
     * otherwise position goes back. -1 is refused. Once a song was tried, pendingMetaChange is
     * cleared.
     */
    private boolean playPosition(int index) {
        synchronized (this) {
            if (index != -1) {
                int previousPosition = position;
                position = index;
                boolean opened = openCurrentSong();
                if (opened && PreferenceHelper.isGaplessPlay(this)) {
                    prepareNextSource();
                }
                if (!opened && restoredQueue) {
                    songFileExists = currentSongFileExists();
                    if (songFileExists) {
                        notifyAndBroadcast("com.obralix.music.mp3.mp3player.metachanged");
                    } else {
                        position = previousPosition;
                    }
                } else {
                    notifyAndBroadcast("com.obralix.music.mp3.mp3player.metachanged");
                }
                pendingMetaChange = false;
                return opened;
            }
        }
        return false;
    }

    /**
     * Root of the browse tree: six browsable categories plus the playable play_all and shuffle_all
     * entries, which onPlayFromMediaId handles.
     */
    private List<MediaBrowserCompat.MediaItem> getRootItems() {
        List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId("album")
                .setTitle(getString(R.string.str_tab_album_title))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_album));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        builder = new MediaDescriptionCompat.Builder()
                .setMediaId("artist")
                .setTitle(getString(R.string.str_tab_artist_title))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_artist));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        builder = new MediaDescriptionCompat.Builder()
                .setMediaId("playlist")
                .setTitle(getString(R.string.str_tab_playlist_title))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_playlist));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        builder = new MediaDescriptionCompat.Builder()
                .setMediaId("play_all")
                .setTitle(getString(R.string.str_play_all_msg))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_play_all));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        builder = new MediaDescriptionCompat.Builder()
                .setMediaId("shuffle_all")
                .setTitle(getString(R.string.str_shuffle_all))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_shuffle_all));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        builder = new MediaDescriptionCompat.Builder()
                .setMediaId("songs")
                .setTitle(getString(R.string.str_tab_song_title))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_all_song));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        builder = new MediaDescriptionCompat.Builder()
                .setMediaId("folder")
                .setTitle(getString(R.string.str_tab_folders_title))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_folder));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        builder = new MediaDescriptionCompat.Builder()
                .setMediaId("genre")
                .setTitle(getString(R.string.str_tab_genre_title))
                .setIconUri(SongUtils.getResourceUri(this, R.drawable.img_auto_icon_genre));
        mediaList.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        return mediaList;
    }

    private List<Song> getAllSongs() {
        List<Song> songs;
        try {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(this);
            }
            songs = module.getGreenDaoHelper().getSongList(PreferenceHelper.getSongSortBy(this),
                    PreferenceHelper.isSongSortAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    private void playAllSongs() {
        setShuffleMode(0);
        playSongs(new ArrayList<>(getAllSongs()), 0);
    }

    /**
     * With a real current song, or for queuechangedempty, the current song is saved first and the
     * change is applied and broadcast from the save callback; otherwise both happen at once.
     */
    public void notifyChange(String what) {
        Song song = getCurrentSong();
        if (song != null && song != Song.EMPTY_SONG || what.equals("com.obralix.music.mp3.mp3player.queuechangedempty")) {
            PreferenceHelper.saveCurrentSongAsync(this, song, saved -> notifyChangeAndSave(what, saved));
        } else {
            handleStateChange(what, false);
            broadcastChange(what);
        }
    }

    /**
     * Plays a tapped browse item from lastPlayedList. A negative id (the shuffle entry) starts the
     * list shuffled at a random song. When the list holds the same ids in the same order as
     * originalQueue, an unshuffled queue just jumps to the index. Otherwise the list becomes a new
     * queue, with shuffle off for a song and on for the shuffle entry. An unknown id or an empty
     * list does nothing.
     */
    private void playFromId(String mediaId) {
        long id = Long.parseLong(mediaId);
        List<Song> songs = lastPlayedList;
        if (songs != null && !songs.isEmpty()) {
            int index;
            if (id >= 0L) {
                index = -1;
                for (int i = 0; i < lastPlayedList.size(); i++) {
                    if (lastPlayedList.get(i).getId().longValue() == id) {
                        index = i;
                        break;
                    }
                }
            } else {
                index = 0;
            }
            if (index < 0) {
                return;
            }
            if (lastPlayedList.size() == originalQueue.size()) {
                boolean sameQueue = true;
                for (int i = 0; i < lastPlayedList.size(); i++) {
                    if (!Objects.equals(lastPlayedList.get(i).getId(), originalQueue.get(i).getId())) {
                        sameQueue = false;
                        break;
                    }
                }
                if (sameQueue) {
                    if (id < 0L) {
                        int randomIndex = new Random(System.currentTimeMillis()).nextInt(lastPlayedList.size());
                        setShuffleMode(1);
                        startQueue(lastPlayedList, randomIndex, true);
                        return;
                    }
                    if (shuffleMode == 0) {
                        playSongAtAsync(index, false);
                        return;
                    }
                    startQueue(lastPlayedList, index, true);
                    return;
                }
            }
            if (id < 0L) {
                int randomIndex = new Random(System.currentTimeMillis()).nextInt(lastPlayedList.size());
                setShuffleMode(1);
                startQueue(lastPlayedList, randomIndex, true);
            } else {
                setShuffleMode(0);
                startQueue(lastPlayedList, index, true);
            }
        }
    }

    private void handleStateChangeByUser(String change) {
        handleStateChange(change, true);
    }

    /**
     * Creates the session with the MediaButtonReceiver component as its button target and routes
     * transport, queue, search and custom actions into this service. The session token is
     * published to browser clients only when a controller exists; failures are logged so onCreate
     * continues.
     */
    private void setupMediaSession() {
        ComponentName mediaButtonReceiverName = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiverName);
        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                mediaButtonIntent, SongUtils.getPendingIntentFlags());
        (mediaSession = new MediaSessionCompat(this, "Nova MusicPlayer", mediaButtonReceiverName,
                mediaButtonPendingIntent)).setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onSkipToPrevious() {
                previousTrack(true);
            }

            @Override
            public void onSkipToQueueItem(long id) {
                try {
                    if (playQueue != null) {
                        for (int i = 0; i < playQueue.size(); i++) {
                            if (playQueue.get(i).getId().longValue() == id) {
                                playSongAtAsync(i, false);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                if (MainActivityBase.appLaunching) {
                    quit();
                } else {
                    pause();
                }
            }

            @Override
            public void onCustomAction(String customAction, Bundle extras) {
                handleCustomAction(customAction, extras);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                mediaButtonEvent.putExtra("state", isPlaying());
                return MediaButtonReceiver.handleMediaButton(MusicService.this, mediaButtonEvent, true);
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                if (mediaId.equals("play_all")) {
                    playAllSongs();
                } else if (mediaId.equals("shuffle_all")) {
                    shuffleAllSongs();
                } else {
                    playFromId(mediaId);
                }
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                if (query != null && !query.isEmpty()) {
                    searchAndPlayAsync(query);
                } else {
                    play();
                }
            }

            @Override
            public void onSeekTo(long pos) {
                seekTo((int) pos);
                notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechangedseekto");
            }

            @Override
            public void onSkipToNext() {
                skip(true);
            }
        });
        try {
            mediaSession.setFlags(3);
            mediaSession.setMediaButtonReceiver(mediaButtonPendingIntent);
            mediaSession.setActive(true);
            mediaSession.setQueueTitle(getString(R.string.str_play_queue_t));
            MediaSessionCompat session = mediaSession;
            if (session != null && session.getController() != null) {
                setSessionToken(mediaSession.getSessionToken());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Plays the index from getNextPosition. With force false, mode 2 returns the same index and
     * the end of a non-repeating queue returns -1, which playSongAtAsync ignores.
     */
    public void skipTo(boolean force, boolean play) {
        playSongAtAsync(getNextPosition(force, false), play);
    }

    public void initPlaybackControl() {
        MusicNotification controller = playbackController;
        if (controller != null) {
            controller.showNotification();
        }
    }

    /**
     * Runs the tracker only with fade volume on. progressHandler is created lazily with new
     * Handler(), so it belongs to the looper of the first thread that calls this. Each call
     * restarts the tracker 500 ms later with its idle count reset.
     */
    public void scheduleProgressTracking() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        progressHandler.removeCallbacks(progressTracker);
        if (PreferenceHelper.isFadeVolume(this)) {
            progressTracker.resetIdleCount();
            progressHandler.postDelayed(progressTracker, 500L);
        }
    }

    public void skipPrevious(boolean force) {
        saveAudioBookPosition();
        playSongAtAsync(getPreviousPosition(force));
    }

    public void showPlaybackNotification() {
        MusicNotification controller = playbackController;
        if (controller != null) {
            controller.setKeepAlive(true);
            updateNotification();
        }
        updateMediaMetadata();
    }

    /**
     * Increments the play count of the given song and adds the current song to history; invalid
     * songs are skipped.
     */
    public void recordPlayHistory(Song song) {
        if (isInvalidSong(song)) {
            return;
        }
        ApplicationModule.getInstance().getGreenDaoHelperOrInit(this).increasePlayCountSongHistory(song.getCursorId());
        ApplicationModule.getInstance().getGreenDaoHelper().saveSongHistory(getCurrentSong().cursorId);
    }

    /**
     * Posts message 3 with the index and isPlay false, replacing a pending one, so fast taps end
     * on the last song chosen; -1 is ignored. The two-argument form below passes play as isPlay,
     * which matters only when the song fails to open.
     */
    public void playSongAtAsync(int index) {
        if (index == -1) {
            return;
        }
        playbackHandler.removeMessages(3);
        playbackHandler.obtainMessage(3, index, 0).sendToTarget();
    }

    public void acquireWakeLock(long timeoutMs) {
        wakeLock.acquire(timeoutMs);
    }

    public void playSongAtAsync(int index, boolean play) {
        if (index == -1) {
            return;
        }
        playbackHandler.removeMessages(3);
        playbackHandler.obtainMessage(3, index, play ? 1 : 0).sendToTarget();
    }

    public void stopAndHideNotification() {
        pause();
        playbackController.stop();
    }

    /**
     * From API 24 with the classic setting off, the standard notification class is used; otherwise
     * the custom layout. The chosen controller is attached to this service. Also called again when
     * the classic_notification preference changes.
     */
    public void createPlaybackControlSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !AppSettings.getInstance(this).isClassicNotification()) {
            playbackController = new PlaybackNotification();
        } else {
            playbackController = new CustomNotification();
        }
        playbackController.attachService(this);
    }

    /**
     * Switches shuffle through applyShuffleModeQueue, so the queue is reordered, then shows the
     * new state as a toast on the UI thread.
     */
    public void toggleShuffle() {
        int messageRes;
        if (getShuffleMode() == 0) {
            applyShuffleModeQueue(1);
            messageRes = R.string.status_shuffle_on;
        } else {
            applyShuffleModeQueue(0);
            messageRes = R.string.status_shuffle_off;
        }
        int finalMessageRes = messageRes;
        postToUi(() -> showShuffleToast(finalMessageRes));
    }

    /**
     * Inserts at index in the playing queue; -1 means the end. Shuffled, the inserted block is
     * itself shuffled in playQueue, and in originalQueue the songs go right after the current
     * song's original position. Unshuffled, both lists get them at the same index. Exceptions are
     * printed.
     */
    public void enqueueAt(int index, List<Song> songs) {
        try {
            if (index == -1) {
                index = playQueue.size();
            }
            if (getShuffleMode() == 1) {
                int originalIndex = getOriginalPosition() + 1;
                if (songs.size() > 1) {
                    ArrayList<Song> shuffled = new ArrayList<>(songs);
                    Collections.shuffle(shuffled);
                    playQueue.addAll(index, shuffled);
                } else {
                    playQueue.addAll(index, songs);
                }
                int insertIndex = originalIndex == -1 ? originalQueue.size() - 1 : originalIndex;
                originalQueue.addAll(insertIndex, songs);
            } else {
                playQueue.addAll(index, songs);
                originalQueue.addAll(index, songs);
            }
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.queuechanged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shuffle 1 starts at a random index and then shuffles again through applyShuffleModeQueue;
     * any other value starts at the first song. Called off the playback thread, startQueue's open
     * and the following play() both travel as PlaybackHandler messages, so the open runs first. An
     * empty list shows a toast instead.
     */
    public void playSongs(ArrayList<Song> songs, int shuffle) {
        if (songs != null && !songs.isEmpty()) {
            if (shuffle == 1) {
                startQueue(songs, !songs.isEmpty() ? new Random().nextInt(songs.size()) : 0, false);
                applyShuffleModeQueue(shuffle);
            } else {
                startQueue(songs, 0, false);
            }
            play();
        } else {
            SongUtils.showStringResourceToast(this, R.string.str_playlist_is_empty, "plis_empty");
        }
    }

    /**
     * Appends to both queues. With shuffle on and more than one song, playQueue gets them in
     * random order while originalQueue keeps the given order.
     */
    public void enqueue(List<Song> songs) {
        if (getShuffleMode() == 1 && songs.size() > 1) {
            ArrayList<Song> shuffled = new ArrayList<>(songs);
            Collections.shuffle(shuffled);
            playQueue.addAll(shuffled);
        } else {
            playQueue.addAll(songs);
        }
        originalQueue.addAll(songs);
        notifyAndBroadcast("com.obralix.music.mp3.mp3player.queuechanged");
    }

    /**
     * Enabling creates or resumes the detector and sets its listener again; a shake skips only
     * while music plays. Disabling pauses the detector and keeps it for later reuse.
     */
    public void initShakeDetector(boolean enable) {
        if (enable) {
            ShakeDetector detector = shakeDetector;
            if (detector == null) {
                shakeDetector = new ShakeDetector(getApplicationContext());
            } else {
                detector.resume();
            }
            shakeDetector.setListener(new ShakeDetector.Listener() {
                @Override
                public void onShake() {
                    if (isPlaying()) {
                        skip(true);
                    }
                }

                @Override
                public void onIdle() {
                }
            });
        } else {
            ShakeDetector detector = shakeDetector;
            if (detector != null) {
                detector.pause();
            }
        }
    }

    /**
     * First stage of the Bluetooth resume. It retries every 200 ms until the adapter reports the
     * headset or A2DP profile connected, then switches the retry action to connectBluetoothAudio
     * and runs it.
     */
    @SuppressLint("MissingPermission")
    void connectBluetoothProfile() {
        bluetoothHandler.removeCallbacksAndMessages(null);
        if (getBluetoothAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED
                && getBluetoothAdapter().getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_CONNECTED) {
            bluetoothHandler.postDelayed(pendingBluetoothCheck, 200L);
        } else {
            pendingBluetoothCheck = () -> connectBluetoothAudio();
            connectBluetoothAudio();
        }
    }

    public void setFavorite(Song song, boolean isFavorite) {
        if (song != null) {
            List<Song> songs = new ArrayList<>();
            songs.add(song);
            applyFavoriteChange(songs, isFavorite);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Pushes the new state into the notification controller for each song, redrawing the
     * notification when one of them is the current song. It then rebuilds the session state so the
     * favorite icon changes, and broadcasts favoritesstatechanged.
     */
    public void applyFavoriteChange(List<Song> songs, boolean isFavorite) {
        if (!UtilsLib.isEmptyList(songs)) {
            if (playbackController != null) {
                Song currentSong = getCurrentSong();
                for (Song song : songs) {
                    playbackController.setFavorite(song, isFavorite);
                    if (song != null && song.cursorId == currentSong.cursorId) {
                        playbackController.updateNotification();
                    }
                }
            }
            updatePlaybackState();
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.favoritesstatechanged");
        }
    }

    /**
     * Past 8 s into the song it restarts the song instead of going back: at 12 000 ms it seeks to
     * 0, at 6 000 ms it moves to the previous song. The first restart also shows a one-time hint.
     */
    public void previousTrack(boolean force) {
        if (getCurrentPosition() > 8000) {
            seekTo(0);
            boolean hintShown = SongUtils.isPreviousHintShown(this);
            if (!previousHintShown && !hintShown) {
                showHint(R.string.str_previous_hint, "pr_hint");
                previousHintShown = true;
                SongUtils.setPreviousHintShown(this);
            }
        } else {
            skipPrevious(force);
        }
    }

    public boolean isDestroying() {
        return destroying;
    }

    public void notifyFavoritesChanged() {
        broadcastChange("com.obralix.music.mp3.mp3player.favoritesstatechanged");
    }

    /**
     * Also true for an empty queue with position -1, since -1 equals size - 1.
     */
    public boolean isLastSong() {
        return getPosition() == getPlayingQueue().size() - 1;
    }

    /**
     * Reads the position now and writes it on the service thread, so callers such as pause and
     * skip don't wait on the database.
     */
    public void saveAudioBookPosition() {
        Song song = getCurrentSong();
        if (song != null && song != Song.EMPTY_SONG && AudioBookManager.getInstance().isAudioBook(song.cursorId)) {
            try {
                int seekPosition = getCurrentPosition();
                serviceHandler.post(() -> updateAudioBookPosition(song, seekPosition));
            } catch (Exception e) {
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Drops the notification keep-alive and pauses, or just refreshes the notification when not
     * playing; nothing happens without a controller.
     */
    public void quit() {
        MusicNotification controller = playbackController;
        if (controller != null) {
            controller.setKeepAlive(false);
            if (player != null && player.isPlaying()) {
                pause();
            } else {
                playbackController.updateNotification();
            }
        }
    }

    public void notifySeek() {
        notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechangedseekto");
    }

    public boolean isQueueLoaded() {
        return queueLoaded;
    }

    public boolean isRestoring() {
        return restoring;
    }

    /**
     * Builds the state from the player's position (or the queue index when there is no player),
     * the current speed and the current song id as the active queue item. It finishes the state on
     * the service thread, where the custom actions are added. Exceptions are swallowed.
     */
    public void updatePlaybackState() {
        try {
            long currentPosition = player != null ? player.getPosition() : getPosition();
            Long id = getCurrentSong().getId();
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(2871L)
                    .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                            currentPosition, getPlaybackSpeed())
                    .setActiveQueueItemId(id == null ? 0L : id.longValue());
            serviceHandler.post(() -> updateSessionState(stateBuilder));
        } catch (Exception e) {
        }
    }

    /**
     * Empties both queues, forgets the last song, asks PlaybackHandler to open index -1 and
     * announces queuechangedempty.
     */
    public void clearQueue() {
        try {
            playQueue.clear();
            originalQueue.clear();
            lastSong = null;
            setQueueIndex(-1);
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.queuechangedempty");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the notification controller already knows the current song's favorite state it redraws;
     * otherwise it starts loading that state. The empty song is skipped.
     */
    public void updateNotification() {
        Song song = getCurrentSong();
        MusicNotification controller = playbackController;
        if (controller != null && song != null && song.cursorId != -1) {
            if (controller.hasFavoriteState(song)) {
                playbackController.updateNotification();
            } else {
                playbackController.loadFavoriteState(song);
            }
        }
    }

    /**
     * While a restore runs, a separate thread polls every 100 ms and calls again when it ends. The
     * call then moves onto the service thread, and does nothing if already playing. With an empty
     * queue the library is loaded and set as the queue, which starts it; otherwise play and a
     * metadata refresh run on the playback thread.
     */
    public void startPlayback() {
        if (restoring) {
            // Wait until the queue restore finishes, then try again
            new Thread() {
                @Override
                public void run() {
                    while (restoring) {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                        }
                    }
                    MusicService.this.startPlayback();
                }
            }.start();
            return;
        }
        if (Looper.myLooper() != serviceHandler.getLooper()) {
            postToService(this::startPlayback);
            return;
        }
        if (isPlaying()) {
            return;
        }
        if (UtilsLib.isEmptyList(getPlayingQueue())) {
            // No subscribeOn is given, so the library loads on this service thread; the list is
            // then delivered on io and setQueueAsync posts the queue change back to the service
            // thread.
            io.reactivex.Single.fromCallable(() -> loadSongList()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(songs -> setQueueAsync(songs), DebugLog::loge);
        } else {
            Handler handler = playbackHandler;
            if (handler != null) {
                handler.post(() -> playAndUpdateMetadata());
            }
        }
    }

    @SuppressLint("CheckResult")
    public void updateSongsInQueue(List<Song> updatedSongs) {
        io.reactivex.Observable.<Boolean>create(emitter -> applySongUpdates(updatedSongs, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(updated -> onSongsUpdated(updated), error -> logError(error));
    }

    /**
     * Forwards the change to all eleven widget types; an exception from one skips the rest and is
     * reported to Crashlytics.
     */
    public void notifyWidgets(String what) {
        try {
            widget4x1Classic.onServiceAction(this, what);
            widget4x1Card.onServiceAction(this, what);
            widget4x2.onServiceAction(this, what);
            widget4x5.onServiceAction(this, what);
            widget5x1.onServiceAction(this, what);
            widget5x2.onServiceAction(this, what);
            widget5x5.onServiceAction(this, what);
            widgetQueue1.onServiceAction(this, what);
            widgetQueue2.onServiceAction(this, what);
            widget2x1.onServiceAction(this, what);
            widget3x1.onServiceAction(this, what);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public AudioEffects getAudioEffects() {
        if (player != null) {
            return player.getAudioEffects();
        }
        return null;
    }

    /**
     * Cycles repeat 0 → 1 → 2 → 0 with a matching toast for each (all, one, off); mode 3 also goes
     * to 0. setRepeatMode persists the mode and prepares the gapless next song again.
     */
    public void cycleRepeatMode() {
        int mode = getRepeatMode();
        int messageRes;
        if (mode != 0) {
            if (mode != 1) {
                setRepeatMode(0);
                messageRes = R.string.status_repeat_off;
            } else {
                setRepeatMode(2);
                messageRes = R.string.status_repeat_one;
            }
        } else {
            setRepeatMode(1);
            messageRes = R.string.status_repeat_all;
        }
        int finalMessageRes = messageRes;
        postToUi(() -> showRepeatToast(finalMessageRes));
    }

    public void scheduleAdsCheckAfter(long delayMs) {
        adHandler.removeCallbacks(initAdsRunnable);
        adHandler.postDelayed(initAdsRunnable, delayMs);
        DebugLog.logd("delayCheckAndPreInitOPA " + delayMs + " ms");
    }

    public void playSongByIdAsync(long songId) {
        postToService(() -> playSongById(songId));
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void notifyPlayingPositionChanged() {
        handleStateChangeByUser("com.obralix.music.mp3.mp3player.playingchangedpos");
        broadcastChange("com.obralix.music.mp3.mp3player.playingchangedpos");
    }

    public AudioEffects getNextAudioEffects() {
        if (player != null) {
            return player.getNextAudioEffects();
        }
        return null;
    }

    public boolean removeSongs(List<Song> songs) {
        return removeSongs(songs, true);
    }

    /**
     * Removes the given songs from both queues, keeping the current song where possible. The
     * current song is taken out of the removal list and removed last, after its new index is
     * found. Example: [A,B,C,D] at C, removing B and C, gives [A,C,D] with position 1; then C is
     * removed, leaving [A,D], and D at index 1 is opened without playing. Returns whether anything
     * was removed.
     */
    public boolean removeSongs(List<Song> songs, boolean notify) {
        List<Song> songsToRemove = new ArrayList<>(songs);
        int current = position;
        Song currentSong;
        if (current >= 0 && current < playQueue.size()) {
            currentSong = playQueue.get(position);
        } else {
            currentSong = null;
        }
        boolean containsCurrent = songsToRemove.contains(currentSong);
        boolean removed = false;
        if (containsCurrent) {
            songsToRemove.remove(currentSong);
        }
        List<Song> remaining = SongUtils.removeSongs(new ArrayList<>(originalQueue), songsToRemove);
        boolean changed = remaining.size() < originalQueue.size();
        try {
            originalQueue.clear();
            originalQueue.addAll(remaining);
            if (shuffleMode == 1) {
                List<Song> remainingPlaying = SongUtils.removeSongs(new ArrayList<>(playQueue), songsToRemove);
                playQueue.clear();
                playQueue.addAll(remainingPlaying);
            } else {
                playQueue.clear();
                playQueue.addAll(remaining);
            }
            if (currentSong != null && playQueue.contains(currentSong)) {
                position = playQueue.indexOf(currentSong);
            }
            if (containsCurrent) {
                playQueue.remove(currentSong);
                boolean removedCurrent = originalQueue.remove(currentSong);
                if (!changed) {
                    changed = removedCurrent;
                }
            }
            // Clamps position after the removal; an emptied queue leaves it at -1.
            if (position > playQueue.size() - 1) {
                position = playQueue.size() - 1;
            }
            removed = changed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (containsCurrent && !playQueue.isEmpty()) {
            openCurrentSong();
        }
        // With notify on, an emptied queue first sends queuechangedempty; queuechanged is sent in
        // both cases so listeners refresh.
        if (removed && notify) {
            if (playQueue.isEmpty() || originalQueue.isEmpty()) {
                DebugLog.loge("notifyChange QUEUE_CHANGED_EMPTY");
                notifyAndBroadcast("com.obralix.music.mp3.mp3player.queuechangedempty");
            }
            DebugLog.loge("notifyChange QUEUE_CHANGED");
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.queuechanged");
        }
        return removed;
    }

    public int getAudioSessionId() {
        if (player != null) {
            return player.getAudioSessionId();
        }
        return -1;
    }

    /**
     * Gapless hand-over: the player has switched to the prepared next source, and message 2 moves
     * position to match on the playback thread.
     */
    @Override
    public void onTrackWentToNext() {
        playbackHandler.sendEmptyMessage(2);
    }

    BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = getBluetoothManager().getAdapter();
        }
        return bluetoothAdapter;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppContextProvider.wrap(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    /**
     * Handles sleep-timer ticks (message 100 on the service thread), spaced to land near the stop
     * time. Far away it waits remaining - 500 ms, in the last second it ticks every 100 ms, and
     * within 200 ms it fires. Example: a 60 000 ms timer waits 59 500 ms, then ticks every 100 ms
     * until 200 ms or less remain.
     */
    @Override
    public void onMessage(Message message) {
        // 100: sleep timer tick
        if (message.what == 100) {
            if (sleepTimerEnd <= 0L) {
                return;
            }
            long remaining = getSleepRemaining();
            // If playing, the audiobook position is saved and the player paused with the
            // focus-resume flags cleared, keeping sleepTimerTarget for the stopped-by-timer text.
            // If not playing, the timer just ends.
            if (remaining <= 200L) {
                sleepTimerEnd = -1L;
                if (player != null && player.isPlaying()) {
                    sleepTimerFired = true;
                    saveAudioBookPosition();
                    resumeOnFocus = false;
                    resumeAfterDuck = false;
                    player.pause();
                } else {
                    sleepTimerTarget = -1L;
                }
                notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
            } else if (remaining <= 1000L) {
                serviceHandler.sendEmptyMessageDelayed(100, 100L);
            } else {
                serviceHandler.sendEmptyMessageDelayed(100, remaining - 500L);
            }
        }
    }

    BluetoothManager getBluetoothManager() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        return bluetoothManager;
    }

    public void postToService(Runnable runnable) {
        serviceHandler.post(runnable);
    }

    /**
     * Acts only on a change to playing, by running play() so focus, the noisy receiver and history
     * follow the player.
     */
    @Override
    public void onStateChanged(boolean isPlaying) {
        if (isPlaying) {
            play();
        }
    }

    public int getShuffleIconRes() {
        return shuffleMode == 0 ? R.drawable.img_auto_ic_shuffle_off : R.drawable.img_auto_ic_shuffle_on;
    }

    public void postToUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * Holds a 30 s wake lock so the device stays awake while message 1 picks and opens the next
     * song; message 1 releases it through message 0.
     */
    @Override
    public void onTrackEnded() {
        acquireWakeLock(30000L);
        playbackHandler.sendEmptyMessage(1);
    }

    /**
     * Out-of-range positions give Song.EMPTY_SONG. A null id is replaced by -1 on the song object
     * itself, so callers can unbox getId().
     */
    public Song getCurrentSong() {
        Song song = getSongAt(getPosition());
        if (song == null) {
            song = Song.EMPTY_SONG;
        }
        if (song.getId() == null) {
            song.setId(-1L);
        }
        return song;
    }

    public float getPlaybackSpeed() {
        if (player != null) {
            return player.getSpeed();
        }
        return 1.0F;
    }

    /**
     * Cached, and rebuilt when missing or recycled. The vector resource is drawn into a bitmap; if
     * that throws, the PNG resource is decoded instead.
     */
    public Bitmap getDefaultCover() {
        Bitmap cover = defaultCover;
        if (cover == null || cover.isRecycled()) {
            try {
                defaultCover = drawableToBitmap(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_cover_song_default));
            } catch (Exception e) {
                defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_default_png);
            }
        }
        return defaultCover;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public void persistAllState() {
        requestQueueSave();
        saveCurrentSongId();
        savePositionInTrack();
    }

    /**
     * Only the two client packages listed get the "root" browse tree; any other caller gets null,
     * which refuses browsing.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        if (clientPackageName != null && (clientPackageName.equals("com.google.android.projection.gearhead")
                || clientPackageName.equals("com.google.android.mediasimulator"))) {
            return new MediaBrowserServiceCompat.BrowserRoot("root", null);
        }
        return null;
    }

    /**
     * Looks ahead in playing order, without the forced-shuffle rule. Mode 2 returns the current
     * song and mode 3 returns null. At the end of the queue it wraps to the first song only in
     * mode 1 and returns null otherwise.
     */
    public Song getNextSong() {
        int mode = repeatMode;
        if (mode == 2) {
            return getCurrentSong();
        }
        Song song = null;
        if (mode == 3) {
            return null;
        }
        try {
            int next = getPosition() + 1;
            if (next >= playQueue.size()) {
                if (repeatMode != 1 || playQueue.size() <= 0) {
                    return null;
                }
                song = playQueue.get(0);
            } else if (next >= 0 && next < playQueue.size()) {
                song = playQueue.get(next);
            }
        } catch (Exception e) {
        }
        return song;
    }

    /**
     * On the main thread the load is moved to the service thread after calling result.detach().
     */
    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                result.detach();
            } catch (Throwable e) {
            }
            postToService(() -> loadChildren(parentId, result));
            return;
        }
        fetchChildren(parentId, result);
    }

    /**
     * Returns the index to play next, or -1 to stop; a forced skip in shuffle mode behaves like
     * mode 1. Mode 1 wraps from the last song to 0. Mode 2 repeats the current song unless forced,
     * then wraps. Modes 0 and 3 stop at the end, with a last-song hint for forced skips, and mode
     * 3 stops after any song unless forced. Example: 5 songs at index 4, mode 0, forced: hint and
     * -1.
     */
    public int getNextPosition(boolean force, boolean forGapless) {
        int current = getPosition();
        int next = current + 1;
        int mode = repeatMode;
        if (shuffleMode == 1 && force) {
            mode = 1;
        }
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3 && !force) {
                    return -1;
                }
                if (isLastSong()) {
                    if (force) {
                        showHint(R.string.str_msg_last_song, "lst_song");
                    }
                    return -1;
                }
            } else {
                if (!force) {
                    return current;
                }
                if (isLastSong()) {
                    return 0;
                }
            }
        } else if (isLastSong()) {
            return 0;
        }
        return next;
    }

    /**
     * On the main thread the seek is posted as message 11, and the requested position is returned
     * at once. On other threads it seeks now under the service lock, schedules the delayed
     * position save and broadcast, and restarts progress tracking. Returns -1 when the seek
     * throws.
     */
    public int seekTo(int positionMs) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendPlayerMessage(11, positionMs, 0, null);
            return positionMs;
        }
        int result;
        synchronized (this) {
            try {
                result = player.seek(positionMs);
                stateUpdater.scheduleUpdate();
                scheduleProgressTracking();
            } catch (Exception e) {
                return -1;
            }
        }
        return result;
    }

    public ArrayList<Song> getOriginalQueue() {
        return originalQueue;
    }

    public ArrayList<Song> getPlayingQueue() {
        return playQueue;
    }

    public int getQueueSize() {
        ArrayList<Song> queue = playQueue;
        if (queue == null) {
            return 0;
        }
        return queue.size();
    }

    public int getPosition() {
        return position;
    }

    public void broadcastChange(String what) {
        try {
            Intent intent = new Intent(what);
            intent.setPackage("com.obralix.music.mp3.mp3player");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            notifyWidgets(what);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Index of the current song in the original order. When shuffled it is found by equality and
     * is -1 if the song is absent.
     */
    public int getOriginalPosition() {
        if (shuffleMode == 1) {
            Song song = getSongAt(position);
            return getOriginalQueue().indexOf(song);
        }
        return position;
    }

    /**
     * Browser clients that bind with the media browser action get the browser service binder; any
     * other bind gets the LocalBinder for direct calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if ("android.media.browse.MediaBrowserService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * Runs in a fixed order: the notification controller first, then the playback and service
     * threads, because later steps post to their handlers. The player is created asynchronously on
     * the service thread; the queue-save thread and UI handler follow. Preferences, which start
     * the restore, and receivers are set up after that, and the shake detector starts 1 s later on
     * the UI thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        createPlaybackControlSetup();
        started = true;
        initPlaybackControl();
        bluetoothReceiverRegistered = false;
        (playbackThread = new HandlerThread("PlaybackHandler")).start();
        (serviceThread = new HandlerThread("MusicService")).start();
        playbackHandler = new PlaybackHandler(this, playbackThread.getLooper());
        serviceHandler = new WeakHandler<>(this, serviceThread.getLooper());
        bluetoothHandler = new Handler(Looper.myLooper());
        (wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName())).setReferenceCounted(false);
        initPlayerAsync();
        setupMediaSession();
        serviceHandler.post(this::getDefaultCover);
        (queueSaveThread = new HandlerThread("QueueSaveHandler", 10)).start();
        queueSaveHandler = new QueueSaveHandler(this, queueSaveThread.getLooper());
        uiHandler = new Handler(Looper.getMainLooper());
        // Both helpers post to PlaybackHandler's thread. The observer watches the internal and
        // external audio tables, including their descendants.
        mediaStoreObserver = new MediaStoreObserver(playbackHandler);
        stateUpdater = new StateUpdater(playbackHandler);
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, true, mediaStoreObserver);
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
        AppSettings.getInstance(this).registerListener(this);
        loadPreferences();
        registerReceivers();
        MusicPlayer.setServiceInstance(this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initShakeDetector(PreferenceHelper.isShakeHand(MusicService.this));
            }
        }, 1000L);
    }

    /**
     * Tears down in order: timers and handlers are cancelled, the session deactivated and
     * serviceDestroyed set before quit() pauses. releaseResources then stops the threads and frees
     * the player before the observer, listener, wake lock and receivers are released. Receiver
     * errors are printed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: " + hashCode());
        MusicPlayer.clearServiceIfMatches(this);
        disposables.clear();
        sleepTimerEnd = -1L;
        sleepTimerTarget = -1L;
        running = false;
        destroying = true;
        bluetoothHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            session.setActive(false);
        }
        serviceDestroyed = true;
        quit();
        releaseResources();
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        AppSettings.getInstance(this).unregisterListener(this);
        wakeLock.release();
        Handler handler = progressHandler;
        if (handler != null) {
            handler.removeCallbacks(progressTracker);
        }
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(adsReceiver);
            if (noisyReceiverRegistered) {
                unregisterReceiver(noisyReceiver);
                noisyReceiverRegistered = false;
            }
            if (headsetReceiverRegistered) {
                unregisterReceiver(headsetReceiver);
                headsetReceiverRegistered = false;
            }
            unregisterReceiver(widgetReceiver);
            unregisterReceiver(gaplessReceiver);
            unregisterBluetooth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Keeps a single profile proxy, closing a different earlier one. The retry action is set to
     * connectBluetoothProfile before the first check, so later retries run the profile check
     * again.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (bluetoothProfile != null && bluetoothProfile != proxy) {
            getBluetoothAdapter().closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile);
        }
        this.bluetoothProfile = proxy;
        pendingBluetoothCheck = this::connectBluetoothProfile;
        connectBluetoothProfile();
    }

    /**
     * Cancels pending resume retries and closes the proxy.
     */
    @Override
    public void onServiceDisconnected(int profile) {
        bluetoothHandler.removeCallbacksAndMessages(null);
        if (bluetoothProfile != null) {
            getBluetoothAdapter().closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile);
            bluetoothProfile = null;
        }
    }

    /**
     * Artwork keys rebuild the session metadata, classic_notification swaps the notification
     * controller, gapless_playback prepares or removes the next source, and colored_notification
     * redraws the notification.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        switch (key) {
            case "blurred_album_art":
            case "album_art_on_lockscreen":
                updateMediaMetadata();
                break;
            case "classic_notification":
                createPlaybackControlSetup();
                updateNotification();
                break;
            case "gapless_playback":
                if (preferences.getBoolean(key, false)) {
                    prepareNextSourceAsync();
                    break;
                }
                if (player != null) {
                    player.setNextDataSource(null);
                }
                break;
            case "colored_notification":
                updateNotification();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the notification unless the intent sets KEY_CALL_START_FORGROUNDSERVICE to false (a
     * null intent counts as true), and restarts the ad timers 10 s out. An action is processed
     * after any needed restore, with a queue-widget song id stored first. Without an action, the
     * controller's stopForegroundIfEmpty runs. START_NOT_STICKY keeps the system from recreating
     * the service after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getBooleanExtra("KEY_CALL_START_FORGROUNDSERVICE", true)) {
            initPlaybackControl();
        }
        refreshAdsAfter(10L);
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {
            if (intent.getAction() != null) {
                if (intent.hasExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID")) {
                    lastSongId = intent.getLongExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", -1L);
                }
                restoreAndProcess(intent.getAction());
            }
            return START_NOT_STICKY;
        }
        MusicNotification controller = playbackController;
        if (controller != null) {
            controller.stopForegroundIfEmpty();
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns the index to go back to; a forced step in shuffle mode behaves like mode 1. Mode 1,
     * and mode 2 when forced, wrap from 0 to the last song; unforced mode 2 stays on the current
     * song; other modes stop at 0, with a first-song hint when forced. Example: position 0, mode
     * 1, 6 songs: returns 5.
     */
    public int getPreviousPosition(boolean force) {
        int previous = getPosition() - 1;
        int mode = repeatMode;
        if (shuffleMode == 1 && force) {
            mode = 1;
        }
        if (mode != 1) {
            if (mode != 2) {
                if (previous < 0) {
                    if (force) {
                        showHint(R.string.str_msg_first_song, "fst_song");
                    }
                    previous = 0;
                }
                return previous;
            }
            if (!force) {
                return getPosition();
            }
            if (previous >= 0) {
                return previous;
            }
            return getPlayingQueue().size() - 1;
        }
        if (previous >= 0) {
            return previous;
        }
        return getPlayingQueue().size() - 1;
    }

    void onBluetoothPermissionResult(boolean granted) {
        if (granted) {
            registerBluetoothReceiver();
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    void playDefaultQueue() {
        loadQueueAndPlay(false);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Moves a song, then takes position from wherever the current song ended up. Unshuffled, the
     * move is made in originalQueue, playQueue is rebuilt from it and the queue saved; shuffled,
     * only playQueue changes. Equal indexes or indexes past the end do nothing.
     */
    public void moveSong(int from, int to) {
        try {
            if (shuffleMode == 0) {
                ArrayList<Song> queue = originalQueue;
                if (queue == null || from >= queue.size() || to >= originalQueue.size()) {
                    return;
                }
                if (from == to) {
                    return;
                }
                Song currentSong = getCurrentSong();
                Song moved = originalQueue.remove(from);
                originalQueue.add(to, moved);
                if (shuffleMode == 0) {
                    playQueue = new ArrayList<>(originalQueue);
                }
                position = playQueue.indexOf(currentSong);
                requestQueueSave();
                notifyPlayingPositionChanged();
            } else {
                ArrayList<Song> queue = playQueue;
                if (queue == null || from >= queue.size() || to >= playQueue.size()) {
                    return;
                }
                if (from == to) {
                    return;
                }
                Song currentSong = getCurrentSong();
                Song moved = playQueue.remove(from);
                playQueue.add(to, moved);
                position = playQueue.indexOf(currentSong);
                notifyPlayingPositionChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the whole library on the caller's thread, since no subscribeOn is given, then posts
     * setQueueAndPlay to the service thread; play false only opens the first song.
     */
    void loadQueueAndPlay(boolean play) {
        io.reactivex.Single.fromCallable(() -> loadSongListForRestore()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(songs -> setQueueAndPlayAsync(play, songs), DebugLog::loge);
    }

    /**
     * The catch covers the queue shrinking between the size check and the get.
     */
    public Song getSongAt(int index) {
        if (index >= 0 && index < getPlayingQueue().size()) {
            try {
                return getPlayingQueue().get(index);
            } catch (IndexOutOfBoundsException e) {
                return Song.EMPTY_SONG;
            }
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Asks PlaybackHandler (message 5) to open the song at index without playing and to announce
     * the state; a pending request is replaced.
     */
    public void setQueueIndex(int index) {
        playbackHandler.removeMessages(5);
        playbackHandler.obtainMessage(5, index, 0).sendToTarget();
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * Values outside 0 to 3 are ignored. Persists the mode, prepares the gapless next source again
     * because the song after the current one can change, and announces it. updateRepeatMode below
     * does the same without that preparation.
     */
    public void setRepeatMode(int mode) {
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            repeatMode = mode;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("REPEAT_MODE", mode).apply();
            prepareNextSourceAsync();
            notifyChange("com.obralix.music.mp3.mp3player.repeatmodechanged");
        }
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getPosition();
        }
        return 0;
    }

    /**
     * Starts a new queue: both lists are replaced and restoredQueue cleared, so later open
     * failures are reported rather than silently dropped. In shuffle mode the list is shuffled
     * with the start index passed in, and playback starts at index 0. A start index at or past the
     * end, or an empty list, does nothing.
     */
    public void startQueue(List<Song> songs, int startPosition, boolean play) {
        if (songs != null && !songs.isEmpty() && startPosition < songs.size()) {
            restoredQueue = false;
            originalQueue = new ArrayList<>(songs);
            ArrayList<Song> queue = playQueue = new ArrayList<>(originalQueue);
            if (shuffleMode == 1) {
                ShuffleHelper.shuffle(queue, startPosition);
                startPosition = 0;
            } else if (startPosition < 0) {
                startPosition = 0;
            }
            if (play) {
                playSongAtAsync(startPosition);
            } else {
                setQueueIndex(startPosition);
            }
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.queuechanged");
        }
    }

    public void updateRepeatMode(int mode) {
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            repeatMode = mode;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("REPEAT_MODE", mode).apply();
            notifyChange("com.obralix.music.mp3.mp3player.repeatmodechanged");
        }
    }

    public boolean isSleepTimerFired() {
        return sleepTimerFired;
    }

    /**
     * Saves the mode first. Mode 1 shuffles the live playing queue with the current index passed
     * in and resets position to 0. Mode 0 rebuilds playQueue from originalQueue and moves position
     * to the last entry with the current song's cursor id, or 0 if none. Other values are saved
     * but change nothing else.
     */
    public void applyShuffleModeQueue(int mode) {
        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHUFFLE_MODE", mode).apply();
            int newPosition = 0;
            if (mode != 0) {
                if (mode == 1) {
                    shuffleMode = mode;
                    ShuffleHelper.shuffle(getPlayingQueue(), getPosition());
                    position = 0;
                }
            } else {
                shuffleMode = mode;
                int cursorId = getCurrentSong().cursorId;
                playQueue = new ArrayList<>(originalQueue);
                List<Song> songs = new ArrayList<>(originalQueue);
                for (Song song : songs) {
                    if (song.cursorId == cursorId) {
                        newPosition = songs.indexOf(song);
                    }
                }
                if (shuffleMode == 0) {
                    position = newPosition;
                }
            }
            notifyChange("com.obralix.music.mp3.mp3player.shufflemodechanged");
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.queuechanged");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public long getSleepTimerEnd() {
        long end = sleepTimerEnd;
        if (end < 0L) {
            return 0L;
        }
        return end;
    }

    /**
     * Saves audiobook progress and clears the focus-resume flags first, then pauses only if
     * playing. Progress tracking is cancelled, and a dirty queue saved, in both cases.
     */
    public void pause() {
        saveAudioBookPosition();
        resumeOnFocus = false;
        resumeAfterDuck = false;
        if (player != null && player.isPlaying()) {
            player.pause();
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
        }
        Handler handler = progressHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (queueDirty) {
            requestQueueSave();
        }
    }

    /**
     * Sets the mode without reordering either queue. Turning shuffle on also sets repeat to 1 in
     * memory only, without storing REPEAT_MODE.
     */
    public void forceShuffleMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHUFFLE_MODE", mode).apply();
        shuffleMode = mode;
        if (mode == 1) {
            repeatMode = 1;
        }
        notifyChange("com.obralix.music.mp3.mp3player.shufflemodechanged");
    }

    /**
     * Wall-clock time left, clamped at 0; with no timer set, sleepTimerEnd is -1, so the result is
     * 0.
     */
    public long getSleepRemaining() {
        long remaining = sleepTimerEnd - System.currentTimeMillis();
        if (remaining < 0L) {
            return 0L;
        }
        return remaining;
    }

    /**
     * Clears a fired sleep timer, then moves onto the playback thread as message 10. There, with
     * focus granted and the player idle, a new song may seek to a resume point, and an
     * uninitialised player opens the song again through message 3 instead. Once started, it
     * registers the noisy receiver, sends a pending metachange, records history for a new song,
     * schedules a play-state update and raises the volume with message 8.
     */
    public void play() {
        if (sleepTimerFired) {
            sleepTimerEnd = -1L;
            sleepTimerTarget = -1L;
            sleepTimerFired = false;
        }
        if (originalQueue.isEmpty()) {
            return;
        }
        if (Looper.myLooper() != playbackHandler.getLooper()) {
            sendPlayerMessage(10, 0, 0, null);
            return;
        }
        synchronized (this) {
            if (requestAudioFocus()) {
                if (player != null && !player.isPlaying()) {
                    Song song = getCurrentSong();
                    GreenDAOHelper helper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(this);
                    // Audiobooks resume slightly before the saved spot: a saved 60 000 ms seeks to
                    // 59 700. Positions of 1 s or less, or within 2 s of the end, are ignored.
                    if (lastSong != song && AudioBookManager.getInstance().isAudioBook(song.cursorId)) {
                        AudioBook audioBook = AudioBookManager.getInstance().getAudioBook(song.cursorId);
                        int seekPosition;
                        if (audioBook != null && audioBook.getSeekPos() > 0L) {
                            seekPosition = (int) audioBook.getSeekPos();
                        } else {
                            seekPosition = 0;
                        }
                        if (seekPosition > 1000 && seekPosition < song.getDuration() - 2000L) {
                            AudioPlayer currentPlayer = player;
                            seekPosition -= 300;
                            currentPlayer.seek(seekPosition);
                        }
                    } else if (lastSong != song && PreferenceHelper.isSavePlayedSong(this)) {
                        int playedPosition = (int) helper.getPlayedPosition(song.cursorId);
                        if (playedPosition > 1000 && playedPosition < song.getDuration() - 8000L) {
                            AudioPlayer currentPlayer = player;
                            playedPosition -= 12000;
                            currentPlayer.seek(playedPosition);
                        }
                    } else if (lastSong != song && song != null) {
                        try {
                            if (skippedSongId != -1L && song.getId().longValue() == skippedSongId) {
                                long skippedPosition = skippedSongPosition;
                                if (skippedPosition > 10000L && skippedPosition < song.getDuration() - 10000L) {
                                    player.seek((int) skippedSongPosition);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.loge(e);
                        }
                    }
                    if (player != null) {
                        // An uninitialised player means the current song was never opened, so it
                        // is opened again through message 3, which plays it on success.
                        if (!player.isInitialized()) {
                            playSongAtAsync(getPosition());
                        } else {
                            player.start();
                            if (!noisyReceiverRegistered) {
                                registerReceiver(noisyReceiver, noisyFilter);
                                noisyReceiverRegistered = true;
                            }
                            if (pendingMetaChange) {
                                handleStateChangeByUser("com.obralix.music.mp3.mp3player.metachanged");
                                broadcastChange("com.obralix.music.mp3.mp3player.metachanged");
                                pendingMetaChange = false;
                            }
                            if (lastSong != song) {
                                recordPlayHistory(song);
                                lastSong = song;
                                notifyAndBroadcast("com.obralix.music.mp3.mp3player.metachanged");
                            }
                            // If the player has not reported playing yet, the play-state broadcast
                            // waits 150 ms on the service thread.
                            if (!player.isPlaying()) {
                                serviceHandler.postDelayed(() -> notifyPlayStateDelayed(), 150L);
                            } else {
                                serviceHandler.post(() -> notifyPlayStateNow());
                            }
                            // Cancels a pending duck step and starts raising the volume back.
                            playbackHandler.removeMessages(7);
                            playbackHandler.sendEmptyMessage(8);
                        }
                        ApplicationModule.getInstance().getGreenDaoHelper().saveSongHistory(getCurrentSong().cursorId);
                    }
                }
            } else {
                showHint(R.string.str_audio_focus_denied, "focus_denied");
            }
            scheduleProgressTracking();
        }
    }

    /**
     * Without a player nothing is stored; the session is refreshed only while playing.
     */
    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
            playbackSpeed = speed;
            if (player.isPlaying()) {
                updatePlaybackState();
            }
        }
    }

    public void searchAndPlayAsync(String query) {
        postToService(() -> searchAndPlay(query));
    }

    /**
     * A duration of 0 or less cancels the timer and its tick. Otherwise both fields get now +
     * durationMs, a metachange refreshes the album-line text, and the first tick runs at once.
     * Example: 1 800 000 ms stops playback about 30 minutes from now.
     */
    public void setSleepTimer(long durationMs) {
        Log.d(TAG, "Sam: setTimeCountDown " + durationMs);
        sleepTimerFired = false;
        if (durationMs <= 0L) {
            sleepTimerEnd = -1L;
            sleepTimerTarget = -1L;
            notifyAndBroadcast("com.obralix.music.mp3.mp3player.metachanged");
            serviceHandler.removeMessages(100);
            return;
        }
        sleepTimerTarget = sleepTimerEnd = System.currentTimeMillis() + durationMs;
        notifyAndBroadcast("com.obralix.music.mp3.mp3player.metachanged");
        serviceHandler.sendEmptyMessage(100);
    }

    /**
     * A forced skip remembers the song and its position, so play() can resume there when the same
     * song is played again. The next index then goes through playSongAtAsync, where -1 does
     * nothing.
     */
    public void skip(boolean force) {
        saveAudioBookPosition();
        if (force) {
            // Remember where the skipped song stopped so returning to it resumes there
            try {
                Song song = getCurrentSong();
                if (song != null) {
                    skippedSongId = song.getId();
                    skippedSongPosition = getCurrentPosition();
                }
            } catch (Exception e) {
            }
        }
        playSongAtAsync(getNextPosition(force, false));
    }

    /**
     * Returned by onBind for in-process clients to reach the service directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Watches for the last 5 s of a track when fade volume is on. While paused it checks again
     * every 500 ms and gives up on the fourth idle run. While playing it waits until 5 s before
     * the end, then calls notifyNearEnd and stops. Example: a 200 000 ms track at 60 000 ms waits
     * 135 000 ms.
     */
    public class PositionTracker implements Runnable {
        private int idleCount = 0;

        public void resetIdleCount() {
            idleCount = 0;
        }

        @Override
        public void run() {
            boolean playing = isPlaying();
            if (playing) {
                getCurrentSong();
            }
            if (!playing) {
                if (++idleCount >= 4) {
                    Log.d("MusicPlayer", "currentDurationRunnable quit because player is pause");
                    return;
                }
                if (progressHandler != null) {
                    progressHandler.postDelayed(this, 500L);
                }
                return;
            }
            int remaining = getDuration() - getCurrentPosition();
            if (remaining <= 5000) {
                if (player != null) {
                    player.notifyNearEnd();
                }
                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }
            } else if (progressHandler != null) {
                progressHandler.postDelayed(this, remaining - 5000);
            }
        }
    }

    /**
     * Messages: 0 release wake lock, 1 track ended, 2 track went to next, 3 play song at,
     * 4 prepare next source, 5 set queue position, 6 audio focus change, 7 duck, 8 unduck,
     * 9 restore queue, 10 play, 11 seek.
     */
    private static final class PlaybackHandler extends Handler {
        /**
         * Volume level shared by the duck (7) and unduck (8) steps, so an unduck continues from
         * wherever the duck left it.
         */
        private float currentVolume = 1.0F;
        /**
         * handling is read by releaseResources to wait for the current message; released, set by
         * shutdown under the lock, makes later messages return at once.
         */
        private volatile boolean handling = false;
        private boolean released = false;
        private final Object lock = new Object();
        private final WeakReference<MusicService> serviceRef;

        public PlaybackHandler(MusicService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        public void shutdown() {
            synchronized (lock) {
                released = true;
            }
        }

        public boolean isHandling() {
            return handling;
        }

        @Override
        public void handleMessage(Message message) {
            // Messages are dropped while the service is gone or the player does not exist yet or
            // any longer.
            MusicService service = serviceRef.get();
            if (service != null && service.player != null) {
                synchronized (lock) {
                    if (released) {
                        return;
                    }
                    handling = true;
                }
                switch (message.what) {
                    case 0:
                        service.releaseWakeLock();
                        break;
                    // Track ended. In mode 0 at the last song, or in mode 3, playback stops with
                    // only a play-state update, and a dirty queue is saved. Otherwise skipTo
                    // advances, passing isPlay true only when the queue has more than one song.
                    // The wake lock taken in onTrackEnded is released afterwards.
                    case 1:
                        service.lastSong = null;
                        if (service.getRepeatMode() == 0 && service.isLastSong() || service.getRepeatMode() == 3) {
                            service.notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
                            if (service.queueDirty) {
                                service.requestQueueSave();
                            }
                        } else {
                            service.skipTo(false, service.getQueueSize() > 1);
                        }
                        sendEmptyMessage(0);
                        break;
                    // Gapless hand-over. In the stopping cases the player is paused and rewound.
                    // Otherwise position takes the prepared nextPosition, an audiobook seeks to
                    // its saved spot less 300 ms, the following song is prepared and listeners are
                    // updated. History is recorded and the empty-lyrics marker cleared in both
                    // cases.
                    case 2:
                        if (service.getRepeatMode() == 0 && service.isLastSong() || service.getRepeatMode() == 3) {
                            service.pause();
                            service.seekTo(0);
                        } else {
                            service.position = service.nextPosition;
                            Song song = service.getCurrentSong();
                            service.lastSong = song;
                            AudioBook audioBook = AudioBookManager.getInstance().getAudioBook(song.cursorId);
                            int seekPosition;
                            if (audioBook != null && audioBook.getSeekPos() > 0L) {
                                seekPosition = (int) audioBook.getSeekPos();
                            } else {
                                seekPosition = 0;
                            }
                            if (seekPosition > 1000 && seekPosition < song.getDuration() - 2000L) {
                                seekPosition -= 300;
                                service.seekTo(seekPosition);
                            }
                            service.prepareNextSource();
                            service.notifyAndBroadcast("com.obralix.music.mp3.mp3player.metachanged");
                            service.notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
                            service.scheduleProgressTracking();
                        }
                        service.recordPlayHistory(service.getCurrentSong());
                        PreferenceHelper.setSongIdLyricEmpty(service, -1L);
                        break;
                    case 3:
                        service.playSongAt(message.arg1, message.arg2 == 1);
                        break;
                    case 4:
                        service.prepareNextSource();
                        break;
                    case 5:
                        service.playPosition(message.arg1);
                        service.notifyAndBroadcast("com.obralix.music.mp3.mp3player.playstatechanged");
                        break;
                    // Audio focus; the user's focus level decides the reaction. A full loss pauses
                    // at level 2 or more. A transient loss pauses at 1 or more and remembers
                    // whether to resume. A can-duck loss lowers the volume at 3 and pauses at 4. A
                    // gain unducks when playing; otherwise it resumes after a remembered transient
                    // pause, only with resume-after-call on, or after a remembered duck pause.
                    case 6: {
                        int focusLevel = PreferenceHelper.getAudioFocusLevels(service);
                        switch (message.arg1) {
                            case AudioManager.AUDIOFOCUS_GAIN:
                                if (service.isPlaying()) {
                                    removeMessages(7);
                                    sendEmptyMessage(8);
                                } else if (service.resumeOnFocus) {
                                    if (PreferenceHelper.isResumeWhenCallEnded(service)) {
                                        service.play();
                                    }
                                } else if (service.resumeAfterDuck) {
                                    service.play();
                                }
                                service.resumeOnFocus = false;
                                service.resumeAfterDuck = false;
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS:
                                if (focusLevel >= 2) {
                                    service.pause();
                                }
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                if (focusLevel >= 1) {
                                    boolean wasPlaying = service.isPlaying();
                                    service.pause();
                                    service.resumeOnFocus = wasPlaying;
                                }
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                if (focusLevel == 3) {
                                    removeMessages(8);
                                    sendEmptyMessage(7);
                                    break;
                                }
                                if (focusLevel == 4) {
                                    boolean wasPlaying = service.isPlaying();
                                    service.pause();
                                    service.resumeAfterDuck = wasPlaying;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Duck: with fading on, lowers the volume by 0.05 every 10 ms down to 0.2,
                    // about 16 steps or 160 ms from full. With fading off, the volume is set to
                    // full.
                    case 7:
                        if (PreferenceHelper.isFadeVolume(service)) {
                            currentVolume -= 0.05F;
                            if (currentVolume > 0.2F) {
                                sendEmptyMessageDelayed(7, 10L);
                            } else {
                                currentVolume = 0.2F;
                            }
                        } else {
                            currentVolume = 1.0F;
                        }
                        service.player.setVolume(currentVolume);
                        break;
                    // Unduck: with fading on, raises the volume by 0.03 every 10 ms until 1.0,
                    // about 27 steps from 0.2; with fading off it jumps to 1.0.
                    case 8:
                        if (PreferenceHelper.isFadeVolume(service)) {
                            currentVolume += 0.03F;
                            if (currentVolume < 1.0F) {
                                sendEmptyMessageDelayed(8, 10L);
                            } else {
                                currentVolume = 1.0F;
                            }
                        } else {
                            currentVolume = 1.0F;
                        }
                        service.player.setVolume(currentVolume);
                        break;
                    case 9:
                        service.restoreAndProcess(null);
                        break;
                    case 10:
                        service.play();
                        break;
                    case 11:
                        service.seekTo(message.arg1);
                        break;
                    default:
                        break;
                }
                handling = false;
            }
        }
    }

    /**
     * Message 0 carries a snapshot of originalQueue from requestQueueSave and passes it to
     * saveQueueAsync, which saves on an io thread.
     */
    private static final class QueueSaveHandler extends Handler {
        private final WeakReference<MusicService> serviceRef;

        QueueSaveHandler(MusicService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            MusicService service = serviceRef.get();
            if (message.what == 0) {
                service.saveQueueAsync((ArrayList<Song>) message.obj);
            }
        }
    }

    /**
     * Runs notifyChange(mediastorechanged) on the playback thread once changes settle; that change
     * makes handleStateChange scan the queue for missing files and refresh the notification.
     */
    private class MediaStoreObserver extends ContentObserver implements Runnable {
        private final Handler handler;

        MediaStoreObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Throttle so changes are handled at most once every 500 ms
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500L);
        }

        @Override
        public void run() {
            notifyChange("com.obralix.music.mp3.mp3player.mediastorechanged");
        }
    }

    /**
     * Debounced after seeks: 500 ms after the last seek it saves the track position and sends the
     * system play-state broadcast, so a run of seeks saves once.
     */
    private class StateUpdater implements Runnable {
        private final Handler handler;

        StateUpdater(Handler handler) {
            this.handler = handler;
        }

        void scheduleUpdate() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500L);
        }

        @Override
        public void run() {
            savePositionInTrack();
            broadcastToSystem("com.obralix.music.mp3.mp3player.playstatechanged");
        }
    }
}
