/*
 * Supplies MainActivityBase with the concrete views of activity_main and states which view plays
 * each role: the bottom banner frame is the root layout, and the loading overlay is the banner
 * view. The views are bound in initViews. setupToolbar creates a LibraryPresenter attached to this
 * activity and stores it as adController. hasFragmentOnScreen reports whether a fragment sits over
 * the main screen, and regaining window focus triggers updateFragmentsVisibility.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;

import app.ui.home.LibraryPresenter;
import app.ui.home.MainListView;

public class MainActivity extends MainActivityBase implements MainListView {

    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected ViewGroup getRootLayout() {
        return frBottomBanner;
    }

    @Override
    protected ViewGroup getMiniPlayerContainer() {
        return frPlayerControls;
    }

    @Override
    protected View getThemeRootView() {
        return mainScreen;
    }

    @Override
    protected ViewPager getViewPager() {
        return pagerMain;
    }

    @Override
    protected SmartTabLayout getTabLayout() {
        return pagerTab;
    }

    @Override
    protected View getBannerView() {
        return mProgressLoading;
    }

    /**
     * The empty handler still makes the loading overlay clickable, so taps on it are consumed
     * instead of reaching the views underneath.
     */
    @OnClick(R.id.progress_loading)
    void fakeClickProgress() {
    }

    @BindView(R.id.main_screen)
    View mainScreen;
    @BindView(R.id.fr_bottom_banner)
    ViewGroup frBottomBanner;
    @BindView(R.id.pager_tab)
    SmartTabLayout pagerTab;
    @BindView(R.id.pager_main)
    ViewPager pagerMain;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;

    @Override
    public void initViews() {
        // The view fields returned by the getters above stay null until this call binds them.
        ButterKnife.bind(this);
    }

    @Override
    protected void setupToolbar() {
        LibraryPresenter presenter = new LibraryPresenter(this);
        presenter.attachView(this);
        adController = presenter;
    }

    public boolean hasFragmentOnScreen() {
        try {
            Fragment fragment = FragmentUtils.getTopInStack(getSupportFragmentManager());
            // When there is no top fragment, or its view is not attached, the fallback asks
            // whether fragment_main_container holds any child views.
            if (fragment == null || fragment.getView() == null || fragment.getView().getParent() == null) {
                return findViewById(R.id.fragment_main_container) != null && ((ViewGroup) findViewById(R.id.fragment_main_container)).getChildCount() > 0;
            }
            // For example, a top fragment whose view sits in fr_container returns true, while one
            // in any other parent returns false.
            int parentViewId = ((ViewGroup) fragment.getView().getParent()).getId();
            return parentViewId == R.id.fragment_main_container || parentViewId == R.id.fr_container || parentViewId == android.R.id.content;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            updateFragmentsVisibility();
            // Visibility is updated once right away and again 500 ms later, after layout changes
            // that follow the focus change.
            getHandler().postDelayed(this::updateFragmentsVisibility, 500);
        }
    }
}
