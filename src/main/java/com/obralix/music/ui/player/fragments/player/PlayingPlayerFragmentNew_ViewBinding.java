/*
 * Wires a player fragment's views and click handlers into a PlayingPlayerFragmentNew. The
 * constructor looks up each view in source and stores it on the target. For buttons, it also
 * attaches a debounced listener that calls the matching target method. Some views are required,
 * and a missing one throws at bind time. Others are optional and are left null, so one binding
 * fits layouts that omit them. Each button that gets a listener is also kept in a private field,
 * which unbind uses to detach that listener after it clears the target's fields. The base binding
 * is set up first and torn down last, and unbind may run only once.
 */
package com.obralix.music.ui.player.fragments.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.views.CircularSeekBar;

public class PlayingPlayerFragmentNew_ViewBinding extends BaseFragment_ViewBinding {
	/**
	 * Kept so that unbind can tell whether it has already run; it is cleared at the start of
	 * unbind.
	 */
	private PlayingPlayerFragmentNew target;

	/**
	 * Each private view field holds a view that received a click listener, so unbind can detach
	 * exactly those listeners. An optional button leaves its field null when the layout lacks it.
	 */
	private View viewFav;

	private View viewChangeRepeatMode;

	private View viewChangeTheme;

	private View viewChangeSpeed;

	private View viewNext;

	private View viewShuffle;

	private View viewPrev;

	private View viewAddPlaylist;

	private View viewShowMusicQueue;

	private View viewTimer;

	private View viewPlay;

	private View viewSoundEffect;

