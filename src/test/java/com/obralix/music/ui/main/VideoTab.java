package com.obralix.music.ui.main;

import static looper.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreStandIn;

/** The video tab tests' start: the media store serves 2 KB MP4 files, and the main screen opens with video access. */
final class VideoTab {

    private VideoTab() {
    }

    /** Serves MP4 files of these names from the folder and starts the main screen past its splash. */
    static MainActivity start(File movies, String... names) throws IOException {
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(movies, name))) {
                out.write(new byte[2048]);
            }
        }
        MediaStoreStandIn.install(movies);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        return activity;
    }

    /** Selects the video tab and returns its page. */
    static View show(MainActivity activity) {
        activity.getViewPager().setCurrentItem(activity.pagerAdapter.getNowPlayingTabIndex(), false);
        idle(1000);
        return activity.pagerAdapter.getNowPlayingFragment().requireView();
    }
}
