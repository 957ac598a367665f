/*
 * Draws the lock-screen player for the current video and turns its buttons into commands on the
 * shared VideoPlayerManager. The constructor inflates the layout asynchronously, and the inflated
 * view is added only after inflation has finished and the view is attached to a window, whichever
 * comes last; the pendingAttach runnable and the isAttached flag coordinate this. setupViews then
 * binds the widgets, wires the click handlers, moves the view's own lifecycle to RESUMED and
 * observes the favorite set so the heart icon follows it. Player callbacks refresh the play
 * button, progress and song info. detach moves the lifecycle to DESTROYED and clears the queued
 * handler messages.
 */
package app.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.AppUtils;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoEntity;
import com.obralix.music.ui.video.player.VideoPlayerListener;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoQueueController;

import app.ApplicationModule;
import app.feature.FeatureKey;
import app.lifecycle.LifecycleView;
import app.video.utils.VideoUtils;
import app.navigation.MainActivityProvider;
import app.video2.RepeatModeKt;
import app.util.SongUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

@SuppressLint("ViewConstructor")
public final class LockScreenView extends LifecycleView implements androidx.asynclayoutinflater.view.AsyncLayoutInflater.OnInflateFinishedListener,
        VideoPlayerListener, LifecycleOwner {

    private final String lockScreenTag;
    /**
     * Used by showMessage to hide the message after a delay; detach empties its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @NonNull
    private final LockScreenCallback listener;

    /**
     * Every widget field stays null until setupViews binds it after inflation, which is why each
     * use checks for null first.
     */
    private TextView noSongText;
    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private TextView startTimeText;
    private ProgressBar progressBar;
    private AppCompatImageView playModeButton;
    private TextView endTimeText;
    private AppCompatImageView playButton;
    private AppCompatImageView favoriteButton;
    private SeekBar volumeSeekBar;
    private FrameLayout lockScreenFrame;
    private LinearLayout controlLayout;
    private TextView messageView;
    private AppCompatImageView repeatModeButton;
    /**
     * Set true in onAttachedToWindow; onInflateFinished reads it to decide whether to attach the
     * inflated view at once.
     */
    private boolean isAttached;
    /**
     * Holds the attach task from onInflateFinished until it runs; attachPendingView resets it to
     * null so it runs at most once per inflation.
     */
    private Runnable pendingAttach;
    /**
     * A second main-thread handler, separate from mainHandler; it posts openMainScreen and is also
     * emptied in detach.
     */
    private final Lazy handlerLazy = LazyKt.lazy(HandlerProvider.INSTANCE);
    /**
     * Collects the subscriptions that onFavorite creates; it is built on the first favorite tap.
     */
    private final Lazy compositeDisposableLazy = LazyKt.lazy(CompositeDisposableProvider.INSTANCE);
    /**
     * Resolved from the DAO on first use; its current value is null until the LiveData has a
     * value, so readers check for null.
     */
    private final Lazy favoriteSetLazy = LazyKt.lazy(FavoriteSetLiveDataProvider.INSTANCE);
    /**
     * Backs getLifecycle; the registry itself is created when the constructor first calls
     * getLifecycle.
     */
    private final Lazy lifecycleLazy = LazyKt.lazy(new LifecycleProvider());

    public LockScreenView(@NonNull Context context, @NonNull LockScreenCallback listener) {
        super(context);
        lockScreenTag = "lock_screen";
        this.listener = listener;
        // CREATED is below STARTED, so LiveData observers added before setupViews would stay
        // inactive.
        getLifecycle().setCurrentState(Lifecycle.State.CREATED);
        // Inflation runs off the main thread and reports back to onInflateFinished with this view
        // as parent; the result is not added as a child yet.
        new androidx.asynclayoutinflater.view.AsyncLayoutInflater(context).inflate(R.layout.view_lock_screen, this, this);
    }

    // Creates the lifecycle registry owned by this view on first use
    private final class LifecycleProvider extends Lambda<LifecycleRegistry> implements Function0<LifecycleRegistry> {
        LifecycleProvider() {
            super(0);
        }

        @Override
        public final LifecycleRegistry invoke() {
            return new LifecycleRegistry(LockScreenView.this);
        }
    }

    private void updatePlayButton() {
        // Shows the pause icon while playing and the play icon otherwise; before the views are
        // bound nothing changes.
        if (getPlayerHelper().isPlayingNow()) {
            if (playButton != null) playButton.setImageResource(R.drawable.img_pause);
        } else {
            if (playButton != null) playButton.setImageResource(R.drawable.img_play);
        }
    }

    private void showMessage(@StringRes int resMsg) {
        // Drops every pending callback on mainHandler, so a new message restarts the two-second
        // hide timer and is not hidden early by an older one.
        mainHandler.removeCallbacksAndMessages(null);
        if (messageView != null) messageView.setText(resMsg);
        if (messageView != null) messageView.setVisibility(View.VISIBLE);

        // Hides the text 2000 ms after it was shown; INVISIBLE keeps the message's space in the
        // layout.
        mainHandler.postDelayed(() -> {
            if (messageView != null) messageView.setVisibility(View.INVISIBLE);
        }, 2000);
    }

    private void updateProgress(int pos) {
        if (progressBar != null) progressBar.setProgress(pos);
        // Values below 1000 show the default position string instead of a formatted one: 999 shows
        // the default, while 1000 goes to formatDuration.
        if (pos <1000) {
            if (startTimeText != null) startTimeText.setText(R.string.str_default_position);
        } else {
            if (startTimeText != null) startTimeText.setText(SongUtils.formatDuration(pos));
        }
    }

    /**
     * Looks up every widget in the inflated view; an id that is not in the layout leaves its field
     * null.
     */
    private void bindViews(View view) {
        noSongText = view.findViewById(R.id.msg_no_song);
        coverImage = view.findViewById(R.id.iv_cover);
        titleText = view.findViewById(R.id.tv_song_title);
        authorText = view.findViewById(R.id.tv_author);
        startTimeText = view.findViewById(R.id.startTime);
        progressBar = view.findViewById(R.id.pb_playing_song);
        playModeButton = view.findViewById(R.id.iv_play_mode);
        endTimeText = view.findViewById(R.id.endTime);
        playButton = view.findViewById(R.id.iv_play);
        favoriteButton = view.findViewById(R.id.iv_favorite);
        volumeSeekBar = view.findViewById(R.id.sb_volume);
        lockScreenFrame = view.findViewById(R.id.fr_lock_screen);
        controlLayout = view.findViewById(R.id.ll_control_music);
        messageView = view.findViewById(R.id.tvMessage);
        repeatModeButton = view.findViewById(R.id.bt_change_repeat_mode);
    }

    /**
     * Static click helpers, each forwarding a tap to the matching instance method of the given
     * view.
     */
    private static void onPlayClick(LockScreenView lockScreen, View it) {
        lockScreen.onPlay();
    }

    private static void onNextClick(LockScreenView lockScreen, View it) {
        lockScreen.onPlayNextSong();
    }

    private static void onPrevClick(LockScreenView lockScreen, View it) {
        lockScreen.onPlayPrevSong();
    }

    private static void onRepeatClick(LockScreenView lockScreen, View it) {
        lockScreen.onSetRepeatMode();
    }

    private static void onFavoriteClick(LockScreenView lockScreen, View it) {
        lockScreen.onFavorite();
    }

    private static void onUnlockClick(LockScreenView lockScreen, View it) {
        lockScreen.onUnlockAndOpenApp();
    }

    private Set<Long> getFavoriteSet() {
        // Null when the LiveData has no value yet; callers replace or check it.
        return getFavoriteSetLiveData().getValue();
    }

    private LiveData<Set<Long>> getFavoriteSetLiveData() {
        return (LiveData<Set<Long>>) this.favoriteSetLazy.getValue();
    }

    private io.reactivex.disposables.CompositeDisposable getMCompositeDisposable() {
        return (io.reactivex.disposables.CompositeDisposable) this.compositeDisposableLazy.getValue();
    }

    private Handler getMHandler() {
        return (Handler) this.handlerLazy.getValue();
    }

    private Video getMVideo() {
        // The current video from the shared controller; the methods that read it check for null
        // before using it.
        return VideoPlayerManager.Companion.getInstance().getController().getCurrentVideo();
    }

    private VideoPlayerManager.PlayerHelper getPlayerHelper() {
        return VideoPlayerManager.Companion.getInstance().getPlayerHelper();
    }

    private VideoQueueController getQueueManager() {
        return VideoPlayerManager.Companion.getInstance().getController();
    }

    /**
     * Toggles the current video's favorite state: the set is read on the main thread, the DAO
     * write runs on the IO scheduler, and completion comes back on the main thread. Errors go to
     * ErrorIgnorer and are dropped, and the subscription is kept in the composite disposable. With
     * no current video, nothing happens.
     */
    private void onFavorite() {
        Video video = getMVideo();

        if (video != null) {
            // Read before the background task starts, so the add-or-remove decision uses the set
            // as it was at tap time.
            Set set = getFavoriteSet();

            io.reactivex.Completable rxTask = io.reactivex.Completable
                    .fromAction(() -> toggleFavorite(set, video))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread());

            io.reactivex.functions.Action action = () -> emptyAction();
            Function1 errorHandler = ErrorIgnorer.INSTANCE;
            io.reactivex.disposables.Disposable disposable = rxTask.subscribe(action, value -> invokeFunction(errorHandler, value));
            getMCompositeDisposable().add(disposable);
        }
    }

    private void onPlayNextSong() {
        VideoQueueController queueManager = getQueueManager();
        // True for any stored repeat mode other than 0; it is passed to the lookup below, which
        // only checks whether a next video exists.
        boolean shouldChangePosition = (PreferenceHelper.getVideoRepeatMode(BaseApplication.getInstance()) != 0);
        // If a next video exists, playNext(false) does the actual move; otherwise playback is left
        // alone and a last-video message shows for two seconds.
        if (VideoQueueController.NextVideoDefaults.getNextVideo(queueManager, shouldChangePosition, false, 2, null) != null) {
            getPlayerHelper().playNext(false);
        } else {
            showMessage(R.string.msg_last_video);
        }
    }

    private void onPlayPrevSong() {
        // A position of 0 or below means there is nothing before the current video, so only the
        // first-video message is shown.
        if (getQueueManager().getPosition() <= 0) {
            showMessage(R.string.msg_first_video);
        } else {
            getPlayerHelper().playPrevious();
        }
    }

    private void onSetRepeatMode() {
        // Advances the stored repeat mode one step and saves it before showing its label and icon.
        // Because the value lives in preferences, updateRepeatIcon and onPlayNextSong later read
        // the new mode.
        int repeatMode = RepeatModeKt.getNextRepeatMode(PreferenceHelper.getVideoRepeatMode(getContext()));

        PreferenceHelper.setVideoRepeatMode(getContext(), repeatMode);

        showMessage(RepeatModeKt.getRepeatLabel(repeatMode));
        if (repeatModeButton != null) {
            repeatModeButton.setImageResource(RepeatModeKt.getRepeatIcon(repeatMode));
        }
    }

    private void onUnlockAndOpenApp() {
        // When the app is already in the foreground, the callback alone dismisses the lock screen.
        // Otherwise the main activity is launched through a post on the lazy handler, and
        // openMainScreen then calls onUnlock as well.
        if (AppUtils.isAppForeground()) {
            listener.onUnlock();
        } else {
            getMHandler().post(() -> openMainScreen(this));
        }
    }

    private static void toggleFavorite(Set favoriteSet, Video video) {
        // A video whose id is in the set is removed through the DAO from the playlist with id
        // -99999. Any other video, and every video when the set is null, is added as a favorite by
        // id.
        if (favoriteSet != null && favoriteSet.contains(video.getId())) {
            ApplicationModule.getInstance().getSettings().getExtensionDao().removeVideosFromPlaylist(-99999L, kotlin.collections.CollectionsKt.listOf(video));
        } else {
            ApplicationModule.getInstance().getSettings().getExtensionDao().addFavorite(video.getId());
        }
    }

    private static void emptyAction() {
    }

    private static void invokeFunction(Function1 function, Object value) {
        function.invoke(value);
    }

    private static void attachPendingView(LockScreenView lockScreen, View view) {
        // Cleared first, so a later onAttachedToWindow does not add the same view again; the view
        // is added before setupViews searches this view's tree.
        lockScreen.pendingAttach = null;
        lockScreen.addView(view);
        lockScreen.setupViews(view);
    }

    private static void openMainScreen(LockScreenView lockScreen) {
        // Targets the activity class supplied by MainActivityProvider. The two numeric flags are
        // applied as given, and START_FROM carries the lock-screen feature key.
        Intent launchIntent = new Intent(lockScreen.getContext(), MainActivityProvider.INSTANCE.getActivityClass());
        launchIntent.addFlags(67108864);
        launchIntent.addFlags(268435456);
        launchIntent.putExtra("START_FROM", FeatureKey.LOCK_SCREEN.getKey());
        lockScreen.getContext().startActivity(launchIntent);
        // Dismisses the lock screen once the activity has been asked to start.
        lockScreen.listener.onUnlock();
    }

    /**
     * Fills title, album, duration, thumbnail, icons and the progress maximum from the current
     * video, then swaps the no-song text for the controls. With no current video nothing changes,
     * so the no-song state set in setupViews remains.
     */
    private void updateSongInfo() {
        Video mVideo = getMVideo();
        if (mVideo != null) {
            if (this.titleText != null) this.titleText.setText(mVideo.getDisplayName());
            // Selecting the title lets a marquee-style TextView scroll long names.
            if (this.titleText != null) this.titleText.setSelected(true);
            if (this.authorText != null) this.authorText.setText(mVideo.getAlbum());
            if (this.endTimeText != null) {
                Integer w = this.getPlayerHelper().getDuration();
                // A null duration from the player is formatted as 0.
                this.endTimeText.setText(SongUtils.formatDuration(w != null ? w : 0L));
            }

            VideoUtils.INSTANCE.loadThumbnail(this.coverImage, mVideo);
            this.updatePlayButton();
            this.updateRepeatIcon();

            Set favoriteSet = this.getFavoriteSet();

            // A null set becomes an empty set, so the favorite icon then shows as inactive.
            this.updateFavoriteIcon(favoriteSet == null ? kotlin.collections.SetsKt.emptySet() : favoriteSet);
            if (this.progressBar != null) {
                Integer it = this.getPlayerHelper().getDuration();
                // Prefers the player's duration and falls back to the video's stored duration cast
                // to int; for example, a null player duration with a stored 245000 gives a maximum
                // of 245000.
                this.progressBar.setMax(it != null ? it : (int) mVideo.getDuration());
            }

            if (this.noSongText != null) this.noSongText.setVisibility(View.GONE);
            if (this.controlLayout != null) this.controlLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateRepeatIcon() {
        int iOptimizeRepeatMode = PreferenceHelper.getVideoRepeatMode(this.getContext());
        if (this.repeatModeButton != null) {
            this.repeatModeButton.setImageResource(RepeatModeKt.getRepeatIcon(iOptimizeRepeatMode));
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPlaybackStart() {
        updatePlayButton();
    }

    public final void updateFavoriteIcon(Set<Long> favorites) {
        VideoEntity video = getMVideo();
        // The active icon appears only when a current video exists and its id is in the set;
        // favorites must not be null, and updateSongInfo passes an empty set in place of null.
        int resId = (video != null && favorites.contains(video.getId())) ? R.drawable._ic_all_fav_active
                : R.drawable._ic_all_fav;
        if (favoriteButton != null) {
            favoriteButton.setImageResource(resId);
        }
    }

    @Override
    public void onPlaybackStop() {
        updatePlayButton();
    }

    @Override
    public void onInflateFinished(View view, int resid, ViewGroup parent) {
        // Runs on the main thread after async inflation. The attach step is stored for
        // onAttachedToWindow to run, or it runs here when the view is already attached.
        LockScreenView lockScreen = this;
        Runnable r = () -> attachPendingView(lockScreen, view);
        this.pendingAttach = r;
        if (this.isAttached) {
            r.run();
        }
    }

    public final void setupViews(View view) {
        // Must run after the inflated view is added. bindViews searches the inflated view, while
        // the next and previous buttons are found through this view's own tree, which only finds
        // them once the child is in place.
        this.bindViews(view);

        //region View configuration
        if (this.playModeButton != null) this.playModeButton.setVisibility(View.GONE);
        if (this.favoriteButton != null) this.favoriteButton.setVisibility(View.VISIBLE);

        if (this.playButton != null) {
            LockScreenView lockScreen = this;
            this.playButton.setOnClickListener(it -> onPlayClick(lockScreen, it));
        }

        View nextBtn = this.findViewById(R.id.iv_next);
        if (nextBtn != null) {
            LockScreenView lockScreen = this;
            nextBtn.setOnClickListener(it -> onNextClick(lockScreen, it));
        }

        View prevBtn = this.findViewById(R.id.iv_prev);
        if (prevBtn != null) {
            LockScreenView lockScreen = this;
            prevBtn.setOnClickListener(it -> onPrevClick(lockScreen, it));
        }

        if (this.repeatModeButton != null) {
            LockScreenView lockScreen = this;
            this.repeatModeButton.setOnClickListener(it -> onRepeatClick(lockScreen, it));
        }

        if (this.favoriteButton != null) {
            LockScreenView lockScreen = this;
            this.favoriteButton.setOnClickListener(it -> onFavoriteClick(lockScreen, it));
        }

        if (this.lockScreenFrame != null) {
            LockScreenView lockScreen = this;
            this.lockScreenFrame.setOnClickListener(it -> onUnlockClick(lockScreen, it));
        }

        // Starts in the no-song state with progress 0 of 100; updateSongInfo below replaces this
        // when a current video exists.
        if (this.noSongText != null) this.noSongText.setVisibility(View.VISIBLE);
        if (this.controlLayout != null) this.controlLayout.setVisibility(View.GONE);
        if (this.progressBar != null) this.progressBar.setProgress(0);
        if (this.progressBar != null) this.progressBar.setMax(100);
        // RESUMED makes the observer registered below active at once, so it receives the current
        // favorite set.
        this.getLifecycle().setCurrentState(Lifecycle.State.RESUMED);
        //endregion

        //region Favorite observer
        LiveData<Set<Long>> favoriteSetLiveData = this.getFavoriteSetLiveData();

        LockScreenView lockScreen = this;

        // Local function object that passes each new favorite set to updateFavoriteIcon on the
        // captured view.
        class FavoriteObserver extends Lambda implements Function1 {
            FavoriteObserver() {
                super(1);
            }

            public final void onFavoritesChanged(Set<Long> set) {
                LockScreenView lockScreenView = lockScreen;
                lockScreenView.updateFavoriteIcon(set);
            }

            @Override
            public Object invoke(Object o) {
                onFavoritesChanged((Set<Long>) o);
                return Unit.INSTANCE;
            }
        }

        Function1 observer = new FavoriteObserver();

        // Observes with this view as lifecycle owner, so LiveData removes the observer when the
        // lifecycle reaches DESTROYED in detach or onDetachedFromWindow.
        favoriteSetLiveData.observe(this, new LiveDataObserverAdapter(observer));
        //endregion

        this.updateSongInfo();
    }

    @NonNull
    @Override
    public Lifecycle getLifeCycle() {
        // Returns the same registry as getLifecycle, so both accessors share one lifecycle state.
        return this.getLifecycle();
    }

    @NonNull
    @Override
    public LifecycleRegistry getLifecycle() {
        return (LifecycleRegistry) this.lifecycleLazy.getValue();
    }

    @NonNull
    public final LockScreenCallback getListener() {
        return this.listener;
    }

    @Override
    public void onPlaybackPause() {
        // Uses the interface's default pause handling.
        VideoPlayerListener.DefaultImpls.onPlaybackPause(this);
    }

    @Override
    public void detach() {
        // Moving to DESTROYED also ends the favorite observer. Emptying both handlers drops any
        // pending message hide and any queued openMainScreen post.
        super.detach();
        this.getLifecycle().setCurrentState(Lifecycle.State.DESTROYED);
        this.mainHandler.removeCallbacksAndMessages(null);
        this.getMHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onPlaybackResume() {
        this.updateSongInfo();
    }

    @Override
    public void onPlaybackRelease() {
        VideoPlayerListener.DefaultImpls.onPlaybackRelease(this);
        this.updateSongInfo();
    }

    @Override
    public void onSubtitleChanged(String url) {
        VideoPlayerListener.DefaultImpls.onSubtitleChanged(this, url);
    }

    @Override
    public void onTimeChanged(int time) {
        // Each time update moves the progress bar and the start-time text.
        this.updateProgress(time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the stored attach task before isAttached is set, so a later call to
        // onInflateFinished runs its task directly.
        if (this.pendingAttach != null) {
            this.pendingAttach.run();
        }
        this.isAttached = true;
        // Set on every attach as well as in setupViews, so the lifecycle is resumed whichever of
        // the two happens last.
        this.getLifecycle().setCurrentState(Lifecycle.State.RESUMED);
        // Registers for player callbacks each time the view is attached to a window.
        VideoPlayerManager.Companion.getInstance().addListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        VideoPlayerListener.DefaultImpls.onCompletion(this, mediaPlayer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // DESTROYED removes the LiveData observers owned by this lifecycle.
        this.getLifecycle().setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return VideoPlayerListener.DefaultImpls.onError(this, mediaPlayer, what, extra);
    }

    public final void onPlay() {
        // Toggles playback from the current playing state, passing true to both pauseDefault and
        // startDefault.
        if (this.getPlayerHelper().isPlayingNow()) {
            this.getPlayerHelper().pauseDefault(true);
        } else {
            this.getPlayerHelper().startDefault(true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        VideoPlayerListener.DefaultImpls.onPrepared(this, mediaPlayer);
    }


    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        VideoPlayerListener.DefaultImpls.onSeekComplete(this, mediaPlayer);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        VideoPlayerListener.DefaultImpls.onVideoSizeChanged(this, mediaPlayer, width, height);
    }

}
