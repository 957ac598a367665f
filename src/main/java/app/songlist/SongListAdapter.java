/*
 * Binds songs to RecyclerView rows, optionally putting an ad slot at every position divisible by
 * ten, and maps row positions back to song indices for click callbacks. Each bind reattaches
 * click, long-click and drag-handle listeners that capture that row's song and forward to the
 * SongItemListener. Drag reordering works through an ItemTouchHelper: the handle starts the drag,
 * and onItemMove reorders the shared list and reports onSongOrderChanged. In selection mode,
 * checkboxes flip each song's isCheckBoxSelected flag and keep a running count that is reported to
 * the listener.
 */
package app.songlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import app.base.BaseViewHolder;
import storage.StorageUtils;
import app.ui.adapter.IndexedAdapter;
import app.util.SongUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends IndexedAdapter implements app.songlist.DragAdapterWrapper.ItemMoveListener {
    private final Context context9;
    /**
     * This is the list the caller passed in, not a copy. setSongs, onItemMove and removeSongAt
     * change it in place, so the caller sees those changes.
     */
    private final List<Song> songs;
    /**
     * A null listener selects the no-press layout, collapses the more button to zero width, skips
     * title highlighting and the selection UI, and makes every click handler do nothing.
     */
    private final SongItemListener listener;
    private ItemTouchHelper dragHelper;

    private boolean reorderable = false;
    public boolean showSongInfo = false;
    /**
     * Set as the more button's tag just before onSongMoreClick, so the listener can read it from
     * the view.
     */
    private long itemId = 0;
    private boolean showAlbumName = false;
    private boolean selectionMode;
    private int selectedCount = 0;
    /**
     * When true, positions 0, 10, 20, … are ad slots and every song position is shifted by the
     * number of slots before it.
     */
    private boolean hasAds = false;
    /**
     * Returned by reference from getItemTitles; setSelectedPaths refills it in place rather than
     * replacing it.
     */
    private final List<String> selectedPaths = new ArrayList<>();

    public SongListAdapter(Context context, List<Song> songs, SongItemListener callback) {
        this.context9 = context;
        this.songs = songs;
        this.listener = callback;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context9);
        // The layout depends on whether a listener exists: rows without one use the no-press
        // variant.
        return new SongViewHolder(
                inflater.inflate(listener == null ? R.layout.item_song_no_press : R.layout.item_song, parent, false));
    }

    @Override
    public int getItemCount() {
        int songCount = songs.size();
        if (hasAds && songCount > 0) {
            // Adds one ad slot per ten songs, plus the one at position 0. For example, 25 songs
            // give 25 + 2 + 1 = 28 rows, with ads at 0, 10 and 20.
            songCount += (songCount / 10 + 1);
        }
        return songCount;
    }

    /**
     * Returns null for an ad slot, because adjustForAds gives -1 there; setPosition uses that null
     * to hide the song row.
     */
    private Song getSongAt(int position) {
        int currentPos = adjustForAds(position);
        if (currentPos >= 0 && currentPos <= songs.size()) {
            return songs.get(currentPos);
        }

        return null;
    }

    private int adjustForAds(int position) {
        if (hasAds) {
            if (position % 10 == 0) return -1;
            // Subtracts the slots at or before this position. For example, position 11 becomes 11
            // − (1 + 1) = 9, and position 9 becomes 8; multiples of ten return -1 above.
            position -= (position / 10 + 1);
        }
        return position;
    }

    /**
     * A list that can be reordered shows each row's drag handle, which starts the helper's drag.
     */
    public void setItemTouchHelper(ItemTouchHelper dragHelper) {
        this.dragHelper = dragHelper;
        this.reorderable = dragHelper != null;
    }

    public void setSelectedPaths(List<String> paths) {
        selectedPaths.clear();
        // A null argument just clears the selection.
        if (paths != null) selectedPaths.addAll(paths);
    }

    @Override
    public List<String> getItemTitles() {
        return selectedPaths;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Looks its views up once; setPosition then rebinds them for whichever adapter position the
     * row currently shows.
     */
    public class SongViewHolder extends BaseViewHolder {
        ImageView avatarView;
        TextView titleView;
        TextView artistView;
        ImageButton moreButton;
        CheckBox checkBox;
        TextView durationView;
        ViewGroup songRow;
        ViewGroup adsContainer;
        ViewGroup itemContainer;
        ImageView waveView;
        View dividerView;
        ImageView dragView;
        /**
         * An item tap within 400 ms of the last accepted tap is ignored, so a double tap does not
         * open the song twice.
         */
        private final long clickInterval = 400L;
        private long lastClickTime = 0L;

        public SongViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            adsContainer = itemView.findViewById(R.id.item_ads_container);
            songRow = itemView.findViewById(R.id.rl_song);
            avatarView = itemView.findViewById(R.id.iv_item_song_avatar);
            titleView = itemView.findViewById(R.id.tv_item_song_title);
            artistView = itemView.findViewById(R.id.tv_item_song_artist);
            moreButton = itemView.findViewById(R.id.ib_item_song_more);
            durationView = itemView.findViewById(R.id.tv_item_song_duration);
            checkBox = itemView.findViewById(com.utility.R.id.checkbox);
            waveView = itemView.findViewById(R.id.iv_wave);
            dividerView = itemView.findViewById(R.id.v_div_line);
            dragView = itemView.findViewById(R.id.iv_item_drag);

            // The playing-indicator icon is tinted with the theme's accent colour, resolved
            // through the theme attribute.
            waveView.setColorFilter(ContextCompat.getColor(context9, SongUtils.getContextThemeResId(context9, R.attr.home_accent_color)));
            if (listener == null) {
                ViewGroup.LayoutParams layoutParams = moreButton.getLayoutParams();
                // Without a listener the more button gets zero width, so it takes no room in the
                // row.
                layoutParams.width = 0;
            }
        }

        @Override
        protected void onBind() {
            // Clears text left over from the last binding; setPosition fills it again for song
            // rows.
            titleView.setText("");
            artistView.setText("");
            durationView.setText("");
            if (PreferenceHelper.hideDivLine) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setPosition(final int position) {
            super.setPosition(position);
            final Song song = getSongAt(position);
            if (song == null) {
                // This is an ads item
                songRow.setVisibility(View.GONE);
                return;
            } else {
                songRow.setVisibility(View.VISIBLE);
                // Empties the ad container in case this view last showed an ad slot.
                adsContainer.removeAllViews();
            }

            bindSongInfo(context9, song, titleView, artistView, durationView, avatarView);

            // Picks the second line in priority order. With showSongInfo, it shows duration plus
            // file size even when reorderable; when reorderable, duration plus artist; otherwise
            // artist, or album if showAlbumName is set, with the duration in its own view.
            if (showSongInfo) {
                String fileSize = StorageUtils.formatFileSize(context9, song, StorageUtils.getSizeUnit(context9));
                artistView.setText(String.format("%s %s",
                    SongUtils.formatDuration(song.getDuration()), fileSize));
            } else if (reorderable) {
                artistView.setText(String.format("%s %s",
                    SongUtils.formatDuration(song.getDuration()), song.getArtistName()));
            } else {
                artistView.setText(song.getArtistName());
                if (showAlbumName) artistView.setText(song.getAlbumName());

                durationView.setText(SongUtils.formatDuration(song.getDuration()));
            }

            // Highlight the title if the item is the one that is playing
            if (listener != null) {
                // The playing song is recognised by its file data path, so the same file shows as
                // playing in any list.
                if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                    titleView.setTextColor(ContextCompat.getColor(context9, SongUtils.getContextThemeResId(context9, R.attr.home_accent_color)));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(context9, SongUtils.getContextThemeResId(context9, R.attr.home_text_main_color)));
                }
            }

            moreButton.setOnClickListener((view) -> {
                onMoreClick(song, view);
            });
            itemView.setOnClickListener((view) -> {
                onItemClick(song, view);
            });

            titleView.setOnClickListener((view) -> {
                onTitleClick(song, view);
            });

            itemView.setOnLongClickListener((view) -> {
                return onItemLongClick(song, view);
            });

            titleView.setOnLongClickListener((view) -> {
                return onTitleLongClick(song, view);
            });

            if (reorderable) {
                durationView.setVisibility(View.GONE);
                dragView.setVisibility(View.VISIBLE);
                // Only the handle starts a drag; a touch elsewhere in the row acts as a normal
                // tap.
                dragView.setOnTouchListener((v, event) -> {
                    return onDragTouch(v, event);
                });
            } else {
                durationView.setVisibility(View.VISIBLE);
                dragView.setVisibility(View.GONE);
            }

            if (listener != null) {
                if (selectionMode) {
                    moreButton.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    // The listener is removed before setChecked, so restoring a recycled row's
                    // state is not counted as a user change.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(song.isCheckBoxSelected);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ignores a callback that matches the stored flag, so selectedCount
                            // does not drift by double counting.
                            if (song.isCheckBoxSelected == isChecked)
                                return;
                            song.isCheckBoxSelected = isChecked;
                            if (isChecked) {
                                selectedCount += 1;
                                if (listener != null)
                                    listener.onSelectionChanged(selectedCount);
                            } else {
                                selectedCount -= 1;
                                if (listener != null)
                                    listener.onSelectionChanged(selectedCount);
                            }
                        }
                    });
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                }
            }
        }

        private boolean onDragTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Starts dragging on finger down. Returning false leaves the touch event for other
                // handlers.
                dragHelper.startDrag(this);
            }
            return false;
        }

        private boolean onTitleLongClick(Song song, View view) {
            if (listener != null)
                listener.onSongLongClick(song, getSongIndex());
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }

        private boolean onItemLongClick(Song song, View view) {
            if (listener != null) {
                listener.onSongLongClick(song, getSongIndex());
            }
            return true;
        }

        private void onTitleClick(Song song, View view) {
            if (listener != null)
                listener.onSongClick(song, getSongIndex());
        }

        private void onMoreClick(Song song, View view) {
            if (listener != null) {
                view.setTag(itemId);
                if (reorderable) {
                    listener.onSongMoreClick(view, song, getSongIndex());
                } else {
                    listener.onSongMoreClick(view, song, getSongIndex());
                }
            }
        }

        private void onItemClick(Song song, View view) {
            // Debounces using wall-clock time; the interval is measured from the last accepted
            // tap, not from the last attempt.
            long now = System.currentTimeMillis();
            if (now - lastClickTime < clickInterval)
                return;
            else
                lastClickTime = now;

            if (listener != null) {
                if (reorderable) {
                    listener.onSongClick(song, getSongIndex());
                } else {
                    listener.onSongClick(song, getSongIndex());
                }
            }
        }

        private int getSongIndex() {
            // Converts the holder's current adapter position to a song index, skipping ad slots.
            // With ads on, row 11 reports index 9.
            return adjustForAds(getAdapterPosition());
        }
    }

    /**
     * Fills any row-style view set from a song: cover through SongUtils, then title, artist and
     * formatted duration. Callers pass their own views, so this also works outside the adapter.
     */
    public static void bindSongInfo(Context context, Song song, TextView titleTV, TextView artistTV,
                                    TextView durationTV, ImageView songImage){
        SongUtils.loadSongCover(context, song, songImage);
        try {
            titleTV.setText(song.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setText is retried only on AutoLinkTextView, after clearCustomRegex(); other views just
            // log it.
            try {
                if (titleTV instanceof AutoLinkTextView) {
                    AutoLinkTextView autoLinkTextView = (AutoLinkTextView) titleTV;
                    autoLinkTextView.clearCustomRegex();
                    autoLinkTextView.setText(song.getTitle());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Artist and duration are set outside the try block, so they are filled even if setting
        // the title failed.
        artistTV.setText(song.getArtistName());
        durationTV.setText(SongUtils.formatDuration(song.getDuration()));
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // A finished move is handed to SongMoveHelper with both positions.
        SongMoveHelper.onSongMoved(this, fromPosition, toPosition);
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPos = viewHolder.getAdapterPosition();
        int toPos = target.getAdapterPosition();
        // Remove-then-insert shifts the songs in between. For example, moving 2 to 5 puts that
        // song at index 5 and slides the songs at 3..5 down to 2..4.
        Song song = songs.remove(fromPos);
        songs.add(toPos, song);
        notifyItemMoved(fromPos, toPos);
        // Lets the host react to the new order, for example by saving it while the drag goes on.
        if (listener != null) listener.onSongOrderChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    public void setSongs(List<Song> songs) {
        // Clearing first then copying keeps the same list object that the constructor received.
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    public void removeSongAt(int position) {
        // An out-of-range position is ignored rather than throwing.
        if (songs != null && position >= 0 && position < songs.size()) {
            songs.remove(position);
            notifyItemRemoved(position);
        }
    }
}
