/*
 * Turns media-button broadcasts into playback commands sent to MusicService as intent actions.
 * onReceive passes each broadcast to handleMediaButton, which maps the key code to a command. Most
 * keys start the service at once through startMusicAction. Headset-hook presses are instead
 * counted in static state and sent later as a MSG_DISPATCH message to mediaHandler, whose click
 * count picks toggle-pause, skip or rewindhandset. A partial wake lock is acquired each time such
 * a message is scheduled, and the handler releases it once no dispatch message is pending.
 */
package com.obralix.music.services.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.utility.DebugLog;

/**
 * Used to control headset playback.
 * Single press: pause/resume
 * Double press: next track
 * Triple press: previous track
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Shared by scheduleWithWakeLock, which creates it lazily, and releaseWakeLockIfIdle, which
     * releases and nulls it, so the next scheduled press creates a fresh one.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Number of headset-hook presses in the current sequence, shared by every receiver instance
     * and every caller of handleMediaButton; it is 1 to 3 after an increment and goes back to 0
     * once a third press is scheduled.
     */
    private static int clickCount = 0;
    /**
     * Event time of the previous headset-hook press, taken from KeyEvent.getEventTime so it is on
     * the same clock as the next press.
     */
    private static long lastClickTime = 0;
    /**
     * The what code of multi-press dispatch messages; removeMessages and hasMessages use it to
     * cancel a pending dispatch and to tell whether one is still waiting.
     */
    private static final int MSG_DISPATCH = 2;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first initializes this class; msg.arg1 carries the click count and msg.obj the Context the
     * command is started with.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISPATCH) {
                String action = null;
                switch (msg.arg1) {
                    //1 click
                    case 1:
                        action = "com.obralix.music.mp3.mp3player.togglepause";
                        break;

                    //2 clicks
                    case 2:
                        action = "com.obralix.music.mp3.mp3player.skip";
                        break;
                    //3 clicks
                    case 3:
                        action = "com.obralix.music.mp3.mp3player.rewindhandset";
                        break;

                    default:
                        break;
                }

                if (action != null) {
                    dispatchAction((Context) msg.obj, action);
                }
            }
            // Runs after every message, dispatch or not, so the wake lock can be released once the
            // last pending dispatch has run.
            onHandlerMessageDone();
        }
    };

    public MediaButtonReceiver() {
    }

    static void onHandlerMessageDone() {
        // Release wake lock if queue is empty
        releaseWakeLockIfIdle();
    }

    static void dispatchAction(Context context, String action) {
        startMusicAction(context, action);
    }

    /**
     * Returns true only when a command was started or scheduled, which lets onReceive abort an
     * ordered broadcast; key-up events, repeats, unmapped keys and a missing key event all return
     * false.
     */
    public static boolean handleMediaButton(Context context, Intent intent, boolean skipIfPlaying) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

            MusicService mService = MusicPlayer.service;
            // With no live service, a press in the first four minutes after boot, by
            // elapsedRealtime, is ignored, and later presses go through only when autoplay is
            // allowed in preferences.
            if (mService == null || mService.isDestroying()) {
                if (SystemClock.elapsedRealtime() < 4 * 60 * 1000L) {
                    return false;
                }
                if (!PreferenceHelper.isAllowAutoplay(context)) {
                    return false;
                }
            }

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return false;
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventTime = event.getEventTime();

            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // onReceive passes false, so a stop key reaching this receiver is left
                    // unhandled.
                    if (!skipIfPlaying) {
                        return false;
                    }
                    command = "com.obralix.music.mp3.mp3player.stop";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "com.obralix.music.mp3.mp3player.togglepause";
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "com.obralix.music.mp3.mp3player.skip";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "com.obralix.music.mp3.mp3player.rewind";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "com.obralix.music.mp3.mp3player.play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // PAUSE becomes play only when the intent carries a "state" extra of false;
                    // otherwise it becomes pause.
                    if (intent.getBooleanExtra("state", true)) {
                        command = "com.obralix.music.mp3.mp3player.pause";
                    } else {
                        command = "com.obralix.music.mp3.mp3player.play";
                    }
                    break;
            }
            if (command != null) {
                // ACTION_UP events fall through to return false, and repeats from a held key are
                // skipped, so each physical press counts once.
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        // Only the first event of a key press is handled, repeats are ignored

                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Presses less than 400 ms apart are counted as one multi-press sequence
                            if (eventTime - lastClickTime >= 400) {
                                // Example: presses at event times 1000 and 1300 are 300 ms apart,
                                // so the second raises clickCount to 2; a third at 1800 is 500 ms
                                // after 1300, so the count restarts at 1.
                                clickCount = 0;
                            }

                            clickCount += 1;
                            // Cancelling the pending message means only the last press of a
                            // sequence dispatches, carrying the total: two quick presses send one
                            // skip, not a toggle-pause and then a skip.
                            mediaHandler.removeMessages(MSG_DISPATCH);
                            Message msg = mediaHandler.obtainMessage(
                                    MSG_DISPATCH, clickCount, 0, context);
                            // The first two presses wait 400 ms for another press; the third
                            // dispatches at once with arg1 3 and resets the count, so the next
                            // press starts a new sequence.
                            long delay = clickCount < 3 ? 400 : 0;
                            if (clickCount >= 3) {
                                clickCount = 0;
                            }
                            lastClickTime = eventTime;
                            scheduleWithWakeLock(context, msg, delay);
                        } else {
                            startMusicAction(context, command);
                        }
                        return true;
                    }

                }
            }
        }
        return false;
    }


    private static void scheduleWithWakeLock(Context context, Message msg, long delay) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.android.music:HeadsetButton");
            // Not reference counted, so the several acquire calls of one sequence are all undone
            // by the single release in releaseWakeLockIfIdle.
            wakeLock.setReferenceCounted(false);
        }

        // Make sure we don't indefinitely hold the wake lock under any circumstances
        wakeLock.acquire(10000);
        mediaHandler.sendMessageDelayed(msg, delay);
    }


    /**
     * If startForegroundService throws, the action goes to MusicPlayer.startServiceAction instead
     * and the exception is logged.
     */
    private static void startForegroundServiceSafely(Context context, Intent serviceIntent, String action) {
        try {
            context.startForegroundService(serviceIntent);
        } catch (Exception e) {
            MusicPlayer.startServiceAction(context, action);
            DebugLog.loge(e);
        }
    }


    /**
     * Keeps the lock while a later press's dispatch is still queued; the message being handled has
     * already left the queue, so after the last one the lock is released and the field cleared.
     */
    private static void releaseWakeLockIfIdle() {
        if (mediaHandler.hasMessages(MSG_DISPATCH)) {
            return;
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Builds an explicit MusicService intent with the command as its action; on API 26 and later
     * the start is posted to the main looper 250 ms later, earlier versions call startService
     * directly.
     */
    private static void startMusicAction(@NonNull Context context, @NonNull String action) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                startForegroundServiceSafely(context, intent, action);
            }, 250);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handleMediaButton(context, intent, false)) {
            // abortBroadcast is only allowed on ordered broadcasts; stopping here keeps
            // lower-priority receivers from also acting on a press already handled.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
