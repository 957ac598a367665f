/*
 * Pins resource ids that the app writes as numeric literals. Each literal must equal the generated
 * R field, and the resource table must map it back to its entry name.
 */
package com.obralix.music;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void idsThatTheCodeWritesAsLiteralsKeepTheirValues() {
        // ui/FloatingPlayer_Activity: @OnClick(2131361875) onPlayaction_prev_30, bound to R.id.action_prev_30
        assertEquals(2131361875, R.id.action_prev_30);
        // A changed resource id would make this assertion fail before the literal in the app could
        // silently point at the wrong view.
        assertEquals(2131363859, R.id.tv_open_hint);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("action_prev_30", context.getResources().getResourceEntryName(2131361875));
        // Also confirms that string resources resolve under the test runner.
        assertEquals("Music Player", context.getString(R.string.app_name));
    }
}
