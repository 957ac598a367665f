package com.obralix.music.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;

import billing.PremiumManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The purchase screen, opened from the settings tab: with no billing service the app stays unpaid,
 * so the offer shows, no price can be bought, and a tap on buy leaves it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UpgradePremiumFragmentTest {

    @Test
    public void theOfferShowsWhileUnpaidAndBuyingWithoutBillingLeavesTheAppUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
