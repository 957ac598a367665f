/*
 * Adds the folder-selection fragment to a started main activity with both storage scan flags
 * cleared. It ticks internal storage, confirms, and checks that only that flag was saved. The
 * sleeps space the taps past the click interval.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SelectFolderFragmentTest {

    @Test
    public void storageChoiceIsSavedOnConfirm() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both flags start off, so the assertions see only what the confirm writes.
        PreferenceHelper.setScanInternalStorage(activity, false);
        PreferenceHelper.setScanSdCard(activity, false);
        SelectFolderFragment fragment = SelectFolderFragment.Factory.create();
        // The fragment is placed over the whole content view; the idle lets it create its view
        // before requireView.
        FragmentUtils.add(activity.getSupportFragmentManager(), fragment, android.R.id.content, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.requireView();

        // Taps closer together than the app's click interval are dropped, as on the device.
        Thread.sleep(600);
        root.findViewById(R.id.cbInternalStorage).performClick();
        // The check being on shows the tap passed the click interval rather than being dropped.
        assertTrue(((android.widget.CompoundButton) root.findViewById(R.id.cbInternalStorage)).isChecked());
        Thread.sleep(600);
        root.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceHelper.isScanInternalStorage(activity));
        // The SD card was never ticked, so it stays off after confirming.
        assertFalse(PreferenceHelper.isScanSdCard(activity));
    }
}
