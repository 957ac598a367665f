/*
 * Connects ManagePlaylistFragment's annotated view fields to views in its inflated layout and
 * clears them again. The constructor runs from ButterKnife.bind in onCreateView: the superclass
 * binds its own fields first, then each field here is looked up by id in the root view. unbind
 * runs from onDestroyView through the stored Unbinder and nulls the same fields, so the fragment
 * holds no views after its view is destroyed.
 */
package com.obralix.music.ui.playlist.manage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class ManagePlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ManagePlaylistFragment target;

  public ManagePlaylistFragment_ViewBinding(ManagePlaylistFragment target, View source) {
    super(target, source);
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view is not of the requested
    // class. The quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
    target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvPlaylist'", RecyclerView.class);
    target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
    target.ivSelectAll = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'ivSelectAll'", AppCompatImageView.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'btnDelete'", AppCompatTextView.class);
    target.btnBackup = Utils.findRequiredViewAsType(source, R.id.tv_backup, "field 'btnBackup'", AppCompatTextView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.llManageInfo = Utils.findRequiredViewAsType(source, R.id.ll_manage_info, "field 'llManageInfo'", ViewGroup.class);
    target.llBottomActions = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'llBottomActions'", ViewGroup.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ManagePlaylistFragment target = this.target;
    // A second unbind on the same binding throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.swipeRefreshPlaylist = null;
    target.rvPlaylist = null;
    target.tvTotalItems = null;
    target.ivSelectAll = null;
    target.btnDelete = null;
    target.btnBackup = null;
    target.emptyAdView = null;
    target.llManageInfo = null;
    target.llBottomActions = null;
    target.frAdTopContainer = null;
    target.frBottomNativeAd = null;

    // The subclass fields are cleared before the superclass releases its own bindings, the reverse
    // of the order used when binding.
    super.unbind();
  }
}
