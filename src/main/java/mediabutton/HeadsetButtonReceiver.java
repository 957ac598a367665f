/*
 * Turns media-button broadcasts into playback actions sent to VideoService. handleMediaButton maps
 * key codes to action strings and sends most of them at once. A service start is posted 250 ms
 * later. Headset-hook presses are counted and handed to a shared main-looper handler as a delayed
 * message with the click count. One, two or three clicks then become toggle-pause, skip or rewind.
 * A partial wake lock is held while such a message is pending and is released after it is handled.
 * All of this state is static, so it is shared by every receiver instance.
 */
package mediabutton;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.video.player.VideoPlayerStateKt;
import com.utility.DebugLog;

import app.startup.VideoService;

@SuppressLint("HandlerLeak")
public class HeadsetButtonReceiver extends BroadcastReceiver {
    private static int clickCount;
    private static long lastClickTime;
    private static PowerManager.WakeLock wakeLock;
    /**
     * Message code 2 carries the click count in arg1 and the Context in obj. Any other count
     * leaves action null, so nothing is sent, but the wake lock is still released.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2) {
                String action = null;
                switch (message.arg1) {
                    case 1: action = "com.obralix.music.mp3.mp3player.Video.togglepause"; break;
                    case 2: action = "com.obralix.music.mp3.mp3player.Video.skip"; break;
                    case 3: action = "com.obralix.music.mp3.mp3player.Video.rewindhandset"; break;
                }
                if (action != null)
                    sendAction((Context) message.obj, action);
            }
            releaseIfIdle();
        }
    };

    /**
     * Called after each message is handled; at that point the handled message has left the queue.
     */
    private static void releaseIfIdle() {
        releaseWakeLock();
    }

    private static void sendAction(Context context, String action) {
        startServiceWithAction(context, action);
    }

    public static boolean handleMediaButton(Context context, Intent intent, boolean isOrderedBroadcast) {
        // The checks below apply only outside video mode and only when the music service is
        // missing or being destroyed. In that case, the key is ignored within 240000 ms (four
        // minutes) of boot, and also whenever autoplay is turned off.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            if (!VideoPlayerStateKt.isVideoMode()) {
                MusicService service = MusicPlayer.service;
                if (service == null || service.isDestroying()) {
                    if (SystemClock.elapsedRealtime() < 240000L) return false;
                    if (!PreferenceHelper.isAllowAutoplay(context)) return false;
                }
            }
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) return false;
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            long eventTime = event.getEventTime();
            String actionString = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK: actionString = "com.obralix.music.mp3.mp3player.Video.togglepause"; break;
                case KeyEvent.KEYCODE_MEDIA_NEXT: actionString = "com.obralix.music.mp3.mp3player.Video.skip"; break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: actionString = "com.obralix.music.mp3.mp3player.Video.rewind"; break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (!isOrderedBroadcast) return false;
                    actionString = "com.obralix.music.mp3.mp3player.Video.stop"; break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE: actionString = "com.obralix.music.mp3.mp3player.Video.pause"; break;
                case KeyEvent.KEYCODE_MEDIA_PLAY: actionString = "com.obralix.music.mp3.mp3player.Video.play"; break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: actionString = "com.obralix.music.mp3.mp3player.Video.togglepause"; break;
            }
            // Key code 79 is KEYCODE_HEADSETHOOK and 127 is KEYCODE_MEDIA_PAUSE. These lines set
            // the same actions the switch above already chose.
            if (keyCode == 79) actionString = "com.obralix.music.mp3.mp3player.Video.togglepause";
            if (keyCode == 127 && intent.getBooleanExtra("state", false))
                actionString = "com.obralix.music.mp3.mp3player.Video.pause";
            // Only the first key-down (action 0, no repeat) is acted on. Key-up events and
            // auto-repeat events return false.
            if (actionString != null && action == 0 && event.getRepeatCount() == 0) {
                if (keyCode == 79) {
                    // Presses 400 ms or more apart start a new count. Example: presses at 0 ms and
                    // 200 ms give a count of 2. The first pending message is removed, and a
                    // message with arg1 = 2 fires at 600 ms and sends skip. A third press within
                    // the window sends rewind at once and resets the count.
                    if (eventTime - lastClickTime >= 400L) clickCount = 0;
                    clickCount++;
                    handler.removeMessages(2);
                    Message message = handler.obtainMessage(2, clickCount, 0, context);
                    long delay = clickCount >= 3 ? 0L : 400L;
                    if (clickCount >= 3) clickCount = 0;
                    lastClickTime = eventTime;
                    sendDelayedWithWakeLock(context, message, delay);
                } else sendAction(context, actionString);
                return true;
            }
        }
        return false;
    }

    private static void startServiceSafely(Context context, Intent intent) {
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static void releaseWakeLock() {
        // While a click message is still queued, the lock is kept so that the delayed action can
        // run with the CPU awake.
        if (handler.hasMessages(2)) {
            return;
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static void sendDelayedWithWakeLock(Context context, Message message, long delay) {
        // The lock is not reference-counted, so acquiring it again just renews the 10-second
        // timeout. One release frees it no matter how many presses acquired it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.example.music.mp3.mp3player:HeadsetButton");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(10000L);
        handler.sendMessageDelayed(message, delay);
    }

    private static void startServiceWithAction(Context context, String action) {
        Intent intent = new Intent(context, VideoService.class);
        intent.setAction(action);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Every action, including those from the click handler, reaches the service 250 ms after
        // this call. startServiceSafely logs any start failure instead of throwing it.
        mainHandler.postDelayed(() -> startServiceSafely(context, intent), 250);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive always passes false, so a stop key is never handled here. The broadcast is
        // aborted only when the key was consumed and the broadcast is ordered.
        if (handleMediaButton(context, intent, false) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
