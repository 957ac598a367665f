/*
 * Binds the blacklist activity's views: the constructor finds each required view in the source and
 * assigns it to the activity's field, and unbind sets those fields back to null.
 */
package com.obralix.music.ui.exclude;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.yalantis.ucrop.R;

/**
 * Calls to findRequiredView and findRequiredViewAsType use a description string to name the field
 * in their failure message if a view is missing or has the wrong type.
 */
public class BlacklistActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BlacklistActivity target;

  public BlacklistActivity_ViewBinding(BlacklistActivity target, View source) {
    super(target, source);

    this.target = target;

    // The unqualified R here is the ucrop library's class, matching the id used on the activity's
    // field.
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
    target.toolbar = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.hiddenFragContainer = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.fr_exclude_folder, "field 'hiddenFragContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    BlacklistActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBannerBottom = null;
    target.container = null;
    target.toolbar = null;
    target.hiddenFragContainer = null;

    // The superclass unbinds its own fields last, after this class has cleared its own.
    super.unbind();
  }
}
