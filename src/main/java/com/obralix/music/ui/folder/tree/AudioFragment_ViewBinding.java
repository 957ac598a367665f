/*
 * Connects AudioFragment's annotated fields and handlers to the views of its inflated layout. The
 * constructor looks up each required view by id, assigns it to the fragment, and attaches
 * listeners that forward touches on the switch to switchStatus and clicks on the search box and
 * root container to fakeClick. unbind nulls the fragment's view fields, detaches every listener
 * and then lets the base class clear its own bindings; calling it a second time throws.
 */
package com.obralix.music.ui.folder.tree;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AudioFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private AudioFragment target;

  /**
   * Views given listeners are kept so unbind can detach them.
   */
  private View viewShowRoot;

  private View viewBoxSearch;

  private View viewRootContainer;

  @SuppressLint("ClickableViewAccessibility")
  public AudioFragment_ViewBinding(final AudioFragment target, View source) {
    // The base class binds the members declared in the parent fragment first.
    super(target, source);

    this.target = target;

    View view;
    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_audio, "field 'rvFolder'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_show_root, "field 'swShowRoot' and method 'switchStatus'");
    target.swShowRoot = Utils.castView(view, R.id.btn_show_root, "field 'swShowRoot'", SwitchCompat.class);
    viewShowRoot = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The touched view is checked to be a SwitchCompat before being handed to switchStatus.
        return target.switchStatus(Utils.castParam(v, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), event);
      }
    });
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.tvCurrentPath = Utils.findRequiredViewAsType(source, R.id.tv_current_path, "field 'tvCurrentPath'", TextView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.box_search, "field 'rootOnAccess' and method 'fakeClick'");
    target.rootOnAccess = view;
    viewBoxSearch = view;
    // DebouncingOnClickListener drops further clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick(v);
      }
    });
    // The root container gets only a click handler, with no field assigned.
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    viewRootContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AudioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolder = null;
    target.swShowRoot = null;
    target.swipeRefreshFolders = null;
    target.tvCurrentPath = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.rootOnAccess = null;

    // Listeners capture the fragment, so removing them stops the views from holding it after
    // unbind.
    viewShowRoot.setOnTouchListener(null);
    viewShowRoot = null;
    viewBoxSearch.setOnClickListener(null);
    viewBoxSearch = null;
    viewRootContainer.setOnClickListener(null);
    viewRootContainer = null;

    super.unbind();
  }
}
