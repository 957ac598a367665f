/*
 * Ties FloatingPlayer_Activity to its layout. The constructor finds views by id and assigns them
 * to the activity's fields. It also attaches click handlers that call the activity's onPlay,
 * onOpenHintClick, the four onPlayaction_prev/next methods and onPlayClose. Each lookup is
 * required and throws when an id is missing or the view has the wrong type, so the layout must
 * contain every id used here. unbind nulls the activity's fields, removes each click listener,
 * then lets the base binding clear its own state, and it may be called only once.
 */
package com.obralix.music.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

/**
 * Binds FloatingPlayer_Activity's views and click handlers. Each clickable view is also kept in a
 * field here so unbind can remove its listener.
 */
public class FloatingPlayer_Activity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Held only until unbind. Each anonymous listener captures the activity on its own, which is
     * why unbind must also remove the listeners.
     */
    private FloatingPlayer_Activity target;

    /**
     * Views that carry click listeners, kept so unbind can reach them. Five of them (the four
     * prev/next actions and close) have no field on the activity, so these fields are the only
     * references to them.
     */
    private View viewPlay;
    private View viewOpenHint;
    private View viewPrev10;
    private View viewPrev30;
    private View viewNext30;
    private View viewNext10;
    private View viewClose;

    public FloatingPlayer_Activity_ViewBinding(FloatingPlayer_Activity target, View source) {
        super(target, source);
        this.target = target;

        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
        target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        target.mainScreen = Utils.findRequiredView(source, R.id.rlParent, "field 'mainScreen'");
        target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.ivAlbumArt, "field 'ivAlbumArt'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tvArtist, "field 'tvArtist'", TextView.class);
        // One lookup serves both the field and the click handler; the description names both so an
        // error message points at the right member.
        View view = Utils.findRequiredView(source, R.id.play_play, "field 'play_play' and method 'onPlay'");
        // castView checks the type of the view already found instead of looking it up a second
        // time.
        target.play_play = Utils.castView(view, R.id.play_play, "field 'play_play'", ImageView.class);
        viewPlay = view;
        // DebouncingOnClickListener ignores a click that comes right after another one, so a quick
        // double tap does not call onPlay twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlay();
            }
        });
        target.play_elapsed_time = Utils.findRequiredViewAsType(source, R.id.play_elapsed_time, "field 'play_elapsed_time'", TextView.class);
        target.play_progress = Utils.findRequiredViewAsType(source, R.id.play_progress, "field 'play_progress'", AppCompatSeekBar.class);
        target.play_total_time = Utils.findRequiredViewAsType(source, R.id.play_total_time, "field 'play_total_time'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_open_hint, "field 'tvOpenHint' and method 'onOpenHintClick'");
        target.tvOpenHint = Utils.castView(view, R.id.tv_open_hint, "field 'tvOpenHint'", TextView.class);
        viewOpenHint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenHintClick();
            }
        });
        target.tvOpenHintExplain = Utils.findRequiredViewAsType(source, R.id.tv_open_hint_explain, "field 'tvOpenHintExplain'", TextView.class);
        target.cvImage = Utils.findRequiredViewAsType(source, R.id.cvImage, "field 'cvImage'", CardView.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.aPlayerController = Utils.findRequiredView(source, R.id.cvContainer, "field 'aPlayerController'");
        target.tvNeedPermission = Utils.findRequiredView(source, R.id.tvNeedPermission, "field 'tvNeedPermission'");
        // This and the next three actions, plus close, bind only a method: the view goes into a
        // field of this class and nowhere on the activity.
        view = Utils.findRequiredView(source, R.id.action_prev_10, "method 'onPlayaction_prev_10'");
        viewPrev10 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayaction_prev_10();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_prev_30, "method 'onPlayaction_prev_30'");
        viewPrev30 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayaction_prev_30();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_next_30, "method 'onPlayaction_next_30'");
        viewNext30 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayaction_next_30();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_next_10, "method 'onPlayaction_next_10'");
        viewNext10 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayaction_next_10();
            }
        });
        view = Utils.findRequiredView(source, R.id.play_close, "method 'onPlayClose'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayClose();
            }
        });
    }

    @Override
    public void unbind() {
        FloatingPlayer_Activity target = this.target;
        // Calling unbind twice throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivBackground = null;
        target.mProgressLoading = null;
        target.mainScreen = null;
        target.ivAlbumArt = null;
        target.tvTitle = null;
        target.tvArtist = null;
        target.play_play = null;
        target.play_elapsed_time = null;
        target.play_progress = null;
        target.play_total_time = null;
        target.tvOpenHint = null;
        target.tvOpenHintExplain = null;
        target.cvImage = null;
        target.llBannerBottom = null;
        target.aPlayerController = null;
        target.tvNeedPermission = null;

        // Each listener captures the activity, so removing it stops these views from keeping the
        // activity reachable after unbind.
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewOpenHint.setOnClickListener(null);
        viewOpenHint = null;
        viewPrev10.setOnClickListener(null);
        viewPrev10 = null;
        viewPrev30.setOnClickListener(null);
        viewPrev30 = null;
        viewNext30.setOnClickListener(null);
        viewNext30 = null;
        viewNext10.setOnClickListener(null);
        viewNext10 = null;
        viewClose.setOnClickListener(null);
        viewClose = null;

        // The base binding is cleared only after this class's own fields and listeners.
        super.unbind();
    }
}
