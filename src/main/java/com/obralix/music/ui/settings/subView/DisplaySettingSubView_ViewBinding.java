/*
 * Connects DisplaySettingSubView to its inflated layout; ButterKnife.bind finds this class from
 * the target's class name and constructs it with the root view. For each of the five rows it looks
 * up the view and routes its clicks to onClickedView. The four toggle rows are also assigned to
 * the target's ItemSettingView fields, while the sort row is click-only. unbind reverses all of
 * this and can run once.
 */
package com.obralix.music.ui.settings.subView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.settings.ItemSettingView;

public class DisplaySettingSubView_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses its null value to detect a second
     * call.
     */
    private DisplaySettingSubView target;

    /**
     * Kept so that unbind can remove the click listeners installed here.
     */
    private View viewHideDivider;
    private View viewRememberPosition;
    private View viewVideoRecently;
    private View viewOpenPlayer;
    private View viewSortTab;

    public DisplaySettingSubView_ViewBinding(DisplaySettingSubView target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description in its message if the layout lacks the id;
        // castView does the same when the view is not an ItemSettingView.
        view = Utils.findRequiredView(source, R.id.rl_hide_divider, "field 'itemHideDivLine' and method 'onClickedView'");
        target.itemHideDivLine = Utils.castView(view, R.id.rl_hide_divider, "field 'itemHideDivLine'", ItemSettingView.class);
        viewHideDivider = view;
        // DebouncingOnClickListener ignores clicks that arrive before the previous click's posted
        // re-enable has run on the main thread, which keeps a burst of taps from reaching
        // onClickedView repeatedly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_open_player, "field 'itemOpenPlayer' and method 'onClickedView'");
        target.itemOpenPlayer = Utils.castView(view, R.id.rl_open_player, "field 'itemOpenPlayer'", ItemSettingView.class);
        viewOpenPlayer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_remember_position, "field 'itemRememberTab' and method 'onClickedView'");
        target.itemRememberTab = Utils.castView(view, R.id.rl_remember_position, "field 'itemRememberTab'", ItemSettingView.class);
        viewRememberPosition = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_video_recently, "field 'itemVideoRecently' and method 'onClickedView'");
        target.itemVideoRecently = Utils.castView(view, R.id.rl_video_recently, "field 'itemVideoRecently'", ItemSettingView.class);
        viewVideoRecently = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });

        // The sort row has no field on the target; only its click is routed.
        view = Utils.findRequiredView(source, R.id.rl_sort_tab, "method 'onClickedView'");
        viewSortTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
    }

    @Override
    public void unbind() {
        DisplaySettingSubView target = this.target;
        // The target is cleared before anything else, so a second call finds null and throws;
        // DisplaySettingSubView catches that exception on detach.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.itemHideDivLine = null;
        target.itemOpenPlayer = null;
        target.itemRememberTab = null;
        target.itemVideoRecently = null;

        // Removing the listeners as well as dropping the references stops clicks after unbinding
        // from reaching the detached subview.
        viewHideDivider.setOnClickListener(null);
        viewHideDivider = null;
        viewOpenPlayer.setOnClickListener(null);
        viewOpenPlayer = null;
        viewRememberPosition.setOnClickListener(null);
        viewRememberPosition = null;
        viewVideoRecently.setOnClickListener(null);
        viewVideoRecently = null;
        viewSortTab.setOnClickListener(null);
        viewSortTab = null;
    }
}
