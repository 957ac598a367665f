/*
 * Keeps a single shared video queue and the index of the current item, and tells registered
 * listeners about changes with integer codes. All state sits in static fields reached through
 * INSTANCE. Every method that changes the queue builds a fresh ArrayList and assigns it to the
 * volatile playlist field instead of editing the live list, so a list already returned by getQueue
 * is not changed later by these methods. Position -1 means nothing is current. Methods that change
 * the current item may also load, start or pause the player helper set through
 * setPlaybackControls.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoEntity;

import kotlin.Pair;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

final class VideoPlaylistManager implements VideoQueueController {
    private static VideoPlayerManager.PlayerHelper playbackControls;
    /**
     * When non-null, getCurrentVideo returns this instead of the queue entry at position; release
     * sets it back to null.
     */
    private static Video playingVideo;
    public static final VideoPlaylistManager INSTANCE = new VideoPlaylistManager();

    private VideoPlaylistManager() {
    }

    private static final Object lock = new Object();

    private static ArrayList<Video> videos = new ArrayList<>();
    /**
     * This playlist list will hold the videos in the order in which they are played.
     */
    private static volatile ArrayList<Video> playlist = new ArrayList<>();

    /**
     * The keys are weak, so a listener stays registered only while something else still references
     * it; Unit is only a placeholder value, so the map works as a set.
     */
    private static final WeakHashMap<OnPlayerChangeListener, Unit> listeners = new WeakHashMap<>();
    /**
     * Index into playlist of the current item, or -1 when there is none; each method that installs
     * a new list sets it to match that list.
     */
    private static int position = -1;

    /**
     * Sends each (code, payload) pair to every listener in turn and skips pairs whose code is 0.
     */
    private final void notifyChanged(Pair<Integer, ? extends Object>... pairs) {
        for (OnPlayerChangeListener listener : listeners.keySet()) {
            for (Pair<Integer, ? extends Object> pair : pairs) {
                if (((Number) pair.getFirst()).intValue() != 0) {
                    listener.onChange(((Number) pair.getFirst()).intValue(), pair.getSecond());
                }
            }
        }
    }

    /**
     * Works like notifyChanged but with no payload; a 0 code is skipped, so callers can pass a
     * code such as positionChange without checking it first.
     */
    private final void notifyUpdates(int... updates) {
        for (OnPlayerChangeListener listener : listeners.keySet()) {
            for (int update : updates) {
                if (update != 0) {
                    // no payload given: the listener's default value is used
                    OnPlayerChangeListener.OnChangeDefaults.onChange(listener, update, null, 2, null);
                }
            }
        }
    }

    /**
     * Returns (min, max) of the two indexes; moveItem uses this as the range of slots that a move
     * shifts.
     */
    private final Pair<Integer, Integer> orderedPair(int first, int second) {
        return first < second ? new Pair<>(first, second) : new Pair<>(second, first);
    }

    @Override
    public List<Video> getQueue() {
        // Returns the field itself, not a copy; the methods here replace the reference instead of
        // editing the list.
        return playlist;
    }

    @Override
    public Video getCurrentVideo() {
        // Falls back to playlist[position] when position is in range, and otherwise returns null.
        Video result = playingVideo;
        if (result == null) {
            if (this.getPosition() > -1 && this.getPosition() < playlist.size()) {
                result = playlist.get(this.getPosition());
            } else {
                result = null;
            }
        }

        return result;
    }

    @Override
    public void setQueue(List<Video> list) {
        // Merges list into the queue: old entries whose id is not in list keep their order, and
        // then list is appended. If the current video's id is in list, the video stays at its old
        // place and is left out of the appended part. Example: queue [A,B,C] with B current and
        // list [C,B,D] gives ids {C,D}, kept entries [A,B] with pos 1, and result [A,B,C,D]. pos
        // stays -1 if nothing is current or the current video is not in the old queue.
        int pos = -1;
        List<Video> tracks = this.getQueue();
        VideoEntity current = this.getCurrentVideo();
        Long currentId;
        if (current != null) {
            currentId = current.getId();
        } else {
            currentId = null;
        }

        ArrayList<Video> listToSet = new ArrayList<>(list);
        HashSet<Long> listToSetIds = new HashSet<>(list.size());
        for (Video video : list) {
            listToSetIds.add(video.getId());
        }

        boolean removed;
        if (currentId != null) {
            // Taking the current id out of the set keeps the current video among the kept old
            // entries instead of dropping it.
            removed = listToSetIds.remove(currentId);
        } else {
            removed = false;
        }

        if (removed) {
            Video currentListSong = this.getCurrentVideo();
            // List.remove(Object) drops the first element that equals the current video, so the
            // video is not appended a second time.
            listToSet.remove(currentListSong);
        }

        int newPos = 0;
        ArrayList<Video> newQueue = new ArrayList<>(tracks.size() + listToSetIds.size());
        Iterator<Video> iterator = tracks.iterator();

        while (iterator.hasNext()) {
            Video video = iterator.next();

            if (!listToSetIds.contains(video.getId())) {
                newQueue.add(video);
                long videoId = video.getId();
                if ((currentId != null) && (videoId == currentId)) {
                    pos = newPos;
                }

                ++newPos;
            }
        }

        newQueue.addAll(listToSet);
        // 8 is sent only when the position moved
        int positionChange = 0;
        if (this.getPosition() != pos) {
            position = pos;
            positionChange = 8;
        }
        playlist = newQueue;

        // Code 2 is always sent; positionChange is 0 when the position did not move, and is then
        // skipped.
        this.notifyUpdates(2, positionChange);
    }

    @Override
    public Video getNextVideo(boolean allowAutoPlay, boolean isRepeatOne) {
        // Looks ahead without moving position. With repeat-one it returns the current video.
        // Otherwise it uses position+1 and wraps to 0 past the end only when allowAutoPlay is
        // true: with 3 items at position 2, index 3 equals size, which gives item 0 or null. An
        // empty queue, or an index beyond size, gives null.
        if (isRepeatOne) {
            return this.getCurrentVideo();
        }

        int lastVideo = this.getPosition() + 1;
        if (lastVideo >= 0 && playlist.size() != 0 && playlist.size() >= lastVideo) {
            if (lastVideo == playlist.size()) {
                if (!allowAutoPlay) {
                    return null;
                }

                lastVideo = 0;
            }

            return playlist.get(lastVideo);
        } else {
            return null;
        }
    }

    @Override
    public void removeVideosById(Set<Long> ids) {
        // With an empty set nothing changes and no listener is notified.
        if (ids.isEmpty()) {
            return;
        }

        ArrayList<Video> oldQueue = new ArrayList<>(getQueue());
        ArrayList<Video> newQueue = new ArrayList<>(getQueue().size());
        VideoEntity currentVVideoEntity = this.getCurrentVideo();
        long currentVideoId;
        if (currentVVideoEntity != null) {
            currentVideoId = currentVVideoEntity.getId();
        } else {
            // -1 stands for no current video; it only matches a video whose own id is -1.
            currentVideoId = -1L;
        }

        boolean needChangeCurrentVideo = ids.contains(currentVideoId);
        int newPosition = -1;

        if (needChangeCurrentVideo) {
            Iterator<Video> iterator = oldQueue.iterator();

            Video video;
            while (iterator.hasNext()) {
                video = iterator.next();
                if (!ids.contains(video.getId())) {
                    newQueue.add(video);
                }
            }

            // The current video was removed, so position is kept and the entry that slides into
            // its slot becomes current; it is clamped to the last index only when it falls
            // outside. Example: [A,B,C] at 1, removing B, gives [A,C] with C current; at 2,
            // removing C gives position 1; removing everything gives -1.
            if (getPosition() >= newQueue.size() || getPosition() < 0) {
                position = newQueue.size() - 1;
            }
        } else {
            int index = 0;
            Iterator<Video> iterator = oldQueue.iterator();

            Video video;
            long videoId;
            while (iterator.hasNext()) {
                video = iterator.next();
                videoId = video.getId();
                if (!ids.contains(videoId)) {
                    newQueue.add(video);
                    // The newPosition < 0 check keeps the first match. With no current video no
                    // entry matches, so position ends as -1.
                    if (newPosition < 0 && videoId == currentVideoId) {
                        newPosition = index;
                    }

                    ++index;
                }
            }

            position = newPosition;
        }

        playlist = newQueue;
        // When the current video was removed, the player reloads the new current item and keeps
        // its playing state; if the queue has no current item left, the player is paused instead.
        if (needChangeCurrentVideo) {
            if (getCurrentVideo() != null && playbackControls != null) {
                playbackControls.loadVideo(playbackControls != null ? playbackControls.isPlayingNow() : false);
            } else if (playbackControls != null) {
                playbackControls.pauseDefault(false);
            }
        }
        VideoEntity currentVideo = getCurrentVideo();
        // Sends 8 when the current id survived, and otherwise 1.
        notifyUpdates(2, (currentVideo != null && currentVideo.getId() == currentVideoId) ? 8 : 1);
    }

    @Override
    public void updateVideo(Video video) {
        // Replaces the first entry with the same id in a copy, installs the copy and sends code 16
        // with that index; if no entry matches, the queue is unchanged and nothing is sent.
        ArrayList<Video> newQueue = new ArrayList<>(this.getQueue());
        int pos = -1;
        int index = 0;
        Iterator<Video> iterator = newQueue.iterator();

        while (iterator.hasNext()) {
            if (iterator.next().getId() == video.getId()) {
                pos = index;
                break;
            }
            ++index;
        }

        if (pos > -1) {
            newQueue.set(pos, video);
            playlist = newQueue;
            this.notifyChanged(new Pair<>(16, pos));
        }
    }

    @Override
    public void setQueueAt(List<Video> videos, int pos) {
        // pos is stored as given; when it is out of range, getCurrentVideo returns null.
        Video currentVideo = getCurrentVideo();
        playlist = new ArrayList<>(videos);
        position = pos;

        notifyUpdates(2);
        // notify again if the current video changed
        if (!Objects.equals(getCurrentVideo(), currentVideo)) {
            notifyUpdates(1);
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void release() {
        // Clears the current-item state but keeps the queue and the listeners; no listener is
        // notified.
        playingVideo = null;
        position = -1;
    }

    @Override
    public void moveItem(int from, int to) {
        ArrayList<Video> newQueue = new ArrayList<>(this.getQueue());
        if (from == to) {
            return;
        }

        Pair<Integer, Integer> bounds = this.orderedPair(from, to);
        int bottomOrdered = bounds.component1().intValue();
        int topOrdered = bounds.component2().intValue();
        // ArrayList remove-then-add moves one entry, so from and to must be valid indexes or an
        // IndexOutOfBoundsException is thrown.
        newQueue.add(to, newQueue.remove(from));
        playlist = newQueue;
        int positionChange = 0;
        // Only a current index inside the moved range can shift: the moved item goes to `to`, and
        // an item between the two indexes moves one step toward from. Example: [A,B,C,D] with C at
        // 2; moving 0→3 gives [B,C,D,A] and position 1, and moving 3→0 gives [D,A,B,C] and
        // position 3.
        if (bottomOrdered - 1 <= this.getPosition() && this.getPosition() <= topOrdered) {
            if (getPosition() >= 0) {
                if (this.getPosition() == from) {
                    position = to;
                } else if (bottomOrdered <= this.getPosition() && this.getPosition() <= topOrdered) {
                    if (from < to) {
                        position = getPosition() - 1;
                    } else {
                        position = getPosition() + 1;
                    }
                }

                positionChange = 8;
            }
        }
        // Code 32 is always sent; 8 is sent only when the branch above ran.
        this.notifyUpdates(positionChange, 32);
    }

    @Override
    public void addListener(OnPlayerChangeListener listener) {
        // Adding the same listener again still leaves one entry, so it gets each code once.
        listeners.put(listener, Unit.INSTANCE);
    }

    @Override
    public void playQueuedVideo(Video video) {
        if (playbackControls != null) {
            VideoPlayerManager.Companion.getInstance().setPlayRequested(true);
        }
        // indexOf matches by equals; a video not in the queue gives -1, which playIndex ignores.
        // The play-requested flag is set only when controls are present.
        this.playIndex(this.getQueue().indexOf(video));
    }

    @Override
    public void clearQueue() {
        // Pauses only when something is playing. Only code 4 is sent, without 8, even though
        // position becomes -1.
        playlist = new ArrayList<>();
        if (playbackControls != null && playbackControls.isPlayingNow()) {
            if (playbackControls != null) {
                playbackControls.pauseDefault(true);
            }
        }

        position = -1;
        this.notifyUpdates(4);
    }

    @Override
    public void removeListener(OnPlayerChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Moves position the way getNextVideo looks ahead, but force takes the place of allowAutoPlay
     * and there is no repeat-one case. It sends 8 and returns the new current video. It returns
     * null without moving when at the end without force, or when the queue is empty.
     */
    public Video nextVideo(boolean force) {
        int newPosition = this.getPosition() + 1;
        if (newPosition >= 0 && playlist.size() != 0 && playlist.size() >= newPosition) {
            int next;
            if (newPosition == playlist.size()) {
                if (!force) {
                    return null;
                }
                next = 0;

            } else {
                next = newPosition;
            }
            position = next;
            this.notifyUpdates(8);
            return this.getCurrentVideo();

        } else {
            return null;
        }
    }

    /**
     * Steps back one place; from position 0 or -1 it wraps to the last entry only with force and a
     * non-empty queue. Example: 4 items at 0 with force gives 3. Every move sends 8.
     */
    public Video previousVideo(boolean force) {
        int prev;
        if (this.getPosition() < 1) {
            if (!force) {
                return null;
            }

            if (playlist.size() <= 0) {
                return null;
            }

            prev = playlist.size() - 1;

        } else {
            prev = this.getPosition() - 1;
        }

        position = prev;
        this.notifyUpdates(8);
        return this.getCurrentVideo();
    }

    /**
     * An out-of-range i is ignored. A new index is set, sent with 8, loaded with autoplay, then
     * sent with 1. Choosing the current index only restarts playback when it is not playing.
     */
    public void playIndex(int i) {
        if (i >= 0 && playlist.size() > i) {
            if (INSTANCE.getPosition() != i) {
                position = i;
                this.notifyUpdates(8);
                if (playbackControls != null) {
                    playbackControls.loadVideo(true);
                }

                this.notifyUpdates(1);

            } else if (playbackControls != null && !playbackControls.isPlayingNow()) {
                playbackControls.startDefault(true);
            }
        }
    }

    /**
     * The helper is static, so every use of INSTANCE shares it; null turns off all the player
     * calls above.
     */
    public void setPlaybackControls(VideoPlayerManager.PlayerHelper playbackControls) {
        VideoPlaylistManager.playbackControls = playbackControls;
    }
}
