/*
 * Binds SettingWidgetsFragment's recycler view, toolbar and bottom ad container by id from the
 * inflated view, after the base class binds its own fields, and clears them again on unbind.
 * findRequiredViewAsType fails when an id is missing or has the wrong type. unbind clears target
 * first, so a second call throws IllegalStateException. The fragment's fields are nulled before
 * the base class unbinds.
 */
package com.obralix.music.ui.settings.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SettingWidgetsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SettingWidgetsFragment target;

  public SettingWidgetsFragment_ViewBinding(SettingWidgetsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SettingWidgetsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.frBottomNativeAd = null;

    super.unbind();
  }
}
