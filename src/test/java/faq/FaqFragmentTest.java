/*
 * Starts the main screen, pages through its ViewPager until the settings page with the FAQ entry
 * exists, and opens the FAQ from there. It then checks the FAQ list's row count, that a search
 * narrows it and that a query with no match empties it and shows the no-result view. Last, it
 * checks that the first back press closes only the search and restores every row, and that the
 * second removes the FAQ fragment. Each idle call moves the main looper's clock on so posted and
 * delayed UI work runs before the next check.
 */
package faq;

import static looper.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The FAQ screen, opened from the settings tab: its questions, the search over them, and back
 * closing the search before the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FaqFragmentTest {

    @Test
    public void settingsOpenTheFaqWhoseSearchFiltersTheQuestionsAndBackClosesTheSearchFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds of looper time let the start-up work that setup() posted run before the
        // pager is read.
        idle(5000);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // The FAQ entry only exists once its page has been created, so each page is shown in turn
        // until ll_faqs is found or the pages run out; a missing entry makes the click below
        // throw.
        for (int page = 0; page < pager.getAdapter().getCount() && activity.findViewById(R.id.ll_faqs) == null; page++) {
            pager.setCurrentItem(page, false);
            idle(500);
        }
        activity.findViewById(R.id.ll_faqs).performClick();
        idle(500);

        // Five section headers and their 28 questions; answers open under their question.
        RecyclerView list = activity.findViewById(R.id.rv_faq);
        assertNotNull(list);
        // 5 headers + 28 questions = 33 rows, so no answer is counted as an open row here.
        assertEquals(33, list.getAdapter().getItemCount());

        activity.findViewById(R.id.btnSearch).performClick();
        ((EditText) activity.findViewById(R.id.et_search)).setText("headset");
        idle(500);
        // The headset section's header and the questions or answers that name a headset.
        int found = list.getAdapter().getItemCount();
        // More than one row means the header plus at least one match; fewer than 33 means the list
        // was filtered.
        assertTrue(found > 1 && found < 33);
        ((EditText) activity.findViewById(R.id.et_search)).setText("no such words here");
        idle(500);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoResult).getVisibility());

        // The first back press must close the search bar and bring back all 33 rows while the FAQ
        // screen stays.
        activity.onBackPressed();
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSearch).getVisibility());
        assertEquals(33, list.getAdapter().getItemCount());
        assertTrue(isFaqShown(activity));

        activity.onBackPressed();
        idle(500);
        // The second back press leaves the FAQ.
        assertTrue(!isFaqShown(activity));
    }

    /**
     * Only the activity's top-level fragments are checked, not their child fragments.
     */
    private static boolean isFaqShown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FaqFragment) {
                return true;
            }
        }
        return false;
    }
}
