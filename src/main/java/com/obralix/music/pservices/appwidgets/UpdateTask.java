/*
 * Runs one tick of the 4x5 widget's refresh loop: it renders the views again, starts a cover load
 * and reposts itself after a second while music plays.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Point;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.preferences.playing.SongProvider;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.util.ScreenUtils;

class UpdateTask implements Runnable {
    final AppWidget_4x5 widget;
    final MusicService musicService;
    final int[] appWidgetIds;

    UpdateTask(AppWidget_4x5 widget, MusicService musicService, int[] appWidgetIds) {
        this.widget = widget;
        this.musicService = musicService;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void run() {
        if (musicService == null) {
            return;
        }

        // While BaseApplication.pauseWidgetUpdates is set nothing is redrawn, but the repost below
        // still happens during playback, so drawing resumes on the first tick after the flag
        // clears.
        if (!BaseApplication.pauseWidgetUpdates) {
            widget.updateViews(musicService, appWidgetIds);
            final Song song = SongProvider.getCurrentSong(musicService);
            Point point = ScreenUtils.getScreenSize(musicService);
            // For example, a 1080x2340 screen gives 1080, the square size requested for the cover.
            int minSize = Math.min(point.x, point.y);
            Context context = musicService.getApplicationContext();
            musicService.runOnUiThread(new CoverRequest(UpdateTask.this, context, song, minSize));
        }
        // Keep refreshing every second while playback is running
        if (musicService.isPlaying()) {
            // Reposting this same instance lets AppWidget_4x5.updateWidget stop the loop with one
            // removeCallbacks; once playback stops the chain ends until updateWidget is called
            // again.
            widget.handler.postDelayed(this, 1000);
        }
    }
}
