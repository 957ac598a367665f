/*
 * Attaches the wallpaper-effect activity's views to its fields and wires two click handlers, then
 * undoes all of it on unbind. The constructor first lets the base binding run. It then looks up
 * every required view in source, keeps the two clickable views so their listeners can be removed
 * later, and routes each click to a method on the target. unbind works only once: it clears the
 * target reference, nulls each field it set, detaches both listeners and finally hands over to the
 * base binding.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityCustomWallpaperEffect_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * The activity being bound; unbind sets it to null, and that is how a second unbind is
     * detected.
     */
    private ActivityCustomWallpaperEffect target;

    /**
     * Kept only so unbind can detach the click listener set on the accept button.
     */
    private View acceptView;

    /**
     * Kept for the same reason for the change-picture view, which has no field of its own on the
     * activity.
     */
    private View changePictureView;

    public ActivityCustomWallpaperEffect_ViewBinding(final ActivityCustomWallpaperEffect target,
            View source) {
        // The base binding runs first, so its bindings on the activity are in place before the
        // ones below.
        super(target, source);

        this.target = target;
        View view;

        // Each lookup throws if the id is missing from source or the view is not of the given
        // class, and the quoted text names the field in that error.
        target.toolbarChangeTheme = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarChangeTheme'", Toolbar.class);
        target.sbAlpha = Utils.findRequiredViewAsType(source, R.id.sb_alpha_vertical, "field 'sbAlpha'", VerticalRangeSeekBar.class);
        target.sbBlur = Utils.findRequiredViewAsType(source, R.id.sb_blur_vertical, "field 'sbBlur'", VerticalRangeSeekBar.class);
        target.rootContainer = Utils.findRequiredViewAsType(source, R.id.fl_preview_root_container, "field 'rootContainer'", ViewGroup.class);
        target.bgContainer = Utils.findRequiredView(source, R.id.preview_container, "field 'bgContainer'");
        target.imgBg = Utils.findRequiredViewAsType(source, R.id.iv_main_bg, "field 'imgBg'", ImageView.class);
        target.rvPrevTabs = Utils.findRequiredViewAsType(source, R.id.rv_theme_prev_tabs, "field 'rvPrevTabs'", RecyclerView.class);
        target.rvPrevListSong = Utils.findRequiredViewAsType(source, R.id.preview_rv_list_song, "field 'rvPrevListSong'", RecyclerView.class);
        target.icSearch = Utils.findRequiredViewAsType(source, R.id.ib_song_search, "field 'icSearch'", ImageView.class);
        target.icShuffle = Utils.findRequiredViewAsType(source, R.id.prev_iv_shuffle, "field 'icShuffle'", ImageView.class);
        target.icSort = Utils.findRequiredViewAsType(source, R.id.prev_iv_sort, "field 'icSort'", ImageView.class);
        target.tvSearch = Utils.findRequiredViewAsType(source, R.id.txt_search_title, "field 'tvSearch'", TextView.class);
        target.bgPlayer = Utils.findRequiredView(source, R.id.ll_player_main, "field 'bgPlayer'");
        target.progress = Utils.findRequiredView(source, R.id.player_progress_active, "field 'progress'");
        target.bgProgress = Utils.findRequiredView(source, R.id.player_progress_inactive, "field 'bgProgress'");
        target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayerTitle'", TextView.class);
        target.tvPlayerArtist = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayerArtist'", TextView.class);
        target.icPlayerPre = Utils.findRequiredViewAsType(source, R.id.prev_ic_pre, "field 'icPlayerPre'", ImageView.class);
        target.icPlayerPlay = Utils.findRequiredViewAsType(source, R.id.prev_ic_play, "field 'icPlayerPlay'", ImageView.class);
        target.icPlayerNext = Utils.findRequiredViewAsType(source, R.id.prev_ic_next, "field 'icPlayerNext'", ImageView.class);
        target.icPlayerList = Utils.findRequiredViewAsType(source, R.id.iv_queue_playing, "field 'icPlayerList'", ImageView.class);
        target.tvPlayerList = Utils.findRequiredViewAsType(source, R.id.tv_current_per_total, "field 'tvPlayerList'", TextView.class);
        target.ivPlayerWave = Utils.findRequiredViewAsType(source, R.id.iv_wave, "field 'ivPlayerWave'", ImageView.class);
        // Looked up once and used for both a field and a click handler, so the description names
        // both in any error.
        view = Utils.findRequiredView(source, R.id.iv_bt_accept, "field 'iv_bt_accept' and method 'btActionClick'");
        target.iv_bt_accept = Utils.castView(view, R.id.iv_bt_accept, "field 'iv_bt_accept'", ImageView.class);
        acceptView = view;
        // The debouncing listener drops rapid repeated clicks, so a quick double tap does not run
        // btActionClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btActionClick();
            }
        });
        // Bound only for its click; the activity gets no field for this view.
        view = Utils.findRequiredView(source, R.id.tv_change_picture, "method 'changePicClick'");
        changePictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changePicClick();
            }
        });
    }

    @Override
    public void unbind() {
        ActivityCustomWallpaperEffect target = this.target;
        // A second unbind fails here, since the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled so the activity does not keep its views alive after unbinding.
        target.toolbarChangeTheme = null;
        target.sbAlpha = null;
        target.sbBlur = null;
        target.rootContainer = null;
        target.bgContainer = null;
        target.imgBg = null;
        target.rvPrevTabs = null;
        target.rvPrevListSong = null;
        target.icSearch = null;
        target.icShuffle = null;
        target.icSort = null;
        target.tvSearch = null;
        target.bgPlayer = null;
        target.progress = null;
        target.bgProgress = null;
        target.tvPlayerTitle = null;
        target.tvPlayerArtist = null;
        target.icPlayerPre = null;
        target.icPlayerPlay = null;
        target.icPlayerNext = null;
        target.icPlayerList = null;
        target.tvPlayerList = null;
        target.ivPlayerWave = null;
        target.iv_bt_accept = null;

        // The anonymous listeners capture target, so removing them drops the views' references to
        // the activity.
        acceptView.setOnClickListener(null);
        acceptView = null;
        changePictureView.setOnClickListener(null);
        changePictureView = null;

        // Called last, after this class has released its own bindings.
        super.unbind();
    }
}
