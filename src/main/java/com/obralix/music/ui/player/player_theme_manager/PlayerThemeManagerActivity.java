/*
 * Hosts a pager of player theme pages and lets the user save one of them. On creation it binds
 * views, reads the stored theme, opens the pager on that theme's position and seeds a
 * PlayerThemeViewModel with it. Each preview change then flows back through onThemeChanged into
 * selectedTheme and the save icon. Saving stores selectedTheme, posts a CHANGE_PLAYER_THEME event
 * and closes the screen.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import adsmanager.AdManager;
import app.event.EventType;
import app.util.FeatureGate;
import ads.FirebaseEventTracker;
import org.greenrobot.eventbus.EventBus;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

import player.theme.PlayerThemePagerAdapter;
import player.theme.PlayerThemeViewModel;

public class PlayerThemeManagerActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.ivSave)
    AppCompatImageView ivSave;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAds;

    private PlayerThemeViewModel themeViewModel;
    /**
     * Last theme received from the preview observer; this is what the save button stores.
     */
    private PlayerTheme selectedTheme = PlayerTheme.DEFAULT;
    private PlayerThemePagerAdapter pagerAdapter;
    /**
     * All PlayerTheme constants in declaration order, used only to turn the stored theme into a
     * pager index.
     */
    private List<PlayerTheme> themes = Arrays.asList(PlayerTheme.values());

    private void init() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        ivSave.setVisibility(View.GONE);

        themeViewModel = new ViewModelProvider(this).get(PlayerThemeViewModel.class);
        selectedTheme = PreferenceHelper.getShapeOrTheme(getActivityContext());
        pagerAdapter = new PlayerThemePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // indexOf gives -1 for null, and ViewPager clamps a negative item to the first page.
        viewPager.setCurrentItem(themes.indexOf(selectedTheme));
        themeViewModel.updatePreview(selectedTheme);
        themeViewModel.previewTheme.observe(this, this::onThemeChanged);
    }

    /**
     * Compares against the stored theme, read fresh on each call: stored DEFAULT with a THEME_3
     * preview shows the save icon, while switching back to DEFAULT or receiving null hides it.
     */
    private void updateSaveVisibility(PlayerTheme playerTheme) {
        if (playerTheme != null && playerTheme != PreferenceHelper.getShapeOrTheme(getActivityContext())) {
            ivSave.setVisibility(View.VISIBLE);
        } else {
            ivSave.setVisibility(View.GONE);
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onThemeChanged(PlayerTheme playerTheme) {
        selectedTheme = playerTheme;
        // selectedTheme is always updated, but the save icon is only recomputed while
        // shouldShowBanner() holds.
        if (shouldShowBanner()) updateSaveVisibility(playerTheme);
    }

    @Override
    public void onPremiumChanged(boolean premium) {
        super.onPremiumChanged(premium);
        try {
            // Redraws the pages so their premium overlays follow the new state; an
            // IllegalStateException thrown here is caught and ignored, and the pages stay as they
            // were.
            pagerAdapter.notifyDataSetChanged();
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        if (FeatureGate.isFeatureAvailable(this)) {
            AdManager.getInstance().showNativeAds(frBottomNativeAds);
        }
    }

    @OnClick(R.id.ivSave)
    public void onClickSave() {
        themeViewModel.saveTheme(getActivityContext(), selectedTheme);
        EventBus.getDefault().post(EventType.CHANGE_PLAYER_THEME);
        FirebaseEventTracker.logExtraValueEvent("player_theme", selectedTheme.toString());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_theme_manager);
        updateTheme(findViewById(com.utility.R.id.container));
        // Binding has to happen before init, which uses toolbar, viewPager and ivSave straight
        // away.
        ButterKnife.bind(this);
        init();
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "player_themes");
    }
}
