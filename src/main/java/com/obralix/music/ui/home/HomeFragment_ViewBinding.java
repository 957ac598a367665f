/*
 * Binds the recycler and the ad container of HomeFragment's layout to its fields, failing if
 * either id is absent or has the wrong type. unbind clears both fields and then the base bindings,
 * and throws IllegalStateException if it is called twice.
 */
package com.obralix.music.ui.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class HomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    super(target, source);

    this.target = target;

    target.rvDataSection = Utils.findRequiredViewAsType(source, R.id.rv_data_section, "field 'rvDataSection'", RecyclerView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.container_ad, "field 'adContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDataSection = null;
    target.adContainer = null;

    super.unbind();
  }
}
