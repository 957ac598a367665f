/*
 * Connects AddShortcutFragment's view fields to the views of its inflated layout and clears them
 * again. The constructor looks each view up by id in the source view, checks its type and writes
 * it into the fragment's package-visible fields; unbind reverses that. ButterKnife.bind in the
 * fragment's onCreateView returns this binding as the Unbinder that onDestroyView calls.
 */
package com.obralix.music.shortcut.add;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class AddShortcutFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null from construction until the first unbind; clearing it marks the binding as used up.
     */
    private AddShortcutFragment target;

    public AddShortcutFragment_ViewBinding(AddShortcutFragment target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing from the layout or the view
        // has another type. A layout that drops one of these ids therefore fails at bind time
        // rather than later.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
        target.tvPLayList = Utils.findRequiredViewAsType(source, R.id.tv_playlist, "field 'tvPLayList'", TextView.class);
        target.rvPlayList = Utils.findRequiredViewAsType(source, R.id.rv_playlist, "field 'rvPlayList'", RecyclerView.class);

        target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'tvAlbum'", TextView.class);
        target.rvAlbum = Utils.findRequiredViewAsType(source, R.id.rv_album, "field 'rvAlbum'", RecyclerView.class);

        target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist, "field 'tvArtist'", TextView.class);
        target.rvArtist = Utils.findRequiredViewAsType(source, R.id.rv_artist, "field 'rvArtist'", RecyclerView.class);

        target.tvFolder = Utils.findRequiredViewAsType(source, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'rvFolder'", RecyclerView.class);

        target.tvGenre = Utils.findRequiredViewAsType(source, R.id.tv_genre, "field 'tvGenre'", TextView.class);
        target.rvGenre = Utils.findRequiredViewAsType(source, R.id.rv_genre, "field 'rvGenre'", RecyclerView.class);

        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", ViewGroup.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.containerAllSongs = Utils.findRequiredViewAsType(source, R.id.ll_all_songs, "field 'containerAllSongs'", ViewGroup.class);
        target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'",
                ViewGroup.class);
    }

    @Override
    public void unbind() {
        AddShortcutFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling these fields is what makes the fragment's null checks in updateViewState,
        // showContent and the other callbacks return early once the view is destroyed.
        target.toolbar = null;
        target.tvPLayList = null;
        target.rvPlayList = null;
        target.tvAlbum = null;
        target.rvAlbum = null;
        target.tvArtist = null;
        target.rvArtist = null;
        target.tvFolder = null;
        target.rvFolder = null;
        target.tvGenre = null;
        target.rvGenre = null;
        target.emptyAdView = null;
        target.contentView = null;
        target.progressBar = null;
        target.containerAllSongs = null;
        target.frBottomNativeAd = null;

        // The base binding clears its own fields last.
        super.unbind();
    }
}
