/*
 * Lets the user tune an image for use as a custom wallpaper. It decodes the image named by the
 * launching intent, shows a blurred copy behind a preview of tabs, a song list and a player bar,
 * and uses two vertical seek bars to set transparency and blur. Blur is recomputed on a
 * single-thread scheduler after a 100 ms delay, and each new slider move cancels the pending task;
 * results go back to the UI thread. On accept, the blurred bitmap, faded by the alpha setting, is
 * written as a PNG and both slider values are stored in preferences. onCreate must resolve
 * workFile and create the scheduler before init starts loading.
 */
package com.obralix.music.ui.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ApplicationModule;
import imaging.ImageBlur;
import app.util.DisplayUtils;
import app.util.SongUtils;

@Deprecated
public class ActivityCustomWallpaperEffect extends BaseActivity {

    @BindView(R.id.iv_main_bg)
    ImageView imgBg;

    @BindView(R.id.toolbar)
    Toolbar toolbarChangeTheme;

    @BindView(R.id.rv_theme_prev_tabs)
    RecyclerView rvPrevTabs;
    @BindView(R.id.preview_rv_list_song)
    RecyclerView rvPrevListSong;

    @BindView(R.id.sb_alpha_vertical)
    VerticalRangeSeekBar sbAlpha;
    @BindView(R.id.sb_blur_vertical)
    VerticalRangeSeekBar sbBlur;

    @BindView(R.id.fl_preview_root_container)
    ViewGroup rootContainer;

    @BindView(R.id.preview_container)
    View bgContainer;
    @BindView(R.id.prev_iv_shuffle)
    ImageView icShuffle;
    @BindView(R.id.ib_song_search)
    ImageView icSearch;
    @BindView(R.id.txt_search_title)
    TextView tvSearch;
    @BindView(R.id.prev_iv_sort)
    ImageView icSort;

    @BindView(R.id.player_progress_inactive)
    View bgProgress;
    @BindView(R.id.player_progress_active)
    View progress;
    @BindView(R.id.ll_player_main)
    View bgPlayer;
    @BindView(R.id.iv_queue_playing)
    ImageView icPlayerList;
    @BindView(R.id.tv_current_per_total)
    TextView tvPlayerList;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayerTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayerArtist;
    @BindView(R.id.iv_wave)
    ImageView ivPlayerWave;
    @BindView(R.id.prev_ic_pre)
    ImageView icPlayerPre;
    @BindView(R.id.prev_ic_play)
    ImageView icPlayerPlay;
    @BindView(R.id.prev_ic_next)
    ImageView icPlayerNext;

    @BindView(R.id.iv_bt_accept)
    ImageView iv_bt_accept;

