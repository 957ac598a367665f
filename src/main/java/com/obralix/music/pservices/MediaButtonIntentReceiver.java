/*
 * Turns media-button broadcasts into action intents for MusicService. Most mapped keys start the
 * service on their first key-down. The headset hook instead counts presses in static fields and
 * passes the decision to a static Handler, which maps one, two or three presses to toggle-pause,
 * skip and rewind. A wake lock is held while a delayed press message is pending and released once
 * none remain.
 */
package com.obralix.music.pservices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.obralix.music.services.music.MusicService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static PowerManager.WakeLock wakeLock = null;
    private static int clickCounts = 0;
    private static long lastClickTime = 0L;
    /**
     * Bound to the looper of the thread that first loads this class; message 2 carries the press
     * count in arg1 and the context in obj, and any count outside 1 to 3 sends nothing.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    String command = null;
                    switch (msg.arg1) {
                        case 1:
                            command = "com.obralix.music.mp3.mp3player.togglepause";
                            break;
                        case 2:
                            command = "com.obralix.music.mp3.mp3player.skip";
                            break;
                        case 3:
                            command = "com.obralix.music.mp3.mp3player.rewind";
                            break;
                    }
                    if (command != null) {
                        dispatchMediaAction((Context) msg.obj, command);
                    }
                    break;
                }
            }
            // This runs after every message, so the wake lock is dropped once the last pending
            // press message has been handled.
            releaseWakeLockAfterMessage();
        }
    };

    static void dispatchMediaAction(Context context, String command) {
        startMusicServiceAction(context, command);
    }

    private static void startMusicServiceAction(Context context, String command) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(command);
        // ContextCompat uses startForegroundService on API 26 and above and startService below
        // that.
        ContextCompat.startForegroundService(context, intent);
    }

    public void onReceive(Context context, Intent intent) {
        // Aborting only when a key was handled lets other receivers of an ordered broadcast see
        // the events ignored here, including every key-up.
        if (handleMediaButton(context, intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    static void releaseWakeLockAfterMessage() {
        releaseWakeLockIfIdle();
    }

    public static boolean handleMediaButton(Context context, Intent intent) {
        String action = null;

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return false;
            }

            int keycode = event.getKeyCode();
            int action1 = event.getAction();
            long eventTime = event.getEventTime();

            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    action = "com.obralix.music.mp3.mp3player.togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = "com.obralix.music.mp3.mp3player.stop";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = "com.obralix.music.mp3.mp3player.skip";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = "com.obralix.music.mp3.mp3player.rewind";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    action = "com.obralix.music.mp3.mp3player.play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // The "state" extra picks the action: true or absent sends pause, false sends
                    // play.
                    boolean play = intent.getBooleanExtra("state", true);
                    if (play)
                        action = "com.obralix.music.mp3.mp3player.pause";
                    else
                        action = "com.obralix.music.mp3.mp3player.play";
                    break;
            }

            // Only the first key-down of a mapped key is acted on; auto-repeats and key-up events
            // fall through and return false.
            if (action != null) {
                if (action1 == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Count headset clicks within 600 ms: 1 = toggle, 2 = skip, 3 = rewind
                            if (eventTime - lastClickTime >= 600L) {
                                clickCounts = 0;
                            }

                            ++clickCounts;
                            // Removing the queued message means only the latest count is ever
                            // dispatched.
                            handler.removeMessages(2);
                            Message msg = handler.obtainMessage(2, clickCounts, 0, context);
                            long delayMs = (clickCounts < 3) ? 600L : 0L;
                            // The reset starts a new sequence, even when the next press comes
                            // within 600 ms.
                            if (clickCounts >= 3) {
                                clickCounts = 0;
                            }

                            lastClickTime = eventTime;
                            sendDelayedMessage(context, msg, delayMs);
                        } else {
                            startMusicServiceAction(context, action);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void releaseWakeLockIfIdle() {
        // Keeps the lock while a later press message is still queued.
        if (!handler.hasMessages(2) && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private static void sendDelayedMessage(Context context, Message msg, long delay) {
        // Created once and reused; since it is not reference counted, a single release ends it
        // however many times acquire ran.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(1, "Phonograph headset button");
            wakeLock.setReferenceCounted(false);
        }

        // Each press renews a 10-second timeout, after which the lock ends even if no message has
        // run.
        wakeLock.acquire(10000L);
        handler.sendMessageDelayed(msg, delay);
    }
}
