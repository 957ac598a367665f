/*
 * Binds each view field of DirectoryFragment to its view in the inflated layout by id, and clears
 * the fields again on unbind. The base class binds and unbinds its own fields through the super
 * calls. After unbind the fragment's view fields are null, which is why the fragment checks
 * several of them for null.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class DirectoryFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept so unbind knows which fragment to clear; it becomes null on the first unbind, which is
   * how a second call is detected.
   */
  private DirectoryFragment target;

  @UiThread
  public DirectoryFragment_ViewBinding(DirectoryFragment target, View source) {
    super(target, source);
    this.target = target;

    // ButterKnife's required lookup throws if the id is missing from the layout or the view is not
    // of the given type, naming the field in the message.
    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_audio, "field 'rvFolder'", RecyclerView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.tvCurrentPath = Utils.findRequiredViewAsType(source, R.id.tv_current_path, "field 'tvCurrentPath'", TextView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_container, "field 'rootView'", ViewGroup.class);
    target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAds'", ViewGroup.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.frMiniPlayerContainer = Utils.findRequiredViewAsType(source, R.id.fr_mini_player_container, "field 'frMiniPlayerContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DirectoryFragment target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolder = null;
    target.swipeRefreshFolders = null;
    target.tvCurrentPath = null;
    target.emptyAdView = null;
    target.tvTitle = null;
    target.toolbar = null;
    target.rootView = null;
    target.frBottomNativeAds = null;
    target.frAdTopContainer = null;
    target.frMiniPlayerContainer = null;

    // Fields of this class are cleared first, then the base class clears its own.
    super.unbind();
  }
}
