/*
 * Binds to the music service, relays its broadcast events to registered Callback listeners such as
 * fragments, and drives a shared loading indicator. When the service connects, a local receiver is
 * registered for the player's actions; each action received calls the matching method here, which
 * fans it out to every listener. A second receiver, registered from onCreate to onDestroy, shows
 * and hides loading around queue restores. On any resume after a pause, MusicPlayer is asked to
 * recreate the service, and loading stays up until both a reconnect and a queue change arrive, or
 * three seconds pass.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.main.MainActivityBase;

import callbacks.Callback;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PlaybackActivity extends BaseActivity implements Callback {
    /**
     * Receiver for player broadcasts, created per connection; the flag prevents double
     * registration and guards each unregister.
     */
    private PlaybackStateReceiver playbackReceiver;
    private boolean playbackReceiverRegistered;
    /**
     * Same value stored under every listener; the map is used only as a thread-safe set of its
     * keys.
     */
    private final Object lock = new Object();
    private MusicPlayer.ServiceBinding musicServiceConnection;
    /**
     * ConcurrentHashMap iterators are weakly consistent, so a listener that adds or removes
     * listeners from inside a callback does not break the fan-out loops.
     */
    private final ConcurrentHashMap<Callback, Object> listeners = new ConcurrentHashMap<>();
    /**
     * Stays true once set, so every resume after the first pause asks for service recreation.
     */
    private boolean paused = false;
    /**
     * Recreate handshake: pendingLoad records a service connect and pendingRefresh a queue change
     * seen while loading is visible; token 2 is released once both are set.
     */
    private boolean pendingLoad = false;
    private boolean pendingRefresh = false;
    /**
     * Tracks the visibility last applied through setLoadingVisible; it gates the handshake steps
     * and the three-second fallback.
     */
    private boolean loadingVisible = false;
    // Reasons the loading view is shown; it is hidden once all of them are cleared
    protected HashSet<Integer> loadingTokens = new HashSet<>();

    /**
     * A null view leaves both the view and the flag unchanged.
     */
    private void setLoadingVisible(View progress, boolean isVisible) {
        if (progress != null) {
            if (isVisible) {
                progress.setVisibility(View.VISIBLE);
                loadingVisible = true;
            } else {
                progress.setVisibility(View.GONE);
                loadingVisible = false;
            }
        }
    }

    @Override
    public void onAutoNextModeChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener!= null) {
                listener.onAutoNextModeChanged();
            }
        }
    }

    @Override
    public void onShuffleModeChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onShuffleModeChanged();
            }
        }
    }

    @Override
    public void onPlayingPositionChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onPlayingPositionChanged();
            }
        }
    }

    @Override
    public void onPlayStateChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onPlayStateChanged();
            }
        }
    }

    /**
     * Adding a listener twice keeps one entry; null is skipped because ConcurrentHashMap rejects
     * null keys.
     */
    public void addListener(Callback listener) {
        if (listener != null) {
            listeners.put(listener, lock);
        }
    }

    public void removeListener(Callback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onQueueChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onQueueChanged();

            }
        }
        // After the listeners run, a queue change while loading is shown sets the refresh half of
        // the handshake; loading hides only if the reconnect half has already arrived.
        if (loadingVisible) {
            pendingRefresh = true;
            if (pendingLoad) {
                hideLoading(findViewById(R.id.progress_loading), 2);
            }
        }
    }

    /**
     * Each tag is one reason for loading; re-adding a tag already present leaves the set unchanged
     * but still shows the view. With a null view no tag is recorded.
     */
    protected void showLoading(View progress, int tag) {
        if (progress == null) {
            return;
        }
        setLoadingVisible(progress, true);
        loadingTokens.add(tag);
    }

    protected void hideLoading(View progress, int tag) {
        if (progress == null) {
            return;
        }
        // Only removing a tag that was present, and the last one, hides the view: with tokens
        // {2,3}, hiding 2 leaves {3} and loading stays; hiding 3 then empties the set and hides
        // it.
        if (loadingTokens.remove(tag)) {
            if (loadingTokens.size() == 0) {
                setLoadingVisible(progress, false);
            }
        }
    }

    @Override
    public void onMediaStoreChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onMediaStoreChanged();
            }
        }
    }

    @Override
    public void onRepeatModeChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onRepeatModeChanged();
            }
        }
    }

    private RestoreQueueReceiver restoreReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore receiver lives from here to onDestroy; on API 33 and later the export flag
        // is passed, and RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        restoreReceiver = new RestoreQueueReceiver();
        IntentFilter restoreFilter = new IntentFilter();
        restoreFilter.addAction("com.obralix.music.mp3.mp3player.startrestorequeue");
        restoreFilter.addAction("com.obralix.music.mp3.mp3player.endrestorequeue");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(restoreReceiver, restoreFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(restoreReceiver, restoreFilter);
        }

        // Only the main activity checks this: launching it with the CURCOR_SONG_KEY extra sets
        // MusicService's static serviceDestroyed flag before the bind below.
        if (this instanceof MainActivityBase) {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("CURCOR_SONG_KEY"))
                MusicService.serviceDestroyed = true;
        }

        // The returned binding is kept for onDestroy; connect and disconnect go to this activity's
        // handlers, which manage the playback receiver and notify listeners.
        musicServiceConnection = MusicPlayer.bindMusicService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlaybackActivity.this.onMusicServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                PlaybackActivity.this.onMusicServiceDisconnected();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the stored binding back to MusicPlayer.onBound; the local receiver is unregistered
        // only if registered, while the restore receiver from onCreate is always unregistered.
        MusicPlayer.onBound(musicServiceConnection);
        if (playbackReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
            playbackReceiverRegistered = false;
        }
        unregisterReceiver(restoreReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate skips this and relies on the bind made there.
        if (paused) {
            MusicPlayer.recreateService(this, new MusicPlayer.ServiceRecreateListener() {
                @Override
                public void onRecreate() {
                    // Loading uses token 2, and both handshake flags are cleared so only a
                    // reconnect and a queue change arriving after this point can release it.
                    showLoading(findViewById(R.id.progress_loading), 2);
                    pendingRefresh = false;
                    pendingLoad = false;

                    // Fallback release after 3000 ms even if the handshake never completes; new
                    // Handler() posts to the looper of the thread calling onRecreate.
                    new Handler().postDelayed(()->{
                        hideLoadingIfVisible();
                    }, 3000);
                }

                private void hideLoadingIfVisible() {
                    if (loadingVisible) {
                        hideLoading(findViewById(R.id.progress_loading), 2);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                // A reconnect during recreation goes through the same handler as the initial bind,
                // completing the load half of the handshake; disconnects here are ignored.
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    PlaybackActivity.this.onMusicServiceConnected();
                }
            });
        }
    }

    @Override
    public void onQueueChangedEmpty() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onQueueChangedEmpty();
            }
        }
        // Same handshake step as onQueueChanged: an emptied queue also counts as the refresh.
        if (loadingVisible) {
            pendingRefresh = true;
            if (pendingLoad) {
                hideLoading(findViewById(R.id.progress_loading), 2);
            }
        }
    }

    @Override
    public void onMusicServiceDisconnected() {
        // Unregistering here lets the next connect register a fresh receiver instead of skipping
        // registration.
        if (playbackReceiverRegistered) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(playbackReceiver);
            playbackReceiverRegistered = false;
        }
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onMusicServiceDisconnected();
            }
        }
    }

    @Override
    public void onMusicServiceConnected() {
        // The flag keeps repeated connects from stacking receivers; the receiver is rebuilt on
        // each connect that follows a disconnect.
        if (!playbackReceiverRegistered) {
            playbackReceiver = new PlaybackStateReceiver(this);
            final IntentFilter filters = new IntentFilter();
            filters.addAction("com.obralix.music.mp3.mp3player.playstatechanged");
            filters.addAction("com.obralix.music.mp3.mp3player.shufflemodechanged");
            filters.addAction("com.obralix.music.mp3.mp3player.autonextmodechanged");
            filters.addAction("com.obralix.music.mp3.mp3player.repeatmodechanged");
            filters.addAction("com.obralix.music.mp3.mp3player.metachanged");
            filters.addAction("com.obralix.music.mp3.mp3player.queuechanged");
            filters.addAction("com.obralix.music.mp3.mp3player.queuechangedempty");
            filters.addAction("com.obralix.music.mp3.mp3player.mediastorechanged");
            filters.addAction("com.obralix.music.mp3.mp3player.playingchangedpos");
            LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, filters);
            playbackReceiverRegistered = true;
        }
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onMusicServiceConnected();
            }
        }
        // Connect sets the load half of the handshake. Example: recreate shows loading with both
        // flags false, a queue change sets pendingRefresh, then this connect sets pendingLoad,
        // sees pendingRefresh and releases token 2.
        if (loadingVisible) {
            pendingLoad = true;
            if (pendingRefresh) {
                hideLoading(findViewById(R.id.progress_loading), 2);
            }
        }
    }

    @Override
    public void onMetaChanged() {
        for (Callback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    /**
     * Restore loading uses token 3, tracked apart from recreation's token 2.
     */
    protected void hideRestoreLoading() {
        hideLoading(findViewById(R.id.progress_loading), 3);
    }

    protected void showRestoreLoading() {
        // Skipped while recreation holds token 2, so no token 3 is added and the matching end
        // broadcast removes nothing.
        if (!loadingTokens.contains(2)) {
            showLoading(findViewById(R.id.progress_loading), 3);
        }
    }

    /**
     * Holds the activity weakly so the registered receiver does not keep it reachable; if the
     * activity has been collected the broadcast is dropped. Actions not listed in the switch are
     * ignored.
     */
    private final static class PlaybackStateReceiver extends BroadcastReceiver {
        private final WeakReference<PlaybackActivity> activityRef;

        public PlaybackStateReceiver(final PlaybackActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            PlaybackActivity activity = activityRef.get();
            if (activity != null) {
                switch (action) {
                    case "com.obralix.music.mp3.mp3player.metachanged":
                        activity.onMetaChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.queuechanged":
                        activity.onQueueChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.queuechangedempty":
                        activity.onQueueChangedEmpty();
                        break;
                    case "com.obralix.music.mp3.mp3player.playstatechanged":
                        activity.onPlayStateChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.repeatmodechanged":
                        activity.onRepeatModeChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.shufflemodechanged":
                        activity.onShuffleModeChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.autonextmodechanged":
                        activity.onAutoNextModeChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.mediastorechanged":
                        activity.onMediaStoreChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.playingchangedpos":
                        activity.onPlayingPositionChanged();
                        break;
                }
            }
        }
    }

    /**
     * Non-static, so it calls the enclosing activity directly; the start and end restore
     * broadcasts add and remove the token-3 loading.
     */
    public class RestoreQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.obralix.music.mp3.mp3player.startrestorequeue":
                    PlaybackActivity.this.showRestoreLoading();
                    break;
                case "com.obralix.music.mp3.mp3player.endrestorequeue":
                    PlaybackActivity.this.hideRestoreLoading();
                    break;
            }
        }
    }
}
