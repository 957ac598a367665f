/*
 * Shows a bottom menu that lets the user add a list of videos to an existing video playlist or to
 * a newly created one. show copies the videos, inflates the view once, builds a fresh adapter,
 * starts an Rx load of playlists on the io scheduler and posts the menu 150 ms later on the main
 * looper. Tapping a playlist adds the videos and dismisses the menu. Tapping the create row
 * dismisses the menu, sets pendingAdd and opens the create-playlist dialog. If that dialog closes
 * while pendingAdd is still set, show runs again with the same videos, so the menu comes back.
 */
package addtoplaylist;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ApplicationModule;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.models.VideoPlaylistEntity;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import io.reactivex.functions.Consumer;

import app.listitem.SpacingItem;
import app.listitem.ViewItem;

import app.selection.PlaylistDao2;

import app.util.SongUtils;

import app.video.utils.VideoUtils;

import ui.videoplaylist.PlaylistAdapter;

import java.util.ArrayList;
import java.util.List;

public final class VideoPlaylistAdder {
    private final BaseActivity activity;
    /**
     * Optional container for load subscriptions. When it is non-null, each new load is added to
     * it, so disposing the container cancels the load.
     */
    private final io.reactivex.disposables.CompositeDisposable listener;
    private final String sourceId;
    /**
     * Main-looper handler through which the bottom menu is posted after a delay.
     */
    private final Handler handler;
    /**
     * Videos to add, owned by this class and refilled by each show call. Callers' lists are
     * copied, not kept.
     */
    private final List<Video> videos;
    /**
     * Built on first use from the activity and sourceId, then reused for every create-playlist
     * dialog.
     */
    private final Lazy<CreateNewPlaylistHelper> dialogFactory;
    private final Lazy<PlaylistDao2> playlistManager;
    /**
     * True from a tap on the create row until a playlist is picked or the menu is shown again. The
     * create dialog's dismiss listener checks it.
     */
    private boolean pendingAdd;
    private ViewGroup createPlaylistView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Replaced on every show, so list clicks and load results go to the adapter of the latest
     * menu.
     */
    private PlaylistAdapter adapter;
    /**
     * Playlist whose id is filtered out of the loaded list. When null, all playlists are shown.
     */
    private VideoPlaylist targetPlaylist;
    /**
     * Inflated on the first show and reused afterwards. Its child views are looked up only then.
     */
    private View rootView;
    /**
     * Latest load subscription, disposed before a new load starts.
     */
    private Disposable disposable;
    /**
     * Set only once the delayed menu show succeeds. Until then dismissMenuDialog does nothing.
     */
    private CommonBottomMenuDialog menuDialog;

    public VideoPlaylistAdder(BaseActivity activity, io.reactivex.disposables.CompositeDisposable listener, String sourceId) {
        super();
        this.activity = activity;
        this.listener = listener;
        this.sourceId = sourceId;
        this.handler = new Handler(Looper.getMainLooper());
        this.videos = new ArrayList<>();
        // Deferred initializer, so the create-playlist helper is not built until the create row is
        // first tapped.
        final class PickerFactoryInit extends Lambda<CreateNewPlaylistHelper> implements Function0<CreateNewPlaylistHelper> {
            PickerFactoryInit() {
                super(0);
            }

            @Override
            public final CreateNewPlaylistHelper invoke() {
                return new CreateNewPlaylistHelper(VideoPlaylistAdder.access$getActivity$p(VideoPlaylistAdder.this),
                        VideoPlaylistAdder.this.getSourceId());
            }
        }
        PickerFactoryInit initializer = new PickerFactoryInit();
        this.dialogFactory = LazyKt.lazy(initializer);
        this.playlistManager = LazyKt.lazy(ServiceProvider.INSTANCE);
    }

    /**
     * Closes the menu and marks the add as pending before opening the create dialog. The flag is
     * what lets a cancelled dialog bring the menu back.
     */
    private static final void onNewPlaylistClick(VideoPlaylistAdder this$0, View view) {
        this$0.dismissMenuDialog();
        this$0.pendingAdd = true;
        this$0.showPlaylistPicker();
    }

