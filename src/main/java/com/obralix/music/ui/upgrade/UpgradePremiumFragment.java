/*
 * Shows a premium upgrade screen, or a premium-owned screen when isAdsRemoved reports true, using
 * product details held by BillingManager. The fragment registers as a billing listener from
 * onCreateView to onDestroyView. The upgrade button stays hidden until loadPremiumProduct finds a
 * one-time offer, which then labels it with the price and stores the product for purchase. When no
 * product details are loaded yet, the content is hidden and a reload is requested, and
 * onProductDetails later shows the content and retries. onResume and ad-visibility changes
 * re-check which screen to show.
 */
package com.obralix.music.ui.upgrade;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.utility.UtilsLib;

import ads.FirebaseEventTracker;
import adsconfig.FeatureFlags;
import billing.BillingCallback;
import billing.BillingManager;
import app.util.SongUtils;

import java.util.List;

public class UpgradePremiumFragment extends BaseFragment implements BillingCallback {

    @BindView(R.id.container_upgrade)
    ViewGroup containerUpgrade;
    @BindView(R.id.container_premium)
    ViewGroup containerPremium;
    @BindView(R.id.btn_upgrade_now)
    AppCompatButton btnUpgradeNow;

    private Context context;
    private Unbinder unbinder;

    private ProductDetails premiumProduct;

    public static UpgradePremiumFragment newInstance() {
        return new UpgradePremiumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is kept for every later BillingManager lookup, including the one in
        // onDestroyView.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_premium, container, false);
        unbinder = ButterKnife.bind(this, view);
        getBaseActivity2().updateTheme(view);
        // Registration here pairs with removal in onDestroyView, so callbacks arrive only while
        // the views are bound.
        BillingManager.Companion.getInstance(context).addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        BillingManager.getInstance(context).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPurchaseState();
    }

    @Override
    protected void onAdsVisibilityChanged(boolean shouldShowAds) {
        super.onAdsVisibilityChanged(shouldShowAds);
        refreshPurchaseState();
    }

    @OnClick({R.id.btn_upgrade_now, R.id.btn_one_time_payment, R.id.btn_ok, R.id.fl_close})
    public void onClickedView(View v) {
        // The click is ignored when SongUtils.canTriggerClick returns false.
        if (!SongUtils.canTriggerClick()) return;
        switch (v.getId()) {
            case R.id.btn_one_time_payment:
            case R.id.btn_upgrade_now:
                FirebaseEventTracker.logExtraValueEvent("upgrade_premium", "click_upgrade_now");
                // If no product has loaded yet, a purchase click only logs the event.
                if (premiumProduct != null) {
                    BillingManager.getInstance(context).launchPurchaseFlow(premiumProduct, getBaseActivity2());
                }
                break;
            case R.id.btn_ok:
                // With the flag on, the OK button consumes all purchases and keeps the screen
                // open.
                if (FeatureFlags.enabled) {
                    BillingManager.getInstance(context).consumeAllPurchases();
                    return;
                }
                // Otherwise falls through and closes the screen
            case R.id.fl_close:
                getBaseActivity2().onBackPressed();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button stays hidden until loadPremiumProduct finds a one-time offer, which may
        // happen just below.
        btnUpgradeNow.setVisibility(View.GONE);
        setMinHeightForStatusBar(view.findViewById(R.id.app_bar));
        // The gradient is posted so it runs after the button has been laid out and its width and
        // height are known.
        scheduleGradient();
        loadPremiumProduct();

        if (!BillingManager.Companion.getInstance(context).hasProductDetails()) {
            hideContent();
            BillingManager.Companion.getInstance(context).reloadProductDetails();
        }
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "upgrade_premium");
    }

    private void scheduleGradient() {
        btnUpgradeNow.post(this::applyButtonGradient);
    }

    /**
     * The price is enlarged and the subtext shrunk. For example, "$4.99" gives "$4.99\n" followed
     * by the subtext, with characters 0 to 5 at 1.7 times size and the subtext at 0.7 times size.
     */
    private SpannableString buildPriceText(String mainPrice, String subText) {
        String text = String.format("%s\n%s", mainPrice, subText);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new RelativeSizeSpan(1.7f), 0, mainPrice.length(), 0);
        sp.setSpan(new RelativeSizeSpan(0.7f), text.indexOf(subText), text.length(), 0);
        return sp;
    }

    private void applyButtonGradient() {
        // The posted task may run after the views are unbound, when this field is null.
        if (btnUpgradeNow == null) return;

        // The height is at least 65dp. If the button is 150px tall and 65dp converts to 130px, the
        // drawable is 150px high with a 75px corner radius, which gives pill-shaped ends.
        int height = UtilsLib.convertDPtoPixel(getBaseActivity2(), 65);
        int startColor = SongUtils.getContextThemeData(getBaseActivity2(), R.attr.home_accent_color);
        // The end colour is the accent colour blended 30% toward black.
        int endColor = ColorUtils.blendARGB(startColor, Color.BLACK, .3f);
        int[] colors = {startColor, endColor};

        int btnHeight = btnUpgradeNow.getHeight();
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setSize(
                btnUpgradeNow.getWidth(),
                Math.max(btnHeight, height));
        gd.setCornerRadius(Math.max(btnHeight, height) * 0.5f);
        btnUpgradeNow.setBackgroundDrawable(gd);
    }

    private void refreshPurchaseState() {
        if (isAdsRemoved()) {
            containerUpgrade.setVisibility(View.GONE);
            containerPremium.setVisibility(View.VISIBLE);
        } else {
            containerUpgrade.setVisibility(View.VISIBLE);
            containerPremium.setVisibility(View.GONE);
            loadPremiumProduct();
        }
    }

    private void loadPremiumProduct() {
        // A product id with no loaded details leaves the button and premiumProduct unchanged.
        ProductDetails premiumProductDetails = BillingManager.getInstance(context).getProductDetails("com.obralix.music.premium");
        if (premiumProductDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails priceDetails = premiumProductDetails.getOneTimePurchaseOfferDetails();
            if (btnUpgradeNow != null && priceDetails != null) {
                btnUpgradeNow.setVisibility(View.VISIBLE);
                SpannableString upgradeNowText = buildPriceText(priceDetails.getFormattedPrice(), getString(R.string.lbl_one_time_purchase));
                btnUpgradeNow.setText(upgradeNowText);
            }
            // Only the first details found are kept for purchase. Later loads refresh the button
            // label but keep the stored product.
            if (premiumProduct == null) {
                premiumProduct = premiumProductDetails;
            }
        }
    }

    /**
     * No action is needed on connect, because onProductDetails already handles new product data.
     */
    @Override
    public void onBillingConnected() {
    }

    @Override
    public void onProductDetails(List<ProductDetails> productDetailsList) {
        showContent();
        loadPremiumProduct();
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {

    }
}
