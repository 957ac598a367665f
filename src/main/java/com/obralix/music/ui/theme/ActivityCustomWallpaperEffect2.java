/*
 * Lets the user turn a picture into a custom theme wallpaper by picking blur and transparency
 * levels on two vertical seek bars while a scaled-down preview of the player screen shows the
 * result. onCreate picks the source picture: either a new file passed in the intent, or, in edit
 * mode, the original kept from a previous save. A background task decodes and blurs the picture,
 * and later blur changes are debounced onto a single-thread scheduler. The accept button writes
 * the blended PNG, stores both slider values in preferences and moves the source picture to the
 * "original" path so a later edit can reuse it. "Change picture" chains a gallery pick into a
 * uCrop crop, whose output replaces the source and is blurred again.
 */
package com.obralix.music.ui.theme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ApplicationModule;
import app.util.DisplayUtils;
import app.util.SongUtils;
import imaging.ImageBlur;

public class ActivityCustomWallpaperEffect2 extends BaseActivity {

	@BindView(R.id.toolbar)
	Toolbar toolbarChangeTheme;

	@BindView(R.id.sb_alpha_vertical)
	VerticalRangeSeekBar sbAlpha;

	@BindView(R.id.sb_blur_vertical)
	VerticalRangeSeekBar sbBlur;

	@BindView(R.id.fl_preview_root_container)
	ViewGroup rootContainer;

	@BindView(R.id.preview_container)
	View bgContainer;
	@BindView(R.id.iv_main_bg)
	ImageView imgBg;

	@BindView(R.id.rv_theme_prev_tabs)
	RecyclerView rvPrevTabs;

	@BindView(R.id.preview_rv_list_song)
	RecyclerView rvPrevListSong;

	@BindView(R.id.ib_song_search)
	ImageView icSearch;
	@BindView(R.id.prev_iv_shuffle)
	ImageView icShuffle;
	@BindView(R.id.prev_iv_sort)
	ImageView icSort;
	@BindView(R.id.txt_search_title)
	TextView tvSearch;

	@BindView(R.id.ll_player_main)
	View bgPlayer;
	@BindView(R.id.player_progress_active)
	View progress;
	@BindView(R.id.player_progress_inactive)
	View bgProgress;
	@BindView(R.id.tv_playing_song_title)
	TextView tvPlayerTitle;
	@BindView(R.id.tv_playing_song_author)
	TextView tvPlayerArtist;
	@BindView(R.id.prev_ic_pre)
	ImageView icPlayerPre;
	@BindView(R.id.prev_ic_play)
	ImageView icPlayerPlay;
	@BindView(R.id.prev_ic_next)
	ImageView icPlayerNext;
	@BindView(R.id.iv_queue_playing)
	ImageView icPlayerList;
	@BindView(R.id.tv_current_per_total)
	TextView tvPlayerList;
	@BindView(R.id.iv_wave)
	ImageView ivPlayerWave;

	@BindView(R.id.iv_bt_accept)
	ImageView iv_bt_accept;

	private PrevTabsAdapter tabsAdapter;
	private ThemePreviewSongAdapter songAdapter;
	private File wallpaperFile;
	/**
	 * Replaced in onCreate by the OUT_FILE_NAME extra, or "custom_wallpaper" when that extra is
	 * absent; it keys both the output theme path and the original-picture path.
	 */
	private String outputName = "a";
	private boolean editMode = false;

	/**
	 * Decoded by LoadBlurTask and then reused by every BlurRunnable, so re-blurring never decodes
	 * the file again.
	 */
	private Bitmap originalBitmap; // original wallpaper bitmap

	/**
	 * Remembered between the pick and crop callbacks so onCropResult can check that the returned
	 * URI is the file it asked uCrop to write.
	 */
	private File cropOutputFile;

	/**
	 * Mirrors the alpha seek bar (0-255): 0 keeps the picture opaque, and higher values make it
	 * more transparent.
	 */
	int alphaProgress = 0; // progress value of sb alpha

