/*
 * Presents the exit confirmation as a custom view placed inside a bottom menu dialog. The static
 * show method builds the view, wraps it as the menu's only item and opens the dialog; only if a
 * dialog comes back does it install a listener that dismisses it and may finish the activity, then
 * call onReady. onCreate inflates and binds the layout, onReady wires the buttons and sets up the
 * ad slot, and each resume checks the ad state again after a short delay. Detaching from the
 * window restores the host's root layout and releases ad resources.
 */
package com.obralix.music.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.utility.SharedPreference;

import ads3.AdLifecycle;
import adsmanager.AdManager;
import app.listitem.ViewItem;
import app.lifecycle.LifecycleView;
import app.util.FeatureGate;
import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class ExitDialogView extends LifecycleView {
    @BindView(R.id.ll_ads_container_exit)
    ViewGroup llAdsContainerExit;
    @BindView(R.id.iv_thank_you)
    View ivThankYou;
    /**
     * Set in onCreate. While it is null, onReady and onResume skip all their work.
     */
    private View rootView;

    public ExitDialogView(Context context) {
        super(context);
    }

    public static void show(BaseActivity activity){
        ExitDialogView exitDialogView = new ExitDialogView(activity);
        List<Object> items = new ArrayList<>();
        items.add(ViewItem.create(exitDialogView, false));

        CommonBottomMenuDialog dialog = BottomMenuDialogs.show(activity,
                new BottomMenuConfig.BottomMenuConfigBuilder()
                        .setShowDivider(true)
                        .setDimBackground(true)
                        .setItems(items)
                        .build());
        // When BottomMenuDialogs.show returns null, no listener is set and onReady is never
        // called, so the buttons stay unwired.
        if (dialog != null) {
            // onExit dismisses the dialog first and then finishes the activity with a music reset.
            exitDialogView.setListener(new ExitDialogView.ExitDialogListener() {
                @Override
                public void onKeepOpen() {
                    dialog.dismiss();
                }

                @Override
                public void onExit() {
                    dialog.dismiss();
                    activity.finishWithMusicReset();
                }
            });
            exitDialogView.onReady();
        }
    }

    @Override
    public void onCreate() {
        // With attachToRoot set to true, inflate returns this view itself, so rootView is this
        // ExitDialogView holding the inflated children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit_app_new, this, true);
        ButterKnife.bind(this, rootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onReady() {
        super.onReady();
        if (rootView == null) {
            return;
        }
        // The image is shown by default and updateAdsVisibility adjusts it afterwards, as in
        // DialogExitFragment_New.
        ivThankYou.setVisibility(View.VISIBLE);
        ViewGroup container = rootView.findViewById(com.utility.R.id.container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);
        View btnNo = rootView.findViewById(R.id.tv_exit_no);
        if (btnNo != null) btnNo.setOnClickListener(this::onNoClicked);
        View btnYes = rootView.findViewById(R.id.tv_exit_yes);
        if (btnYes != null) btnYes.setOnClickListener(this::onYesClicked);
        updateAdsVisibility();
    }

    private void updateAdsVisibility() {
        // Guards calls that come before binding, such as a delayed refresh that fires before
        // onCreate.
        if(ivThankYou == null){
            return;
        }
        Context context = ivThankYou.getContext();
        if (FeatureGate.isFeatureAvailable(context)) {
            // The image is hidden while an exit ad is ready or loading; after that, showExitAd
            // fills the container and registers adsListener.
            boolean showGifImage = AdManager.getInstance().isExitAdReady(context) ||
                    AdManager.getInstance().isExitAdLoading(context);
            ivThankYou.setVisibility(showGifImage ? View.INVISIBLE : View.VISIBLE);
            AdManager.getInstance().showExitAd(llAdsContainerExit, adsListener);
        } else {
            ivThankYou.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(rootView != null){
            // The ad state is checked again 500 ms after every resume, so showExitAd may be called
            // several times while the view stays open.
            rootView.postDelayed(this::refreshAdsDelayed, 500);
        }
    }

    private void refreshAdsDelayed(){
        updateAdsVisibility();
    }

    @OnCheckedChanged({R.id.cb_never_show_again})
    void onCheckedChanged(boolean isChecked) {
        SharedPreference.setBoolean(getContext(), ".EXIT_APP_PREF", isChecked);
    }

    //onClick_btnNo
    private void onNoClicked(View v) {
        // Clicks do nothing until show has installed a listener.
        if (listener != null) {
            listener.onKeepOpen();
        }
    }

    //onClick_btnYes
    private void onYesClicked(View v) {
        // Both callbacks run, onExit first; with no listener set, the click is ignored.
        if(listener != null){
            listener.onExit();
            listener.onKeepOpen();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        // Only a MainActivityBase host has its fragment visibility refreshed and its root layout
        // made visible again; in MainActivity that layout is the bottom banner frame.
        if (context instanceof MainActivityBase) {
            MainActivityBase activity = (MainActivityBase) context;
            activity.updateFragmentsVisibility();
            activity.getRootLayout().setVisibility(View.VISIBLE);
        }
        if (llAdsContainerExit != null) {
            llAdsContainerExit.removeAllViews();
        }
        // After detaching, ad events no longer reach this view.
        AdManager.getInstance().removeAdListener(adsListener);
    }

    /**
     * Uses the same visibility rules as the fragment version: a close or failure shows the image,
     * a failure also collapses the container, and a load or show hides the image and reveals the
     * container.
     */
    final AdLifecycle adsListener = new AdLifecycle() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (ivThankYou != null) ivThankYou.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailed(int error) {
            super.onAdFailed(error);
            if (ivThankYou != null) {
                ivThankYou.setVisibility(View.VISIBLE);
                llAdsContainerExit.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (ivThankYou != null) {
                ivThankYou.setVisibility(View.INVISIBLE);
                llAdsContainerExit.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdShown() {
            super.onAdShown();
            if (ivThankYou != null) {
                ivThankYou.setVisibility(View.INVISIBLE);
                llAdsContainerExit.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Set by show after the dialog opens; while it is null, both buttons do nothing.
     */
    private ExitDialogListener listener;

    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the code that opens the view decide what keeping the app open and exiting mean, such as
     * dismissing the dialog or finishing the activity.
     */
    public interface ExitDialogListener {
        void onKeepOpen();

        void onExit();
    }
}
