/*
 * Connects WallpaperFragment's annotated fields and click handlers to the inflated layout, and
 * undoes this on unbind. The constructor looks up each view by id and casts the ones that back
 * fields. It gives five views listeners that call onPrevWallpaper, onNextWallpaper,
 * onSetWallpaper, onBack and fakeClick. The view fields keep those five views so unbind can remove
 * their listeners and drop every reference.
 */
package com.obralix.music.ui.wallpaper;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class WallpaperFragment_ViewBinding extends BaseFragment_ViewBinding {
  private WallpaperFragment target;

  /**
   * Each of these holds a view that received a click listener, kept so unbind can clear it.
   */
  private View view2131363450;

  private View view2131362588;

  private View view2131362608;

  private View view2131362029;

  private View view2131362646;

  @UiThread
  public WallpaperFragment_ViewBinding(final WallpaperFragment target, View source) {
    super(target, source);

    this.target = target;

    // The findRequired lookups throw an exception naming the field or method when the id is absent
    // from the layout, so a missing view surfaces at bind time.
    target.viewPaperWallpaper = Utils.findRequiredViewAsType(source, R.id.view_paper_wallpaper, "field 'viewPaperWallpaper'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_pre_bg, "field 'ivPreBg' and method 'onPrevWallpaper'");
    target.ivPreBg = Utils.castView(view, R.id.iv_pre_bg, "field 'ivPreBg'", AppCompatImageView.class);
    view2131362608 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been posted back,
    // so taps landing in the same frame run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevWallpaper();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_bg, "field 'ivNextBg' and method 'onNextWallpaper'");
    target.ivNextBg = Utils.castView(view, R.id.iv_next_bg, "field 'ivNextBg'", AppCompatImageView.class);
    view2131362588 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextWallpaper();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set_wallpaper, "field 'btnSetWallpaper' and method 'onSetWallpaper'");
    target.btnSetWallpaper = Utils.castView(view, R.id.btn_set_wallpaper, "field 'btnSetWallpaper'", AppCompatButton.class);
    view2131362029 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetWallpaper();
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_wallpaper_back, "method 'onBack'");
    view2131362646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // root_container and iv_wallpaper_back get listeners only; the fragment has no fields for
    // them.
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    view2131363450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    WallpaperFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of working on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPaperWallpaper = null;
    target.ivPreBg = null;
    target.ivNextBg = null;
    target.btnSetWallpaper = null;
    target.llBannerBottom = null;

    // The anonymous listeners capture the fragment, so removing them stops the views from holding
    // on to it.
    view2131362608.setOnClickListener(null);
    view2131362608 = null;
    view2131362588.setOnClickListener(null);
    view2131362588 = null;
    view2131362029.setOnClickListener(null);
    view2131362029 = null;
    view2131362646.setOnClickListener(null);
    view2131362646 = null;
    view2131363450.setOnClickListener(null);
    view2131363450 = null;

    // The base binding is released last, after this class's own references.
    super.unbind();
  }
}
