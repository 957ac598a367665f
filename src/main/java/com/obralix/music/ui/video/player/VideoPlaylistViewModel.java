/*
 * Exposes application settings to the video playlist UI and keeps no state of its own. Each getter
 * fetches from the settings on every call, so observers receive the settings' own LiveData objects
 * rather than copies held by this ViewModel.
 */
package com.obralix.music.ui.video.player;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.ApplicationModule;
import com.obralix.music.ui.video.models.Video;

import java.util.Set;

public final class VideoPlaylistViewModel extends ViewModel {
    public final LiveData<Set<Long>> getSelectedVideoIds() {
        return ApplicationModule.getInstance().getSettings().getSelectedIds();
    }

    public final LiveData<Set<Long>> getQueueIds() {
        return ApplicationModule.getInstance().getSettings().getPlaylist().getQueueIds();
    }

    public final LiveData<Long> getCurrentVideoId() {
        return ApplicationModule.getInstance().getSettings().getCurrentVideoId();
    }

    public final Video getVideoById(long videoId) {
        return ApplicationModule.getInstance().getSettings().getVideoById(videoId);
    }
}
