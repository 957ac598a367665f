/*
 * Connects the editor activity to its layout. The constructor looks up each required view by id
 * and stores it in the activity's fields, then wires clicks, text changes and touches to the
 * activity's handler methods. Eight buttons share one onClick, so that handler must tell them
 * apart by view id: play, fast-forward, rewind, save preview and the four start and end time
 * steppers. unbind removes the watchers and the touch listener it can still reach, nulls the
 * fields, and then lets the base class clear its own views.
 */
package com.obralix.music.ui.editor;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

/**
 * Binds RingtoneEditActivity's views and click handlers; the base binds the optional ad views.
 */
public class RingtoneEditActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set by the constructor and cleared by unbind. Null means the bindings are already gone, which
   * makes a second unbind throw.
   */
  private RingtoneEditActivity target;
  /**
   * The watchers are kept so that unbind can remove the exact instances that were added.
   */
  private TextWatcher startTextWatcher;
  private TextWatcher endTextWatcher;
  /**
   * Kept so that unbind can detach its touch listener without looking the view up again.
   */
  private View controlScreen;

  /** A TextWatcher that only listens for the edited text. */
  private abstract static class AfterTextWatcher implements TextWatcher {
    /**
     * Both methods are empty, so each watcher below only has to supply afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  public RingtoneEditActivity_ViewBinding(final RingtoneEditActivity target, View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the id is
    // missing from the layout or the view has another type. A layout change therefore fails here
    // rather than later with a null.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar_preview, "field 'mSeekbar'", SeekBar.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
    target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.timer_current_preview, "field 'mTimerCurrentPreview'", TextView.class);
    target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.time_size_preview, "field 'mTimerPreview'", TextView.class);
    // The waveform and the two markers must be instances of this package's own view classes for
    // these casts to succeed.
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    target.mStartText = Utils.findRequiredViewAsType(source, R.id.starttext, "field 'mStartText'", EditText.class);
    target.mEndText = Utils.findRequiredViewAsType(source, R.id.endtext, "field 'mEndText'", EditText.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayButton'", ImageButton.class);
    target.mPlayPreview = Utils.findRequiredViewAsType(source, R.id.play_preview, "field 'mPlayPreview'", ImageButton.class);
    target.mSavePreview = Utils.findRequiredViewAsType(source, R.id.btn_save_preview, "field 'mSavePreview'", ImageButton.class);
    target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    // The three action rows are stored as fields and also get click listeners further down, going
    // to onTrim, onMidle and onDuplicate.
    target.mTrim = Utils.findRequiredViewAsType(source, R.id.btn_trim, "field 'mTrim'", LinearLayout.class);
    target.mMiddle = Utils.findRequiredViewAsType(source, R.id.btn_middle, "field 'mMiddle'", LinearLayout.class);
    target.mDuplicate = Utils.findRequiredViewAsType(source, R.id.btn_duplicate, "field 'mDuplicate'", LinearLayout.class);
    target.mZoomInButton = Utils.findRequiredViewAsType(source, R.id.zoom_in, "field 'mZoomInButton'", ImageView.class);
    target.mZoomOutButton = Utils.findRequiredViewAsType(source, R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
    target.llScreenEdit = Utils.findRequiredViewAsType(source, R.id.ll_screen_edit, "field 'llScreenEdit'", LinearLayout.class);
    target.svControl = Utils.findRequiredViewAsType(source, R.id.sv_control, "field 'svControl'", ScrollView.class);
    target.rlWaveArea = Utils.findRequiredViewAsType(source, R.id.rl_wave_area, "field 'rlWaveArea'", RelativeLayout.class);
    // Each click passes through ButterKnife's debouncing listener, which drops a click that
    // follows another too closely, and then reaches the activity with the clicked view. The quoted
    // text only names the handler in the error thrown if the id is missing.
    Utils.findRequiredView(source, R.id.play, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ffwd, rew and the four time steppers are bound only for clicks; no field holds them.
    Utils.findRequiredView(source, R.id.ffwd, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Utils.findRequiredView(source, R.id.rew, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Utils.findRequiredView(source, R.id.btn_save_preview, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The start and end steppers all reach the same onClick, so the activity has to check the view
    // id to know which of the four was pressed.
    Utils.findRequiredView(source, R.id.start_time_back, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Utils.findRequiredView(source, R.id.end_time_back, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Utils.findRequiredView(source, R.id.start_time_ahead, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Utils.findRequiredView(source, R.id.end_time_ahead, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Utils.findRequiredView(source, R.id.btn_duplicate, "method 'onDuplicate'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDuplicate(p0);
      }
    });
    Utils.findRequiredView(source, R.id.btn_middle, "method 'onMidle'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMidle(p0);
      }
    });
    Utils.findRequiredView(source, R.id.play_preview, "method 'onPlayPreview'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPreview(p0);
      }
    });
    Utils.findRequiredView(source, R.id.btn_trim, "method 'onTrim'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrim(p0);
      }
    });
    Utils.findRequiredView(source, R.id.zoom_in, "method 'startZoomIn'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startZoomIn(p0);
      }
    });
    Utils.findRequiredView(source, R.id.zoom_out, "method 'startZoomOut'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startZoomOut(p0);
      }
    });
    // afterTextChanged fires for every change to the field, including text the activity sets
    // itself, so afterTextChanged1 runs then as well.
    startTextWatcher = new AfterTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged1(s);
      }
    };
    target.mStartText.addTextChangedListener(startTextWatcher);
    // The end field reports to afterTextChanged2, which keeps start and end edits apart.
    endTextWatcher = new AfterTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged2(s);
      }
    };
    target.mEndText.addTextChangedListener(endTextWatcher);
    // The handler's result goes back to the platform, so onTouch decides whether the control area
    // consumes each touch.
    controlScreen = Utils.findRequiredView(source, R.id.rl_control_screen, "method 'onTouch'");
    controlScreen.setOnTouchListener((v, event) -> target.onTouch(v, event));
  }

  /**
   * Leaves every view field of the activity null, so the activity must not use them after this
   * call.
   */
  @Override
  public void unbind() {
    RingtoneEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so any later call sees null and throws.
    this.target = null;

    // The listeners are removed before the fields are nulled, because the EditText fields are the
    // only way to reach those views here.
    target.mStartText.removeTextChangedListener(startTextWatcher);
    target.mEndText.removeTextChangedListener(endTextWatcher);
    controlScreen.setOnTouchListener(null);
    target.mToolbar = null;
    target.mSeekbar = null;
    target.mInfo = null;
    target.mTimerCurrentPreview = null;
    target.mTimerPreview = null;
    target.mWaveformView = null;
    target.mStartText = null;
    target.mEndText = null;
    target.mPlayButton = null;
    target.mPlayPreview = null;
    target.mSavePreview = null;
    target.mAudioName = null;
    target.mStartMarker = null;
    target.mEndMarker = null;
    target.mTrim = null;
    target.mMiddle = null;
    target.mDuplicate = null;
    target.mZoomInButton = null;
    target.mZoomOutButton = null;
    target.llScreenEdit = null;
    target.svControl = null;
    target.rlWaveArea = null;

    // Called last, so the base class clears the views it bound.
    super.unbind();
  }
}
