/*
 * Wires the four rows of OtherSettingSubView. The constructor finds each required view in source,
 * casts it into the target's field, keeps it, and attaches a debouncing click listener that
 * forwards to onClickedView. unbind may run only once; it nulls the fields and removes the
 * listeners.
 */
package com.obralix.music.ui.settings.subView;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.settings.ItemSettingView;

public class OtherSettingSubView_ViewBinding implements Unbinder {
    private OtherSettingSubView target;

    /**
     * These keep the clicked views in the order lock, clear notification, track limit and battery
     * row, so that unbind can remove their listeners.
     */
    private View view; private View view1; private View view2; private View view3;

    public OtherSettingSubView_ViewBinding(final OtherSettingSubView target, View source) {
        this.target = target;

        // This local variable shadows the field of the same name, which is why the field is
        // written as this.view.
        View view;
        // findRequiredView throws if the id is missing from source, and the description string
        // appears in that error.
        view = Utils.findRequiredView(source, R.id.rl_lock_screen, "field 'itemOwnLock' and method 'onClickedView'");
        target.itemOwnLock = Utils.castView(view, R.id.rl_lock_screen, "field 'itemOwnLock'", ItemSettingView.class);
        this.view = view;
        // ButterKnife's debouncing listener ignores clicks that arrive before the previous click's
        // reset has run, which stops a double tap from toggling twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_clear_notification_when_quit, "field 'itemClearNotification' and method 'onClickedView'");
        target.itemClearNotification = Utils.castView(view, R.id.rl_clear_notification_when_quit, "field 'itemClearNotification'", ItemSettingView.class);
        this.view1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_track_limit, "field 'itemTrackLimit' and method 'onClickedView'");
        target.itemTrackLimit = Utils.castView(view, R.id.rl_track_limit, "field 'itemTrackLimit'", ItemSettingView.class);
        this.view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm' and method 'onClickedView'");
        // Unlike the other three rows, the battery row is cast only to ViewGroup.
        target.rlXiaomiPerm = Utils.castView(view, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm'", ViewGroup.class);
        this.view3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
    }

    @Override
    public void unbind() {
        OtherSettingSubView target = this.target;
        // A second call throws. OtherSettingSubView avoids it by nulling its unbinder, and it
        // catches this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemOwnLock = null;
        target.itemClearNotification = null;
        target.itemTrackLimit = null;
        target.rlXiaomiPerm = null;

        view.setOnClickListener(null);
        view = null;
        view1.setOnClickListener(null);
        view1 = null;
        view2.setOnClickListener(null);
        view2 = null;
        view3.setOnClickListener(null);
        view3 = null;
    }
}
