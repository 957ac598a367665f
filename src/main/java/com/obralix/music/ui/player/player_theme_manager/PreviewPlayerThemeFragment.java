/*
 * Shows one player theme as a pager page: a preview image, a premium overlay when the theme is
 * locked, and a tick when this page is the chosen one. The theme comes from the fragment arguments
 * in onCreate. bindPreview runs once views are bound and subscribes to the preview theme of the
 * PlayerThemeViewModel obtained through getBaseActivity2(). Tapping the image pushes this page's
 * theme into that ViewModel, and each observing page sets its own tick by comparing the pushed
 * theme with its own.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import ads.FirebaseEventTracker;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.upgrade.UpgradePremiumFragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import player.theme.PlayerThemeViewModel;

import com.afollestad.materialdialogs.MaterialDialog;

import dialog.DialogUtils;

public class PreviewPlayerThemeFragment extends BaseFragment {
    private static final String ARG_PLAYER_THEME = "ARG_PLAYER_THEME";

    @BindView(R.id.ivSelected)
    AppCompatImageView ivSelected;
    @BindView(R.id.ivPreview)
    AppCompatImageView ivPreview;
    @BindView(R.id.layoutPremium)
    View layoutPremium;

    private Context context;
    private Unbinder unbinder;
    private PlayerTheme theme = PlayerTheme.DEFAULT;
    /**
     * True when this page's theme is the stored one or the most recently previewed one; it drives
     * the tick.
     */
    private boolean pendingRefresh;
    private PlayerThemeViewModel themeViewModel;

    /**
     * The theme travels as a Serializable argument, so it is restored with the arguments when the
     * fragment is recreated.
     */
    public static PreviewPlayerThemeFragment newInstance(PlayerTheme playerTheme) {
        PreviewPlayerThemeFragment fragment = new PreviewPlayerThemeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYER_THEME, playerTheme);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateSelectedIcon() {
        if (pendingRefresh)
            ivSelected.setVisibility(View.VISIBLE);
        else
            ivSelected.setVisibility(View.GONE);
    }

    private void bindPreview() {
        int drawable;
        // THEME_2 to THEME_5 each get their own drawable; DEFAULT and any other constant fall back
        // to the default image.
        if (theme == PlayerTheme.THEME_2)
            drawable = R.drawable.player_theme_2;
        else if (theme == PlayerTheme.THEME_3)
            drawable = R.drawable.player_theme_3;
        else if (theme == PlayerTheme.THEME_4)
            drawable = R.drawable.player_theme_4;
        else if (theme == PlayerTheme.THEME_5)
            drawable = R.drawable.player_theme_5;
        else {
            drawable = R.drawable.player_theme_default;
        }
        // Only non-default themes are locked while ads are not removed; INVISIBLE keeps the
        // overlay's space in the layout.
        if (!isAdsRemoved() && theme != PlayerTheme.DEFAULT)
            layoutPremium.setVisibility(View.VISIBLE);
        else
            layoutPremium.setVisibility(View.INVISIBLE);
        // DiskCacheStrategy.NONE keeps these resource images out of Glide's disk cache, and
        // dontAnimate skips the fade-in.
        Glide
                .with(context)
                .load(drawable)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(ivPreview);
        // For example, with THEME_3 stored, only the THEME_3 page starts with its tick shown.
        pendingRefresh = theme == PreferenceHelper.getShapeOrTheme(getContext());
        updateSelectedIcon();
        themeViewModel = new ViewModelProvider(getBaseActivity2()).get(PlayerThemeViewModel.class);
        // Observing with the view's lifecycle owner removes this observer when the view is
        // destroyed; bindPreview subscribes again for each new view.
        themeViewModel.previewTheme.observe(getViewLifecycleOwner(), this::onThemeSelected);
    }

    private void onThemeSelected(PlayerTheme theme) {
        // pendingRefresh always follows the pushed theme, but the tick is only changed here once
        // ads are removed: a THEME_4 page receiving THEME_2 then hides its tick.
        this.pendingRefresh = this.theme == theme;
        if (isAdsRemoved()) {
            if (this.theme != theme) {
                ivSelected.setVisibility(View.GONE);
            } else ivSelected.setVisibility(View.VISIBLE);
        }
    }

    private void onUpgradeConfirmed(MaterialDialog appDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
        FirebaseEventTracker.logExtraValueEvent("upgrade_premium", "player_theme");
        // Opens the upgrade screen in the host's main container without hiding the current
        // fragment, and adds the transaction to the back stack.
        FragmentUtils.add(
                getBaseActivity2().getSupportFragmentManager(),
                UpgradePremiumFragment.newInstance(),
                R.id.fragment_main_container,
                false,
                true);
    }

    @Override
    public void onAdsVisibilityChanged(boolean visibility) {
        super.onAdsVisibilityChanged(visibility);
        // Pushes this page's theme again when ads become visible while it is the selected page.
        if (visibility && pendingRefresh) {
            themeViewModel.updatePreview(theme);
            updateSelectedIcon();
        }
    }

    @OnClick(R.id.ivPreview)
    public void onClickLayoutContent() {
        pendingRefresh = true;
        // The theme is pushed before the premium check, so a locked theme also reaches the
        // activity's observer.
        themeViewModel.updatePreview(theme);
        if (!isAdsRemoved() && theme != PlayerTheme.DEFAULT) {
            DialogUtils.showFullDialog(
                    getContext(),
                    getString(R.string.str_change_player_theme),
                    getString(R.string.msg_need_update_premium_to_change_player_layout_style),
                    true,
                    getString(R.string.txt_upgrade),
                    this::onUpgradeConfirmed,
                    null,
                    null
            );
        } else updateSelectedIcon();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Missing arguments leave theme at DEFAULT.
        if (getArguments() != null && getArguments().get(ARG_PLAYER_THEME) != null) {
            theme = (PlayerTheme) getArguments().getSerializable(ARG_PLAYER_THEME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_preview_player_theme, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindPreview();
    }
}
