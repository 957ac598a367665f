/*
 * Shows a list of Video items as rows or grid cells, marks the one that is playing, and passes
 * taps, long presses and "more" taps to a VideoCallback. setVideos fills the adapter's own list
 * and reads the playing position from the VideoPlayerManager controller. Each VideoViewHolder
 * binds from that list and looks up its item again on each click, so placeholder items (id -101)
 * never reach the callback. In drag mode a touch on the drag handle starts an ItemTouchHelper
 * drag. The two onItemMove methods then reorder or refresh rows. The posted refresh needs the
 * RecyclerView reference, which is kept only while the adapter is attached.
 */
package app.video;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseViewHolder;
import kotlin.TuplesKt;
import kotlin.Pair;
import kotlin.Unit;
import com.bumptech.glide.Glide;
import app.songlist.DragAdapterWrapper;
import app.songlist.SongMoveHelper;
import app.util.DebouncedClickListener;
import app.util.SongUtils;
import app.video.utils.ViewExtensionsKt;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoEntity;
import com.obralix.music.ui.video.player.VideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements DragAdapterWrapper.ItemMoveListener {
    /**
     * Fixed at construction because the holder constructor reads it to choose between the
     * drag-handle touch listener and the long-click listener.
     */
    private final boolean dragEnabled;
    private final List<Video> videos;
    /**
     * A value of -1 means no row is marked; it is only used to choose rows to refresh and the row
     * to replace in updateCurrentVideo.
     */
    private int playingPosition;
    private boolean isGrid;
    private ItemTouchHelper touchHelper;
    /**
     * Set on attach and cleared on detach, so a refresh that onItemMove posts after detach finds
     * null and does nothing.
     */
    @Nullable
    private RecyclerView recyclerView;
    /**
     * Called with the (from, to) pair after a drag move, from inside the posted refresh.
     */
    private Function1<? super Pair<Integer, Integer>, Unit> onSwapListener;

    @Nullable
    private VideoCallback callback;

    /**
     * The no-argument form turns drag off, so rows get the long-click listener instead.
     */
    public VideoAdapter() {
        this(false);
    }

    public VideoAdapter(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        videos = new ArrayList<>();
        playingPosition = -1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Scrolling is stopped before the reference is dropped, so no fling keeps running on a
        // list this adapter no longer tracks.
        if (this.recyclerView != null) {
            this.recyclerView.stopScroll();
        }
        this.recyclerView = null;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    // Items with id -101 are placeholders rather than real videos
    public boolean isSpecialItem(int position) {
        // Positions outside the list return false instead of throwing.
        return position >= 0 && position < videos.size() && videos.get(position).getId() == -101L;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    /**
     * Only the old and new rows are rebound, and each only if it is in range. For example, going
     * from 2 to 5 refreshes rows 2 and 5, and going from 2 to -1 refreshes only row 2. The new
     * value is stored even when it is out of range.
     */
    public void setPlayingPosition(int playingPosition) {
        if (playingPosition != this.playingPosition) {
            if (this.playingPosition < getItemCount() && this.playingPosition > -1) {
                notifyItemChanged(this.playingPosition);
            }
            if (playingPosition < getItemCount() && playingPosition > -1) {
                notifyItemChanged(playingPosition);
            }
            this.playingPosition = playingPosition;
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is picked when a holder is created, and all holders share one view type.
        int layoutId = isGrid ? R.layout.item_video_grid : R.layout.item_video_local;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Only the first placeholder is refreshed; later items with id -101 are not.
     */
    public void notifySpecialItemChanged() {
        if (!videos.isEmpty()) {
            int index = -1;
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getId() == -101L) {
                    index = i;
                    break;
                }
            }
            if (index > -1) notifyItemChanged(index);
        }
    }

    public void setVideos(List<Video> videoList) {
        setVideos(videoList, null);
    }

    /**
     * Copies the elements into the adapter's own list, so the caller's list can change later
     * without affecting the adapter. The playing position comes from the controller rather than
     * from a search of the new list. The task runs synchronously, after notifyDataSetChanged.
     */
    public void setVideos(List<Video> videoList, @Nullable Runnable task) {
        videos.clear();
        videos.addAll(videoList);
        playingPosition = VideoPlayerManager.Companion.getInstance().getController().getPosition();
        notifyDataSetChanged();

        if (task != null) {
            task.run();
        }
    }

    public void setGridMode(boolean isGrid) {
        // Does nothing when the mode is unchanged, so no full rebind happens.
        if (this.isGrid != isGrid) {
            this.isGrid = isGrid;
            notifyDataSetChanged();
        }
    }

    /**
     * Until this is called, touches on the drag handle are ignored.
     */
    public void setTouchHelper(@NonNull ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void setCallback(@NonNull VideoCallback videoLocalCallBack) {
        this.callback = videoLocalCallBack;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final class VideoViewHolder extends BaseViewHolder {
        private final TextView titleView;
        private final TextView durationView;
        private final ImageView thumbnailView;
        private final ImageView playIcon;
        private final ImageButton moreButton;
        private final ViewGroup contentView;
        private final ViewGroup adsContainer;
        private final View divider;
        private final ViewGroup dragItemView;
        /**
         * Captured at bind time and reported to the callback on click, so it can lag behind the
         * current position until the row is rebound.
         */
        private int boundPosition;

        public VideoViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_video_title);
            durationView = view.findViewById(R.id.tv_video_duration);
            thumbnailView = view.findViewById(R.id.iv_video_avatar);
            playIcon = view.findViewById(R.id.iv_play);
            moreButton = view.findViewById(R.id.ib_item_video_more);
            contentView = view.findViewById(R.id.rl_content_view);
            adsContainer = view.findViewById(R.id.item_ads_container);
            divider = view.findViewById(R.id.v_div_line);
            dragItemView = view.findViewById(R.id.ll_drag_item);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Video video = getVideo();
                    // getVideo returns null for placeholders and for holders with no current
                    // position, so those taps are dropped.
                    if (video != null && callback != null) {
                        callback.onItemClick(video, boundPosition);
                    }
                }
            });

            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Video video = getVideo();
                    if (video != null && callback != null) {
                        callback.onMoreClick(video, boundPosition);
                    }
                }
            });

            if (isDragEnabled()) {
                if (dragItemView != null) {
                    dragItemView.setOnTouchListener((v, event) -> {
                        // The drag starts as soon as the finger goes down on the handle. Returning
                        // false leaves the event unconsumed.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null) {
                            touchHelper.startDrag(this);
                        }
                        return false;
                    });
                }
            } else {
                // Long press is offered only when drag is off. It returns false, so the long click
                // is not reported as consumed.
                itemView.setOnLongClickListener(v -> {
                    Video video = getVideo();
                    if (video != null && callback != null) {
                        callback.onItemLongClick(video);
                    }
                    return false;
                });
            }
        }

        public void bind(Video video) {
            // getAdapterPosition is read during binding so that the click handlers report the
            // position this bind used.
            boundPosition = getAdapterPosition();
            // Recycled holders may have had these views changed, so the ad slot is hidden and the
            // content shown on every bind.
            if (adsContainer != null) {
                adsContainer.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.VISIBLE);

            titleView.setText(video.getDisplayName());

            if (isDragEnabled()) {
                if (dragItemView != null) ViewExtensionsKt.show(dragItemView);

                // In drag mode the title is tinted by comparing ids with the controller's current
                // video, not by playingPosition.
                VideoEntity playingItem = VideoPlayerManager.Companion.getInstance().getController().getCurrentVideo();
                if (playingItem != null && playingItem.getId() == video.getId()) {
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), SongUtils.getContextThemeResId(itemView.getContext(), R.attr.home_accent_color)));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), SongUtils.getContextThemeResId(itemView.getContext(), R.attr.home_text_main_color)));
                }
            } else {
                if (dragItemView != null) ViewExtensionsKt.hide(dragItemView);
            }
            durationView.setText(SongUtils.formatDuration(video.getDuration()));

            // The play icon shows only when the resolution string is non-empty.
            playIcon.setVisibility(video.getResolution().length() != 0 ? View.VISIBLE : View.GONE);

            // The thumbnail is loaded from the video's data value, and the default background is
            // shown while it loads.
            Glide.with(thumbnailView.getContext())
                    .load(video.getData())
                    .placeholder(R.drawable.bg_video_default)
                    .centerCrop()
                    .into(thumbnailView);

            // This preference flag is read on every bind, so a change shows up only on rows that
            // are rebound.
            if (PreferenceHelper.hideDivLine) {
                if (divider != null)
                    ViewExtensionsKt.hide(divider);
            } else {
                if (divider != null)
                    ViewExtensionsKt.show(divider);
            }
        }

        public Video getVideo() {
            // The current adapter position is used, so a row that has moved still resolves to the
            // item now at that position.
            int position = getAdapterPosition();
            if (position >= 0 && position < videos.size()) {
                Video video = videos.get(position);
                return video.getId() != -101L ? video : null;
            }
            return null;
        }
    }

    public interface VideoCallback {
        void onItemClick(Video video, int itemPosition);

        void onItemLongClick(Video video);

        void onMoreClick(Video video, int itemPosition);
    }

    public void setOnSwapListener(Function1<? super Pair<Integer, Integer>, Unit> onSwapListener) {
        this.onSwapListener = onSwapListener;
    }

    public void updateCurrentVideo() {
        // Nothing happens when no row is marked or the marked index is out of range after a list
        // change.
        if (playingPosition < getItemCount() && playingPosition > -1) {
            Video currentVideo = VideoPlayerManager.Companion.getInstance().getController().getCurrentVideo();
            if (currentVideo != null) {
                videos.set(playingPosition, currentVideo);
                notifyItemChanged(playingPosition);
            }
        }
    }

    @Override
    public void onItemMove(@Nullable RecyclerView.ViewHolder holder1, @Nullable RecyclerView.ViewHolder holder2) {
        // A null holder counts as position 0. For example, [A,B,C,D] moved from 1 to 3 removes B
        // to give [A,C,D], then inserts it at 3 to give [A,C,D,B].
        int from = holder1 != null ? holder1.getAdapterPosition() : 0;
        int to = holder2 != null ? holder2.getAdapterPosition() : 0;
        if (from != to && from >= 0 && from < videos.size() && to >= 0 && to < videos.size()) {
            Video video = videos.remove(from);
            videos.add(to, video);
            notifyItemMoved(from, to);
        }
    }

    /**
     * Copies the controller's queue entry at the same index, so it only makes sense when the queue
     * and this list share an order. Both lists must contain the index.
     */
    public void updateItemFromPlayer(final int position) {
        List<Video> videoList = VideoPlayerManager.Companion.getInstance().getController().getQueue();
        if (position < getItemCount() && position > -1 && position < videoList.size()) {
            videos.set(position, videoList.get(position));
            notifyItemChanged(position);
        }
    }

    @Override
    public void onItemDismiss(int position) { }

    @Override
    public void onItemMove(final int from, final int to) {
        // SongMoveHelper gets the move first. The refresh below is posted so that it never runs
        // while a layout pass is in progress.
        SongMoveHelper.onSongMoved(this, from, to);
        if (recyclerView != null) {
            recyclerView.post(() -> {
                // The refresh is skipped if the adapter was detached or layout is still being
                // computed when the post runs.
                if (recyclerView != null && !recyclerView.isComputingLayout()) {
                    if (from != to && from >= 0 && from < videos.size() && to >= 0 && to < videos.size()) {
                        if (onSwapListener != null) {
                            onSwapListener.invoke(TuplesKt.to(from, to));
                        }
                        // Every row between the two ends is rebound so that each boundPosition
                        // matches again. For example, from 5 to 2 gives start 2 and count 4, which
                        // covers rows 2 to 5.
                        notifyItemRangeChanged(Math.min(from, to), Math.abs(to - from) + 1);
                    }
                }
            });
        }
    }
}