    private final void showPlaylistPicker() {
        final class PlaylistPickedHandler extends Lambda implements Function1 {
            PlaylistPickedHandler() {
                super(1);
            }

            /**
             * Clears pendingAdd first, so the dialog's dismiss listener does not reopen the menu.
             * With no videos, the menu closes and a failure toast is shown, worded for favourites
             * or for ordinary playlists. Otherwise the videos go to the new playlist and the menu
             * closes on completion.
             */
            public final void onPlaylistPicked(VideoPlaylist playlist) {
                VideoPlaylistAdder.access$setPendingAdd$p(VideoPlaylistAdder.this, false);
                if (VideoPlaylistAdder.access$getVideos$p(VideoPlaylistAdder.this).isEmpty()) {
                    VideoPlaylistAdder.access$dismissMenuDialog(VideoPlaylistAdder.this);
                    if (playlist.isFavourite()) {
                        SongUtils.showToast(VideoPlaylistAdder.access$getActivity$p(VideoPlaylistAdder.this),
                                R.string.msg_add_videos_to_favorite_failed, "");
                    } else {
                        SongUtils.showToast(VideoPlaylistAdder.access$getActivity$p(VideoPlaylistAdder.this),
                                R.string.msg_add_videos_to_playlist_failed, "");
                    }
                    return;
                }
                VideoPlaylistAdder adder = VideoPlaylistAdder.this;
                VideoPlaylistAdder.access$addVideosToPlaylist(adder, playlist, new PlaylistAddedCallback(adder));
            }

            @Override
            public Object invoke(Object value) {
                onPlaylistPicked((VideoPlaylist) value);
                return Unit.INSTANCE;
            }
        }
        CreateNewPlaylistHelper picker = this.getDialogFactory();
        PlaylistPickedHandler handler = new PlaylistPickedHandler();
        CommonDialogFragment dialog = picker.showAddNewPlaylistDialog(handler);
        // The helper may return no dialog. In that case no dismiss listener is set and the menu is
        // not reopened.
        if (dialog != null) {
            dialog.setOnDismissListener(it -> onMenuDismiss(this, it));
        }

    }

    /**
     * Runs whenever the create dialog closes, whether a playlist was picked or not.
     * addPendingVideos acts only if pendingAdd is still true.
     */
    private static final void onMenuDismiss(VideoPlaylistAdder this$0, DialogInterface it) {
        this$0.addPendingVideos();
    }