	public PlayingPlayerFragmentNew_ViewBinding(final PlayingPlayerFragmentNew target, View source) {
		// The base binding runs before anything here and is undone last in unbind.
		super(target, source);

		this.target = target;

		// Optional lookups return null when the id is absent, so the fragment must cope with a
		// null toolbar and every other optional field. Required lookups throw instead.
		target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.ivSongAvatar = Utils.findOptionalViewAsType(source, R.id.iv_song_avatar, "field 'ivSongAvatar'", AppCompatImageView.class);
		target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
		target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", TextView.class);
		target.ivSongAvatarSquare = Utils.findOptionalViewAsType(source, R.id.iv_song_avatar_square, "field 'ivSongAvatarSquare'", ImageView.class);
		// A missing favourite button leaves btFav null and attaches no listener. castView passes
		// null through and only checks the type of a view that was found.
		View favButton = source.findViewById(R.id.bt_fav);
		target.btFav = Utils.castView(favButton, R.id.bt_fav, "field 'btFav'", ImageView.class);
		if (favButton != null) {
			viewFav = favButton;
			// DebouncingOnClickListener drops a click that follows another too closely, so a quick
			// double tap calls onFavoriteCurrentSong once.
			favButton.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onFavoriteCurrentSong();
				}
			});
		}
		target.layoutNextSong = Utils.findOptionalViewAsType(source, R.id.layoutNextSong, "field 'layoutNextSong'", RelativeLayout.class);
		target.tv_item_song_next = Utils.findOptionalViewAsType(source, R.id.tv_item_song_next, "field 'tv_item_song_next'", TextView.class);
		target.ivNextSong = Utils.findOptionalViewAsType(source, R.id.ivNextSong, "field 'ivNextSong'", AppCompatImageView.class);
		View view = source.findViewById(R.id.bt_add_playlist);
		// The add-to-playlist view is stored as a plain View with no type cast.
		target.btAddPlaylist = view;
		if (view != null) {
			viewAddPlaylist = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onButtonAddPlaylistClicked();
				}
			});
		}
		target.sbDuration = Utils.findOptionalViewAsType(source, R.id.sb_duration, "field 'sbDuration'", SeekBar.class);
		target.tvTimeStart = Utils.findRequiredViewAsType(source, R.id.tv_time_start, "field 'tvTimeStart'", TextView.class);
		target.tvTimeEnd = Utils.findRequiredViewAsType(source, R.id.tv_time_end, "field 'tvTimeEnd'", TextView.class);
		// This lookup is required: a layout without the queue button throws here. That is why
		// unbind detaches its listener without a null check.
		view = Utils.findRequiredView(source, R.id.bt_show_music_queue, "field 'btShowMusicQueue' and method 'openPlayingQueue'");
		target.btShowMusicQueue = view;
		viewShowMusicQueue = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.openPlayingQueue();
			}
		});
		// The speed button is optional; when it is absent, this binding gives OnClickSpeed no
		// trigger.
		view = source.findViewById(R.id.bt_change_speed);
		target.btChangeSpeed = view;
		if (view != null) {
			viewChangeSpeed = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.OnClickSpeed();
				}
			});
		}
		View timerButton = source.findViewById(R.id.bt_timer);
		target.btTimer = Utils.castView(timerButton, R.id.bt_timer, "field 'btTimer'", ImageView.class);
		if (timerButton != null) {
			viewTimer = timerButton;
			timerButton.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onSetTimer();
				}
			});
		}
		// Play, shuffle, previous and next are all required, so every layout this fragment
		// inflates must contain them.
		view = Utils.findRequiredView(source, R.id.ib_play, "field 'ibPlay' and method 'onPlayCurrentSong'");
		target.ibPlay = Utils.castView(view, R.id.ib_play, "field 'ibPlay'", ImageView.class);
		viewPlay = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPlayCurrentSong();
			}
		});
		view = Utils.findRequiredView(source, R.id.ib_shuffle, "field 'ibShuffle' and method 'onSetShuffleMode'");
		target.ibShuffle = Utils.castView(view, R.id.ib_shuffle, "field 'ibShuffle'", ImageView.class);
		viewShuffle = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSetShuffleMode();
			}
		});
		target.circularSeekBar = Utils.findOptionalViewAsType(source, R.id.circular_seek_bar, "field 'circularSeekBar'", CircularSeekBar.class);
		target.tvTitleNextSong = Utils.findOptionalViewAsType(source, R.id.tvTitleNextSong, "field 'tvTitleNextSong'", TextView.class);
		View changeMode = source.findViewById(R.id.bt_change_repeat_mode);
		target.btChangeRepeatMode = Utils.castView(changeMode, R.id.bt_change_repeat_mode, "field 'btChangeRepeatMode'", ImageView.class);
		if (changeMode != null) {
			viewChangeRepeatMode = changeMode;
			changeMode.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onChangeRepeatMode();
				}
			});
		}
		target.layoutCoverImage = Utils.findOptionalViewAsType(source, R.id.rl_cover_img, "field 'layoutCoverImage'", RelativeLayout.class);
		target.viewBigNativeAds = Utils.findOptionalViewAsType(source, R.id.view_big_native_ads, "field 'viewBigNativeAds'", ViewGroup.class);
		target.frSmallAds = Utils.findOptionalViewAsType(source, R.id.fr_small_ads, "field 'frSmallAds'", ViewGroup.class);
		target.layoutExtraControls = Utils.findOptionalViewAsType(source, R.id.layout_extra_controls, "field 'layoutExtraControls'", ViewGroup.class);
		// Previous and next get only a listener and no target field, so their private fields are
		// the only references this binding keeps to them.
		view = Utils.findRequiredView(source, R.id.ib_prev, "method 'onPlayPrevSong'");
		viewPrev = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPlayPrevSong();
			}
		});
		view = Utils.findRequiredView(source, R.id.ib_next, "method 'onPlayNextSong'");
		viewNext = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPlayNextSong();
			}
		});
		// The sound effect and theme buttons are also listener-only and optional.
		view = source.findViewById(R.id.bt_sound_effect);
		if (view != null) {
			viewSoundEffect = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onSoundEffectClicked();
				}
			});
		}
		view = source.findViewById(R.id.btn_change_theme);
		if (view != null) {
			viewChangeTheme = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClickChangeTheme();
				}
			});
		}
	}

	@Override
	public void unbind() {
		PlayingPlayerFragmentNew target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling the field before any clearing makes a second call fail at the check above.
		this.target = null;

		// Every field the constructor assigned is nulled here, including optional ones that may
		// already be null.
		target.toolbar = null;
		target.ivSongAvatar = null;
		target.tvSongTitle = null;
		target.tvSongArtist = null;
		target.ivSongAvatarSquare = null;
		target.btFav = null;
		target.layoutNextSong = null;
		target.tv_item_song_next = null;
		target.ivNextSong = null;
		target.btAddPlaylist = null;
		target.sbDuration = null;
		target.tvTimeStart = null;
		target.tvTimeEnd = null;
		target.btShowMusicQueue = null;
		target.btChangeSpeed = null;
		target.btTimer = null;
		target.ibPlay = null;
		target.ibShuffle = null;
		target.circularSeekBar = null;
		target.tvTitleNextSong = null;
		target.btChangeRepeatMode = null;
		target.layoutCoverImage = null;
		target.viewBigNativeAds = null;
		target.frSmallAds = null;
		target.layoutExtraControls = null;

		// Optional views are detached only if the constructor found them. The required ones below
		// are dereferenced directly, because construction would have thrown without them.
		if (viewFav != null) {
			viewFav.setOnClickListener(null);
			viewFav = null;
		}
		if (viewAddPlaylist != null) {
			viewAddPlaylist.setOnClickListener(null);
			viewAddPlaylist = null;
		}
		viewShowMusicQueue.setOnClickListener(null);
		viewShowMusicQueue = null;
		if (viewChangeSpeed != null) {
			viewChangeSpeed.setOnClickListener(null);
			viewChangeSpeed = null;
		}
		if (viewTimer != null) {
			viewTimer.setOnClickListener(null);
			viewTimer = null;
		}
		viewPlay.setOnClickListener(null);
		viewPlay = null;
		viewShuffle.setOnClickListener(null);
		viewShuffle = null;
		if (viewChangeRepeatMode != null) {
			viewChangeRepeatMode.setOnClickListener(null);
			viewChangeRepeatMode = null;
		}
		viewPrev.setOnClickListener(null);
		viewPrev = null;
		viewNext.setOnClickListener(null);
		viewNext = null;
		if (viewSoundEffect != null) {
			viewSoundEffect.setOnClickListener(null);
			viewSoundEffect = null;
		}
		if (viewChangeTheme != null) {
			viewChangeTheme.setOnClickListener(null);
			viewChangeTheme = null;
		}

		// The base bindings are cleared last, mirroring the constructor, where super ran first.
		super.unbind();
	}
}
