/*
 * Shows a list of audiobook tracks in a RecyclerView. Each row shows the title, the saved paused
 * point, a progress bar for how far the track was listened, and a wave indicator when it is the
 * player's current song. Saved seek positions come from the `AudioBook` list, matched to songs by
 * track id. Drag reordering is handled through an externally supplied `ItemTouchHelper` and edits
 * the `songs` list in place. Check mode shows checkboxes whose state lives on each `Song`, with a
 * running count reported to the listener.
 */
package com.obralix.music.ui.audiobook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseViewHolder;
import app.songlist.DragAdapterWrapper;
import app.songlist.SongItemListener;
import app.songlist.SongMoveHelper;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AudioBookAdapter extends RecyclerView.Adapter<BaseViewHolder> implements DragAdapterWrapper.ItemMoveListener {
    private Context context;
    /**
     * Backing list shared with the caller; onMove reorders it in place, and its size is the item
     * count.
     */
    private List<Song> songs;
    private List<AudioBook> audioBooks;
    private SongItemListener listener;
    /**
     * Must be set through setItemTouchHelper before the user touches a drag handle, since the
     * touch listeners call it directly.
     */
    private ItemTouchHelper itemTouchHelper;
    private long timestamp = 0;
    private boolean selectMode = false;
    private boolean checkMode;
    /**
     * Number of checked songs; kept in step by selectAll, deselectAll and the per-row checkbox
     * listener, and reported after each change.
     */
    private int selectedCount = 0;

    /**
     * Finds the song by reference identity, not equals. If the song is not in the list, it returns
     * 0, which is the first row's position.
     */
    private int findSongPosition(Song song) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) == song) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clears every song's flag and resets the count to 0, even when songs is null. It then redraws
     * all rows so visible checkboxes uncheck.
     */
    public void deselectAll() {
        if (songs != null) {
            for (Song song : songs) {
                song.isCheckBoxSelected = false;
            }
        }
        selectedCount = 0;
        if (listener != null) {
            listener.onSelectionChanged(selectedCount);
        }
        // A full refresh is used because every bound checkbox may need to change.
        notifyDataSetChanged();
    }

    public AudioBookAdapter(Context context, List<Song> songs, List<AudioBook> audioBooks, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.audioBooks = audioBooks;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // All binding happens in the holder's setPosition, which reads the song at this position
        // from the songs list.
        holder.setPosition(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_audiobook_, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The count becomes the list size. The listener is only told when songs is non-null, but all
     * rows are redrawn either way.
     */
    public void selectAll() {
        if (songs != null) {
            for (Song song : songs) {
                song.isCheckBoxSelected = true;
            }

            selectedCount = songs.size();

            if (listener != null) {
                listener.onSelectionChanged(selectedCount);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Row holder. Each time it is rebound to a position, click targets are replaced by lambdas
     * capturing that row's song and position.
     */
    public class ViewHolder extends BaseViewHolder {
        /**
         * Minimum gap in milliseconds between two accepted row clicks on this holder.
         */
        private final long debounceInterval = 400;
        private long lastClickTime = 0;
        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.playProgress)
        ProgressBar playProgress;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;
        @BindView(R.id.ib_item_song_del)
        ImageButton ibItemSongDel;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.bestplayer_iv_item_drag)
        ImageView ivDrag;
        @BindView(R.id.rl_song)
        RelativeLayout rlSong;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkbox;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            playProgress.setMax(100);
            playProgress.setProgress(0);
            // With no listener there is nowhere to send "more" clicks, so the button's width is
            // collapsed to zero.
            if (listener == null) {
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }

        private void onDeleteClick(Song song, View v) {
            List<Song> songsDeleted = new ArrayList<>();
            if (song != null) {
                songsDeleted.add(song);
                SongUtils.deleteSongsWithDefaults(context, songsDeleted);
            }
        }

        private void onMoreClick(Song song, int position, View v) {
            if (null != listener) {
                v.setTag(-789L);
                // In select mode, the position is recomputed by searching the list for the song,
                // rather than using the position captured at bind time.
                if (selectMode) {
                    listener.onSongMoreClick(v, song, findSongPosition(song));
                } else {
                    listener.onSongMoreClick(v, song, position);
                }
            }
        }

        private void onItemClick(Song song, int position, View v) {
            long now = System.currentTimeMillis();
            // Example: if the last accepted click was at 1000 ms and this one is at 1300 ms, the
            // gap of 300 is under 400, so it is dropped. A click at 1400 ms would pass and become
            // the new reference time.
            if (now - lastClickTime < debounceInterval) {
                return;
            }
            lastClickTime = now;

            if (listener != null) {
                if (selectMode) {
                    listener.onSongClick(song, findSongPosition(song));
                } else {
                    listener.onSongClick(song, position);
                }
            }
        }

        @Override
        protected void onBind() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // Throws if position is outside the songs list.
            final Song song = songs.get(position);

            song.getData();

            SongUtils.loadSongCover(context, song, ivItemSongAvatar);

            AudioBook audioBook = null;

            // Linear search for the saved record whose track id equals the song's cursor id. If
            // none matches, the seek position stays 0.
            for (AudioBook ab : audioBooks) {
                if (ab.getTrackId() == song.getCursorId()) {
                    audioBook = ab;
                    break;
                }
            }

            long seekPos = 0;
            if (audioBook != null && audioBook.getSeekPos() > 0) {
                seekPos = audioBook.getSeekPos();
            }
            long duration = song.duration;
            // Percent listened, guarded against a zero or negative duration. Example: a seek of
            // 30000 with a duration of 120000 gives 3000000 / 120000 = 25.
            int progress = duration <= 0 ? 0 : (int) (seekPos * 100 / duration);
            playProgress.setProgress(progress);
            String pausedText = context.getString(R.string.str_paused_point_txt);
            tvItemSongTitle.setText(song.getTitle());
            // Without a valid duration, the paused-point line is left blank.
            if (song.duration <= 0) {
                tvItemSongArtist.setText("");
            } else {
                tvItemSongArtist.setText(pausedText + "  " + SongUtils.formatDuration(seekPos));
            }
            tvItemSongDuration.setText(String.valueOf(SongUtils.formatDuration(song.getDuration())));

            // Songs are matched by data path while playing, but by cursor id when not playing. A
            // current but paused song therefore shows a static wave image instead of the animated
            // one.
            if (MusicPlayer.isPlaying() && MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                DebugLog.loge("Playing : " + song.getTitle());

                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.raw.gif_wave)
                        .into(ivItemSongVisualization);
            } else if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                DebugLog.loge("Pause : " + song.getTitle());

                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemSongVisualization.setImageResource(R.drawable.img_music_wave_active);
            } else {
                ivItemSongVisualization.setVisibility(View.GONE);
            }

            ibItemSongDel.setOnClickListener(v -> onDeleteClick(song, v));

            ibItemSongMore.setOnClickListener(v -> onMoreClick(song, position, v));

            ivDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(ViewHolder.this);
                    }
                    return false;
                }
            });
            itemView.setOnClickListener(v -> onItemClick(song, position, v));
            // The drag handle is only shown in select mode.
            if (selectMode) {
                ivDrag.setVisibility(View.VISIBLE);
                ivDrag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(ViewHolder.this);
                        }
                        return false;
                    }
                });
            } else {
                ivDrag.setVisibility(View.GONE);
            }
            // When listener is null, neither branch runs, so the checkbox and more button keep
            // whatever visibility the layout or a previous bind left.
            if (listener != null) {
                if (checkMode) {
                    ibItemSongMore.setVisibility(View.GONE);
                    checkbox.setVisibility(View.VISIBLE);
                    // The old listener is detached before setChecked. Otherwise restoring this
                    // song's state on a recycled row would fire the previous row's listener and
                    // change the count for the wrong song.
                    checkbox.setOnCheckedChangeListener(null);
                    checkbox.setChecked(song.isCheckBoxSelected);
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Skips events that do not change the song's flag, so the count only
                            // moves on a real toggle.
                            if (song.isCheckBoxSelected == isChecked) {
                                return;
                            }
                            song.isCheckBoxSelected = isChecked;
                            if (isChecked) {
                                selectedCount++;
                                if (listener != null) {
                                    listener.onSelectionChanged(selectedCount);
                                }
                            } else {
                                selectedCount--;
                                if (listener != null) {
                                    listener.onSelectionChanged(selectedCount);
                                }

                            }
                        }
                    });
                } else {
                    ibItemSongMore.setVisibility(View.VISIBLE);
                    checkbox.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemMove(int src, int dest) {
        SongMoveHelper.onSongMoved(this, src, dest);
    }

    @Override
    public void onMove(RecyclerView.ViewHolder src, RecyclerView.ViewHolder target) {
        // Positions are read before the list changes. The move is done as remove-then-insert, so
        // for [A,B,C] with src 0 and target 2, A is removed and reinserted at index 2, giving
        // [B,C,A].
        int srcPosition = src.getBindingAdapterPosition();
        int targetPosition = target.getBindingAdapterPosition();

        Song s = songs.remove(srcPosition);
        songs.add(targetPosition, s);

        // Only the moved item is animated, not a full refresh.
        notifyItemMoved(srcPosition, targetPosition);

        if (listener != null) {
            listener.onSongOrderChanged();
        }
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCheckMode(boolean checkMode) {
        // Entering or leaving check mode always starts with nothing selected and a count of zero.
        this.checkMode = checkMode;
        deselectAll();
    }
}
