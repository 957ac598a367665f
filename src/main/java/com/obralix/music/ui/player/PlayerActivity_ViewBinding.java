/*
 * Connects a PlayerActivity to its inflated layout. The constructor looks up each required view by
 * id, casts it and stores it in the activity's fields. It also attaches debounced click listeners
 * that forward taps on four buttons to activity methods. The clickable views are kept in this
 * object's own fields so unbind can detach their listeners later. unbind may run only once after
 * construction: it clears the activity fields and the listeners, then releases the base binding.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class PlayerActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The bound activity. It is set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private PlayerActivity activity;

  /**
   * These views carry click listeners and are kept only so unbind can remove those listeners. The
   * more button is also stored in an activity field.
   */
  private View moreButton;
  private View backButton;
  private View timerButton;
  private View backgroundButton;

  public PlayerActivity_ViewBinding(final PlayerActivity activity, View view) {
    super(activity, view);
    this.activity = activity;

    activity.ivPlayerBackground =
      Utils.findRequiredViewAsType(view, R.id.iv_player_background, "field 'ivPlayerBackground'",
        AppCompatImageView.class);
    activity.pagerPlayer =
      Utils.findRequiredViewAsType(view, R.id.pager_player, "field 'pagerPlayer'", ViewPager.class);
    activity.frPlayerControls =
      Utils.findRequiredViewAsType(view, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
    // One view serves two bindings: an activity field and a click target. The description names
    // both, so a missing id produces an error that mentions each use.
    View clickView =
      Utils.findRequiredView(view, R.id.ib_player_more, "field 'ibPlayerMore' and method 'onShowMoreOptions'");
    activity.ibPlayerMore = Utils.castView(clickView, R.id.ib_player_more, "field 'ibPlayerMore'", ImageButton.class);
    moreButton = clickView;
    // DebouncingOnClickListener ignores further clicks until its reset runs, so a rapid double tap
    // calls onShowMoreOptions only once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onShowMoreOptions();
      }
    });
    activity.llBannerBottom =
      Utils.findRequiredViewAsType(view, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    activity.viewPagerIndicator =
      Utils.findRequiredViewAsType(view, R.id.view_pager_indicator, "field 'viewPagerIndicator'",
        ViewPagerIndicator.class);
    // The back, timer and background buttons are bound only as click targets, and the activity
    // gets no field for them.
    clickView = Utils.findRequiredView(view, R.id.ib_player_back, "method 'onBack'");
    backButton = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onBack();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.ib_player_timer, "method 'onSetTimer'");
    timerButton = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSetTimer();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.ib_player_setting_background, "method 'onSetBackground'");
    backgroundButton = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSetBackground();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local and then nulled, so a repeated call throws
    // IllegalStateException instead of touching fields that are already cleared.
    PlayerActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.ivPlayerBackground = null;
    activity.pagerPlayer = null;
    activity.frPlayerControls = null;
    activity.ibPlayerMore = null;
    activity.llBannerBottom = null;
    activity.viewPagerIndicator = null;

    // Removing the listeners drops the anonymous classes' references to the activity before the
    // views are forgotten.
    moreButton.setOnClickListener(null);
    moreButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    timerButton.setOnClickListener(null);
    timerButton = null;
    backgroundButton.setOnClickListener(null);
    backgroundButton = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
