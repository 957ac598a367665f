/*
 * A dialog body for picking or cancelling a sleep timer. showTimerDialog wraps this view in a
 * MaterialDialog and keeps a weak reference to it. When showing the dialog attaches the view,
 * restoreState either runs a per-second countdown with a Cancel Timer button, if a timer is
 * pending, or shows the radio choices with Confirm. Radio and seek bar changes set
 * selectedMinutes, the menu choice (-1 for custom), and customMinutes, the minutes to apply. On
 * confirm, applyTimer stores both and calls MusicPlayer.setSleepTimer.
 */
package com.obralix.music.ui.settings.timer;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.player.HasMinSeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import seekbar.TimerSeekBarListener;
import app.util.DisplayUtils;
import dialog.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SleepTimerView extends FrameLayout {

    @BindView(R.id.rg_timer)
    RadioGroup mRgTimer;

    @BindView(R.id.rg_after_end)
    RadioGroup mRgAfterEnd;

    @BindView(R.id.tv_count_down)
    TextView tvDuration;

    @BindView(R.id.sb_custom_timer)
    HasMinSeekBar mMinSeekBar;
    @BindView(R.id.rb_custom)
    AppCompatRadioButton mRbCustom;
    @BindView(R.id.rb_15m)
    AppCompatRadioButton mRb15;
    @BindView(R.id.rb_30m)
    AppCompatRadioButton mRb30;
    @BindView(R.id.rb_45m)
    AppCompatRadioButton mRb45;
    @BindView(R.id.rb_60m)
    AppCompatRadioButton mRb60;

    @BindView(R.id.rl_custom)
    View rlCustom;

    /**
     * Empty until showTimerDialog and cleared again on detach. While it is empty, setButtonVisible
     * does nothing.
     */
    WeakReference<MaterialDialog> timerDialogRef = new WeakReference<>(null);

    private final String customLabel;
    private final String customLabelFormat;
    private final String turnOffFormat;
    /**
     * Minutes applied on confirm. It stays -1 until a choice is made, which makes applyTimer
     * return, and 0 means cancel.
     */
    int customMinutes = -1;
    /**
     * The stored menu choice: 15, 30, 45, 60, or -1 for custom. Its initial -1 is the same as the
     * custom marker.
     */
    int selectedMinutes = -1;
    long remainingMillis = 0;
    boolean countingDown = false;
    Context context;

    public SleepTimerView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.sleep_timer_view, this);
        ButterKnife.bind(this, root);

        customLabel = context.getString(R.string.custom);
        // For example, if customMinutes is 20, the label becomes the custom string followed by
        // "(20 " and the minutes word and ")".
        customLabelFormat = customLabel + " (%d " + context.getString(R.string.str_timer_minutes) + ")";
        // Two %s slots: the bold remaining time and the italic sleep timer end time filled in by setTime.
        turnOffFormat = "<b>%s</b> "
                + context.getString(R.string.str_music_turn_off).toLowerCase()
                + ", "
                + context.getString(R.string.str_music_turn_off_2).toLowerCase()
                + " <i>%s</i>.";

        initListeners();
    }

    public static void onSeekBarProgressChanged(SleepTimerView view, SeekBar seekBar, int progress, boolean fromUser) {
        view.onCustomProgress(seekBar, progress, fromUser);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // showTimerDialog stores the dialog reference before show, so when attaching triggers this
        // call, the action buttons can already be toggled.
        restoreState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so that it does not keep reposting after the view is gone.
        stopCountdown();
        timerDialogRef = new WeakReference<>(null);
    }

    public void showTimerDialog(AppCompatActivity activity) {
        MaterialDialog.Builder builder = DialogUtils.createBaseBuilder(activity)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive((dialog1, which) -> onConfirmTimer(dialog1, which))
                .onNegative((dialog, which) -> dismissTimerDialog(dialog, which));

        long sleepTimerEnd = MusicPlayer.getSleepTimerEnd();
        // Uses the same pending-timer test as restoreState, so Cancel Timer is only added while a
        // countdown is shown.
        if (!MusicPlayer.isSleepTimerFired() && sleepTimerEnd > 0 && MusicPlayer.getSleepRemaining() > 0) {
            builder.neutralText(R.string.str_cancel_timer).onNeutral((dialog1, which) -> onCancelTimer(dialog1, which));
        }

        // Passing false tells MaterialDialogs not to wrap this view in a scroll view.
        MaterialDialog timerDialog = builder.customView(this, false)
                .title(R.string.str_lbl_sleep_time)
                .build();

        timerDialogRef = new WeakReference<>(timerDialog);
        timerDialog.show();
    }

    private void applyTimer() {
        if (customMinutes < 0) return;

        PreferenceHelper.setTimerMenu(context, selectedMinutes);
        // A preset stores only its menu value, while custom also stores the seek bar progress for
        // setCustomVisible to restore.
        if (selectedMinutes == -1) {
            PreferenceHelper.setTimerCustom(context, mMinSeekBar.getProgress());
        }
        // The long literal keeps the multiplication in long arithmetic. For example, 45 minutes
        // becomes 2,700,000 ms.
        MusicPlayer.setSleepTimer(customMinutes * 60_000L);
        if (customMinutes > 0) {
            showTurnOffToast(customMinutes * 60_000);
        }
    }

    private void setCustomVisible(boolean visible) {
        if (!visible) {
            rlCustom.setVisibility(GONE);
            mRbCustom.setText(customLabel);
        } else {
            // The custom value is reread from preferences each time Custom is chosen, so an
            // unconfirmed drag from earlier is not kept.
            customMinutes = PreferenceHelper.getTimerCustom(context);
            mMinSeekBar.setProgress(customMinutes);
            rlCustom.setVisibility(VISIBLE);
            mRbCustom.setText(String.format(Locale.getDefault(), customLabelFormat, customMinutes));
        }
    }

    private String formatDuration(long millis) {
        // Minutes are not wrapped into hours. For example, 125,000 ms gives 2 and 5, shown as
        // "02:05", and 3,900,000 ms gives "65:00".
        long minutes = millis / 60_000;
        long seconds = (millis / 1_000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    private void initListeners() {
        mRgTimer.setOnCheckedChangeListener((group, checkedId) -> onTimerRadioChecked(group, checkedId));
        mMinSeekBar.setMinValue(1);
        mMinSeekBar.setOnSeekBarChangeListener(new TimerSeekBarListener(this));
    }

    private void onTimerRadioChecked(RadioGroup group, int checkedId) {
        // Each preset sets both fields to the same number. Custom sets the menu choice to -1 and
        // takes its minutes from preferences.
        if (checkedId == R.id.rb_custom) {
            selectedMinutes = -1;
            setCustomVisible(true);
        } else if (checkedId == R.id.rb_30m) {
            setCustomVisible(false);
            selectedMinutes = 30;
            customMinutes = 30;
        } else if (checkedId == R.id.rb_60m) {
            setCustomVisible(false);
            selectedMinutes = 60;
            customMinutes = 60;
        } else if (checkedId == R.id.rb_45m) {
            setCustomVisible(false);
            selectedMinutes = 45;
            customMinutes = 45;
        } else if (checkedId == R.id.rb_15m) {
            setCustomVisible(false);
            selectedMinutes = 15;
            customMinutes = 15;
        }
    }

    private void onCustomProgress(SeekBar seekBar, int progress, boolean fromUser) {
        // Dragging changes the minutes to apply and the label straight away, but nothing is stored
        // until confirm.
        customMinutes = progress;
        mRbCustom.setText(String.format(Locale.getDefault(), customLabelFormat, customMinutes));
    }

    private void onConfirmTimer(MaterialDialog dialog, DialogAction which) {
        applyTimer();
    }

    private static void dismissTimerDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void onCancelTimer(MaterialDialog dialog, DialogAction which) {
        // Zero minutes through applyTimer stores the current menu choice and passes 0 to
        // setSleepTimer, with no toast.
        customMinutes = 0;
        applyTimer();
        dialog.dismiss();
    }

    private void showTurnOffToast(int delayMillis) {
        // This is built after applyTimer has called setSleepTimer, so the end time shown is the
        // one for the new timer.
        String msg = formatDuration(delayMillis)
                + " "
                + context.getString(R.string.str_music_turn_off).toLowerCase()
                + ", "
                + context.getString(R.string.str_music_turn_off_2).toLowerCase()
                + " "
                + DisplayUtils.formatTime(MusicPlayer.getSleepTimerEnd());
        ToastUtils.showShort(msg);
    }

    private void setTime(String time) {
        // tvDuration is null once the bindings have been cleared, and the text is then left
        // untouched.
        if (tvDuration != null) {
            Spanned spanned = Html.fromHtml(String.format(turnOffFormat,
                    time, DisplayUtils.formatTime(MusicPlayer.getSleepTimerEnd())));
            tvDuration.setText(spanned);
        }
    }

    /**
     * The first run subtracts 1000 before drawing, so the display starts one second lower. For
     * example, 90,500 ms is first shown as "01:29".
     */
    private void startCountdown(long millis) {
        remainingMillis = millis;
        countingDown = true;
        post(countdownTask);
    }

    private void stopCountdown() {
        if (countingDown) {
            removeCallbacks(countdownTask);
            countingDown = false;
            remainingMillis = 0;
        }
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // If the bindings have been cleared, the task stops without reposting, and
            // countingDown stays true.
            if (tvDuration == null || mRgTimer == null) {
                return;
            }
            remainingMillis -= 1000;
            setTime(formatDuration(remainingMillis));
            // At zero the view switches back to the picker layout, the same as the else branch of
            // restoreState.
            if (remainingMillis <= 0) {
                tvDuration.setVisibility(GONE);
                setButtonVisible(DialogAction.NEUTRAL, false);
                setButtonVisible(DialogAction.POSITIVE, true);
                mRgTimer.setVisibility(VISIBLE);
                countingDown = false;
            } else {
                SleepTimerView.this.postDelayed(this, 1000);
            }
        }
    };

    private void restoreState() {
        long sleepTimerEnd = MusicPlayer.getSleepTimerEnd();
        if (!MusicPlayer.isSleepTimerFired() && sleepTimerEnd > 0 && MusicPlayer.getSleepRemaining() > 0) {
            startCountdown(MusicPlayer.getSleepRemaining());
            tvDuration.setVisibility(VISIBLE);
            setButtonVisible(DialogAction.POSITIVE, false);
            setButtonVisible(DialogAction.NEUTRAL, true);
            mRgTimer.setVisibility(GONE);
        } else {
            tvDuration.setVisibility(GONE);
            setButtonVisible(DialogAction.POSITIVE, true);
            setButtonVisible(DialogAction.NEUTRAL, false);
            mRgTimer.setVisibility(VISIBLE);
        }

        // Checking a matching radio button fires onTimerRadioChecked, which sets customMinutes.
        // Any other stored value checks nothing, so customMinutes stays -1 and confirm does
        // nothing.
        selectedMinutes = PreferenceHelper.getTimerMenu(context);
        switch (selectedMinutes) {
            case 15:
                mRb15.setChecked(true);
                break;
            case 30:
                mRb30.setChecked(true);
                break;
            case 45:
                mRb45.setChecked(true);
                break;
            case 60:
                mRb60.setChecked(true);
                break;
            case -1:
                mRbCustom.setChecked(true);
                break;
        }
    }

    private void setButtonVisible(DialogAction which, boolean visible) {
        MaterialDialog dialog = timerDialogRef.get();
        if (dialog == null) return;
        View button = dialog.getActionButton(which);
        // getActionButton may return null for an action, and such a button is skipped.
        if (button != null) {
            button.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
