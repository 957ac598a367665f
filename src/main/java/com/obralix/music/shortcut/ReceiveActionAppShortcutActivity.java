/*
 * Runs an app-shortcut or queue-widget action once the music service is bound. onCreate binds
 * through MusicPlayer and finishes right away; the connection callback then checks storage
 * permission and either hands the shortcut's string extra to MediaActionHelper or forwards the
 * clicked song id to MusicService. onDestroy passes the binding to MusicPlayer.onBound.
 */
package com.obralix.music.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;

import app.util.SongUtils;

public class ReceiveActionAppShortcutActivity extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept in a local so the connection callback, which arrives asynchronously after finish
		// has been called, still reads the intent that launched this activity.
		Intent launchIntent = getIntent();

		serviceBinding = MusicPlayer.bindMusicService(this, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Without storage permission only a short toast is shown and neither action runs.
				if (!PermissionUtils.isGranted(SongUtils.getStoragePermissions())) {
					ToastUtils.showShort(R.string.str_lbl_permission_storage_denied);

				} else {
					if (TextUtils.equals(launchIntent.getAction(), "ACTION_FROM_APP_SHORTCUT")
							&& launchIntent.getExtras() != null) {
						MediaActionHelper mediaActionHelper = new MediaActionHelper(getApplicationContext());

						mediaActionHelper.handleShortcut(launchIntent.getExtras().getString("ACTION_FROM_APP_SHORTCUT"));

					} else if (TextUtils.equals(launchIntent.getAction(), "com.obralix.music.app_widget_queue.CLICK_SONG")) {
						Intent serviceIntent = new Intent(ReceiveActionAppShortcutActivity.this, MusicService.class);
						serviceIntent.setAction("com.obralix.music.app_widget_queue.CLICK_SONG");
						// The song id is copied under the same extra key, and is 0 when the launch
						// intent has none.
						serviceIntent.putExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", launchIntent.getLongExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", 0));
						startService(serviceIntent);
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
		// Called right after the bind request, without waiting for the connection; all the work
		// happens in onServiceConnected.
		finish();
	}

	/**
	 * Set from bindMusicService in onCreate and read in onDestroy.
	 */
	MusicPlayer.ServiceBinding serviceBinding;

	@Override
	protected void onDestroy() {
		MusicPlayer.onBound(serviceBinding);
		super.onDestroy();
	}
}
