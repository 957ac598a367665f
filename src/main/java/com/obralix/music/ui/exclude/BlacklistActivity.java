/*
 * Hosts the blacklist screens and loads an ExcludeFragment into the exclude-folder container when
 * it starts. Two back-stack listeners follow every fragment change. One hides that container while
 * an IncludeFoldersFragment fills the normal-folder container and shows it again when the
 * ExcludeFragment is back. The other refreshes the bottom banner and calls onDataReady on whatever
 * fragment is now on top. Fragments set the public songListChanged flag, and if it is true when
 * the activity is destroyed, a SONG_LIST_CHANGED event goes out on the default EventBus.
 */
package com.obralix.music.ui.exclude;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.event.Event;
import app.event.EventType;
import app.util.FeatureGate;
import app.util.FragmentHelper;

import adsmanager.AdManager;

import ads.FirebaseEventTracker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.exclude.item.exclude.ExcludeFragment;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.utility.R;
import com.utility.UtilsLib;

import java.util.List;

public class BlacklistActivity extends BaseActivity {
    /**
     * Bound through an id from another library's R class; showBannerAd looks up the same id again
     * rather than using this field.
     */
    @BindView(com.yalantis.ucrop.R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.container)
    View container;
    @BindView(com.obralix.music.mp3.mp3player.R.id.toolbar)
    Toolbar toolbar;
    /**
     * The container that holds the ExcludeFragment, hidden while the include-folders screen is
     * showing.
     */
    @BindView(com.obralix.music.mp3.mp3player.R.id.fr_exclude_folder)
    ViewGroup hiddenFragContainer;
    ExcludeFragment excludeFragment;

    /**
     * Reset in onCreate and read only in onDestroy, so any change made during this activity's life
     * leads to one event.
     */
    public boolean songListChanged = false;

    private void init() {
        toolbar.setTitle(getString(com.obralix.music.mp3.mp3player.R.string.blacklist));
        updateTheme(container);
        excludeFragment = ExcludeFragment.newInstance();
        FragmentHelper.replaceFragment(excludeFragment, false, "FOLDER_EXCLUDE", getSupportFragmentManager(), com.obralix.music.mp3.mp3player.R.id.fr_exclude_folder);
        // Runs on every back-stack change, so pushing or popping the include screen toggles the
        // exclude container.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateHiddenContainer);
    }

    private void setupNavigationClick() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Back-stack listener: the banner refresh is skipped once the activity is destroyed. The top
     * BaseFragment is then told its data is ready, and excludeFragment is used when the top is
     * anything else or nothing.
     */
    private void refreshTopFragment() {
        if(!isDestroyed()) {
            refreshContent();
        }
        Fragment top = FragmentUtils.getTop(getSupportFragmentManager());
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).onDataReady();
        }else if(excludeFragment!=null){
            excludeFragment.onDataReady();
        }
    }

    private void showBannerAd() {
        AdManager.getInstance().showBottomBanner((ViewGroup) findViewById(com.yalantis.ucrop.R.id.ll_banner_bottom));
    }

    /**
     * If neither fragment is found in its container, visibility is left as it was.
     */
    private void updateHiddenContainer() {
        Fragment normalFolderFrag = getSupportFragmentManager().findFragmentById(com.obralix.music.mp3.mp3player.R.id.fr_normal_folder);
        if (normalFolderFrag instanceof IncludeFoldersFragment) {
            hiddenFragContainer.setVisibility(View.GONE);
        } else {
            Fragment excludeFolderFrag = getSupportFragmentManager().findFragmentById(com.obralix.music.mp3.mp3player.R.id.fr_exclude_folder);
            if (excludeFolderFrag instanceof ExcludeFragment) {
                hiddenFragContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refreshContent() {
        // The banner is posted to a Handler on the calling thread's looper, so it runs after the
        // current work. It shows only when the feature gate allows it and hasExcludeOrIncludeTop
        // holds.
        if (FeatureGate.isFeatureAvailable(this) && hasExcludeOrIncludeTop()) {
            new Handler().post(this::showBannerAd);
        }
    }

    // True when the back stack is empty or its top fragment is an exclude/include screen
    public boolean hasExcludeOrIncludeTop() {
        boolean hasExcludeOrInclude = true;
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            List<Fragment> fragments = FragmentUtils.getFragments(getSupportFragmentManager());
            Fragment top = null;
            // With a non-empty back stack but no fragments listed, top stays null, and since
            // instanceof on null is false, the method returns false.
            if (fragments != null && fragments.size() > 0) {
                top = fragments.get(fragments.size() - 1);
            }
            hasExcludeOrInclude = top instanceof ExcludeFragment || top instanceof IncludeFoldersFragment;
        }
        return hasExcludeOrInclude;
    }

    /**
     * Compares simple class names, so another instance of the same fragment class counts as the
     * same. An empty fragment list or an empty back stack returns false, e.g. with only the
     * ExcludeFragment loaded and nothing stacked, the answer is false.
     */
    public boolean isDifferentTopFragment(BaseFragment fragment) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean isDifferent = false;
        if (UtilsLib.isEmptyList(fragments) || getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            return false;
        }
        String topFragmentName = fragments.get(fragments.size() - 1).getClass().getSimpleName();

        String currentFragmentName = fragment.getClass().getSimpleName();
        if (!TextUtils.equals(currentFragmentName, topFragmentName)) {
            isDifferent = true;
        }
        return isDifferent;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and binding must come before init, which
        // uses toolbar and container.
        setContentView(com.obralix.music.mp3.mp3player.R.layout.activity_blacklist);
        ButterKnife.bind(this);
        songListChanged = false;
        init();
        onReady();

        setupNavigationClick();
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "blacklist");
        // Registered after the visibility listener added in init, so both run on each back-stack
        // change.
        getSupportFragmentManager().addOnBackStackChangedListener(this::refreshTopFragment);
    }

    @Override
    protected void onDestroy() {
        // The event is posted before super.onDestroy, while the activity is still whole.
        if (songListChanged)
            org.greenrobot.eventbus.EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));

        super.onDestroy();
    }

    public void setToolbarTitle(String name) {
        toolbar.setTitle(name);
    }
}
