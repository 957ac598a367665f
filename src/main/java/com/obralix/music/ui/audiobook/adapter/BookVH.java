/*
 * Shows one audiobook track as a list row (cover, title, artist and a duration label) and keeps
 * the row's progress bar and "time left" text in step with playback. In selection mode the row
 * shows a checkbox and drag handle, and a row tap toggles the item's checked state. In normal mode
 * it shows the more button and a progress bar, and a row tap starts playback. holderTracker,
 * shared through the adapter callback, holds the one holder treated as playing; bind, onItemClick
 * and isNowPlaying hand that role over and call updateProgressState on the old and new holders.
 * While the tracked song plays, updateProgressState reposts itself on the main-thread handler
 * every 500 ms. Otherwise it shows the saved AudioBook seek position. bind must run before the
 * other methods, since it sets item and song.
 */
package com.obralix.music.ui.audiobook.adapter;

import audiobook.AudioBookManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import com.auto.link.textview.AutoLinkMode;

import app.songlist.SongItemListener;
import app.ui.adapter.BaseViewHolder;
import app.util.CheckableNode;
import app.util.SongUtils;

import audiobook.AudioBookAdapterCallback;

/**
 * Implementing the check listener lets a SongItem whose checked state changes push that state into
 * this row's checkbox, once bind has registered the holder on it.
 */
public class BookVH extends BaseViewHolder<AudioBookAdapter2.SongItem> implements CheckableNode.OnCheckChangedListener {
	@BindView(R.id.iv_item_song_avatar)
	ImageView ivItemSongAvatar;
	@BindView(R.id.playProgress)
	ProgressBar playProgress;
	@BindView(R.id.tv_item_song_title)
	AutoLinkTextView tvItemSongTitle;
	@BindView(R.id.tv_item_song_artist)
	AutoLinkTextView tvItemSongArtist;
	@BindView(R.id.ib_item_song_more)
	ImageButton ibItemSongMore;
	@BindView(R.id.tv_item_song_duration)
	TextView tvItemSongDuration;
	@BindView(R.id.bestplayer_iv_item_drag)
	ImageView ivDrag;
	@BindView(com.utility.R.id.checkbox)
	CheckBox checkbox;
	Context context;
	/**
	 * Shared by every row of the adapter: it supplies saved AudioBook data by cursor id and
	 * remembers the single holder currently tracked as playing.
	 */
	final AudioBookAdapterCallback holderTracker;
	boolean selectionMode;
	/**
	 * Cached in bind; horizontalWeight 0.5 suits the bare duration and 1 the longer "time left"
	 * text, and it is only reassigned when it differs, because setLayoutParams requests a new
	 * layout pass.
	 */
	ConstraintLayout.LayoutParams layoutParams;
	private SongItemListener listener;
	/**
	 * Created lazily in updateProgressState and pointing back at it, so one instance both
	 * schedules and cancels the refresh loop.
	 */
	private Runnable progressRunnable = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private String searchText = "";
	AudioBookAdapter2.SongItem item = null;
	private Song song;
	private int position2;
	private ItemTouchHelper touchHelper;
	private final long updateIntervalMs = 300;

	public BookVH(ViewGroup parent, SongItemListener listener, AudioBookAdapterCallback holderListener, ItemTouchHelper touchHelper, boolean selectionMode) {
		super(R.layout.vh_book, parent);
		context = parent.getContext();
		this.holderTracker = holderListener;
		this.touchHelper = touchHelper;
		ButterKnife.bind(this, rootView);
		this.selectionMode = selectionMode;
		this.listener = listener;
		// Without a listener the more button collapses to zero width, so it takes no space in the
		// row.
		if (listener == null) {
			ibItemSongMore.getLayoutParams().width = 0;
		}
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		checkbox.setChecked(isChecked);
	}

	@OnClick({
			R.id.tv_item_song_title, R.id.tv_item_song_artist, R.id.fakeMask
	})
	@Optional
	void clickTitle() {
		// Title, artist and the optional mask forward taps to the row's own click listener set in
		// bind, so tapping text acts like tapping the row.
		rootView.callOnClick();
	}

