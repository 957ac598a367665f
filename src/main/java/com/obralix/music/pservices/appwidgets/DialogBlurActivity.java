/*
 * Configuration screen for a widget's background. It reads the widget id from the launching intent
 * and inflates the subclass layout as a preview. A seek bar sets the opacity and a checkbox
 * toggles rounded corners, and each change redraws the theme gradient into the preview. OK calls
 * onServiceReady, directly or from the bind callback when no music service exists yet, and then
 * saveAndFinish, which stores a WidgetBlur for the id and returns RESULT_OK with that id.
 * Subclasses supply the preview layout and may override getPreviewSize and onServiceReady.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.util.BlurHelper;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ImageLoader;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Activity that lets the user choose the background opacity and corner style of a widget.
 */

public abstract class DialogBlurActivity extends AppCompatActivity {
    /**
     * Assigned to this in onCreate; null before that.
     */
    protected Context context;
    /**
     * These views are bound by ButterKnife.bind in onCreate, so they are null until then.
     */
    @BindView(R.id.fl_prev_container)
    FrameLayout flPrevContainer;
    @BindView(R.id.sb_overlay)
    SeekBar sbOverlay;
    @BindView(R.id.ckEnableRound)
    CheckBox ckEnableRound;

    /**
     * Layout inflated into the preview container; the activity's own content view is always
     * dialog_blur_widget.
     */
    protected abstract int getLayoutId();

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, and is then saved and
     * returned as that value.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private ImageView backgroundView;
    /**
     * Range 0 to 1. The starting 1.0 is replaced with 0.5 in onCreate to match the seek bar's
     * starting position.
     */
    private float opacity = 1.0f;
    private GradientDrawable blurDrawable;
    /**
     * Starts false, so the checkbox starts unchecked and the first preview has square corners.
     */
    private boolean roundCorners = false;

    /**
     * Indexes 0 and 1 are the preview bitmap's width and height for drawableToBitmap; index 2 is a
     * corner size in dp, converted to pixels when rounding is on.
     */
    protected int[] getPreviewSize() {
        return new int[]{200, 50, 4};
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        // With no service, onServiceReady waits for the bind callback; saveAndFinish below runs at
        // once in both branches and does not wait for that callback.
        if (MusicPlayer.service == null) {
            MusicPlayer.bindToService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    onServiceReady();
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                }
            });
        } else {
            onServiceReady();
        }
        saveAndFinish();
    }

    /**
     * Empty hook that subclasses override to act once the music service is available.
     */
    protected void onServiceReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blur_widget);
        context = this;
        // The bind must follow setContentView so the annotated views exist in the hierarchy.
        ButterKnife.bind(this);

        ckEnableRound.setChecked(roundCorners);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The seek bar range 0 to 100 maps to opacity as progress/100; the start value of 50 and
        // the opacity of 0.5 are set together so the first preview matches the bar.
        sbOverlay.setMax(100);
        sbOverlay.setProgress(50);
        opacity = .5f;
        flPrevContainer.removeAllViews();
        // Inflated without attaching, then added with MATCH_PARENT params so the preview fills the
        // container.
        final View view = LayoutInflater.from(this).inflate(getLayoutId(), flPrevContainer, false);
        flPrevContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Overlay that swallows clicks on the preview
        View topView = new View(this);
        // Added after the preview, so in the FrameLayout it sits on top of it.
        flPrevContainer.addView(topView);
        topView.setOnClickListener(v -> {

        });
        View msgNoSong = view.findViewById(R.id.msg_no_selected_song);
        backgroundView = (ImageView) view.findViewById(R.id.iv_background);
        View controlMusic = view.findViewById(R.id.rl_control_music);
        // The preview always shows the playing-song state, hiding the no-song message.
        msgNoSong.setVisibility(View.GONE);
        controlMusic.setVisibility(View.VISIBLE);

        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        // This one drawable is changed by both the seek bar and the checkbox handlers and is
        // re-rendered to a bitmap after each change.
        blurDrawable = ImageLoader.createGradient(context, colors.startColor, colors.endColor);
        if (roundCorners) {
            blurDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getPreviewSize()[2]));
        } else {
            blurDrawable.setCornerRadius(0);
        }
        // Alpha runs from 0 to 255: an opacity of 0.5 gives Math.round(127.5) = 128.
        blurDrawable.setAlpha(Math.round(opacity * 255));
        backgroundView.setImageBitmap(BlurHelper.drawableToBitmap(this, getPreviewSize()[0], getPreviewSize()[1], blurDrawable));

        sbOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 gives an opacity of 0.3 and an alpha of Math.round(76.5) =
                // 77.
                opacity = (progress / 100.0f);
                blurDrawable.setAlpha(Math.round(opacity * 255));
                backgroundView.setImageBitmap(BlurHelper.drawableToBitmap(DialogBlurActivity.this, getPreviewSize()[0], getPreviewSize()[1], blurDrawable));
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
    }

    /**
     * This override does nothing and does not call super, so the back key does not close the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // Back press is ignored
    }

    public void saveAndFinish() {
        // Only the id, opacity and roundCorners are persisted; the preview bitmap is not.
        WidgetBlurStore.getInstance().save(this, new WidgetBlur(appWidgetId, opacity, roundCorners));

        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        DebugLog.loge("opacity: " + opacity);

        // Push widget update to surface with newly set prefs
        final Intent updateIntent = new Intent();
        // The result carries ACTION_APPWIDGET_UPDATE and EXTRA_APPWIDGET_ID; the widget host reads
        // that id from a configuration activity's RESULT_OK data.
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Make sure we pass back the original appWidgetId
        setResult(RESULT_OK, updateIntent);
        finish();
        System.gc();
    }


    /**
     * Repeats the onCreate drawing step: the radius is getPreviewSize()[2] dp in pixels or 0, the
     * alpha is applied again, and the drawable is re-rendered into the preview.
     */
    @OnCheckedChanged(R.id.ckEnableRound)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        roundCorners = isChecked;
        if (roundCorners) {
            blurDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getPreviewSize()[2]));
        } else {
            blurDrawable.setCornerRadius(0);
        }
        blurDrawable.setAlpha(Math.round(opacity * 255));
        backgroundView.setImageBitmap(BlurHelper.drawableToBitmap(this, getPreviewSize()[0], getPreviewSize()[1], blurDrawable));
    }
}
