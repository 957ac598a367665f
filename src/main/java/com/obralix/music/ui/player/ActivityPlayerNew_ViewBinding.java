/*
 * Connects ActivityPlayerNew's bound fields to views found in the given source by id, using
 * ButterKnife's required lookups, which throw if a view is missing or of the wrong type. The close
 * and more buttons get debounced click listeners that call the activity's handlers, and the tabs
 * list holds the queue, song and lyrics views in that order. unbind reverses all of it: it nulls
 * every field, removes both click listeners, and throws if called a second time.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityPlayerNew_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the bound activity until unbind; a null here marks bindings as already cleared.
   */
  private ActivityPlayerNew target19;

  /**
   * Kept so unbind can detach the close button's click listener.
   */
  private View btnCloseView;

  private View btnMoreView;

  public ActivityPlayerNew_ViewBinding(ActivityPlayerNew target, View source) {
    super(target, source);
    target19 = target;

    View view;
    target.layoutToolbar = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'layoutToolbar'", ConstraintLayout.class);
    target.tabQueue = Utils.findRequiredViewAsType(source, R.id.tab_queue, "field 'tabQueue'", TextView.class);
    target.tabSong = Utils.findRequiredViewAsType(source, R.id.tab_song, "field 'tabSong'", TextView.class);
    target.tabLyrics = Utils.findRequiredViewAsType(source, R.id.tab_lyrics, "field 'tabLyrics'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", ViewGroup.class);
    // Looked up as a plain view first, then cast, so the same view can both fill the field and
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onButtonCloseClicked'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", AppCompatImageView.class);
    btnCloseView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive too close together, so a fast
    // double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onButtonMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", AppCompatImageView.class);
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through to the more-button handler.
        target.onButtonMoreClicked(p0);
      }
    });
    target.pagerPlayer = Utils.findRequiredViewAsType(source, R.id.pager_player, "field 'pagerPlayer'", ViewPager.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mainContainer'", ViewGroup.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_main_bg, "field 'ivBg'", ImageView.class);
    target.nativeAdsContainer = Utils.findRequiredViewAsType(source, R.id.native_ads_container, "field 'nativeAdsContainer'", ViewGroup.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mLoading'", ProgressBar.class);
    target.ivCheckLyric = Utils.findRequiredViewAsType(source, R.id.iv_check_lyric, "field 'ivCheckLyric'", ImageView.class);
    // Repeats the lookups of the three tab views; nulls are filtered out, and the list order sets
    // which page each tab index maps to.
    target.tabs = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.tab_queue, "field 'tabs'"), 
        Utils.findRequiredView(source, R.id.tab_song, "field 'tabs'"), 
        Utils.findRequiredView(source, R.id.tab_lyrics, "field 'tabs'"));
  }

  @Override
  public void unbind() {
    ActivityPlayerNew target = target19;
    // A second unbind call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target19 = null;

    target.layoutToolbar = null;
    target.tabQueue = null;
    target.tabSong = null;
    target.tabLyrics = null;
    target.tabLayout = null;
    target.btnClose = null;
    target.btnMore = null;
    target.pagerPlayer = null;
    target.mainContainer = null;
    target.ivBg = null;
    target.nativeAdsContainer = null;
    target.mLoading = null;
    target.ivCheckLyric = null;
    target.tabs = null;

    // Listeners are removed before super.unbind so the buttons no longer hold the activity.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;

    super.unbind();
  }
}