    /**
     * Can be called again on the same instance. The view is reused, but the adapter, click
     * listeners and playlist load are redone each time. The callback argument is not stored.
     */
    public final void show(PlaylistCallback callback, List<Video> videos) {
        // clear runs before addAll, so passing this.videos itself would leave the list empty. That
        // is why addPendingVideos passes a copy.
        this.videos.clear();
        this.videos.addAll(videos);
        this.pendingAdd = false;
        // Inflation and view lookup happen only on the first call. A null root leaves all three
        // views null, and the null checks below skip every later use.
        if (this.rootView == null) {
            this.rootView = this.activity.getLayoutInflater()
                    .inflate(R.layout.view_add_to_playlist, (ViewGroup)null);
            View view = this.rootView;
            this.createPlaylistView = view != null ? (ViewGroup)view.findViewById(R.id.ll_create_new_playlist) : null;
            View progressParent = this.rootView;
            this.progressBar = progressParent != null ? (ProgressBar)progressParent.findViewById(R.id.progress_bar) : null;
            View listParent = this.rootView;
            this.recyclerView = listParent != null ? (RecyclerView)listParent.findViewById(R.id.rv_items) : null;
            RecyclerView list = this.recyclerView;
            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }

        this.adapter = new PlaylistAdapter();
        PlaylistAdapter newAdapter = this.adapter;
        if (newAdapter != null) {
            newAdapter.setHideMore(true);
        }

        PlaylistAdapter callbackAdapter = this.adapter;
        if (callbackAdapter != null) {
            // onPlaylistMore is left empty; a tap on a row is the only action this menu handles.
            callbackAdapter.setCallback(new PlaylistAdapter.PlaylistCallback() {
                @Override
                public void onPlaylistMore(VideoPlaylist playList) {
                }

                @Override
                public void onPlaylistClick(VideoPlaylist playList) {
                    VideoPlaylistAdder adder = VideoPlaylistAdder.this;
                    VideoPlaylistAdder.access$addVideosToPlaylist(adder, playList, new AddedCallback(adder, playList));
                }
            });
        }

        RecyclerView recycler = this.recyclerView;
        if (recycler != null) {
            recycler.setLayoutManager(new WrapContentLinearLayoutManager(this.activity));
        }

        recycler = this.recyclerView;
        if (recycler != null) {
            recycler.setAdapter(this.adapter);
        }

        View createView = this.createPlaylistView;
        if (createView != null) {
            createView.setOnClickListener(clicked -> onNewPlaylistClick(this, clicked));
        }

        View progressView = this.progressBar;
        if (progressView != null) {
            // 0 is View.VISIBLE. The spinner shows until the load reports success or failure, and
            // both paths hide it with 8, View.GONE.
            progressView.setVisibility(0);
        }

        loadPlaylists(new PlaylistLoadListener() {
            @Override
            public void onLoaded(List<VideoPlaylist> playlists) {
                // Leave out the playlist set as target, if it has an id
                List<VideoPlaylist> filtered = null;
                // Example: a target id of 5 and loaded ids 3, 5 and null give 3 and null.
                // Playlists without an id are always kept.
                VideoPlaylistEntity target = VideoPlaylistAdder.access$getTargetPlaylist$p(VideoPlaylistAdder.this);
                if (target != null) {
                    Number targetId = target.getPlaylistId();
                    if (targetId != null) {
                        long targetIdValue = targetId.longValue();
                        if (playlists != null) {
                            filtered = new ArrayList<>();
                            for (VideoPlaylist playlist : playlists) {
                                Long playlistId = playlist.getPlaylistId();
                                if (playlistId == null || playlistId.longValue() != targetIdValue) {
                                    filtered.add(playlist);
                                }
                            }
                        }
                    }
                }

                // filtered stays null when there is no target, the target has no id, or nothing
                // was loaded. The raw list is then used, and a null list becomes empty, so the
                // adapter always receives a list.
                List<VideoPlaylist> finalPlaylists = filtered;
                if (finalPlaylists == null) {
                    finalPlaylists = playlists;
                }

                if (finalPlaylists == null) {
                    finalPlaylists = CollectionsKt.emptyList();
                }
                if (VideoPlaylistAdder.this.getProgressBar() != null) {
                    View progress = VideoPlaylistAdder.this.getProgressBar();
                    if (progress != null) {
                        progress.setVisibility(8);
                    }
                }

                // Read through the accessor at delivery time, so the result lands in whichever
                // adapter is current then.
                PlaylistAdapter playlistAdapter = VideoPlaylistAdder.access$getAdapter$p(VideoPlaylistAdder.this);
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylists(finalPlaylists);
                }

            }

            @Override
            public void onError(Throwable error) {
                // On failure only the spinner is hidden, and no playlists are set on the adapter.
                if (VideoPlaylistAdder.this.getProgressBar() != null) {
                    View progress = VideoPlaylistAdder.this.getProgressBar();
                    if (progress != null) {
                        progress.setVisibility(8);
                    }
                }

            }
        });
        // The menu content is a spacing item followed by the inflated root view, under the
        // add-to-playlist title.
        SpacingItem spacingItem = SpacingItem.create();
        ViewItem viewItem = ViewItem.createVisible(this.rootView);
        List items = CollectionsKt.listOf(spacingItem, viewItem);
        BottomMenuConfig.BottomMenuConfigBuilder menuBuilder = (new BottomMenuConfig.BottomMenuConfigBuilder()).setTitleRes(R.string.add_to_playlist).setItems(items);
        // The builder is captured now but built only when the posted task runs 150 ms later.
        this.handler.postDelayed(() -> onMenuReady(this, menuBuilder), 150L);
    }

    private static final void onMenuReady(VideoPlaylistAdder this$0, BottomMenuConfig.BottomMenuConfigBuilder builder) {
        // Skipped when the activity was destroyed during the delay. A null dialog leaves
        // menuDialog unchanged.
        if (!this$0.activity.isDestroyed()) {
            CommonBottomMenuDialog dialog = BottomMenuDialogs.show(this$0.activity, builder.build());
            if (dialog == null) {
                return;
            }
            this$0.menuDialog = dialog;
        }
    }

    private final void addVideosToPlaylist(VideoPlaylist playlist, Function1 listener) {
        // A playlist without an id is skipped: nothing is added and the listener is never called,
        // so the menu stays open.
        Number playlistId = playlist.getPlaylistId();
        if (playlistId != null) {
            long playlistIdValue = playlistId.longValue();
            // Passes the whole videos list to VideoUtils along with the listener. The callbacks
            // passed here read the result as a Boolean.
            VideoUtils.INSTANCE.addVideosToPlaylist(this.activity, playlistIdValue, this.videos, listener);
        }

    }

    private final CreateNewPlaylistHelper getDialogFactory() {
        return this.dialogFactory.getValue();
    }

    private final PlaylistDao2 getPlaylistManager() {
        return this.playlistManager.getValue();
    }

    private final void loadPlaylists(final PlaylistLoadListener listener) {
        // Cancels an earlier load that is still running, so only the latest load reports back to
        // its listener.
        if (this.disposable != null) {
            Disposable current = this.disposable;
            if (current != null && !current.isDisposed()) {
                current = this.disposable;
                if (current != null) {
                    current.dispose();
                }
            }
        }

        // Playlists are read on the io scheduler and delivered on the main thread, where the
        // listener touches views.
        Single singlePlaylistFavourite = Single.create(emitter -> emitPlaylists(this, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread());
        Function1 onSuccess = new SuccessForwarder(listener);
        Consumer successConsumer = value -> invokeSuccess(onSuccess, value);
        Function1 onError = new ErrorForwarder(listener);
        this.disposable = singlePlaylistFavourite.subscribe(successConsumer, error -> invokeError(onError, error));
        // Registering with the shared container lets its owner cancel the load along with its
        // other work. Without a container, only a later load disposes it.
        if (this.listener != null) {
            this.listener.add(this.disposable);
        }

    }

    /**
     * Sort field and direction are read from preferences on every load, so a changed sort order
     * applies at the next show.
     */
    private static final void emitPlaylists(VideoPlaylistAdder this$0, SingleEmitter emitter) {
        emitter.onSuccess(this$0.getPlaylistManager().getPlaylists(
                PreferenceHelper.getVideoOrderByPlayList(this$0.activity),
                PreferenceHelper.isVideoPlayListSortAscending(this$0.activity)));
    }

    /**
     * Bridges an Rx Consumer to a Kotlin Function1. invokeError below does the same for errors.
     */
    private static final void invokeSuccess(Function1 function, Object value) {
        function.invoke(value);
    }

    private static final void invokeError(Function1 function, Object value) {
        function.invoke(value);
    }

    /**
     * Called from the create dialog's dismiss listener. It clears the flag first, and it passes a
     * copy because show clears this.videos before adding the new list. The null callback is
     * harmless because show does not use it.
     */
    private final void addPendingVideos() {
        if (this.pendingAdd) {
            this.pendingAdd = false;
            List<Video> pendingVideos = new ArrayList<>();
            pendingVideos.addAll(this.videos);
            this.show((PlaylistCallback)null, pendingVideos);
        }
    }

    /**
     * Does nothing until the delayed menu show has set menuDialog.
     */
    private final void dismissMenuDialog() {
        if (this.menuDialog != null) {
            CommonBottomMenuDialog dialog = this.menuDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    // Accessors for the callback classes of this package
    public static final void access$addVideosToPlaylist(VideoPlaylistAdder adder, VideoPlaylist playlist, Function1 listener) {
        adder.addVideosToPlaylist(playlist, listener);
    }

    public static final void access$dismissMenuDialog(VideoPlaylistAdder adder) {
        adder.dismissMenuDialog();
    }

    public static final BaseActivity access$getActivity$p(VideoPlaylistAdder adder) {
        return adder.activity;
    }

    public static final PlaylistCallback access$getPlaylistCallback$p(VideoPlaylistAdder adder) {
        return null;
    }

    public static final VideoPlaylist access$getTargetPlaylist$p(VideoPlaylistAdder adder) {
        return adder.targetPlaylist;
    }

    public static final PlaylistAdapter access$getAdapter$p(VideoPlaylistAdder adder) {
        return adder.adapter;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static final List access$getVideos$p(VideoPlaylistAdder adder) {
        return adder.videos;
    }

    public static final void access$setPendingAdd$p(VideoPlaylistAdder adder, boolean pendingAdd) {
        adder.pendingAdd = pendingAdd;
    }

    /**
     * show resets this flag to false at its start, so a value set before show is overwritten.
     */
    public final void setPendingAdd(boolean pendingAdd) {
        this.pendingAdd = pendingAdd;
    }

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final String getSourceId() {
        return this.sourceId;
    }

    /**
     * Takes effect from the next load. A list already shown is not filtered again.
     */
    public final void setTargetPlaylist(VideoPlaylist targetPlaylist) {
        this.targetPlaylist = targetPlaylist;
    }

    /**
     * Interface with no methods. show accepts one but does not keep it.
     */
    public interface PlaylistCallback {}

    /**
     * Each load calls exactly one of onError or onLoaded, on the main thread, unless it is
     * disposed first.
     */
    interface PlaylistLoadListener {
        void onError(Throwable error);

        void onLoaded(List<VideoPlaylist> playlists);
    }

}
