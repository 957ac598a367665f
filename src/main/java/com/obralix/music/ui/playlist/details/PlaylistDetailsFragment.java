/*
 * Shows the songs of one playlist, chosen by the id in the fragment arguments, with
 * pull-to-refresh, sorting, a per-song menu and an overflow popup to shuffle all or save a copy.
 * onCreate reads the id and attaches the presenter, onCreateView binds the views, and
 * onViewCreated builds the list and asks the presenter to load. The presenter answers through
 * showPlaylist. Ids -1, -2 and -3 take their songs from history and from two favorites loaders;
 * other ids come from the database helper. The songs list is shared with the adapter and with
 * playback, so it is refilled in place.
 */
package com.obralix.music.ui.playlist.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.AppConfig;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.popup.SongPopupMenu;
import com.obralix.music.popup.SortMenuHelper;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.loaders.FavoriteLoader;
import com.obralix.music.pservices.loaders.FavoriteSongs;
import com.obralix.music.repository.DataManager;
import com.obralix.music.repository.local.prefs.SongProvider;
import com.obralix.music.ui.base.BaseFragment2;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.obralix.music.ui.songs.SongAdapter;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ImageLoader;
import com.utility.UtilsLib;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDetailsFragment extends BaseFragment2 implements PlaylistDetailsView {

    @BindView(R.id.iv_no_data)
    ImageView ivPlDetailNoSong;
    @BindView(R.id.tv_no_data)
    TextView tvPlDetailNoSong;
    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.rv_pl_detail)
    RecyclerView rvPlDetail;
    @BindView(R.id.ib_pl_detail_add)
    ImageView ivPlDetailAdd;
    @BindView(R.id.tv_pl_detail_title)
    TextView tvPlDetailTitle;
    @BindView(R.id.ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;

    /**
     * Display name from the last showPlaylist, used to prefill the copy dialog.
     */
    private String playlistName;
    private Context context;
    /**
     * Read from the arguments in onCreate; it is 0 if the key was never set.
     */
    private long playlistId;
    private SortMenuHelper sortHelper;
    private SongPopupMenu songMenuHelper;
    private MaterialDialog dialog;
    private GreenDAOHelper daoHelper;
    private ArrayList<Song> songs = new ArrayList<>();
    private PlaylistDetailsPresenter presenter;
    private Unbinder unbinder;
    /**
     * Only one popup exists at a time, because showPopupMenu dismisses the previous one first.
     */
    private PopupWindow popupWindow;

    @SuppressLint("RestrictedApi")
    private void showPopupMenu() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The popup is shown before its items are styled and wired. The click handlers dismiss it
        // through the popupWindow field that showPopupAnchoredTo sets.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_playlist, null);
        showPopupAnchoredTo(ivPlMore, popupView);
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        popupView.findViewById(R.id.menu_shuffle_all).setBackgroundResource(colors.itemBackground);
        popupView.findViewById(R.id.menu_shuffle_all).setOnClickListener(view -> {
            popupWindow.dismiss();
            // Shuffles the songs as they are currently loaded and sorted.
            MusicPlayer.shuffleAllSongs(songs, true);
        });
        popupView.findViewById(R.id.menu_save_as).setBackgroundResource(colors.itemBackground);
        popupView.findViewById(R.id.menu_save_as).setOnClickListener(view -> {
            popupWindow.dismiss();
            showCopyPlaylistDialog();
        });
    }

    /**
     * Asks for a name for a copy of this playlist. It uses the same validation as creating a new
     * playlist, and auto-dismiss is off so bad input keeps the dialog open.
     */
    private void showCopyPlaylistDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        String prefix = context.getString(R.string.lbl_copy_of);
        String currentName = playlistName;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.add_new_playlist_title);
        builder.cancelable(false);
        builder.inputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The field is prefilled with the copy label, a space and the current name; for a playlist
        // named Road it reads the label followed by " Road".
        builder.input(context.getString(R.string.add_new_playlist_hint), prefix + " " + currentName,
                (dialog, input) -> {
                });
        builder.negativeText(R.string.msg_cancel);
        builder.onNegative((dialog, which) -> {
            UtilsLib.hideKeyboard(context, dialog.getInputEditText());
            dialog.dismiss();
        });
        builder.positiveText(R.string.msg_add);
        builder.autoDismiss(false);
        builder.onPositive((dialog, which) -> {
            // The name is trimmed before the checks, so whitespace alone counts as empty.
            String playlistTitle = dialog.getInputEditText().getText().toString().trim();
            if (playlistTitle.isEmpty()) {
                ImageLoader.showToast(context, R.string.msg_playlist_name_empty);
            } else if (presenter.isPlaylistNameExists(playlistTitle)) {
                ImageLoader.showToast(context, R.string.msg_playlist_name_exist);
            } else {
                presenter.copyPlaylist(playlistTitle);
                dialog.dismiss();
            }
        });
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Use this instead of the constructor so the id survives fragment recreation through the
     * arguments bundle.
     */
    public static PlaylistDetailsFragment newInstance(long playlistId) {
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate().
        args.putLong("playlistId", playlistId);
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows or hides the no-song text, image and ad container together. When the list is empty it
     * also tries to fill the ads.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            tvPlDetailNoSong.setVisibility(View.VISIBLE);
            ivPlDetailNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
            refreshEmptyView();
        } else {
            tvPlDetailNoSong.setVisibility(View.GONE);
            ivPlDetailNoSong.setVisibility(View.GONE);
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshEmptyView() {
        super.refreshEmptyView();
        try {
            if (AppConfig.emptyViewAdsEnabled) {
                if (songs.isEmpty() && isAdded()) {
                    ivPlDetailNoSong.setVisibility(View.VISIBLE);
                    showEmptyAds(llAdsContainerEmptyPlDetail, ivPlDetailNoSong, songs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands back navigation to the hosting MainActivity and returns true to mark it handled. The
     * host must be a MainActivity, or the cast fails.
     */
    @Override
    public boolean handleBack() {
        ((MainActivity) requireActivity()).handleDetailBack();
        return true;
    }

    public void setupRecyclerView() {
        // songAdapter comes from the base class. It gets the same songs list that showPlaylist
        // refills, and the playlist id as its selected id.
        songAdapter = new SongAdapter(context, songs, this);
        songAdapter.setSelectedId(playlistId);
        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(songAdapter);
        // First load. Swipe-to-refresh later reloads the same id.
        presenter.loadPlaylist(playlistId);
        swipeRefreshPlDetail.setOnRefreshListener(() -> presenter.loadPlaylist(playlistId));

        // The built-in playlists with negative ids take no added songs
        if (playlistId == -1L ||
                playlistId == -2L ||
                playlistId == -3L) {
            ivPlDetailAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // Same key as newInstance; a fragment created without it gets id 0.
        this.playlistId = getArguments().getLong("playlistId");
        presenter = new PlaylistDetailsPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and then detaches the presenter from this view.
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void onCopySuccess() {
        ImageLoader.showToast(context, R.string.msg_playlist_copy_ok);
        // After copying, the screen closes through the host's back handling.
        onBack();
    }

    @OnClick(R.id.ib_pl_detail_add)
    void onAddSongToPlaylist() {
        Intent intent = new Intent(context, PlaylistAddSongActivity.class);
        // The add-song screen reads the id under the PLAYLIST_ID key.
        intent.putExtra("PLAYLIST_ID", playlistId);
        context.startActivity(intent);
    }

    @OnClick(2131296513)
    void onBack() {
        requireActivity().onBackPressed();
    }

    @OnClick(R.id.ib_pl_detail_more)
    void onShowAlbumContextMenu() {
        showPopupMenu();
    }

    @OnClick(2131296379)
    void sortListSong(View v) {
        sortHelper.show(v, "SONG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_details, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Creating the sort helper needs context, which onCreate has already set by the time the
        // view is created.
        sortHelper = new SortMenuHelper(context);

        // Used by showPlaylist for playlists other than the three negative ids.
        daoHelper = DataManager.getInstance().getGreenDAOHelper();
        ivPlDetailNoSong.setImageResource(R.drawable.ic_no_song);
        tvPlDetailNoSong.setText(R.string.tab_pl_detail_no_song);
        return rootView;
    }

    /**
     * An empty handler still registers a click listener, which makes the view clickable so taps on
     * it stop there.
     */
    @OnClick(2131296854)
    void fakeClick() {
    }

    @Override
    public void showPlaylist(Playlist playlist) {
        // Ends the pull-to-refresh spinner whether or not a playlist came back.
        if (swipeRefreshPlDetail.isRefreshing()) {
            swipeRefreshPlDetail.setRefreshing(false);
        }

        // A null playlist leaves the old songs and title in place, but the empty state is still
        // refreshed below.
        if (playlist != null) {
            playlistName = playlist.getShowedPlaylistName();
            tvPlDetailTitle.setText(playlist.getShowedPlaylistName());
            songs.clear();

            List<Song> songList;
            // History and ordinary playlists pass the saved sort type and direction to the query.
            // The two favorites lists are sorted here with the same settings.
            if (playlist.getId() == -1L) {
                songList = DataManager.getInstance().getGreenDAOHelper().getSongListInHistory(
                        SongProvider.getSongSort(context),
                        SongProvider.isSongSortReverse(context)
                );
            } else if (playlist.getId() == -2L) {
                songList = FavoriteLoader.getSongs(context);
                sortSongs(songList,
                        SongProvider.getSongSort(context),
                        SongProvider.isSongSortReverse(context)
                );
            } else if (playlist.getId() == -3L) {
                songList = FavoriteSongs.getSongs(context);
                sortSongs(songList,
                        SongProvider.getSongSort(context),
                        SongProvider.isSongSortReverse(context)
                );
            } else {
                songList = daoHelper.getSongListOfPlaylist(playlist.getId(),
                        SongProvider.getSongSort(context),
                        SongProvider.isSongSortReverse(context)
                );
            }
            // A null result becomes an empty list, so addAll does not fail and the empty state
            // shows.
            if (songList == null) {
                songList = new ArrayList<>();
            }
            songs.addAll(songList);
            songAdapter.notifyDataSetChanged();
        }

        if (songs.isEmpty()) {
            updateEmptyState(true);
        } else {
            updateEmptyState(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    /**
     * Opens the popup as focusable and outside-touchable with a transparent background, so a tap
     * outside dismisses it. It opens below the anchor when the anchor's top is within four
     * one-item heights plus the anchor's own height of the screen top, and above it otherwise.
     */
    private void showPopupAnchoredTo(View anchor, View popupView) {
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(
                location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight()
        );
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int minAnchorToStatusBar = (int) context.getResources().
                getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int popupArrowHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // For example, with a 50 px item threshold and a 48 px anchor the cutoff is 200 + 48 =
        // 248. An anchor at y = 120 gets the popup hung from its bottom edge, overlapped by the
        // arrow height; one at y = 900 gets the popup placed above it.
        if (anchorRect.top < minAnchorToStatusBar + anchor.getHeight()) {
            popupWindow.showAtLocation(
                    anchor,
                    Gravity.TOP | Gravity.RIGHT,
                    anchor.getWidth() / 2,
                    anchorRect.bottom - popupArrowHeight
            );
        } else {
            // With BOTTOM gravity the y offset counts up from the screen bottom, so heightPixels
            // minus the anchor top puts the popup's bottom edge at the anchor's top, lowered by
            // the arrow height. The x offset is half the anchor width in from the right.
            popupWindow.showAtLocation(
                    anchor,
                    Gravity.BOTTOM | Gravity.RIGHT,
                    anchor.getWidth() / 2,
                    metrics.heightPixels - anchorRect.top - popupArrowHeight
            );
        }
    }

    /**
     * Sorts the given list in place. A positive key difference returns -1, so without reverse
     * larger values come first: durations 100 and 200 give k = -100, the comparator returns 1, and
     * 200 sorts ahead. reverse negates k before that mapping.
     */
    private void sortSongs(List<Song> songs, SongSort type, boolean reverse) {
        Collections.sort(songs, (o1, o2) -> {
            long k;
            if (type == SongSort.NAME) {
                k = o1.title.compareTo(o2.title);
            } else if (type == SongSort.ALBUM) {
                k = o1.albumName.compareTo(o2.albumName);
            } else if (type == SongSort.ARTIST) {
                k = o1.artistName.compareTo(o2.artistName);
            } else if (type == SongSort.DURATION) {
                // Casting the first operand makes the subtraction long, so large values cannot
                // overflow int before the sign is read.
                k = (long) o1.duration - o2.duration;
            } else if (type == SongSort.DATE_MODIFIED) {
                k = (long) o1.dateModified - o2.dateModified;
            } else {
                // Other sort types compare as equal, and Collections.sort is stable, so the loaded
                // order is kept.
                k = 0;
            }
            if (reverse) {
                k = -k;
            }
            if (k > 0) {
                return -1;
            } else if (k < 0) {
                return 1;
            }
            return 0;
        });
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Plays the whole list, starting at the tapped index.
        MusicPlayer.playSongs(songs, position, true);
    }

    @Override
    public void onSongMenuClick(View btn, Song song, int pos) {
        // The song menu helper is created once, on first use, and reused afterwards.
        if (songMenuHelper == null) {
            songMenuHelper = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenuHelper.show(btn, song, pos, songs);
    }
}
