/*
 * Wires FolderFragment's view fields and listeners to its inflated view tree. Most ids only fill
 * fields. The root switch also gets a touch listener and the search box a debounced click
 * listener. Both of those views are kept so unbind can detach their listeners. unbind then nulls
 * every field and throws if called twice.
 */
package com.obralix.music.ui.folder.list;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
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

public class FolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FolderFragment target;

  private View viewShowRoot;

  private View viewSearchBox;

  /**
   * Suppresses the lint warning about setting a touch listener on a view without calling
   * performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public FolderFragment_ViewBinding(final FolderFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvFolders = Utils.findRequiredViewAsType(source, R.id.rv_folders, "field 'rvFolders'", RecyclerView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.ivNoFolders = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivNoFolders'", ImageView.class);
    target.llAdsContainerEmptyFolder = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyFolder'", LinearLayout.class);
    target.tvNoFolders = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoFolders'", TextView.class);
    target.frTreeFolder = Utils.findRequiredViewAsType(source, R.id.fr_tree_folder, "field 'frTreeFolder'", FrameLayout.class);
    target.frfolderDetail = Utils.findRequiredViewAsType(source, R.id.fr_folder_details, "field 'frfolderDetail'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_show_root, "field 'swShowRoot' and method 'switchStatus'");
    // castView checks that the view found is a SwitchCompat before assigning it.
    target.swShowRoot = Utils.castView(view, R.id.btn_show_root, "field 'swShowRoot'", SwitchCompat.class);
    viewShowRoot = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Casts the touched view to SwitchCompat and passes switchStatus's result straight back,
        // so returning true consumes the event.
        return target.switchStatus(Utils.castParam(p0, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), p1);
      }
    });
    // The search box serves as both the rootOnAccess field and the fakeClick target.
    view = Utils.findRequiredView(source, R.id.box_search, "field 'rootOnAccess' and method 'fakeClick'");
    target.rootOnAccess = view;
    viewSearchBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FolderFragment target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolders = null;
    target.swipeRefreshFolders = null;
    target.ivNoFolders = null;
    target.llAdsContainerEmptyFolder = null;
    target.tvNoFolders = null;
    target.frTreeFolder = null;
    target.frfolderDetail = null;
    target.swShowRoot = null;
    target.rootOnAccess = null;

    // Detaches the touch and click listeners so the views stop referencing the fragment.
    viewShowRoot.setOnTouchListener(null);
    viewShowRoot = null;
    viewSearchBox.setOnClickListener(null);
    viewSearchBox = null;

    // The base class releases its own bindings last.
    super.unbind();
  }
}
