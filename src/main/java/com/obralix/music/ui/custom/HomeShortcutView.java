/*
 * A dismissible card that offers to pin an "all songs" shortcut to the home screen. onCreate
 * inflates view_home_shortcut into this view and binds it with ButterKnife, so layoutRoot is null
 * until then, and setMargins2 needs onCreate to have run first. Both the add and the remove button
 * log an event and run the shared callback. The add button then also requests the pinned shortcut.
 * detach unbinds the views and drops the callback.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.locale.AppContextProvider;

import com.obralix.music.data.models.AllSong;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.shortcut.ShortcutHelper;
import com.utility.DebugLog;

import ads.FirebaseEventTracker;

import app.lifecycle.LifecycleView;

import app.util.SongUtils;

public class HomeShortcutView extends LifecycleView {

    @BindView(R.id.layoutRoot)
    ViewGroup layoutRoot;

    private Unbinder unbinder;
    private Runnable clickAction;

    public HomeShortcutView(Context context) {
        super(context);
    }

    private void bindViews() {
        // applyLocale is called before the layout is inflated.
        AppContextProvider.applyLocale(getContext());
        unbinder = ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.view_home_shortcut, this, true));
    }

    public static HomeShortcutView create(Context context) {
        return new HomeShortcutView(context);
    }

    @Override
    public void detach() {
        super.detach();
        if (unbinder != null)
            unbinder.unbind();
        clickAction = null;
    }

    @OnClick(R.id.tvAddShortcut)
    public void onButtonAddWidgetClicked() {
        // The callback runs before the shortcut request, so it runs even if pinning later fails.
        if (clickAction != null) clickAction.run();
        FirebaseEventTracker.logExtraValueEvent("shortcut_func", "dialog_add_all_songs");
        try {
            ShortcutHelper.getInstance().pinShortcut(new AllSong(getContext().getString(R.string.all_songs)));
        } catch (Exception e) {
            // Only the exception message is logged, so a failed pin leaves the card in place and
            // throws nothing further.
            DebugLog.loge(e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        bindViews();
    }

    @OnClick(R.id.ivRemove)
    public void onRemove() {
        FirebaseEventTracker.logExtraValueEvent("shortcut_func", "dialog_close");
        if (clickAction != null) clickAction.run();
    }

    public HomeShortcutView setMargin(int margin) {
        return setMargins2(margin, margin);
    }

    public HomeShortcutView setMargins2(int horizontalMargin, int verticalMargin) {
        // Both arguments are passed through SongUtils.getDimenPixelSize. The results become the
        // left/right and the top/bottom margins.
        int dpHor = SongUtils.getDimenPixelSize(getContext(), horizontalMargin);
        int dpvertical = SongUtils.getDimenPixelSize(getContext(), verticalMargin);

        ((FrameLayout.LayoutParams) layoutRoot.getLayoutParams())
                .setMargins(dpHor, dpvertical, dpHor, dpvertical);

        return this;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

        // Before onCreate binds layoutRoot, only this view's own background changes.
        if (layoutRoot != null) layoutRoot.setBackgroundColor(color);
    }

    public HomeShortcutView setCallback(Runnable clickAction) {
        this.clickAction = clickAction;
        return this;
    }
}
