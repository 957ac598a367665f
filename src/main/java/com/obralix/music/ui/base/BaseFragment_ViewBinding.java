/*
 * Binds BaseFragment's three optional ad views from an inflated view and clears them again on
 * unbind.
 */
package com.obralix.music.ui.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    // Optional lookups yield null for ids missing from the layout instead of failing, which is why
    // BaseFragment null-checks these fields.
    target.llAdsRoot = Utils.findOptionalViewAsType(source, R.id.ll_ads_root, "field 'llAdsRoot'", LinearLayout.class);
    target.llAdsMsg = Utils.findOptionalViewAsType(source, R.id.ll_ads_msg, "field 'llAdsMsg'", LinearLayout.class);
    target.flAdsArea = Utils.findOptionalViewAsType(source, R.id.fl_ads_area, "field 'flAdsArea'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BaseFragment target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAdsRoot = null;
    target.llAdsMsg = null;
    target.flAdsArea = null;
  }
}
