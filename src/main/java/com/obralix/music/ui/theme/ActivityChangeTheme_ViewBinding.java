/*
 * Binds the views of the theme list screen into fields of an ActivityChangeTheme: a toolbar and
 * its title, a bottom layout, a container, four RecyclerViews of themes and four count text views.
 * The constructor fills every field from the source view after the base binding runs. unbind
 * clears them before delegating to the base, and it sets no listeners. A second unbind call throws
 * because target is already null.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityChangeTheme_ViewBinding extends BaseActivity_ViewBinding {
  private ActivityChangeTheme target;

  public ActivityChangeTheme_ViewBinding(ActivityChangeTheme target, View source) {
    super(target, source);

    this.target = target;

    target.toolbarChangeTheme = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarChangeTheme'", Toolbar.class);
    // This id and the next come from other modules' R classes, yet the lookup still searches this
    // source view, so the layout must hold views with those ids or binding fails.
    target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
    target.rvThemes = Utils.findRequiredViewAsType(source, R.id.rv_themes, "field 'rvThemes'", RecyclerView.class);
    target.rvSingColorThemes = Utils.findRequiredViewAsType(source, R.id.rv_themes_sing_color, "field 'rvSingColorThemes'", RecyclerView.class);
    target.rvImgThemes = Utils.findRequiredViewAsType(source, R.id.rv_themes_img, "field 'rvImgThemes'", RecyclerView.class);
    target.rvYcThemes = Utils.findRequiredViewAsType(source, R.id.rv_themes_cusphoto, "field 'rvYcThemes'", RecyclerView.class);
    target.twocolornumberTv = Utils.findRequiredViewAsType(source, R.id.tv_themes_twocolor_number, "field 'twocolornumberTv'", TextView.class);
    target.onecolornumberTv = Utils.findRequiredViewAsType(source, R.id.tv_themes_single_number, "field 'onecolornumberTv'", TextView.class);
    target.imgnumberTv = Utils.findRequiredViewAsType(source, R.id.tv_themes_img_number, "field 'imgnumberTv'", TextView.class);
    target.yphotonumberTv = Utils.findRequiredViewAsType(source, R.id.tv_themes_yphoto_number, "field 'yphotonumberTv'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityChangeTheme target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target before the fields marks this binding as spent, so the check above rejects a
    // second call.
    this.target = null;

    target.toolbarChangeTheme = null;
    target.llBannerBottom = null;
    target.container = null;
    target.rvThemes = null;
    target.rvSingColorThemes = null;
    target.rvImgThemes = null;
    target.rvYcThemes = null;
    target.twocolornumberTv = null;
    target.onecolornumberTv = null;
    target.imgnumberTv = null;
    target.yphotonumberTv = null;
    target.toolbarTitle = null;

    // Base fields are cleared after this class's own, reversing the constructor's order.
    super.unbind();
  }
}
