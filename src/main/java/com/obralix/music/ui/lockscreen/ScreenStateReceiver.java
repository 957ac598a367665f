/*
 * Decides on each received broadcast whether the lock-screen player service should run. The
 * service is stopped in four cases: the music service is absent or shutting down, the lock-screen
 * preference is off, overlay permission is missing, or a call is ringing or active. Otherwise, on
 * screen-on or user-present, the receiver marks the service as running and starts it if needed. It
 * also schedules a check 200 ms later that clears the flag if the service did not come up.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import app.lockscreen.LockScreenManager;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

public class ScreenStateReceiver extends BroadcastReceiver {
	public static Runnable pendingScreenRunnable;

	/**
	 * The call flags belong to the receiver instance and persist between broadcasts. Without
	 * phone-state permission, the last known values are reused.
	 */
	public volatile boolean isRinging = false;
	public volatile boolean isInCall = false;

	private static void resetServiceFlag(Context context) {
		if (!UtilsLib.isServiceRunning(context.getApplicationContext(), LockScreenPlayerService.class)) {
			LockScreenPlayerService.isRunning = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MusicPlayer.service == null || MusicPlayer.service.isDestroying()) {
			LockScreenManager.stopLockScreenService(context);
			return;
		}

		if (!PreferenceHelper.isPlayLockscreen(context)) {
			LockScreenManager.stopLockScreenService(context);
			return;
		}

		// CHECK OVERLAY PERMISSION
		if (!RuntimePermissions.checkOverlayPermission(context)) {
			LockScreenManager.stopLockScreenService(context);
			return;
		}

		// CHECK CALL STATUS
		if (RuntimePermissions.checkAccessPhoneStatePermission(context)) {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			// RINGING sets isRinging but leaves isInCall unchanged, while IDLE clears both.
			switch (telephonyManager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					DebugLog.loge("CALL_STATE_IDLE");
					isRinging = false;
					isInCall = false;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					DebugLog.loge("CALL_STATE_OFFHOOK");
					isInCall = true;
					isRinging = false;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					DebugLog.loge("CALL_STATE_RINGING");
					isRinging = true;
					break;
			}
		}

		if (isInCall || isRinging) {
			LockScreenManager.stopLockScreenService(context);
			return;
		}

		if (PreferenceHelper.isPlayLockscreen(context)) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)
					|| intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				// The flag is set before the start request, so it already reads true while the
				// service is starting. The delayed check below clears it if the service never
				// runs.
				LockScreenPlayerService.isRunning = true;
				if (!UtilsLib.isServiceRunning(context, LockScreenPlayerService.class)) {
					LockScreenManager.startLockScreenService(context);
				}

				// Shortly afterwards, clear the running flag if the service is not running
				if (BaseApplication.getInstance() != null) {
					Handler mainHandler = BaseApplication.getInstance().getMainHandler();
					// Only the latest check stays pending: one posted by an earlier broadcast is
					// removed first. Rapid screen events therefore leave a single reset, 200 ms
					// after the last of them.
					if (pendingScreenRunnable != null) {
						mainHandler.removeCallbacks(pendingScreenRunnable);
					}
					pendingScreenRunnable = () -> resetServiceFlag(context);
					mainHandler.postDelayed(pendingScreenRunnable, 200);
				}
			}
		}
	}
}
