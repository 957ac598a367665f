package com.obralix.music.ui.upgrade;

import static looper.LibraryViews.tapBack;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.settings.widget.SettingWidgetsFragment;

import app.ui.home.MainPagerAdapter;
import app.widget.AppWidgetSize;

import billing.PremiumManager;

import looper.Started;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The purchase screen, opened from the settings tab: with no billing service the app stays unpaid,
 * so the offer shows, no price can be bought, and a tap on buy leaves it unpaid; while unpaid, the
 * screens that would show an ad show their no-ad state (the ad stand-ins load none).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UpgradePremiumFragmentTest {

    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    @Test
    public void theOfferShowsWhileUnpaidAndBuyingWithoutBillingLeavesTheAppUnpaid() {
        MainActivity activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle(5000);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        for (int page = 0; page < pager.getAdapter().getCount()
                && activity.findViewById(R.id.ll_settings_get_pro_version) == null; page++) {
            pager.setCurrentItem(page, false);
            idle(500);
        }
        activity.findViewById(R.id.ll_settings_get_pro_version).performClick();
        idle(500);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_upgrade).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_premium).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_upgrade_now).getVisibility());

        activity.findViewById(R.id.btn_one_time_payment).performClick();
        idle(500);
        assertFalse(PremiumManager.Companion.getInstance(activity).isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_upgrade).getVisibility());
    }

    @Test
    public void whileUnpaidTheScreensThatWouldShowAnAdShowTheirNoAdState() {
        MainActivity activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle(5000);
        // The songs list, empty: its message shows; the ad place under it stays hidden and empty.
        activity.goToSongPage();
        waitFor(() -> activity.findViewById(R.id.empty_view) != null
                && activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        EmptyAdView empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getChildAt(0).getVisibility());
        assertEquals(View.GONE, empty.getChildAt(2).getVisibility());
        assertEquals(0, ((ViewGroup) empty.getChildAt(2)).getChildCount());

        // The widget settings screen lists the widgets; its native ad place stays empty.
        MainPagerAdapter tabs = (MainPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager_main)).getAdapter();
        ((ViewPager) activity.findViewById(R.id.pager_main)).setCurrentItem(tabs.getSettingsTabIndex(), false);
        idle(500);
        tabs.getSettingsFragment().requireView().findViewById(R.id.ll_settings_widget).performClick();
        idle(500);
        View widgets = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingWidgetsFragment).findFirst().get().requireView();
        assertEquals(AppWidgetSize.values().length, ((RecyclerView) widgets.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(0, ((ViewGroup) widgets.findViewById(R.id.fr_bottom_native_ads)).getChildCount());

        // Its title shows, and its back button closes it.
        Toolbar bar = widgets.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.str_setting_widget), bar.getTitle().toString());
        tapBack(bar);
        assertFalse(widgets.isShown());
    }
}
