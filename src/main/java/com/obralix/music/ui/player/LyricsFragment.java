/*
 * Shows the lyrics of the song that is currently playing, and switches between the lyrics text, a
 * not-found state with edit and search actions, and an empty-state ad container. refreshNowPlaying
 * runs on resume and after tag-edit or sticky list-change events; it fills the header, loads
 * lyrics on an io thread and applies the stored text style. Each result comes back on the main
 * thread through showLyrics, which drops results for any song other than currentSongId and then
 * calls setLyricsText, which in turn drives updateLyricsState and updateEmptyAds. Track changes
 * arrive through onMetaChanged, and the flags fragmentVisible, pendingRefresh and dialogShowing
 * decide whether a refresh runs now or waits. onCreateView binds the views and registers with
 * EventBus, and onDestroyView undoes both and cancels work still in flight.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.ApplicationModule;
import app.ads.FullScreenAdHelper;
import app.base.PlaybackActivity;
import app.base.PlaybackFragment;
import app.event.Event;
import app.event.EventType;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import app.util.FeatureGate;
import app.util.SongUtils;

import adsmanager.AdManager;

import ads.RemoteAdsConfig;

import io.reactivex.schedulers.Schedulers;

import rx.AndroidSchedulers;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.main.MiniPlayerView;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.tageditor.EditLyricDialog;
import com.obralix.music.ui.tageditor.WebSearchLyricActivity;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.utility.DebugLog;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The PlaybackFragment base delivers onMetaChanged when the track changes, and the hosting
 * ActivityPlayerNew drives setVisibleToUser, resumeIfVisible and applyPendingRefresh.
 */
public class LyricsFragment extends PlaybackFragment {
    @BindView(R.id.ll_header)
    ViewGroup llHeader;
    @BindView(R.id.tv_song_title)
    TextView tvSongTile;
    @BindView(R.id.tv_song_artist)
    TextView tvSongArtist;


    @BindView(R.id.bt_change_text_size)
    ImageView iv_size_setting;
    @BindView(R.id.tv_lyrics_detail)
    TextView tvLyricsDetail;

    @BindView(R.id.tv_lyric_not_found)
    TextView tvLyricNotFound;

