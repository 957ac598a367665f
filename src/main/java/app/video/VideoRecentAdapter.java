/*
 * Shows recent videos in a RecyclerView, keeping its own list that setVideos replaces all at once.
 * Each holder looks up its video from its current adapter position when tapped. The item at
 * position 4 is drawn as a "more" tile, and a tap on it goes to onAdClicked instead of
 * onVideoClicked. The callback is optional, and taps do nothing while it is unset.
 */
package app.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;

import app.base.BaseViewHolder;

import app.util.DebouncedClickListener;
import app.util.SongUtils;

import app.video.utils.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

public final class VideoRecentAdapter extends RecyclerView.Adapter<VideoRecentAdapter.VideoViewHolder> {

    /**
     * The adapter's own list. setVideos copies entries into it, so later changes to the caller's
     * list are not seen until setVideos is called again.
     */
    private final List<Video> videos = new ArrayList<>();

    /**
     * May be null. Taps are ignored until setVideoLocalCallback sets it.
     */
    private VideoLocalCallback callback;

    public interface VideoLocalCallback {
        void onVideoClicked(Video video, int position);
        void onAdClicked();
    }

    public final class VideoViewHolder extends BaseViewHolder {
        private final ViewGroup moreContainer;
        private final ImageView playIcon;
        private final TextView durationText;
        private final ImageView thumbnail;
        private final View overlayView;

        /**
         * All child views are looked up once here and reused on every bind.
         */
        public VideoViewHolder(View view) {
            super(view);

            View viewById = view.findViewById(R.id.tv_video_duration);
            this.durationText = (TextView) viewById;

            View viewById2 = view.findViewById(R.id.iv_video_avatar);
            this.thumbnail = (ImageView) viewById2;

            View viewById3 = view.findViewById(R.id.iv_play);
            this.playIcon = (ImageView) viewById3;

            View viewById4 = view.findViewById(R.id.overlay_view);
            this.overlayView = viewById4;

            View viewById5 = view.findViewById(R.id.fl_more);
            this.moreContainer = (ViewGroup) viewById5;

            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The position-4 branch sits inside this null check, so a tap on the "more"
                    // tile is also dropped when getCurrentVideo finds no video at that position.
                    Video currentVideo = VideoViewHolder.this.getCurrentVideo();
                    if (currentVideo != null) {
                        VideoViewHolder videoViewHolder = VideoViewHolder.this;
                        VideoRecentAdapter videoRecentAdapter = VideoRecentAdapter.this;

                        // When getAdapterPosition() returns 4, the click goes to onAdClicked
                        // instead of onVideoClicked, and nothing happens if no callback is set.
                        // This must stay in step with the position-4 check in bind.
                        if (videoViewHolder.getAdapterPosition() == 4) {
                            VideoLocalCallback callback = videoRecentAdapter.callback;
                            if (callback != null) {
                                callback.onAdClicked();
                                return;
                            }
                            return;
                        }

                        int adapterPosition = videoViewHolder.getAdapterPosition();
                        // A negative getAdapterPosition() is skipped so no invalid index reaches
                        // the callback.
                        if (adapterPosition >= 0) {
                            VideoLocalCallback callback2 = videoRecentAdapter.callback;
                            if (callback2 != null) {
                                callback2.onVideoClicked(currentVideo, adapterPosition);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Uses the position passed at bind time, while the click handler reads getAdapterPosition
         * at the time of the tap.
         */
        public final void bind(Video video, int position) {
            durationText.setText(SongUtils.formatDuration(video.getDuration()));

            // Loads the video's data source into the thumbnail, with a placeholder shown until it
            // is ready.
            Glide.with(thumbnail.getContext())
                    .load(video.getData())
                    .placeholder(R.drawable.bg_video_default)
                    .centerCrop()
                    .into(thumbnail);

            // The item at position 4 is shown as the "more" entry
            if (position == 4) {
                ViewExtensionsKt.show(moreContainer);
                ViewExtensionsKt.hide(playIcon);
                ViewExtensionsKt.hide(durationText);
                overlayView.setBackgroundResource(R.color.black_70);
            } else {
                // Both branches set all four views because holders are recycled. For example, a
                // holder reused from position 4 must hide moreContainer again and show the play
                // icon and duration.
                ViewExtensionsKt.hide(moreContainer);
                ViewExtensionsKt.show(playIcon);
                ViewExtensionsKt.show(durationText);
                overlayView.setBackgroundResource(R.color.black_20);
            }
        }

        /**
         * Returns null when the position is stale or out of range, for example while the list is
         * being replaced.
         */
        public final Video getCurrentVideo() {
            int position = getAdapterPosition();
            // Bounds check on getAdapterPosition() so a stale or out-of-range index yields null
            // instead of throwing.
            if (position < 0 || position >= videos.size()) return null;
            return videos.get(position);
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {
        // Passes the position so bind can tell whether this item is the position-4 tile.
        videoViewHolder.bind(videos.get(i), i);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_recently, viewGroup, false);
        return new VideoViewHolder(inflate);
    }

    /**
     * The list is cleared and refilled, then every item is redrawn through notifyDataSetChanged.
     * An empty list leaves the adapter with no items.
     */
    public final void setVideos(List<Video> list) {
        videos.clear();
        videos.addAll(list);
        notifyDataSetChanged();
    }

    public final void setVideoLocalCallback(VideoLocalCallback videoLocalCallBack) {
        this.callback = videoLocalCallBack;
    }

    /**
     * The count equals the list size, so the position-4 tile only exists when at least five videos
     * are set.
     */
    @Override
    public int getItemCount() {
        return videos.size();
    }
}
