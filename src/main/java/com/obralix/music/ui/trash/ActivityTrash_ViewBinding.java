/*
 * Binds ActivityTrash's annotated fields and handlers to views found under a source view, using
 * ButterKnife's required-view lookups, which fail when a view is missing. Click handlers are
 * wrapped in DebouncingOnClickListener, which drops clicks that arrive in quick succession. The
 * checkbox gets a plain checked-change listener, so programmatic setChecked calls also reach
 * checkOrUncheckAllSong. unbind undoes all of this and may run only once.
 */
package com.obralix.music.ui.trash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.utility.R;

public class ActivityTrash_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null while bound; unbind sets it to null and uses that to detect a second call.
   */
  private ActivityTrash target;

  /**
   * This field and the next four keep the views that have listeners, so unbind can remove those
   * listeners.
   */
  private View clearView;

  private View checkBoxView;

  private View sortView;

  private View restoreView;

  private View deleteView;

  public ActivityTrash_ViewBinding(final ActivityTrash target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // container and checkbox use the imported com.utility.R ids; every other view uses the app's
    // fully qualified R.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.rvSong = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.rv_song, "field 'rvSong'", RecyclerView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.frBannerBottom = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.fl_banner_bottom2, "field 'frBannerBottom'", FrameLayout.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.et_search, "field 'edtSearch'", EditText.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.iv_search, "field 'ivSearch'", ImageButton.class);
    // Looked up as a plain View so one reference serves both the field cast and the click
    // listener.
    view = Utils.findRequiredView(source, com.obralix.music.mp3.mp3player.R.id.iv_clear, "field 'ivClear' and method 'clearSearch'");
    target.ivClear = Utils.castView(view, com.obralix.music.mp3.mp3player.R.id.iv_clear, "field 'ivClear'", ImageButton.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearSearch();
      }
    });
    target.tvSongSelected = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.tv_song_selected, "field 'tvSongSelected'", TextView.class);
    target.llAction = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.ll_action, "field 'llAction'", ViewGroup.class);
    target.containerSort = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.ctl_sort, "field 'containerSort'", ViewGroup.class);
    target.containerSearch = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.container_search, "field 'containerSearch'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkBox' and method 'checkOrUncheckAllSong'");
    target.checkBox = Utils.castView(view, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    // The checked-change listener is not debounced and fires on every state change, whether it
    // comes from a tap or from code.
    checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.checkOrUncheckAllSong(isChecked);
      }
    });
    // iv_sort, ll_restore and ll_delete are bound only to methods, so the description names the
    // method and no field is assigned.
    view = Utils.findRequiredView(source, com.obralix.music.mp3.mp3player.R.id.iv_sort, "method 'sortSong'");
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sortSong();
      }
    });
    view = Utils.findRequiredView(source, com.obralix.music.mp3.mp3player.R.id.ll_restore, "method 'restoreSelectedSongs'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.restoreSelectedSongs();
      }
    });
    view = Utils.findRequiredView(source, com.obralix.music.mp3.mp3player.R.id.ll_delete, "method 'deletePerSelectedSongs'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deletePerSelectedSongs();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityTrash target = this.target;
    // A second unbind throws here instead of failing later on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.rvSong = null;
    target.emptyAdView = null;
    target.frBannerBottom = null;
    target.edtSearch = null;
    target.ivSearch = null;
    target.ivClear = null;
    target.tvSongSelected = null;
    target.llAction = null;
    target.containerSort = null;
    target.containerSearch = null;
    target.toolbar = null;
    target.checkBox = null;

    // Removing the listeners stops these views from keeping references to the activity's handlers.
    clearView.setOnClickListener(null);
    clearView = null;
    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    // The base binding is released last, after this class has cleared its own fields and
    // listeners.
    super.unbind();
  }
}
