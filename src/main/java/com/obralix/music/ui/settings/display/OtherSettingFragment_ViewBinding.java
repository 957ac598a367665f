/*
 * Binds OtherSettingFragment's package-private view fields to views in the inflated layout, and
 * sends clicks on four rows to onClickedView through debouncing listeners. The base binding runs
 * first in the constructor, and super.unbind runs last in unbind. The clickable views are kept in
 * private fields so unbind can detach their listeners. Unbinding clears the target first, which
 * makes a second unbind throw.
 */
package com.obralix.music.ui.settings.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class OtherSettingFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind, which is the signal for the "already cleared" check.
   */
  private OtherSettingFragment target;

  private View xiaomiPermsView;

  private View lockScreenView;

  private View trackLimitView;

  private View clearNotificationView;

  public OtherSettingFragment_ViewBinding(OtherSettingFragment target, View source) {
    super(target, source);

    this.target = target;

    // The quoted text names the field in the error raised when the id is absent or the view has
    // another type.
    target.swOwnLock = Utils.findRequiredViewAsType(source, R.id.sw_own_lock, "field 'swOwnLock'", SwitchCompat.class);
    target.swClearNotification = Utils.findRequiredViewAsType(source, R.id.sw_clear_notify, "field 'swClearNotification'", SwitchCompat.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTrackLimit = Utils.findRequiredViewAsType(source, R.id.tv_track_limit, "field 'tvTrackLimit'", TextView.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
    View view;
    // This row is both a bound field and a click target, so it is found once as a plain View and
    // then cast.
    view = Utils.findRequiredView(source, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm' and method 'onClickedView'");
    target.rlXiaomiPerm = Utils.castView(view, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm'", ViewGroup.class);
    xiaomiPermsView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the first one is handled,
    // then forwards the clicked view so onClickedView can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    // This row has a click binding only. The view is kept just so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.rl_lock_screen, "method 'onClickedView'");
    lockScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_track_limit, "method 'onClickedView'");
    trackLimitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_notification_when_quit, "method 'onClickedView'");
    clearNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OtherSettingFragment target1 = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target1 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, fragment code that runs after onDestroyView sees null views,
    // which is what verifyOverlayPermission tests for.
    target1.swOwnLock = null;
    target1.swClearNotification = null;
    target1.toolbar = null;
    target1.tvTrackLimit = null;
    target1.frAdTopContainer = null;
    target1.frBottomNativeAd = null;
    target1.rlXiaomiPerm = null;

    // Clearing the listeners stops the views from holding references back to the fragment.
    xiaomiPermsView.setOnClickListener(null);
    xiaomiPermsView = null;
    lockScreenView.setOnClickListener(null);
    lockScreenView = null;
    trackLimitView.setOnClickListener(null);
    trackLimitView = null;
    clearNotificationView.setOnClickListener(null);
    clearNotificationView = null;

    // The base binding is released last, after this class has cleared its own fields.
    super.unbind();
  }
}
