/*
 * Checks that the player screen builds its pager with three pages and that tapping the lyrics tab
 * switches the pager to the last page and marks that tab selected.
 */
package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    @Test
    public void playerShowsQueueSongAndLyricsPagesAndTabsSwitchThem() {
        ActivityPlayerNew activity = Robolectric.buildActivity(ActivityPlayerNew.class).setup().get();
        // The pager is filled and shows its start page 50 ms after creation.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.view.View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 by 1920 so the pager has a real size and
        // attaches page views as children.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewPager pager = activity.findViewById(R.id.pager_player);
        assertEquals(3, pager.getAdapter().getCount());
        // All three pages are expected as pager children, not just the adapter's count of three.
        assertEquals(3, pager.getChildCount());

        activity.findViewById(R.id.tab_lyrics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lyrics tab maps to index 2, the third of the three pages.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_lyrics).isSelected());
    }
}
