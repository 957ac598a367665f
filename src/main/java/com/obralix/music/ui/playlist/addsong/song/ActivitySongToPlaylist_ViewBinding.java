/*
 * Connects ActivitySongToPlaylist's view fields to the views in the given source by id, and routes
 * clicks on the floating button to onCreatePlaylist. Every lookup is required, so the layout must
 * already be set when the constructor runs. unbind undoes this once, nulling each field and
 * removing the click listener.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivitySongToPlaylist_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Held until unbind; null marks this binding as already cleared.
     */
    private ActivitySongToPlaylist target;

    /**
     * Kept separately so unbind can still remove the click listener after it has nulled the
     * target's own fabCreatePlaylist field.
     */
    private View fabCreatePlaylistView;

    public ActivitySongToPlaylist_ViewBinding(final ActivitySongToPlaylist target, View source) {
        // The base class binds its own fields first, and its unbind runs last.
        super(target, source);

        this.target = target;

        // A required lookup throws if the id is missing or the view is of another type; the quoted
        // text names the field in that error.
        target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarSongToPl'", Toolbar.class);
        target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarSongToPl'", LinearLayout.class);
        target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
        // Fetched as a plain View first because the same view serves both the fabCreatePlaylist
        // field and the click handler.
        View view = Utils.findRequiredView(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist' and method 'onCreatePlaylist'");
        target.fabCreatePlaylist = Utils.castView(view, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
        fabCreatePlaylistView = view;
        // The debouncing listener ignores clicks that follow too closely on one another, so a
        // quick double tap reaches onCreatePlaylist once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreatePlaylist();
            }
        });
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
        target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
        target.searchBoxContain = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'searchBoxContain'", LinearLayout.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ActivitySongToPlaylist target = this.target;
        // Calling unbind a second time throws, since the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarSongToPl = null;
        target.appBarSongToPl = null;
        target.rvSongToPlData = null;
        target.fabCreatePlaylist = null;
        target.container = null;
        target.llAdsContainerEmptySong = null;
        target.ivSongToPlNoPl = null;
        target.tvSongToPlNoPl = null;
        target.searchBoxContain = null;
        target.toolbarTitle = null;

        // Removing the listener drops the view's reference to the activity through the anonymous
        // click handler.
        fabCreatePlaylistView.setOnClickListener(null);
        fabCreatePlaylistView = null;

        super.unbind();
    }
}
