/*
 * Binds the fragment's two containers and its upgrade button, and sends clicks from four views to
 * onClickedView. The base fragment's bindings are made first in the constructor and released last
 * in unbind. Views bound only for clicks are kept in fields so unbind can detach their listeners.
 */
package com.obralix.music.ui.upgrade;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class UpgradePremiumFragment_ViewBinding extends BaseFragment_ViewBinding {
  private UpgradePremiumFragment target;

  private View upgradeNowView;

  private View oneTimePaymentView;

  private View okView;

  private View closeView;

  public UpgradePremiumFragment_ViewBinding(final UpgradePremiumFragment target, View source) {
    // The base fragment's bindings are made before this class adds its own.
    super(target, source);

    this.target = target;

    target.containerUpgrade = Utils.findRequiredViewAsType(source, R.id.container_upgrade, "field 'containerUpgrade'", ViewGroup.class);
    target.containerPremium = Utils.findRequiredViewAsType(source, R.id.container_premium, "field 'containerPremium'", ViewGroup.class);
    View view;
    // One lookup serves both the button field and its click handler.
    view = Utils.findRequiredView(source, R.id.btn_upgrade_now, "field 'btnUpgradeNow' and method 'onClickedView'");
    target.btnUpgradeNow = Utils.castView(view, R.id.btn_upgrade_now, "field 'btnUpgradeNow'", AppCompatButton.class);
    upgradeNowView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before they reach onClickedView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    // This view has no field on the fragment and is kept only so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_one_time_payment, "method 'onClickedView'");
    oneTimePaymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickedView'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_close, "method 'onClickedView'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpgradePremiumFragment target = this.target;
    // A second unbind call on the same binding throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerUpgrade = null;
    target.containerPremium = null;
    target.btnUpgradeNow = null;

    // Removing the listeners stops these views from holding the fragment through the anonymous
    // click handlers.
    upgradeNowView.setOnClickListener(null);
    upgradeNowView = null;
    oneTimePaymentView.setOnClickListener(null);
    oneTimePaymentView = null;
    okView.setOnClickListener(null);
    okView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    // The base class is released last, mirroring the constructor's order.
    super.unbind();
  }
}