	private ScheduledExecutorService scheduler;
	private BlurRunnable blurTask;
	private Bitmap blurredBitmap;

	private final ActivityResultLauncher<Intent> cropLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					this::onCropResult);

	private final ActivityResultLauncher<Intent> pickLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					this::onPickResult);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Two entry modes: a non-blank INPUT_FILE is a new picture, and with no INPUT_FILE,
			// INPUT_FILE_EDIT must be 1 to reopen the saved original.
			String inputFileName = getIntent().getStringExtra("INPUT_FILE");
			if (inputFileName == null || inputFileName.trim().isEmpty()) {
				int inputFileNameEdit = getIntent().getIntExtra("INPUT_FILE_EDIT", 0);
				// must be 1 for edit (change pic background), otherwise finish() the activity
				if (inputFileNameEdit != 1) {
					finish();
					return;
				} else {
					editMode = true;
				}
			}

			outputName = getIntent().getStringExtra("OUT_FILE_NAME");

			outputName = (outputName == null) ? "custom_wallpaper" : outputName;

			if (editMode) { // edit mode: reuse the saved original picture
				wallpaperFile = new File(SongUtils.getOriginalThemePath(outputName));
			} else {
				wallpaperFile = new File(inputFileName);
			}

			// Any missing source file or intent error closes the screen before the layout is
			// inflated, so init never runs without a picture.
			if (!wallpaperFile.exists()) {
				finish();
				return;
			}
		} catch (Exception e) {
			finish();
			return;
		}

		setContentView(R.layout.activity_custom_wallpaper_effect2);
		ButterKnife.bind(this);

		// One thread makes blur jobs run one at a time in the order the slider scheduled them.
		scheduler = Executors.newScheduledThreadPool(1);

		init();
	}

	@Override
	protected void onDestroy() {

		// Cancelling only flags a job that has not started; shutdownNow then drops queued jobs and
		// interrupts the worker thread.
		if (blurTask != null) {
			blurTask.cancel();
			blurTask = null;
		}
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}

		super.onDestroy();
	}

	private void init() {

		setSupportActionBar(toolbarChangeTheme);
		showHomeAsUp();

		tabsAdapter = new PrevTabsAdapter(this);
		rvPrevTabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
				false));
		List<Song> songList = ApplicationModule.getInstance().getGreenDaoHelper().getSongList(30);
		songAdapter = new ThemePreviewSongAdapter(this, songList);
		rvPrevListSong.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
				false));

		tvPlayerTitle.setText(getString(R.string.str_playing_song_txt));
		tvPlayerArtist.setText(getString(R.string.str_artist));

		rvPrevTabs.setAdapter(tabsAdapter);
		rvPrevListSong.setAdapter(songAdapter);

		//region // init seekbar (vertical) alpha
		sbAlpha.setRange(0f, 255f, 1f);
		// The saved alpha is applied to the preview right away, so reopening the screen shows the
		// last chosen transparency before any drag.
		int alpha0 = PreferenceHelper.getCustomThemeEffectAlpha(this);

		sbAlpha.setProgress((float) alpha0);

		alphaProgress = alpha0;
		imgBg.setAlpha(alphaFromProgress(alpha0));

		sbAlpha.setOnRangeChangedListener(new OnRangeChangedListener() {

			@Override
			public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
				// Only the left thumb (min) is used; for example, progress 51 gives a view alpha
				// of 0.8.
				imgBg.setAlpha(alphaFromProgress(min));
				alphaProgress = (int) min;
			}

			@Override
			public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
			}

			@Override
			public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
			}
		});
		//endregion

		//region // init seekbar (vertical) blur
		sbBlur.setRange(0f, 100f, 1f);
		int blurP0 = PreferenceHelper.getCustomThemeEffectBlur(this);
		sbBlur.setProgress(blurP0);
		blurProgress = blurP0;
		sbBlur.setOnRangeChangedListener(new OnRangeChangedListener() {

			@Override
			public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
				// Debounce: each move flags the pending job and schedules a new one 100 ms later,
				// so a quick drag usually blurs only for its last value; a job already running
				// still finishes.
				if (blurTask != null) {
					blurTask.cancel();
				}
				blurProgress = (int) min;
				blurTask = new BlurRunnable();
				scheduler.schedule(blurTask, 100, TimeUnit.MILLISECONDS);
			}

			@Override
			public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
			}

			@Override
			public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
			}
		});
		//endregion

		ViewGroup.LayoutParams params = rootContainer.getLayoutParams();
		// The preview container is sized to 60% of the screen in each dimension, e.g. 1200 px tall
		// on a 2000 px screen.
		params.height = DisplayUtils.getScreenHeight(this) * 60 / 100;
		params.width = DisplayUtils.getScreenWidth(this) * 60 / 100;

		// The first blur uses the blur value restored from preferences.
		new LoadBlurTask().execute(wallpaperFile.getAbsolutePath());
	}

	// convert progress value (0-255) to alpha value (of the image view)
	// 0 progress correspond to 1f alpha, 255 corresponds to 0f
	private float alphaFromProgress(float progress) {
		// Example: 0 gives 1.0 (opaque), 127.5 gives 0.5, and 255 gives 0.0.
		return (255f - progress) / 255f;
	}

	int blurProgress = 0; // progress value of sb blur

	// convert progress value (0-100) to the blur parameter
	private float blurRadiusFromProgress(float progress) {
		// Worked values: 0 gives 0, 50 gives 0.5, 75 gives 0.25, and 100 is special-cased to 0.1.
		return progress == 100f ? 0.1f : progress > 0 ? (100f - progress) / (100f) : 0;
	}

	private class LoadBlurTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored in the field so later slider-driven BlurRunnables can blur the same decoded
			// bitmap.
			originalBitmap = BitmapFactory.decodeFile(params[0]);
			if (originalBitmap == null) {
				return null;
			}
			return ImageBlur.blur(originalBitmap, blurRadiusFromProgress(blurProgress), 15);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The result is dropped if the activity has gone away while the background work ran.
			if (isActivityGone()) {
				return;
			}
			// A null result means the file could not be decoded, so the screen shows an error
			// toast and closes.
			if (bitmap == null) {
				SongUtils.showStringResourceToast(ActivityCustomWallpaperEffect2.this,
						R.string.iap_system_fail, "cteact2");
				finish();
			} else {
				blurredBitmap = bitmap;
				imgBg.setImageBitmap(blurredBitmap);
			}
		}
	}

	/**
	 * Delayed blur job for the blur slider; the cancelled flag lets a newer slider value skip a
	 * job that is still waiting in the scheduler.
	 */
	private class BlurRunnable implements Runnable {
		private boolean cancelled = false;

		public void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			if (cancelled) {
				Log.d("themeeffect", "cancel blur task");
				return;
			}
			Bitmap b = ImageBlur.blur(originalBitmap, blurRadiusFromProgress(blurProgress),
					15);
			if (b != null) {
				// The blur runs on the scheduler thread, but the ImageView may only be updated on
				// the UI thread.
				runOnUiThread(() -> showBlurred(b));
			}
		}

		private void showBlurred(Bitmap b) {
			blurredBitmap = b;
			imgBg.setImageBitmap(blurredBitmap);
		}
	}

	@OnClick(R.id.iv_bt_accept)
	public void btActionClick() {
		iv_bt_accept.setImageResource(R.drawable.img_loading);
		FileOutputStream out = null;
		try {
			Bitmap output;
			// With alpha 0 the blurred bitmap is saved as is; otherwise it is redrawn on a
			// transparent ARGB canvas with paint alpha 255 - alphaProgress, e.g. 51 gives 204,
			// which matches the 0.8 preview alpha.
			if (alphaProgress == 0) {
				output = blurredBitmap;
			} else {
				output = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				Paint paint = new Paint();
				paint.setAlpha(255 - alphaProgress);
				canvas.drawBitmap(blurredBitmap, 0, 0, paint);
			}

			String outFilePath = SongUtils.getCustomThemeFilePath(outputName);
			File f = new File(outFilePath);
			// Any earlier theme file with this name is deleted before the new PNG is written.
			if (f.exists()) {
				f.delete();
			}
			out = new FileOutputStream(outFilePath);
			output.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// save effect settings
			PreferenceHelper.setCustomThemeEffectAlpha(this, alphaProgress);
			PreferenceHelper.setCustomThemeEffectBlur(this, blurProgress);

			String originalPath = SongUtils.getOriginalThemePath(outputName);
			File originalFile = new File(originalPath);
			// The source picture is moved to the original path so edit mode can reopen it later
			// without the effects applied.
			if (!editMode) {
		 		// new file
				if (originalFile.exists()) {
					// delete old and rename the new one
					originalFile.delete();
				}
				wallpaperFile.renameTo(new File(originalPath));
			} else {
		 		// edit
				if (!originalFile.getAbsolutePath().equals(wallpaperFile.getAbsolutePath())) {
					originalFile.delete();
					wallpaperFile.renameTo(new File(originalPath));
				}
			}

			// RESULT_OK is set only when every step succeeded; on an exception the toast is shown
			// and the screen closes without a result.
			setResult(RESULT_OK);
		} catch (Exception e) {
			SongUtils.showStringResourceToast(this, R.string.iap_system_fail, "cteact1");
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {
				}
			}
		}
		// The screen closes in both the success path and the failure path.
		finish();
	}

	@OnClick(R.id.tv_change_picture)
	public void changePicClick() {
		try {
			// ACTION_PICK on the external image store is tried first; if launching throws, a
			// GET_CONTENT chooser for any image type is the fallback, and a second failure is
			// ignored.
			Intent i = new Intent("android.intent.action.PICK",
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickLauncher.launch(i);
		} catch (Exception e) {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			Intent chooseIntent = Intent.createChooser(i, getString(R.string.str_select_photo));
			try {
				pickLauncher.launch(chooseIntent);
			} catch (Exception e2) {
			}
		}
	}

	private void onCropResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK && result.getData() != null) {
			Uri resultUri = UCrop.getOutput(result.getData());

			// The crop is accepted only when the returned file name matches the temp file this
			// screen requested; that file then becomes the source to blur and save.
			if (resultUri != null && (cropOutputFile != null) &&
					(cropOutputFile.getName().equals(resultUri.getLastPathSegment()))) {
				if (cropOutputFile.exists()) {
					wallpaperFile = new File(cropOutputFile.getAbsolutePath());
					new LoadBlurTask().execute(wallpaperFile.getAbsolutePath());
				}
			}
		}
	}

	private void onPickResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK) {
			try {
				Uri selectedImageUri = result.getData().getData();
				if (selectedImageUri == null) {
					return;
				}

				// destination file for the cropped image
				cropOutputFile = new File(SongUtils.getTempThemePath());
				UCrop crop = UCrop.of(selectedImageUri, Uri.fromFile(cropOutputFile))
						.withOptions(new UCrop.Options() {
							{
								// Index 3 counts from zero, so "Device" (screen width by height)
								// is preselected.
								this.setAspectRatioOptions(
										3, // index of the option selected by default

										new AspectRatio("2:5", 2f, 5f),
										new AspectRatio("1:2", 1f, 2f),
										new AspectRatio("9:16", 9f, 16f),
										new AspectRatio("Device", DisplayUtils
												.getScreenWidth(ActivityCustomWallpaperEffect2.this),
												DisplayUtils.getScreenHeight
														(ActivityCustomWallpaperEffect2.this)),
										new AspectRatio("2:3", 2f, 3f),
										new AspectRatio("5:6", 5f, 6f),
										new AspectRatio("1:1", 1f, 1f));
							}
						});
				cropLauncher.launch(crop.getIntent(this));
			} catch (Exception e) {
				Log.e("music player",
						"process result select image err: " + e.getMessage(), e);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}
}