    private ThemePreviewSongAdapter previewSongAdapter;
    private PrevTabsAdapter prevTabsAdapter;
    /**
     * originalBitmap is decoded once and then reused as the source by every BlurTask;
     * blurredBitmap holds the last result shown, and that is what accept saves.
     */
    private Bitmap originalBitmap, blurredBitmap;
    /**
     * In edit mode this is the stored original-theme image for outputName; otherwise it is the
     * INPUT_FILE path. Either way it must exist, or the activity closes.
     */
    private File workFile;
    /**
     * Replaced in onCreate by OUT_FILE_NAME, or by "custom_wallpaper" when that extra is absent;
     * it names both the saved theme file and the original-theme file.
     */
    private String outputName = "a";
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String file = getIntent().getStringExtra("INPUT_FILE");
            // With no usable INPUT_FILE, the activity continues only when INPUT_FILE_EDIT is 1,
            // which reopens the stored original; any other value closes it before a layout is set.
            if (file == null || file.trim().isEmpty()) {
                int INPUT_FILE_EDIT = getIntent().getIntExtra("INPUT_FILE_EDIT", 0);
                if (INPUT_FILE_EDIT == 1) {
                    isEditMode = true;
                } else {
                    finish();
                    return;
                }
            }
            outputName = getIntent().getStringExtra("OUT_FILE_NAME");
            if (outputName == null) outputName = "custom_wallpaper";
            if (isEditMode) {
                workFile = new File(SongUtils.getOriginalThemePath(outputName));
            } else {
                workFile = new File(file);
            }
            // A missing file or any thrown exception finishes before setContentView, so init never
            // runs without a valid workFile.
            if (!workFile.exists()) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }

        setContentView(R.layout.activity_custom_wallpaper_effect);
        ButterKnife.bind(this);
        // Created before init because the blur listener registered there schedules its tasks onto
        // this executor.
        blurScheduler = Executors.newScheduledThreadPool(1);

        init();
    }

    private void init() {
        setSupportActionBar(toolbarChangeTheme);
        showHomeAsUp();

        prevTabsAdapter = new PrevTabsAdapter(this);

        rvPrevTabs.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        List<Song> songs = ApplicationModule.getInstance().getGreenDaoHelper().getSongList(30);
        previewSongAdapter = new ThemePreviewSongAdapter(this, songs);
        rvPrevListSong.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        tvPlayerTitle.setText(getString(R.string.str_playing_song_txt));
        tvPlayerArtist.setText(getString(R.string.str_artist));

        rvPrevTabs.setAdapter(prevTabsAdapter);
        rvPrevListSong.setAdapter(previewSongAdapter);

        // Progress 0..255 feeds both the view alpha, through alphaFromProgress, and the Paint
        // alpha used when saving.
        sbAlpha.setRange(0, 255, 1);
        alphaProgress = PreferenceHelper.getCustomThemeEffectAlpha(this);
        sbAlpha.setProgress(alphaProgress);
        // The stored value is applied directly because the listener is attached only afterwards.
        imgBg.setAlpha(alphaFromProgress(alphaProgress));
        sbAlpha.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                imgBg.setAlpha(alphaFromProgress(leftValue));
                alphaProgress = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });

        sbBlur.setRange(0, 100, 1);
        blurProgress = PreferenceHelper.getCustomThemeEffectBlur(this);
        sbBlur.setProgress(blurProgress);
        sbBlur.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Debounces slider moves. With moves at 0, 50 and 120 ms, the first two tasks are
                // flagged before their delay ends and only the third runs, at about 220 ms.
                // Cancelling only sets a flag, so a task that has already started still finishes.
                if (blurTask != null)
                    blurTask.cancel();
                blurProgress = (int) leftValue;
                blurTask = new BlurTask();
                blurScheduler.schedule(blurTask, 100, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Scales the preview container to 60% of the screen, so a 1080x1920 screen gives 648x1152.
        ViewGroup.LayoutParams lp = rootContainer.getLayoutParams();
        lp.height = DisplayUtils.getScreenHeight(this) * 60 / 100;
        lp.width = DisplayUtils.getScreenWidth(this) * 60 / 100;

        // Starts only after blurProgress has been read from preferences, so the first blur uses
        // the stored setting.
        new LoadImageTask().execute(workFile.getAbsolutePath());

    }

    int alphaProgress = 0;

    /**
     * Inverts the slider: progress 0 gives alpha 1.0 (opaque), 255 gives 0, and 51 gives 204/255 =
     * 0.8.
     */
    private float alphaFromProgress(float progress) {
        return (255f - progress) / 255;
    }

    int blurProgress = 0;

    /**
     * Progress 0 gives 0 and 100 gives 0.1; anything in between gives (100 - p) / 100, so 30 gives
     * 0.7 and 99 gives 0.01.
     */
    private float blurRadiusFromProgress(float progress) {
        if (progress == 100) {
            return 0.1F;
        }
        if (progress > 0) {
            return (100f - progress) / 100;
        }
        return 0;
    }

    private ScheduledExecutorService blurScheduler;
    private BlurTask blurTask;

    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a background thread. It sets the shared originalBitmap field, which is null
            // when the file cannot be decoded.
            Bitmap bitmapOriginal = BitmapFactory.decodeFile(params[0]);
            originalBitmap = bitmapOriginal;
            if (originalBitmap == null) return null;
            return ImageBlur.blur(originalBitmap, blurRadiusFromProgress(blurProgress), 15);
        }

        @Override
        protected void onPostExecute(Bitmap scaledBitmap) {
            // Skips UI work if the activity has already been torn down while decoding ran.
            if (isActivityGone()) return;
            // A null result means decoding failed, so the user gets a failure toast and the
            // activity closes.
            if (scaledBitmap == null) {
                SongUtils.showStringResourceToast(ActivityCustomWallpaperEffect.this, R.string.iap_system_fail, "cteact2");
                finish();
                return;
            }
            blurredBitmap = scaledBitmap;
            imgBg.setImageBitmap(scaledBitmap);
        }
    }

    /**
     * Runs on the scheduler thread and reads the shared originalBitmap and blurProgress fields at
     * the moment it starts.
     */
    private class BlurTask implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The flag is checked only here, before blurring begins.
            if (cancelled) {
                Log.d("themeeffect", "cancel blur task");
                return;
            }
            Bitmap blur = ImageBlur.blur(originalBitmap, blurRadiusFromProgress(blurProgress), 15);
            if (blur != null) {
                // The ImageView and blurredBitmap must be updated on the UI thread.
                runOnUiThread(() -> showBlurred(blur));
            }
        }

        private void showBlurred(Bitmap blur) {
            blurredBitmap = blur;
            imgBg.setImageBitmap(blur);
        }
    }

    @OnClick(R.id.ib_bt_cancel)
    public void changePicClick() {
        // Closes with result code 1000 and writes nothing.
        setResult(1000);
        finish();
    }

    @OnClick(R.id.ib_bt_accept)
    public void btActionClick() {
        // Shows a loading image; everything below runs synchronously on the UI thread.
        iv_bt_accept.setImageResource(R.drawable.img_loading);
        FileOutputStream fos = null;
        try {
            Bitmap saveBitmap;
            // Alpha 0 saves the blurred bitmap unchanged. Any other value draws it onto a new
            // ARGB_8888 bitmap with paint alpha 255 - alphaProgress, so 51 gives 204, matching the
            // 0.8 preview alpha.
            if (alphaProgress == 0) {
                saveBitmap = blurredBitmap;
            } else {
                saveBitmap = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(saveBitmap);
                Paint paint = new Paint();
                paint.setAlpha(255 - alphaProgress);
                canvas.drawBitmap(blurredBitmap, 0, 0, paint);
            }

            String outFilePath = SongUtils.getCustomThemeFilePath(outputName);
            File outFile = new File(outFilePath);
            // Any earlier output with the same name is removed before the new one is written.
            if (outFile.exists()) {
                outFile.delete();
            }

            fos = new FileOutputStream(outFilePath);
            // PNG keeps the alpha channel produced above; the quality argument has no effect for
            // PNG.
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Rename file thành OriginalTheme
            try {
                // For a new image, the source file is moved to the original-theme path, so a later
                // edit-mode launch can reopen it. In edit mode, workFile already is that file.
                if (!isEditMode) {
                    outFilePath = SongUtils.getOriginalThemePath(outputName);
                    outFile = new File(outFilePath);
                    outFile.delete();
                    workFile.renameTo(outFile);
                }
                // Stored so the next launch restores both sliders. Only this path sets RESULT_OK.
                PreferenceHelper.setCustomThemeEffectAlpha(this, alphaProgress);
                PreferenceHelper.setCustomThemeEffectBlur(this, blurProgress);
                setResult(RESULT_OK);
            } catch (Exception e) {
                SongUtils.showStringResourceToast(ActivityCustomWallpaperEffect.this, R.string.iap_system_fail, "cteact1");
            }
            finish();
        } catch (Exception e) {
            SongUtils.showStringResourceToast(ActivityCustomWallpaperEffect.this, R.string.iap_system_fail, "cteact1");
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Flags any pending blur and interrupts the scheduler so no new blur work starts after
        // teardown.
        if (blurTask != null) {
            blurTask.cancel();
            blurTask = null;
        }
        if (blurScheduler != null) {
            blurScheduler.shutdownNow();
            blurScheduler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
