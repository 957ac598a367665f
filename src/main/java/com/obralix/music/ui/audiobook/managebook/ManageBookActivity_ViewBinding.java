/*
 * Connects ManageBookActivity's layout to the activity's fields and handlers. Single views get
 * their own listener: clear calls clearSearch and check-all calls checkAllSong. The six bottom
 * actions are looked up in a loop over ACTION_IDS, and each is given a listener that forwards the
 * tapped view to onClicked. unbind undoes this in order: it nulls the activity's fields, detaches
 * and drops every kept listener view, then lets the parent binding clear its part, and it throws
 * if called a second time.
 */
package com.obralix.music.ui.audiobook.managebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

/**
 * Binds the manage-audiobooks screen: its fields, check-all and clear, and the six bottom actions
 * that all go to onClicked.
 */
public class ManageBookActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Slot i of actionViews always holds the view for ACTION_IDS[i]; adding an action here is
   * enough, because the array length and both loops follow this table.
   */
  private static final int[] ACTION_IDS = {R.id.tv_add_to, R.id.tv_delete, R.id.tv_play,
      R.id.tv_favorites, R.id.tv_remove_from, R.id.tv_more};

  private ManageBookActivity target;

  private View viewCheckAll;

  private View viewClear;

  /**
   * The array itself is final and reused; unbind only nulls its entries.
   */
  private final View[] actionViews = new View[ACTION_IDS.length];

  public ManageBookActivity_ViewBinding(final ManageBookActivity target, View source) {
    super(target, source);
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.ll_toolbar, "field 'toolbar'", Toolbar.class);
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvSongs'", RecyclerView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layoutSearch, "field 'layoutSearch'", ViewGroup.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'edtSearch'", EditText.class);
    // Looked up once as a View so the error can mention both the field and the method; castView
    // then checks that the view really is an ImageView.
    View view = Utils.findRequiredView(source, R.id.btnClear, "field 'ivClear' and method 'clearSearch'");
    target.ivClear = Utils.castView(view, R.id.btnClear, "field 'ivClear'", ImageView.class);
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearch();
      }
    });
    target.containerBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'containerBottom'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_check_all, "field 'ivCheckAll' and method 'checkAllSong'");
    target.ivCheckAll = Utils.castView(view, R.id.iv_check_all, "field 'ivCheckAll'", ImageView.class);
    viewCheckAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkAllSong();
      }
    });
    target.nativeAdsContainer = Utils.findRequiredViewAsType(source, R.id.native_ads_container, "field 'nativeAdsContainer'", ViewGroup.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    // For example, i = 1 binds tv_delete; its listener passes the tapped view to onClicked, which
    // is how a single handler can tell the six actions apart. If any id is missing, the error says
    // only "method 'onClicked'", not which id failed.
    for (int i = 0; i < ACTION_IDS.length; i++) {
      actionViews[i] = Utils.findRequiredView(source, ACTION_IDS[i], "method 'onClicked'");
      actionViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClicked(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    ManageBookActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvSongs = null;
    target.emptyAdView = null;
    target.layoutSearch = null;
    target.edtSearch = null;
    target.ivClear = null;
    target.containerBottom = null;
    target.ivCheckAll = null;
    target.nativeAdsContainer = null;
    target.frAdTopContainer = null;

    viewClear.setOnClickListener(null);
    viewClear = null;
    viewCheckAll.setOnClickListener(null);
    viewCheckAll = null;
    // Runs only after the target check above, so the entries are still the views bound by the
    // constructor and none is null here.
    for (int i = 0; i < actionViews.length; i++) {
      actionViews[i].setOnClickListener(null);
      actionViews[i] = null;
    }

    super.unbind();
  }
}