    @BindView(R.id.sv_lyrics)
    NestedScrollView sv_lyrics;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.layout_no_connection)
    View layoutNoConnection;
    @BindView(R.id.bt_lyric_edit_top)
    View btLyricEditTop;

    @BindView(R.id.ll_lyrics_not_found_buttons)
    ViewGroup llLyricsNotFoundButtons;

    @BindView(R.id.ll_loading)
    ViewGroup containerLoading;

    @BindView(R.id.fr_empty_ads)
    ViewGroup frEmptyAds;

    @BindView(R.id.fr_lyrics_ad_container)
    ViewGroup frLyricsAdsContainer;

    /**
     * Set only by setVisibleToUser. It gates both resumeIfVisible and the empty-state ad in
     * updateEmptyAds.
     */
    private boolean fragmentVisible = false;
    /**
     * Set by resumeIfVisible when a refresh cannot run yet, and cleared by loadLyrics and
     * applyPendingRefresh.
     */
    private boolean pendingRefresh = false;
    /**
     * Toggled by DIALOG_SHOWING and DIALOG_DISMISS bus events and also cleared by
     * applyLyricsStyle; while it is true, deferred refreshes are held back.
     */
    private boolean dialogShowing = false;
    /**
     * The value -1 means no track has been seen yet, and while it stays negative showLyrics
     * accepts a result for any song.
     */
    private long currentSongId = -1;

    /**
     * Only one lyrics load is tracked at a time, and loadLyrics cancels the previous one before it
     * starts another.
     */
    private Disposable lyricsDisposable;
    private Context context;
    /**
     * Runs the delayed player attach; onDestroyView removes every pending callback so the attach
     * cannot run after the view is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True from the start of loadLyrics until a result or error arrives; updateEmptyAds keeps the
     * ad hidden while it is set.
     */
    private boolean loadingLyrics = false;

    /**
     * The id of the song whose database record has already been loaded, so onEditLyrics can reopen
     * the edit dialog without another query.
     */
    Long editSongId;

    private MaterialDialog editDialog;

    private CommonBottomMenuDialog bottomMenuDialog;

    /**
     * Passed to EditLyricDialog.show2 as its callback; it closes the dialog if it is still open
     * and then runs hideProgress.
     */
    private final Runnable dismissDialogTask = () -> {
        if (editDialog != null && editDialog.isShowing())
            editDialog.dismiss();
        hideProgress();
    };

    private Unbinder unbinder;
    private MiniPlayerView playerView;

    // region Attach Player View

    private void attachPlayerView() {
        // Runs 500 ms after onViewCreated, so the null check skips the attach when the bound views
        // have already been cleared.
        if (frPlayerControls != null) {
            playerView = new MiniPlayerView(context);
            // Registers the mini player for playback callbacks; onDestroyView removes it again
            // through ActivityPlayerNew.
            if (getBaseActivity() instanceof PlaybackActivity) {
                ((PlaybackActivity) getBaseActivity()).addListener(playerView);
            }
            frPlayerControls.addView(playerView);
        }
    }

    // endregion

    // region Thread Processing

    private void disposeLyricsRequest() {
        // The field is nulled only when the request was still live; a finished request keeps its
        // reference until the next call.
        if (lyricsDisposable != null && !lyricsDisposable.isDisposed()) {
            lyricsDisposable.dispose();
            lyricsDisposable = null;
        }
    }

    // endregion

    // region Dialog Checker

    private LyricStylePopupView stylepopup;

    private void dismissBottomMenu() {
        if (bottomMenuDialog != null)
            bottomMenuDialog.dismiss();
        bottomMenuDialog = null;
    }

    /**
     * Looks the dialogs up by fragment tag in the activity's support fragment manager, and a match
     * on either tag counts as showing; it returns false when the fragment has no activity.
     */
    private boolean isAnyDialogShowing() {
        if (getBaseActivity() == null)
            return false;
        Fragment dialog = FragmentUtils.findFragment(getBaseActivity().getSupportFragmentManager(), "CommonBottomMenuDialog");
        if (dialog == null) {
            dialog = FragmentUtils.findFragment(getBaseActivity().getSupportFragmentManager(), "CommonDialogFragment");
        }
        return dialog != null;
    }

    // endregion

    // region Do-load-lyric phase
    private static void loadLyricsFromStorage(final Song song, final SingleEmitter<String> emitter) {
        // Runs on the io scheduler, and checks the emitter so a request cancelled by
        // disposeLyricsRequest delivers nothing.
        String lyrics = SongUtils.getLyricsForSong(song);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(lyrics);
        }
    }
    // endregion

    // region Do-lyric-result phase

    private void onLyricsLoaded(Song song, String lyrics) {
        loadingLyrics = false;
        showLyrics(song, lyrics);
    }

    /**
     * An error is treated as empty lyrics, so the user sees the not-found state rather than the
     * previous song's text.
     */
    private void onLyricsError(Song song, Throwable err) {
        DebugLog.loge(err.getMessage());
        loadingLyrics = false;
        showLyrics(song, "");
    }

    // endregion

    // region get Song required

    private static void loadSongFromDatabase(Song song, SingleEmitter<Song> emitter) {
        // Runs on the io scheduler, and its result goes to onEditSongLoaded on the main thread.
        Song dbSong = ApplicationModule.getInstance().getGreenDaoHelper().getSong(song.getId());
        emitter.onSuccess(dbSong);
    }

    private void onEditSongLoaded(Song dbSong) {
        // EMPTY_SONG marks a record that was not found; in that case no dialog opens and
        // editSongId keeps its old value.
        if (!dbSong.equals(Song.EMPTY_SONG)) {
            editSongId = dbSong.getId();
            editDialog = EditLyricDialog.show2(getBaseActivity(), dbSong.getId(), dismissDialogTask);
        }
    }

    /**
     * Errors from the edit lookup are dropped, so a tap that fails simply opens no dialog.
     */
    private static void ignoreError(Throwable ignored) {
        // ignore
    }

    // endregion

    // region Edited-done phase

    private void onLyricsEdited() {
        // Bus events can arrive after the fragment has been detached, and refreshing then would
        // touch views that no longer exist.
        if (isDetached())
            return;
        refreshNowPlaying();
    }

    // endregion

    // region List-changed phase

    private void onSongListChanged() {
        if (isDetached())
            return;
        refreshNowPlaying();
    }

    // endregion

    // region STYLE LYRIC STYLE

    private void applyLyricsStyle(int color, int size) {
        tvLyricsDetail.setTextColor(color);
        tvLyricsDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // Called back by LyricStylePopupView with the chosen color and size in sp; clearing
        // dialogShowing lets deferred refreshes run again.
        dialogShowing = false;
    }

    // endregion

    // region Now playing service

    private void refreshNowPlaying() {
        // The header is updated at once while the lyrics arrive later; applyTextStyle then resets
        // color and size from the stored preferences.
        Song currentSong = MusicPlayer.getCurrentSong();

        updateSongInfo(currentSong);
        loadLyrics(currentSong);
        applyTextStyle();
    }

    private void loadLyrics(Song song) {
        // Cancelling first means an older, slower request can never overwrite the result of this
        // one.
        disposeLyricsRequest();

        // A new load fulfils any refresh that was deferred, so the pending flag is cleared here.
        pendingRefresh = false;
        loadingLyrics = true;
        // The storage read runs on io and the result is observed on the main thread, where it
        // carries the song it was requested for so showLyrics can drop it if stale.
        lyricsDisposable = Single.create((SingleEmitter<String> emitter) -> loadLyricsFromStorage(song, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lyrics -> onLyricsLoaded(song, lyrics),
                        error -> onLyricsError(song, error));
    }

    private void onSongChanged(Song next) {
        // Only a real change of id triggers a reload. Example: with currentSongId 5, a meta change
        // for id 5 does nothing, while id 9 stores 9, hides the text, hides the ad and loads
        // lyrics for song 9.
        if (next != null && next.getId() != null && currentSongId != next.getId()) {
            currentSongId = next.getId();

            dismissBottomMenu();

            // currentSongId is updated even when the views are unbound, so a repeat callback for
            // the same song will not reload it later.
            if (tvLyricsDetail != null) {
                tvLyricsDetail.setVisibility(View.GONE);
                setLyricsActive(false);
                updateEmptyAds(false);
                loadLyrics(next);
            }
        }
    }


    // endregion

    public static LyricsFragment newInstance() {
        Bundle args = new Bundle();

        LyricsFragment fragment = new LyricsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_lyrics, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        // EventBus throws when a subscriber registers twice, and the view can be recreated while
        // the fragment instance survives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Paired with the onPageShown call in onDestroyView.
        if (getBaseActivity() instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) getBaseActivity()).onPageHidden();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (sv_lyrics != null) {
            sv_lyrics.stopNestedScroll();
        }

        // Clears inherited subscriptions such as the edit-dialog database lookup, and then cancels
        // the lyrics load.
        if (disposables != null) {
            disposables.clear();
        }
        disposeLyricsRequest();

        super.onDestroyView();
        mainHandler.removeCallbacksAndMessages(null);
        // Undoes the listener registrations and the onPageHidden call from onCreateView, then
        // clears the activity's pending-update flag and resets its playback state.
        if (getBaseActivity() instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) context).removeListener(this);
            ((ActivityPlayerNew) context).removeListener(playerView);
            ((ActivityPlayerNew) getBaseActivity()).onPageShown();
            ((ActivityPlayerNew) getBaseActivity()).hasPendingUpdate = false;
            ((ActivityPlayerNew) getBaseActivity()).onPlaybackReset();
        }
        EventBus.getDefault().unregister(this);
        if (unbinder != null)
            unbinder.unbind();

        frEmptyAds = null;
        frLyricsAdsContainer = null;
        // Detaches the style callback so a popup that is still open cannot call applyLyricsStyle
        // on unbound views.
        if (stylepopup != null) {
            stylepopup.setAfterStyleChange(null);
        }
    }

    @OnClick({R.id.bt_lyric_edit, R.id.bt_lyric_edit_top})
    void onEditLyrics() {
        try {
            Song song = MusicPlayer.getCurrentSong();

            // An id of -1 is treated like no song, and nothing opens.
            if (song == null || song.getId() == -1) {
                return;
            }

            // When the cached record matches the current song, the dialog opens directly;
            // otherwise the record is loaded first, and onEditSongLoaded both opens the dialog and
            // caches the id.
            if (editSongId != null && song.getId().equals(editSongId)) {
                editDialog = EditLyricDialog.show2(getBaseActivity(), editSongId, dismissDialogTask);
            } else {
                disposables.add(Single.create((SingleEmitter<Song> emitter) -> loadSongFromDatabase(song, emitter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onEditSongLoaded, LyricsFragment::ignoreError));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex.getLocalizedMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType eventType) {
        if (eventType == EventType.DIALOG_SHOWING) {
            dialogShowing = true;
        } else if (eventType == EventType.DIALOG_DISMISS) {
            dialogShowing = false;
        }
    }

    /**
     * ASYNC delivery runs on a background thread, so every UI effect is posted back with
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(Event event) {
        if (event.getType() == EventType.EDIT_TAG_SUCCESS || event.getType() == EventType.EDIT_LYRICS_TAG_SUCCESS) {
            ThreadUtils.runOnUiThread(this::onLyricsEdited);
        } else if (event.getType() == EventType.SONG_LIST_CHANGED) {
            // Only a sticky SONG_LIST_CHANGED event triggers a refresh; a non-sticky one is
            // ignored.
            if (event.isSticky()) {
                ThreadUtils.runOnUiThread(this::onSongListChanged);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshNowPlaying();
    }

    @OnClick(R.id.rl_search_lyric_manual)
    void onSearchLyricsOnWebsite(View view) {
        Song song = MusicPlayer.getCurrentSong();
        if (song == null) {
            return;
        }
        // Example: the title "Song A" and the artist "B" give the keyword "Song A - B".
        String defaultKeyword = song.title + " - " + song.artistName;
        WebSearchLyricActivity.start(getContext(), song,
                getString(R.string.str_search_for_lyrics),
                defaultKeyword, "");
    }

    @OnClick(R.id.bt_change_text_size)
    void onSizeSetting() {
        // A new popup is made on each click and kept in the field so onDestroyView can detach its
        // callback.
        stylepopup = new LyricStylePopupView(getBaseActivity());
        stylepopup.setAfterStyleChange(this::applyLyricsStyle);
        stylepopup.showStyleDialog(getBaseActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PlayerTheme theme = PreferenceHelper.getShapeOrTheme(getContext());
        applyThemeMargin(theme);

        // Attaching the player is delayed by 500 ms; onDestroyView cancels the callback if it has
        // not run yet.
        mainHandler.postDelayed(this::attachPlayerView, 500L);

        view.findViewById(R.id.tv_search_lyric_manual).setSelected(true);
        view.findViewById(R.id.tv_edit_lyric).setSelected(true);
        if (getContext() != null)
            FullScreenAdHelper.initialize(getContext());

        // The remote ads config can hide the manual web-search button entirely.
        if (!RemoteAdsConfig.getSharedInstance().isSearchOnlineButtonShown()) {
            view.findViewById(R.id.rl_search_lyric_manual).setVisibility(View.GONE);
        }
    }

    private void applyThemeMargin(PlayerTheme theme) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llHeader.getLayoutParams();
        // With THEME_3 the header is pushed down by the action bar height; every other theme uses
        // no top margin.
        if (theme == PlayerTheme.THEME_3) {
            lp.topMargin = SongUtils.getActionBarHeight(getActivity());
        } else {
            lp.topMargin = 0;
        }
        llHeader.setLayoutParams(lp);
    }

    private void updateSongInfo(Song song) {
        if (tvSongTile != null && song != null) {
            tvSongTile.setText(song.getTitle());
            tvSongArtist.setText(song.getArtistName());
        }
    }

    public void resumeIfVisible() {
        // A refresh runs only when the fragment is visible and resumed and no dialog is open,
        // judged both by the bus flag and by the fragment-tag lookup.
        if (fragmentVisible && !dialogShowing && isResumed() && !isAnyDialogShowing()) {
            pendingRefresh = false;
            refreshForSong(MusicPlayer.getCurrentSong());
        } else if (!fragmentVisible || !isResumed() && (ActivityUtils.getTopActivity() instanceof ActivityPlayerNew)) {
            pendingRefresh = true;
        }
    }

    public void applyPendingRefresh() {
        // The flag is cleared even when a dialog blocks the refresh, so a deferred refresh is
        // attempted at most once here.
        if (pendingRefresh && !dialogShowing && !isAnyDialogShowing()) {
            refreshForSong(MusicPlayer.getCurrentSong());
        }
        pendingRefresh = false;
    }

    public void applyTextStyle() {
        if (tvLyricsDetail != null) {
            tvLyricsDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceHelper.getLyricsTextSize(context));
            tvLyricsDetail.setTextColor(PreferenceHelper.getLyricsTextColor(context));
        }
    }

    @Override
    public void refreshContent() {

    }

    public void hideLoading() {
        if (containerLoading != null) {
            containerLoading.setVisibility(View.GONE);
        }
    }

    public void setVisibleToUser(boolean isVisible) {
        this.fragmentVisible = isVisible;
        // Visible lyrics that are neither empty nor the not-found string count as content, and in
        // that case hideProgress runs.
        if (isVisible && tvLyricsDetail != null && tvLyricsDetail.getVisibility() == View.VISIBLE) {
            String lyrics;
            lyrics = tvLyricsDetail.getText().toString();
            if (!TextUtils.isEmpty(lyrics) && !TextUtils.equals(context.getString(R.string.lyric_not_found), lyrics)) {
                hideProgress();
            }
        }
        if (pendingRefresh) {
            resumeIfVisible();
        }
        updateAdsVisibility();
    }

    private void refreshForSong(Song song) {
    }

    public void updateAdsVisibility() {
        if (tvLyricsDetail != null) {
            // Lyrics text that is shown and not blank activates the lyrics and hides the ad; an
            // empty or hidden text deactivates them and asks for the empty-state ad.
            if (tvLyricsDetail.getVisibility() != View.GONE
                    && !tvLyricsDetail.getText().toString().trim().isEmpty()) {
                setLyricsActive(true);
                updateEmptyAds(false);
            } else {
                setLyricsActive(false);
                updateEmptyAds(true);
            }
        }
    }

    public void updateLyricsState(boolean enable) {

        // Without the feature gate the ad and active state are left alone, but the activity is
        // still told whether lyrics are available.
        if (FeatureGate.isFeatureAvailable(getContext())) {
            updateEmptyAds(!enable);
            setLyricsActive(enable);
        }

        if (getActivity() instanceof ActivityPlayerNew)
            ((ActivityPlayerNew) getActivity()).setLyricCheckVisible(enable);
    }

    private void setLyricsActive(boolean active) {
    }

    private void updateEmptyAds(boolean show) {
        // Skipped when the container is unbound or the activity is gone, so a late result cannot
        // touch a destroyed screen.
        if (frEmptyAds != null && getContext() != null && getActivity() != null && !getActivity().isDestroyed()) {
            // The ad is shown only when it is asked for, the feature is available, no load is
            // running and the fragment is visible; any other case hides it, hides the container
            // and empties it.
            if (show && FeatureGate.isFeatureAvailable(getContext()) && !loadingLyrics && fragmentVisible) {
                AdManager.getInstance().showAd(frEmptyAds);
            } else {
                AdManager.getInstance().hideAd(frEmptyAds);
                frEmptyAds.setVisibility(View.GONE);
                frEmptyAds.removeAllViews();
            }
        }
    }

    private void showLyricsContent() {
        if (layoutNoConnection != null) {
            hideLoading();
            layoutNoConnection.setVisibility(View.GONE);
            llLyricsNotFoundButtons.setVisibility(View.GONE);
            tvLyricsDetail.setVisibility(View.VISIBLE);
        }
    }

    private void showLyricsNotFound() {
        hideLoading();
        setLyricsText("");
        // This must run after setLyricsText, because setLyricsText makes the top edit button
        // visible, and the not-found state hides it again.
        if (btLyricEditTop != null)
            btLyricEditTop.setVisibility(View.GONE);
        if (llLyricsNotFoundButtons != null)
            llLyricsNotFoundButtons.setVisibility(View.VISIBLE);
    }

    private void showEditButton() {
        if (btLyricEditTop != null)
            btLyricEditTop.setVisibility(View.VISIBLE);
    }

    private void showLyrics(Song song, String lyrics) {
        if (!isAdded())
            return;
        try {
            // Ignore results that belong to a song other than the current one
            if (currentSongId >= 0 && currentSongId != song.getId()) {
                return;
            }
            // Whitespace-only lyrics count as not found.
            if (TextUtils.isEmpty(lyrics.trim())) {
                showLyricsNotFound();
            } else {
                showEditButton();
                if (tvLyricsDetail != null) {
                    setLyricsText(lyrics.trim());
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void hideProgress() {
        if (getActivity() != null)
            FullScreenAdHelper.showAdsOnStart(getActivity());
    }

    private void setLyricsText(String lyrics) {
        if (tvLyricsDetail != null) {
            tvLyricsDetail.setText(lyrics);
            // Shows the content area first, then chooses between the lyrics text and the not-found
            // label based on the trimmed text.
            showLyricsContent();
            showEditButton();
            boolean isLyricsAvailable = !TextUtils.isEmpty(lyrics.trim());
            if (isLyricsAvailable) {
                tvLyricsDetail.setVisibility(View.VISIBLE);
                tvLyricNotFound.setVisibility(View.GONE);
            } else {
                tvLyricsDetail.setVisibility(View.GONE);
                tvLyricNotFound.setVisibility(View.VISIBLE);
            }
            // Passes the availability on so the ad container and the activity's lyric indicator
            // follow the text just set.
            updateLyricsState(isLyricsAvailable);
        }
    }

    @Override
    public void onMetaChanged() {
        Song currentSong = MusicPlayer.getCurrentSong();
        updateSongInfo(currentSong);
        // Reloads lyrics only when the id differs from currentSongId, but the header is refreshed
        // every time.
        onSongChanged(currentSong);
        if (sv_lyrics != null && isAdded()) {
            // Scrolls to the top so a new track's lyrics start at their first line.
            sv_lyrics.fullScroll(View.FOCUS_UP);
        }
    }
}
