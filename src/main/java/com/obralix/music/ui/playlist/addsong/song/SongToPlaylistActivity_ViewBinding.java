/*
 * Connects the activity's annotated view fields to the views in the given layout, and later
 * removes that wiring. The constructor first lets the base binding do its part and then looks up
 * each view by id. unbind clears the same fields and then delegates back to the base.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class SongToPlaylistActivity_ViewBinding extends BaseActivity_ViewBinding {

    /**
     * Cleared by unbind; a null value afterwards marks the binding as released.
     */
    private SongToPlaylistActivity target;

    /**
     * Kept so that unbind can still remove the click listener after the target's field has been
     * nulled.
     */
    private View fabCreatePlaylistView;

    public SongToPlaylistActivity_ViewBinding(final SongToPlaylistActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup fails with an error naming the field when the view id is missing
        // from the layout or has the wrong type.
        target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarSongToPl'", Toolbar.class);
        target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
        target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
        final View view = Utils.findRequiredView(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist' and method 'onCreatePlaylist'");
        target.fabCreatePlaylist = Utils.castView(view, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
        fabCreatePlaylistView = view;
        // The debouncing listener drops a click that arrives right after another one, so rapid
        // taps do not call onCreatePlaylist twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreatePlaylist();
            }
        });
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
        target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
    }

    @Override
    public void unbind() {
        SongToPlaylistActivity target = this.target;
        // A second call to unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarSongToPl = null;
        target.appBarSongToPl = null;
        target.rvSongToPlData = null;
        target.fabCreatePlaylist = null;
        target.llBannerBottom = null;
        target.container = null;
        target.llAdsContainerEmptySong = null;
        target.ivSongToPlNoPl = null;
        target.tvSongToPlNoPl = null;

        // Removing the listener stops the view from keeping a reference to the activity.
        fabCreatePlaylistView.setOnClickListener(null);
        fabCreatePlaylistView = null;

        // The base class's fields are released last, after this class's own.
        super.unbind();
    }
}
