/*
 * Shows an exit confirmation as a full-width dialog pinned to the bottom of the screen, holding an
 * ad slot and a thank-you image. onCreateDialog inflates and binds the layout, wires the two
 * buttons and calls updateAdsVisibility, which asks AdManager to fill the ad container and sets
 * the image's visibility; adsListener then keeps the image and container in step with later ad
 * events. The yes button finishes the host through BaseActivity, the no button only dismisses, and
 * the checkbox writes its state to a shared preference. Dismissal empties the ad container, and
 * view destruction drops the ad listener, refreshes the host's fragments and unbinds the views.
 */
package com.obralix.music.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.Unbinder;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.SharedPreference;

import ads3.AdLifecycle;
import adsmanager.AdManager;
import app.util.FeatureGate;

public class DialogExitFragment_New extends DialogFragment {
    @BindView(R.id.ll_ads_container_exit)
    ViewGroup llAdsContainerExit;
    @BindView(R.id.iv_thank_you)
    View ivThankYou;

    /**
     * Handle returned by ButterKnife.bind in onCreateDialog and released in onDestroyView; it
     * stays null if the dialog was never created.
     */
    private Unbinder unbinder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_app_new, null);
        // Binding fills llAdsContainerExit and ivThankYou, so it must run before any line below
        // touches them.
        unbinder = ButterKnife.bind(this, contentView);
        // The image starts visible as the default; updateAdsVisibility may hide it a few lines
        // later.
        ivThankYou.setVisibility(View.VISIBLE);
        ViewGroup container = contentView.findViewById(com.utility.R.id.container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);
        View btnNo = contentView.findViewById(R.id.tv_exit_no);
        // Each button is looked up with a null check, so a layout without it still inflates and
        // just leaves that action unwired.
        if (btnNo != null) btnNo.setOnClickListener(this::onNoClicked);
        View btnYes = contentView.findViewById(R.id.tv_exit_yes);
        if (btnYes != null) btnYes.setOnClickListener(this::onYesClicked);
        updateAdsVisibility();
        Dialog dialog;
        // If any window setup step throws, the catch returns a plain Dialog with no content view,
        // so the exit prompt is lost but nothing crashes.
        try {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside touches cannot close the dialog; only the buttons dismiss
            // it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(contentView);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Starting from the window's current attributes means only width, height and gravity
            // change here.
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
            dialog = new Dialog(getActivity());
        }
        return dialog;
    }

    private void updateAdsVisibility() {
        if (FeatureGate.isFeatureAvailable(getContext())) {
            AdManager.getInstance().showExitAd(llAdsContainerExit, adsListener);
            // While an exit ad is ready or still loading, the image is INVISIBLE, which keeps its
            // layout space; when neither holds, it stays VISIBLE.
            boolean showGifImage = AdManager.getInstance().isExitAdReady(getActivity()) ||
                    AdManager.getInstance().isExitAdLoading(getActivity());
            ivThankYou.setVisibility(showGifImage ? View.INVISIBLE : View.VISIBLE);

        } else {
            ivThankYou.setVisibility(View.VISIBLE);
        }
    }

    @OnCheckedChanged({R.id.cb_never_show_again})
    void onCheckedChanged(boolean isChecked) {
        // Writes the checkbox state under ".EXIT_APP_PREF" on every toggle, so the stored value
        // always matches the last state the user picked.
        SharedPreference.setBoolean(getContext(), ".EXIT_APP_PREF", isChecked);
    }

    //onClick_btnNo
    private void onNoClicked(View v) {
        if (getDialog() != null) getDialog().dismiss();
    }

    //onClick_btnYes
    private void onYesClicked(View v) {
        exitApp();
        if (getDialog() != null) getDialog().dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing the child views detaches any ad view from the container once the dialog closes.
        if (llAdsContainerExit != null) {
            llAdsContainerExit.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this line, ad events no longer reach the fragment; until then, adsListener's null
        // checks cover the fields that unbind clears.
        AdManager.getInstance().removeAdListener(adsListener);
        // Only a MainActivityBase host gets the fragment visibility refresh; any other host is
        // skipped.
        if (getActivity() instanceof MainActivityBase) {
            ((MainActivityBase) getActivity()).updateFragmentsVisibility();
        }
        // Unbinding nulls llAdsContainerExit and ivThankYou, which is why adsListener checks
        // ivThankYou before using it.
        if (unbinder != null) unbinder.unbind();
    }

    void exitApp() {
        // Requires the host to be a BaseActivity; any other host type fails the cast.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).finishWithMusicReset();
        }
        if (getDialog() != null) getDialog().dismiss();
    }

    /**
     * Registered with showExitAd and removed in onDestroyView. When an ad closes or fails, the
     * image comes back, and a failure also collapses the container with GONE. When an ad loads or
     * is shown, the image is hidden and the container is revealed.
     */
    final AdLifecycle adsListener = new AdLifecycle() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (ivThankYou != null)
                ivThankYou.setVisibility(View.VISIBLE);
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
}
