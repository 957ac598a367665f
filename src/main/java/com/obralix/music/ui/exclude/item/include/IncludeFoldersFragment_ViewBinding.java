/*
 * Connects IncludeFoldersFragment's view fields and click handler to the inflated layout. The
 * constructor looks up each required view by id and stores it on the fragment. It also hangs
 * debounced listeners on the search and sort icons, both calling onClickView, and keeps those two
 * views so unbind can detach their listeners. unbind clears every field and listener, then the
 * base binding.
 */
package com.obralix.music.ui.exclude.item.include;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class IncludeFoldersFragment_ViewBinding extends BaseFragment_ViewBinding {
    private IncludeFoldersFragment target;

    private View viewSort;
    private View viewSearch;

    public IncludeFoldersFragment_ViewBinding(IncludeFoldersFragment target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or of another type, so the layout
        // must contain all four views.
        target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.tvPinFolder = Utils.findRequiredViewAsType(source, R.id.tv_pin_folder, "field 'tvPinFolder'", TextView.class);
        target.containerSort = Utils.findRequiredViewAsType(source, R.id.ctl_sort, "field 'containerSort'", ViewGroup.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClickView'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_sort, "method 'onClickView'");
        viewSort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    public void unbind() {
        IncludeFoldersFragment target = this.target;
        // A second unbind call throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvExInSongs = null;
        target.emptyAdView = null;
        target.tvPinFolder = null;
        target.containerSort = null;

        // Listeners are removed so the icons no longer refer to the fragment.
        viewSearch.setOnClickListener(null);
        viewSearch = null;
        viewSort.setOnClickListener(null);
        viewSort = null;

        super.unbind();
    }
}