	/**
	 * Flips the stored state, shows it on the checkbox at once, then hands it to the item via
	 * applyChecked.
	 */
	void toggleCheck() {
		boolean isChecked = !item.isChecked();
		checkbox.setChecked(isChecked);
		item.applyChecked(isChecked);
	}

	public void bind(final AudioBookAdapter2.SongItem item, final int bindingAdapterPosition) {
		// applySearchHighlight empties the text while a search is active, so it has to run before
		// the setText calls below or the title and artist would stay blank.
		applySearchHighlight(tvItemSongTitle);
		applySearchHighlight(tvItemSongArtist);
		this.item = item;
		item.setListener(this);
		song = item.getValue();
		position2 = bindingAdapterPosition;

		// Null when the book has no saved record; the checks below then treat it as having no
		// position.
		final AudioBook audioBook = holderTracker.getBook(song.getCursorId());

		String path = song.data;

		layoutParams = (ConstraintLayout.LayoutParams) tvItemSongDuration.getLayoutParams();

		SongUtils.loadSongCoverWithSize(context, song, ivItemSongAvatar, R.drawable.ic_book_place_holder);
		tvItemSongTitle.setText(song.title);
		tvItemSongArtist.setText(song.artistName);
		if (selectionMode) {
			playProgress.setVisibility(View.GONE);
			ibItemSongMore.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);

			tvItemSongDuration.setText(SongUtils.formatDuration(song.duration));
			if (layoutParams != null && layoutParams.horizontalWeight != 0.5f) {
				layoutParams.horizontalWeight = 0.5f;
				tvItemSongDuration.setLayoutParams(layoutParams);
			}

			tvItemSongTitle.setTextColor(SongUtils.getContextThemeData(context,
					MusicPlayer.getCurrentSong().getCursorId() == song.getCursorId() ? R.attr.home_accent_color : R.attr.home_text_main_color));
		} else {
			playProgress.setMax((int) song.duration);
			ibItemSongMore.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
			// -1 marks "no saved position", which hides the progress bar and shows the plain
			// duration.
			long audioProgress = -1L;
			if (audioBook != null && audioBook.getSeekPos() >= 0)
				audioProgress = audioBook.getSeekPos();
			// A position within 200 ms of the end counts as finished and restarts at 0; e.g.
			// duration 60000 and seek 59900 gives 0, so the label shows the full 60000 as left.
			if (audioProgress > song.duration - 200)// end of song
				audioProgress = 0;
			// With an unknown duration (0 or less) the bar stays at 0, though the label still
			// subtracts audioProgress.
			int progress = song.duration <= 0 ? 0 : (int) audioProgress;
			if (audioProgress < 0) {
				playProgress.setVisibility(View.GONE);
				tvItemSongDuration.setText(SongUtils.formatDuration(song.duration));
				if (layoutParams != null && layoutParams.horizontalWeight != 0.5f) {
					layoutParams.horizontalWeight = 0.5f;
					tvItemSongDuration.setLayoutParams(layoutParams);
				}
			} else {
				playProgress.setProgress(progress);
				playProgress.setVisibility(View.VISIBLE);
				tvItemSongDuration.setText(SongUtils.formatDuration(song.duration - audioProgress) + " " + context.getString(R.string.str_time_left));
				if (layoutParams != null && layoutParams.horizontalWeight != 1f) {
					layoutParams.horizontalWeight = 1f;
					tvItemSongDuration.setLayoutParams(layoutParams);
				}
			}

			// For the currently playing song, the live playback position replaces the saved one.
			// The row claims the tracker and starts the refresh loop.
			if (MusicPlayer.getCurrentSong().getCursorId() == song.getCursorId()) {
				holderTracker.bind(this);
				playProgress.setVisibility(View.VISIBLE);
				playProgress.setProgress(MusicPlayer.getPlaybackPosition());
				tvItemSongDuration.setText(SongUtils.formatDuration(song.duration - MusicPlayer.getPlaybackPosition()) + " " + context.getString(R.string.str_time_left));
				updateProgressState();
				tvItemSongTitle.setTextColor(SongUtils.getContextThemeData(context, R.attr.home_accent_color));
			} else {
				tvItemSongTitle.setTextColor(SongUtils.getContextThemeData(context, R.attr.home_text_main_color));
			}
		}

