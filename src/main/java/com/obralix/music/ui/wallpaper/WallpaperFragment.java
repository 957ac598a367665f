/*
 * Shows a swipeable pager of wallpaper resource ids with previous and next arrows, and records the
 * one the user picks. onCreate builds the AppAdManager presenter, onCreateView binds the views and
 * attaches this fragment as its WallpaperView, and onViewCreated installs the SearchCategory
 * adapter, asks the presenter to load, and sets the arrows for page 0. Incoming lists refill
 * wallpaperIds in place. Page changes, arrow taps and the set button all read that list together
 * with the pager's current item. Choosing a wallpaper posts a BackgroundEvent, saves the index
 * through the presenter and leaves the screen.
 */
package com.obralix.music.ui.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.event.BackgroundEvent;
import app.event.BackgroundEventType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import wallpaper.AppAdManager;
import wallpaper.SearchCategory;
import wallpaper.WallpaperView;

import org.greenrobot.eventbus.EventBus;

public class WallpaperFragment extends BaseFragment implements WallpaperView {

    @BindView(R.id.view_paper_wallpaper)
    ViewPager viewPaperWallpaper;
    @BindView(R.id.iv_pre_bg)
    AppCompatImageView ivPreBg;
    @BindView(R.id.iv_next_bg)
    AppCompatImageView ivNextBg;
    @BindView(R.id.btn_set_wallpaper)
    AppCompatButton btnSetWallpaper;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    private Unbinder unbinder;
    /**
     * Read by the arrow logic and the set button and refilled in place by showWallpapers;
     * setupPager builds the adapter from this same list object.
     */
    private List<Integer> wallpaperIds = new ArrayList<>();

    private Context context;
    private AppAdManager presenter;
    private SearchCategory adapter;

    static void notifyPageSelected(WallpaperFragment wallpaperFragment, int position) {
        wallpaperFragment.updateArrowVisibility(position);
    }

    /**
     * An empty list hides the set button and both arrows. Otherwise all three show, and the arrow
     * pointing past either end is hidden. With three ids, position 0 hides previous, 2 hides next
     * and 1 shows both; with one id both arrows hide but the button stays.
     */
    private void updateArrowVisibility(int position) {
        if (wallpaperIds.isEmpty()) {
            btnSetWallpaper.setVisibility(View.GONE);
            ivNextBg.setVisibility(View.GONE);
            ivPreBg.setVisibility(View.GONE);
        } else {
            btnSetWallpaper.setVisibility(View.VISIBLE);
            ivNextBg.setVisibility(View.VISIBLE);
            ivPreBg.setVisibility(View.VISIBLE);

            if (position == 0) {
                ivPreBg.setVisibility(View.GONE);
            }
            if (position == wallpaperIds.size() - 1) {
                ivNextBg.setVisibility(View.GONE);
            }
        }
    }

    private void setupPager() {
        adapter = new SearchCategory(getChildFragmentManager(), wallpaperIds);
        viewPaperWallpaper.setAdapter(adapter);
        // Only onPageSelected acts. Swipes and the arrow handlers' setCurrentItem calls both
        // arrive there when the page changes, and both refresh the arrows.
        viewPaperWallpaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                notifyPageSelected(WallpaperFragment.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void showWallpapers(List<Integer> wallpapers) {
        // A null list is ignored and the current pages stay; an empty list clears them. adapter is
        // created in setupPager, so this callback needs onViewCreated to have run.
        if (wallpapers != null) {
            wallpaperIds.clear();
            wallpaperIds.addAll(wallpapers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registering a listener makes the root clickable, so taps on empty areas are consumed here
     * instead of reaching views underneath.
     */
    @OnClick(R.id.root_container)
    void fakeClick() {
        // donothing
    }

    @OnClick(R.id.iv_wallpaper_back)
    void onBack() {
        getBaseActivity2().onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        presenter = new AppAdManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_wallpaper, container, false);
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Pairs with attachView in onCreateView.
        presenter.detachView();
    }

    @OnClick(R.id.iv_next_bg)
    void onNextWallpaper() {
        if (wallpaperIds.isEmpty()) return;

        // The bound check keeps the pager on the last page; with 4 ids, item 3 stays put.
        if (viewPaperWallpaper.getCurrentItem() < wallpaperIds.size() - 1) {
            viewPaperWallpaper.setCurrentItem(viewPaperWallpaper.getCurrentItem() + 1);
        }
    }

    @OnClick(R.id.iv_pre_bg)
    void onPrevWallpaper() {
        if (wallpaperIds.isEmpty()) return;

        if (viewPaperWallpaper.getCurrentItem() > 0) {
            viewPaperWallpaper.setCurrentItem(viewPaperWallpaper.getCurrentItem() - 1);
        }
    }

    @OnClick(R.id.btn_set_wallpaper)
    void onSetWallpaper() {
        // Reads the id on the current page and then its first index. With duplicate ids [7, 9, 7]
        // on item 2 the saved index is 0; otherwise it equals the current item.
        int selectedId = wallpaperIds.get(viewPaperWallpaper.getCurrentItem());
        int selectedIndex = wallpaperIds.indexOf(selectedId);
        // The index travels as the single element of the event's Object array. It is broadcast
        // before being persisted, and then onBack closes this screen.
        EventBus.getDefault().post(new BackgroundEvent(BackgroundEventType.BACKGROUND_CHANGED, new Object[]{selectedIndex}));
        presenter.saveWallpaperIndex(selectedIndex);
        onBack();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupPager must come before loadWallpapers because showWallpapers notifies the adapter
        // that setupPager creates. updateArrowVisibility(0) then matches the controls to the list
        // as it stands, hiding all three while it is still empty.
        setupPager();
        presenter.loadWallpapers();
        updateArrowVisibility(0);
    }
}
