/*
 * Adds screen state to the stored playlist entity: a selection flag, an exists flag, a
 * modification time, total duration, a video count, an optional list of videos and a current
 * count. getDisplayName swaps the three reserved ids from PlaylistSpecial for localized strings
 * taken from the application context and shows the stored name for any other id. isFavourite
 * checks the id against PlaylistSpecial.FAVORITE_ID. Nullable getters return 0 instead of null.
 */
package com.obralix.music.ui.video.models;

import app.locale.AppContextProvider;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;

import java.util.List;

public final class VideoPlaylist extends VideoPlaylistEntity {
    private int currentCount;
    private boolean isAlreadyExist;
    /**
     * New playlists start selected.
     */
    private boolean isSelected = true;
    /**
     * Set when the object is built, separately from the entity's createdAt.
     */
    private long modified = System.currentTimeMillis();
    private Long totalDuration;
    /**
     * Starts at 0, so getVideoCount only falls back to the list size after setVideoCount(null).
     */
    private Integer videoCount = Integer.valueOf(0);
    private List<Video> videos;

    public VideoPlaylist(Long playlistId, String playlistName) {
        super(playlistId, playlistName);
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final boolean isAlreadyExist() {
        return this.isAlreadyExist;
    }

    public final void setAlreadyExist(boolean isAlreadyExist) {
        this.isAlreadyExist = isAlreadyExist;
    }

    public final Long getTotalDuration() {
        Long totalDuration = this.totalDuration;
        return totalDuration == null ? Long.valueOf(0) : totalDuration;
    }

    public final void setTotalDuration(Long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public final long getModified() {
        return this.modified;
    }

    public final void setModified(long modified) {
        this.modified = modified;
    }

    public final Integer getVideoCount() {
        Integer videoCount = this.videoCount;
        // After setVideoCount(null), a list of 3 videos gives 3; with no list as well, the result
        // is 0.
        if (videoCount == null) {
            List list = this.videos;
            videoCount = list != null ? Integer.valueOf(list.size()) : null;
            if (videoCount == null) {
                videoCount = Integer.valueOf(0);
            }
        }
        return videoCount;
    }

    public final void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public final List<Video> getVideos() {
        return this.videos;
    }

    public final void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public final int getCurrentCount() {
        return this.currentCount;
    }

    public final void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public final String getDisplayName() {
        String string;
        Number playlistId = getPlaylistId();
        if (playlistId != null) {
            long longValue = playlistId.longValue();
            // These literals must equal PlaylistSpecial's FAVORITE_ID, RECENT_PLAY_ID and
            // MOST_PLAY_ID.
            if (longValue == -99999) {
                string = AppContextProvider.getLocalizedContext(BaseApplication.appContext).getString(R.string.lbl_video_favorites);
                return string;
            } else if (longValue == -1000) {
                string = AppContextProvider.getLocalizedContext(BaseApplication.appContext).getString(R.string.str_s_recently_played);
                return string;
            } else if (longValue == -1001) {
                string = AppContextProvider.getLocalizedContext(BaseApplication.appContext).getString(R.string.str_s_most_played);
                return string;
            }
            string = getPlaylistName();
            if (string != null) {
                return string;
            }
        }
        // A null id returns "" even when a name is set; a playlist with id null and name "Road"
        // shows "".
        return "";
    }

    public final boolean isFavourite() {
        Number playlistId = getPlaylistId();
        return playlistId != null && playlistId.longValue() == PlaylistSpecial.FAVORITE_ID;
    }
}