		// Listeners are reattached on every bind and capture this bind's position; rebind
		// refreshes them with the current adapter position.
		if (selectionMode) {
			checkbox.setChecked(this.item.isChecked());
			// Pressing the handle starts an ItemTouchHelper drag; returning false leaves the touch
			// unconsumed.
			ivDrag.setOnTouchListener((v, event) -> onDragTouch(v, event));
		} else {
			ibItemSongMore.setOnClickListener(v -> onMoreClick(bindingAdapterPosition, v));
		}
		rootView.setOnClickListener(v -> onRowClick(bindingAdapterPosition, v));
	}

	/**
	 * Notifies the listener with the holder's current binding position, then, if another holder
	 * was tracked, takes over tracking. The old holder refreshes first so it drops back to saved
	 * progress and stops its loop, then this one starts its own loop.
	 */
	private void onItemClick(int position) {
		if (listener != null) {
			listener.onSongClick(song, getBindingAdapterPosition());
			BookVH oldPlayingHolder = holderTracker.getViewHolder();
			if (oldPlayingHolder != this) {
				holderTracker.bind(this);
				if (oldPlayingHolder != null) {
					oldPlayingHolder.updateProgressState();
				}
				updateProgressState();
				tvItemSongTitle.setTextColor(SongUtils.getContextThemeData(context, R.attr.home_accent_color));
			}
		}
	}

	/**
	 * Drops a tracked holder whose song is no longer current, then claims tracking if this row's
	 * song is current (only when a listener exists). It returns true for the current song even
	 * without a listener.
	 */
	public boolean isNowPlaying() {
		BookVH oldPlayingHolder = holderTracker.getViewHolder();
		if (oldPlayingHolder != null && oldPlayingHolder.song.cursorId != MusicPlayer.getCurrentSong().cursorId) {
			holderTracker.bind(null);
			oldPlayingHolder.updateProgressState();
		}
		if (song.cursorId == MusicPlayer.getCurrentSong().cursorId) {
			if (listener != null) {
				holderTracker.bind(this);
				updateProgressState();
				tvItemSongTitle.setTextColor(SongUtils.getContextThemeData(context, R.attr.home_accent_color));
			}
			return true;
		}
		return false;
	}

	public void rebind() {
		bind(item, getAdapterPosition());
	}

	private boolean onDragTouch(View view, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchHelper.startDrag(this);
		}
		return false;
	}

	private void onMoreClick(int position, View view) {
		if (listener != null) {
			listener.onSongMoreClick(view, song, position);
		}
	}

	private void onRowClick(int position, View view) {
		if (selectionMode) {
			toggleCheck();
		} else {
			onItemClick(position);
		}
	}

	private void updateProgress(long progress) {
		if (playProgress != null) {
			playProgress.setProgress((int) progress);
		}
	}

	/**
	 * Runs for rows that lost tracking: shows the saved seek position, or 0 when there is no
	 * record or it is within 200 ms of the end, and a matching "time left" label.
	 */
	private void refreshIdleProgress() {
		tvItemSongTitle.setTextColor(SongUtils.getContextThemeData(context, R.attr.home_text_main_color));
		AudioBook audioBook = AudioBookManager.getInstance().getAudioBook(song.getCursorId());
		if (playProgress != null) {
			final long progress = (audioBook == null || audioBook.getSeekPos() > song.getDuration() - 200) ? 0 : audioBook.getSeekPos();
			playProgress.post(() -> updateProgress(progress));

			tvItemSongDuration.setText(SongUtils.formatDuration(song.duration - progress) + " " + context.getString(R.string.str_time_left));
		}
	}

	private void setProgressValue(final long progress) {
		playProgress.setProgress((int) progress);
	}

	private void resetProgress() {
		playProgress.setProgress(0);
	}

	/**
	 * Only a bar left full (the song ran to its end) is reset to 0, with the label showing the
	 * full duration as left; partial progress is kept.
	 */
	private void resetIdleState() {
		if (tvItemSongTitle != null) {
			tvItemSongTitle.setTextColor(SongUtils.getContextThemeData(context, R.attr.home_text_main_color));
		}
		if (playProgress.getProgress() == playProgress.getMax()) {
			playProgress.post(() -> resetProgress());
			tvItemSongDuration.setText(SongUtils.formatDuration(song.duration) + " " + context.getString(R.string.str_time_left));
		}
	}

	private void applySearchHighlight(AutoLinkTextView textView) {
		try {
			if (!TextUtils.isEmpty(searchText)) {
				textView.setText(null);
				// Escape regex metacharacters so the search text is matched literally
				String customRegex = searchText.replaceAll("[\\[\\])({}|+?^$\\\\.*]", "\\\\$0");
				textView.setAutoLinkModes(AutoLinkMode.MODE_CUSTOM);
				textView.clearCustomRegex();
				// A minimum length of 1 lets single-character searches highlight too.
				textView.setCustomRegexMinLength(1);
				textView.setCustomModeColor(SongUtils.getContextThemeData(context, R.attr.home_accent_color));
				textView.setCustomRegex(customRegex);
			} else {
				textView.clearCustomRegex();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			textView.clearCustomRegex();
		}
	}

	void cancelProgressUpdates() {
		if (progressRunnable != null) {
			handler.removeCallbacks(progressRunnable);
		}
	}

	/**
	 * Takes effect at the next bind, since highlighting is applied only there.
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	@SuppressLint("SetTextI18n")
	void updateProgressState() {
		try {
			if (holderTracker.getViewHolder() != this) {
				tvItemSongTitle.post(this::refreshIdleProgress);
				cancelProgressUpdates();
				return;
			}

			Song currentlyPlaying = MusicPlayer.getCurrentSong();
			if (currentlyPlaying.cursorId == song.cursorId) {
				if (MusicPlayer.isPlaying()) {
					if (progressRunnable == null) {
						progressRunnable = this::updateProgressState;
					}
					playProgress.setVisibility(View.VISIBLE);
					// Removing before reposting keeps at most one pending refresh per holder;
					// repeated calls would otherwise stack parallel loops.
					handler.removeCallbacks(progressRunnable);
					int progress = MusicPlayer.getPlaybackPosition();
					playProgress.setProgress(progress);
					if (layoutParams != null && layoutParams.horizontalWeight != 1f) {
						layoutParams.horizontalWeight = 1f;
						tvItemSongDuration.setLayoutParams(layoutParams);
					}
					tvItemSongDuration.setText(SongUtils.formatDuration(currentlyPlaying.duration - progress) + " " + context.getString(R.string.str_time_left));
					// The loop ends on its own once playback pauses, the song changes or another
					// holder takes tracking, because those branches cancel instead of reposting.
					handler.postDelayed(progressRunnable, 500L);
				} else {
					final AudioBook audioBook = AudioBookManager.getInstance().getAudioBook(song.getCursorId());
					final long progress = (audioBook == null || audioBook.getSeekPos() > song.getDuration() - 200) ? 0 : audioBook.getSeekPos();
					playProgress.post(() -> {
						setProgressValue(progress);
					});

					tvItemSongDuration.setText(SongUtils.formatDuration(song.duration - progress) + " " + context.getString(R.string.str_time_left));
					cancelProgressUpdates();
				}
			} else {
				// Tracked but no longer current, so only a finished bar is reset.
				tvItemSongTitle.post(this::resetIdleState);
				cancelProgressUpdates();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
