/*
 * Base dialog for picking a widget background overlay's opacity and whether its corners are
 * rounded, with a live preview built from a theme gradient. onCreate reads the widget id and
 * widget type from intent extras. It loads saved values per instance from WidgetBlurStore when
 * opened from a widget's settings, or otherwise per widget class from PreferenceHelper. It then
 * inflates the subclass preview and draws it. The seek bar and checkbox update the opacity and
 * roundCorners fields and redraw the preview. OK saves the values, sets RESULT_OK and finishes,
 * then calls onReady2 once MusicPlayer.service exists. A StringEvent carrying another widget class
 * name closes the dialog.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.ThreadMode;

import app.base.PlaybackActivity;
import app.event.StringEvent;
import app.theme2.ColorTheme;
import app.theme2.ThemeManager;
import app.util.SongUtils;
import app.widget.AppWidgetSize;
import app.widget.WidgetBlurStore;
import dialog.DialogUtils;
import settings.BackgroundRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class DialogBlurActivity extends PlaybackActivity {
    @BindView(R.id.sb_overlay)
    SeekBar sbOverlay;
    @BindView(R.id.ckEnableRound)
    CheckBox ckEnableRound;
    @BindView(R.id.fl_prev_container)
    FrameLayout flPrevContainer;
    @BindView(R.id.tvWidgetName)
    TextView tvWidgetName;
    protected Context context;

    /**
     * Stays INVALID_APPWIDGET_ID when there are no extras or EXTRA_APPWIDGET_ID is absent.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private GradientDrawable overlayDrawable;
    private ImageView backgroundView;
    /**
     * Range 0..1. It maps to seek progress 0..100 and drawable alpha 0..255.
     */
    private float opacity = 1.0f;
    private boolean roundCorners = false;
    /**
     * Set only with WIDGET_NAME and a true CLICK_SETTING_ON_WIDGET. It decides what back does,
     * where saved values load from, and whether saving returns to the home screen.
     */
    private boolean clickSettingOnWidget;
    AppWidgetSize widget;

    protected abstract int getPreviewLayout();

    /**
     * Subclass hook that runs after settings are saved, once the music service is bound.
     */
    protected void onReady2() {}

    @Override
    public void onBackPressed() {
        if (clickSettingOnWidget) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @OnCheckedChanged(R.id.ckEnableRound)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        roundCorners = isChecked;
        updatePreview();
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        // With a MUSIC_APP_WIDGET extra, the user confirms first. Otherwise saving starts at once.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("MUSIC_APP_WIDGET")) {
            AppWidgetSize appWidgetSize = (AppWidgetSize) getIntent().getExtras().getSerializable("MUSIC_APP_WIDGET");
            String subTitle = getString(R.string.msg_confirm_setting_widget) + " " + getString(appWidgetSize.getNameRes());
            DialogUtils.showDialogWithOkText(getActivityContext(), getString(R.string.txt_setting_widget), subTitle, getString(R.string.str_ok), (dialog, which) -> {
                dialog.dismiss();
                saveWhenServiceReady();
            });
        } else {
            saveWhenServiceReady();
        }
    }

    private void saveWhenServiceReady() {
        // Saving and finish() happen before the service check, and onReady2 still runs later from
        // the connection callback.
        saveWidgetSettings();
        if (MusicPlayer.service == null) {
            // Binds only when no service exists yet. A disconnect is ignored.
            MusicPlayer.bindMusicService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    onReady2();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
        } else {
            onReady2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blur_widget);
        context = this;
        ButterKnife.bind(this);
        ckEnableRound.setChecked(roundCorners);
        // Load determined configuration of current widget instance
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            String widgetKey = extras.getString("WIDGET_NAME", null);
            // WIDGET_NAME wins over MUSIC_APP_WIDGET when both are present.
            if (widgetKey != null) {
                tvWidgetName.setVisibility(View.VISIBLE);
                widget = AppWidgetSize.fromKey(widgetKey);
                tvWidgetName.setText(widget.getNameRes());
                if (extras.containsKey("CLICK_SETTING_ON_WIDGET")) {
                    clickSettingOnWidget = extras.getBoolean("CLICK_SETTING_ON_WIDGET", false);
                }
            } else if (extras.containsKey("MUSIC_APP_WIDGET")) {
                tvWidgetName.setVisibility(View.VISIBLE);
                AppWidgetSize appWidget = (AppWidgetSize) getIntent().getExtras().getSerializable("MUSIC_APP_WIDGET");
                widget = appWidget;
                tvWidgetName.setText(getString(appWidget.getNameRes()));
            } else {
                tvWidgetName.setVisibility(View.GONE);
            }
            if (widget != null) {
                // Other open instances for a different widget class close via onEvent. This post
                // happens before register, so this activity never receives its own event.
                EventBus.getDefault().post(new StringEvent(widget.getWidgetClass().getName()));
            }
        }
        sbOverlay.setMax(100);
        sbOverlay.setProgress(50);
        // Default of 50% until a saved WidgetBlur is found.
        opacity = 0.5f;
        if (clickSettingOnWidget) {
            // Per-instance lookup by appWidgetId.
            WidgetBlur widgetBlur = WidgetBlurStore.getInstance().getBlur(getActivityContext(), appWidgetId);
            if (widgetBlur != null) {
                opacity = widgetBlur.opacity;
                roundCorners = widgetBlur.isRound;
            }
        } else if (widget != null) {

            // Per-class lookup, saved by the MUSIC_APP_WIDGET branch of saveWidgetSettings.
            WidgetBlur widgetBlur = PreferenceHelper.getWidgetBlur(getActivityContext(), widget.getWidgetClass());
            if (widgetBlur != null) {
                opacity = widgetBlur.opacity;
                roundCorners = widgetBlur.isRound;
            }
        }
        flPrevContainer.removeAllViews();
        // Inflated with the container for layout params but not attached. It is then added to fill
        // the container.
        View preview = LayoutInflater.from(this).inflate(getPreviewLayout(), flPrevContainer, false);
        flPrevContainer.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The FrameLayout default params make this view fill the container. Added last, it covers
        // the preview, and its empty handler takes every tap.
        View previewClick = new View(this);
        flPrevContainer.addView(previewClick);
        previewClick.setOnClickListener(DialogBlurActivity::onPreviewClick);
        View emptyView = preview.findViewById(R.id.msg_no_selected_song);
        backgroundView = (ImageView) preview.findViewById(com.yalantis.ucrop.R.id.iv_background);
        View controlMusic = preview.findViewById(R.id.rl_control_music);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // The empty-song message is hidden and the music controls forced visible, so the preview
        // always shows the controls.
        controlMusic.setVisibility(View.VISIBLE);
        //config theme
        Object themeCurrent = ThemeManager.getInstance().getCurrentThemeObject();
        // Falls back to the default theme when the current theme object is not a ColorTheme.
        ColorTheme colorTheme = (themeCurrent instanceof ColorTheme) ? (ColorTheme) themeCurrent : ThemeManager.createDefaultTheme();
        overlayDrawable = SongUtils.createGradientBackground(context, colorTheme.topColor, colorTheme.bottomColor);
        if (roundCorners) {
            // The radius is in dp, e.g. 4 dp at density 2.0 gives 8 px.
            overlayDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getPreviewDimensions()[2]));
        } else {
            overlayDrawable.setCornerRadius(0);
        }
        // Example: opacity 0.5 gives round(127.5) = 128.
        overlayDrawable.setAlpha(Math.round(opacity * 255));
        Bitmap bitmap = BackgroundRenderer.toBitmap(this, getPreviewDimensions()[0], getPreviewDimensions()[1], overlayDrawable);
        backgroundView.setImageBitmap(bitmap);
        // Set before the listener is attached, so this does not redraw.
        sbOverlay.setProgress((int) (opacity * 100));
        // If the loaded value is true, this fires onCheckedChanged and redraws once more.
        // overlayDrawable exists by now.
        ckEnableRound.setChecked(roundCorners);
        sbOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 gives opacity 0.3 and alpha round(76.5) = 77.
                opacity = progress / 100f;
                overlayDrawable.setAlpha(Math.round(opacity * 255));
                backgroundView.setImageBitmap(BackgroundRenderer.toBitmap(DialogBlurActivity.this, getPreviewDimensions()[0], getPreviewDimensions()[1], overlayDrawable));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


        });
        // The guard avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private static void onPreviewClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the preview bitmap from the current fields. It needs overlayDrawable and
     * backgroundView from onCreate.
     */
    private void updatePreview() {
        if (roundCorners) {
            overlayDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getPreviewDimensions()[2]));
        } else {
            overlayDrawable.setCornerRadius(0);
        }
        overlayDrawable.setAlpha(Math.round(opacity * 255));
        backgroundView.setImageBitmap(BackgroundRenderer.toBitmap(this, getPreviewDimensions()[0], getPreviewDimensions()[1], overlayDrawable));
    }

    protected int[] getPreviewDimensions() {
        // Default 200x50 px preview with a 4 dp radius. Subclasses override it.
        return new int[]{200, 50, 4};
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent stringEvent) {
        AppWidgetSize widget = this.widget;
        // Stays open when no widget is known or the class name matches.
        if (widget != null && !TextUtils.equals(widget.getWidgetClass().getName(), stringEvent.getValue())) {
            finish();
        }
    }

    public void saveWidgetSettings() {
        // For a widget type picked in-app, the setting goes to every placed instance of that
        // class. It is also stored per class, where onCreate reads it back.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("MUSIC_APP_WIDGET")) {
            AppWidgetSize appWidget = (AppWidgetSize) getIntent().getExtras().getSerializable("MUSIC_APP_WIDGET");
            int[] appWidgetIds = AppWidgetManager.getInstance(getActivityContext()).getAppWidgetIds(new ComponentName(getActivityContext(), appWidget.getWidgetClass()));
            WidgetBlur widgetBlur = new WidgetBlur(appWidgetId, opacity, roundCorners);

            if (appWidgetIds.length > 0) {
                WidgetBlurStore.getInstance().updateBlurs(this, appWidgetIds, widgetBlur);
            }
            PreferenceHelper.saveWidgetBlur(getActivityContext(), appWidget.getWidgetClass(), widgetBlur);
        } else {
            // Otherwise it is stored only for this appWidgetId.
            WidgetBlurStore.getInstance().saveBlur(this, new WidgetBlur(appWidgetId, opacity, roundCorners));
        }
        // A widget configuration activity must return RESULT_OK with EXTRA_APPWIDGET_ID, or the
        // host drops the new widget.
        Intent resultValue = new Intent();
        resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        if (clickSettingOnWidget) {
            // When opened from a widget's settings, saving also returns to the home screen.
            SongUtils.goToHomeScreen(getActivityContext());
        }
        finish();
    }
}
