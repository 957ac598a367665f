/*
 * Connects ActivityEqualizer's view fields to the views of its inflated layout, and disconnects
 * them again on unbind. The constructor first lets BaseActivity_ViewBinding bind its part, then
 * looks up each view by id, assigns it to the activity and wires the disable overlay's click to
 * clickDisable. unbind must run at most once: it clears the activity's fields, then the base's
 * bindings, and a second call throws.
 */
package com.obralix.music.ui.equalizer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

/**
 * Binds ActivityEqualizer's views and click handlers; the base binds the optional ad views.
 */
public class ActivityEqualizer_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The bound activity; it turns null in unbind, which is how a repeated unbind is detected.
   */
  private ActivityEqualizer target;

  /**
   * source is the view searched for every id. Each lookup is required: a missing id or a view of
   * another type throws, and the quoted field name goes into that error.
   */
  public ActivityEqualizer_ViewBinding(final ActivityEqualizer target, View source) {
    super(target, source);
    this.target = target;

    target.tvDbMax = Utils.findRequiredViewAsType(source, R.id.tv_max_db, "field 'tvDbMax'", TextView.class);
    target.tvDbMin = Utils.findRequiredViewAsType(source, R.id.tv_min_db, "field 'tvDbMin'", TextView.class);
    target.tvDbMiddle = Utils.findRequiredViewAsType(source, R.id.tv_middle_db, "field 'tvDbMiddle'", TextView.class);
    target.tvReverbName = Utils.findRequiredViewAsType(source, R.id.tv_reverb_name, "field 'tvReverbName'", TextView.class);
    target.virtualizerController = Utils.findRequiredViewAsType(source, R.id.controllerVirtualizer, "field 'virtualizerController'", AnalogController.class);
    target.bassController = Utils.findRequiredViewAsType(source, R.id.controllerBass, "field 'bassController'", AnalogController.class);
    target.equalizerSwitch = Utils.findRequiredViewAsType(source, R.id.sw_onoff_eq, "field 'equalizerSwitch'", SwitchCompat.class);
    target.lbVirt = Utils.findRequiredViewAsType(source, R.id.tv_label_virtualizer, "field 'lbVirt'", TextView.class);
    target.lbBass = Utils.findRequiredViewAsType(source, R.id.tv_label_bass, "field 'lbBass'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.llBandContainer = Utils.findRequiredViewAsType(source, R.id.ll_band_container, "field 'llBandContainer'", LinearLayout.class);
    // flEffectArea is bound as a plain ViewGroup, so its layout may use any container class.
    target.flEffectArea = Utils.findRequiredViewAsType(source, R.id.fl_effect_area, "field 'flEffectArea'", ViewGroup.class);
    target.lbUnsupportVirt = Utils.findRequiredViewAsType(source, R.id.tv_label_unsupport_virt, "field 'lbUnsupportVirt'", TextView.class);
    target.lbUnsupportBass = Utils.findRequiredViewAsType(source, R.id.tv_label_unsupport_bass, "field 'lbUnsupportBass'", TextView.class);
    target.llBassContainer = Utils.findRequiredViewAsType(source, R.id.ll_bass_container, "field 'llBassContainer'", ViewGroup.class);
    target.llVirtualContainer = Utils.findRequiredViewAsType(source, R.id.ll_virtual_container, "field 'llVirtualContainer'", ViewGroup.class);
    target.fr_disable_equalizer = Utils.findRequiredViewAsType(source, R.id.fr_disable_equalizer, "field 'fr_disable_equalizer'", FrameLayout.class);
    target.txt_please_enable_equalizer = Utils.findRequiredViewAsType(source, R.id.txt_please_enable_equalizer, "field 'txt_please_enable_equalizer'", TextView.class);
    // The same view as fr_disable_equalizer is looked up again only to attach the click; the
    // debouncing listener drops a repeat click that arrives right after one already taken, so a
    // double tap runs clickDisable once.
    Utils.findRequiredView(source, R.id.fr_disable_equalizer, "method 'clickDisable'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDisable();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityEqualizer target = this.target;
    // Reading and clearing target first makes a second unbind fail at once instead of nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code that touches these fields sees null rather than views of a torn-down
    // layout.
    target.tvDbMax = null;
    target.tvDbMin = null;
    target.tvDbMiddle = null;
    target.tvReverbName = null;
    target.virtualizerController = null;
    target.bassController = null;
    target.equalizerSwitch = null;
    target.lbVirt = null;
    target.lbBass = null;
    target.toolbar = null;
    target.llBandContainer = null;
    target.flEffectArea = null;
    target.lbUnsupportVirt = null;
    target.lbUnsupportBass = null;
    target.llBassContainer = null;
    target.llVirtualContainer = null;
    target.fr_disable_equalizer = null;
    target.txt_please_enable_equalizer = null;

    // The base clears its bindings last, the reverse of the constructor, where it bound first.
    super.unbind();
  }
}
