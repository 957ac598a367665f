/*
 * Binds a SongSelectionFragment's fields to views found under the given root view, and sends
 * clicks on its action buttons to the fragment's single onClicked(View) handler; unbind undoes all
 * of it. The constructor needs the fragment's layout already in place, because every lookup is
 * required and Butter Knife's Utils throws an IllegalStateException when an id is missing or the
 * view has the wrong type. The binder keeps its own references to the clickable views, so unbind
 * can detach their listeners after the fragment's fields are cleared. The superclass binds its
 * fields before these and releases them after.
 */
package com.obralix.music.ui.songs.selection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class SongSelectionFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Holds the fragment only between construction and unbind; a null value marks the binding as
     * already released.
     */
    private SongSelectionFragment target;

    /**
     * These views are kept only so unbind can remove their listeners. For play, delete and more
     * they are the sole reference, because the fragment has no field for those views.
     */
    private View viewSelectAll;

    private View viewRemoveFrom;

    private View viewAddTo;

    private View viewDelete;

    private View viewFavorites;

    private View viewAddToBlackList;

    private View viewUnfavorite;

    private View viewClear;

    private View viewCheckAll;

    private View viewPlay;

    private View viewMore;

    public SongSelectionFragment_ViewBinding(final SongSelectionFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each description string names the field or method being bound and appears in the
        // exception message when the lookup fails.
        target.ivMainBackground = Utils.findRequiredViewAsType(source, R.id.iv_main_bg, "field 'ivMainBackground'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        View view;
        // The select-all view is both stored on the fragment and wired to onClicked, so it is
        // looked up once as a plain View and then cast to AppCompatImageView.
        view = Utils.findRequiredView(source, R.id.iv_select_all, "field 'ivSelectAll' and method 'onClicked'");
        target.ivSelectAll = Utils.castView(view, R.id.iv_select_all, "field 'ivSelectAll'", AppCompatImageView.class);
        viewSelectAll = view;
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending, so a rapid double tap reaches onClicked once. Every button here shares
        // onClicked, which has to tell them apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        target.swipeRefreshSongs = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshSongs'", SwipeRefreshLayout.class);
        target.rvItems = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvItems'", RecyclerView.class);
        target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", ViewGroup.class);
        target.containerBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'containerBottom'", ViewGroup.class);

        // The action items are stored on the fragment as plain Views, so no cast is made for them.
        view = Utils.findRequiredView(source, R.id.tv_remove_from, "field 'itemRemoveFrom' and method 'onClicked'");
        target.itemRemoveFrom = view;
        viewRemoveFrom = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_add_to, "field 'itemAddTo' and method 'onClicked'");
        target.itemAddTo = view;
        viewAddTo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_unfavorite, "field 'itemUnfavorite' and method 'onClicked'");
        target.itemUnfavorite = view;
        viewUnfavorite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_favorites, "field 'itemFavorites' and method 'onClicked'");
        target.itemFavorites = view;
        viewFavorites = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });

        // The container id, and the checkbox id further down, come from another module's R class,
        // so the layout must declare those ids rather than ones from the app's own resources.
        target.container = Utils.findRequiredViewAsType(source, com.utility.R.id.container, "field 'container'", ViewGroup.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
        target.nativeAdsContainer = Utils.findRequiredViewAsType(source, R.id.native_ads_container, "field 'nativeAdsContainer'", ViewGroup.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);

        view = Utils.findRequiredView(source, R.id.btnAddToBlackList, "field 'btnAddToBlackList' and method 'onClicked'");
        target.btnAddToBlackList = view;
        viewAddToBlackList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'edtSearch'", EditText.class);
        // The field name and the id differ here: ivClear is bound to the btnClear view.
        view = Utils.findRequiredView(source, R.id.btnClear, "field 'ivClear' and method 'onClicked'");
        target.ivClear = Utils.castView(view, R.id.btnClear, "field 'ivClear'", ImageView.class);
        viewClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layoutSearch, "field 'layoutSearch'", ViewGroup.class);
        target.containerCheckAll = Utils.findRequiredViewAsType(source, R.id.rl_actions, "field 'containerCheckAll'", ViewGroup.class);

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvName'", TextView.class);
        target.tvPath = Utils.findRequiredViewAsType(source, R.id.tv_group_path, "field 'tvPath'", TextView.class);
        target.checkAll = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkAll'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.ll_check_all, "field 'llCheckAll' and method 'onClicked'");
        target.llCheckAll = Utils.castView(view, R.id.ll_check_all, "field 'llCheckAll'", ViewGroup.class);
        viewCheckAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        // Play, delete and more only get a listener; nothing is assigned to the fragment for them.
        view = Utils.findRequiredView(source, R.id.tv_play, "method 'onClicked'");
        viewPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClicked'");
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_more, "method 'onClicked'");
        viewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read and nulled first, so a second unbind throws before any view is
        // touched.
        SongSelectionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivMainBackground = null;
        target.toolbar = null;
        target.ivSelectAll = null;
        target.swipeRefreshSongs = null;
        target.rvItems = null;
        target.appBar = null;
        target.containerBottom = null;
        target.itemRemoveFrom = null;
        target.itemAddTo = null;
        target.itemUnfavorite = null;
        target.itemFavorites = null;
        target.container = null;
        target.emptyAdView = null;
        target.nativeAdsContainer = null;
        target.frAdTopContainer = null;
        target.btnAddToBlackList = null;
        target.edtSearch = null;
        target.ivClear = null;
        target.layoutSearch = null;
        target.containerCheckAll = null;
        target.tvName = null;
        target.tvPath = null;
        target.checkAll = null;
        target.llCheckAll = null;

        // Each anonymous listener captures target, so removing it stops the views from keeping the
        // fragment reachable after unbind.
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewRemoveFrom.setOnClickListener(null);
        viewRemoveFrom = null;
        viewAddTo.setOnClickListener(null);
        viewAddTo = null;
        viewUnfavorite.setOnClickListener(null);
        viewUnfavorite = null;
        viewFavorites.setOnClickListener(null);
        viewFavorites = null;
        viewAddToBlackList.setOnClickListener(null);
        viewAddToBlackList = null;
        viewClear.setOnClickListener(null);
        viewClear = null;
        viewCheckAll.setOnClickListener(null);
        viewCheckAll = null;
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewMore.setOnClickListener(null);
        viewMore = null;

        // The superclass releases its own bindings last, which reverses the constructor's order,
        // where it bound first.
        super.unbind();
    }
}
