/*
 * Static facade that UI code uses to reach one bound MusicService held in a shared static field,
 * for playback, queue editing, repeat and shuffle modes, the sleep timer, favorites, and renaming
 * or deleting song files. Most methods forward to that service when it is set and return a neutral
 * default (null, -1, 0, 1, false or an empty list) when it is not. bindMusicService and
 * recreateService start the service, in the foreground on Android O and later, and bind through
 * ServiceConnectionWrapper, which stores the instance and then unbinds. Queue-changing work runs
 * on the RxJava io scheduler or is posted with postToService, waits while the service is
 * restoring, and holds the shared lock while it touches the queue. Results come back on the main
 * thread for toasts. Renaming goes from showRenameDialog to onRenameConfirm to renameSong, which
 * picks a storage access request, a MediaStore write request or a direct rename by API level.
 */
package com.obralix.music.services.music;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import app.ApplicationModule;

import audio.AudioEffects;

import audiobook.AudioBookManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.SongFileTask;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import dialog.DialogUtils;

import io.reactivex.disposables.Disposable;

import app.locale.AppContextProvider;

import rx.AndroidSchedulers;

import io.reactivex.internal.observers.EmptyCompletableObserver;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import io.reactivex.schedulers.Schedulers;

import storage.FileAccessUtils;
import storage.StorageUtils;

import app.util.SongUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class MusicPlayer {

    /**
     * The single service instance that every forwarding method reads. It is set by
     * ServiceConnectionWrapper and setServiceInstance, and cleared by releaseService,
     * recreateService, bindMusicService, clearServiceIfMatches and a disconnect. Because it can
     * become null between a check and a use, the async callbacks test it again before they touch
     * it.
     */
    public static MusicService service;
    /**
     * Guards queue-changing work: updateQueueSafely, stopAndClear, addToQueueTask,
     * insertNextInQueueTask, findSongByPath and the queue start inside the posted runnables.
     * Because of it, a removal and a new queue cannot interleave. getLock hands the same object to
     * other classes in this package.
     */
    private static final Object lock = new Object();

    private static final WeakHashMap<Context, ServiceConnectionWrapper> connectionCache = new WeakHashMap<>();
    /**
     * Each flag makes its play-all tip toast appear once per process. After the first call the
     * static flag stays true until the process restarts.
     */
    public static boolean shuffleOffShown = false;
    public static boolean shuffleOnShown = false;
    /**
     * Order used by cycleRepeatMode. Each entry is a play mode that applyPlayMode turns into a
     * shuffle and repeat pair, and the last entry wraps back to the first.
     */
    private static final List<Integer> repeatCycle = Arrays.asList(1, 4, 2, 3);
    /**
     * Last play mode passed to applyPlayMode, starting at 1. It is kept here apart from the
     * service's own repeat mode and is the value cycleRepeatMode steps from.
     */
    public static int repeatMode = 1;
    /**
     * Lazily built cache for getBluetoothPermissions. The array is computed on the first call and
     * the same instance is returned after that.
     */
    private static String[] bluetoothPermissions = null;

    /**
     * Deletes the file through FileAccessUtils. Only when the delete succeeds is the song also
     * removed from the database helper and a success toast shown. Otherwise a failure dialog with
     * a reason appears. The song is taken out of the queue in both cases.
     */
    public static void deleteSong2(Context context, Song song) {
        // removeSongFromQueue passes the song to service.removeSongs before the file is deleted.
        // From the main thread that step is asynchronous and may finish after the deletion.
        MusicPlayer.removeSongFromQueue(song);
        boolean deleteOk = FileAccessUtils.deleteFile(context, song.getData());

        if (deleteOk) {
            ApplicationModule.getInstance().getGreenDaoHelper().deleteSong(song);
            SongUtils.showToast(context, R.string.str_msg_delete_song_ok, "del_song_ok");
        } else {
            SongUtils.showFailureDialog(context,
                    context.getString(R.string.str_msg_delete_song_failed),
                    context.getString(R.string.str_failed_reason));
        }
    }

    /**
     * Shows the shuffle-off tip once, then sets shuffle mode 0 synchronously before the queue
     * start is posted, so the service switches to in-order mode before the new list is applied.
     */
    public static void playAllInShuffleOff(Context context, List<Song> queue, int position, boolean forceStart) {
        if (!shuffleOffShown) {
            SongUtils.showTipToast(context, R.string.str_play_all_msg, R.string.str_shuffle_off_toast, "shuffle_off");
            shuffleOffShown = true;
        }

        applyShuffleMode(0);
        playQueueWhenReady(queue, position, forceStart);
    }

    /**
     * Asks the user through MediaStore.createWriteRequest, an API 30 call that renameSong reaches
     * only on Android R or later, for permission to modify the song's media row. Only a
     * BaseActivity can launch the request. Any other context, or a failure to send the intent,
     * ends in a rename-failed toast.
     */
    private static void requestRenameWriteAccess(Context context, Song song, String newFileName) {

        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            List<Uri> listUri = new ArrayList<>();
            // The content URI is built from the song's cursor id appended to the external audio
            // collection, so the request covers exactly that one row.
            Uri editUri = ContentUris.withAppendedId(collection, song.getCursorId());
            listUri.add(editUri);
            PendingIntent editPendingIntent = MediaStore.createWriteRequest(baseActivity.getContentResolver(), listUri);
            try {
                // The song, URI and new name are stored in BaseActivity static fields before the
                // request is launched with request code 2233, so they are already set when the
                // activity gets the result.
                BaseActivity.pendingSong = song;
                BaseActivity.pendingUri = editUri;
                BaseActivity.pendingFileName = newFileName;
                baseActivity.startIntentSenderForResult(editPendingIntent.getIntentSender(),
                        2233, null, 0, 0, 0);
            } catch (Exception sendEx) {
                SongUtils.showToast(context, R.string.str_lbl_rename_file_failed, "edit_filefail1");
            }

        } else {
            SongUtils.showToast(context, R.string.str_lbl_rename_file_failed, "edit_filefail2");
        }

    }

    public static void pausePlayback() {
        if (service != null) {
            service.pause();
        }
    }

    /**
     * Adds songs to the end of the playing queue off the main thread. Returns true only when a
     * task was scheduled. It returns false when no service is bound or when nothing is left after
     * the current song is dropped. The caller's list is modified and later read again for the
     * toast count.
     */
    public static boolean addToPlayingQueue(final List<Song> songs) {
        // The size is taken before the current song is removed. This lets the else branch tell
        // apart a list that held only the current song, which gets the "playing song" toast, from
        // a list that was empty from the start.
        int songsSize = songs.size();
        // List.remove(Object) drops the first element equal to the current song, so the song
        // already playing is not queued a second time.
        songs.remove(getCurrentSong());
        if (service != null) {
            if (songs.size() > 0) {
                Single.<Boolean>create(emitter -> addToQueueTask(songs, emitter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                if (service != null) {
                                    // The subscription is registered with the service's
                                    // disposables so the service can dispose it. If the service is
                                    // gone, the subscription is not tracked.
                                    service.disposables.add(disposable);
                                }
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                if (service != null) {
                                    String msg = AppContextProvider.get(service).getString(R.string.str_added) +
                                            " " + songs.size() +
                                            " " + AppContextProvider.get(service).getString(R.string.str_added_x_songs_to_playing_queue);
                                    // Example: 3 songs added give "added 3 ...", built from two
                                    // strings around the count. Exactly one song switches to the
                                    // dedicated single-song string.
                                    if (songs.size() == 1) {
                                        msg = AppContextProvider.get(service).getString(R.string.str_added_song_to_playing_queue);
                                    }
                                    SongUtils.showMessage(service, msg, "added_1title_q");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                DebugLog.loge(e);
                            }
                        });
                return true;
            } else {
                // Reached when the service is bound but the list is empty after removing the
                // current song. No task is scheduled and the method returns false.
                if (songsSize > 0) {
                    SongUtils.showToast(service, R.string.str_playing_song_txt, "");
                } else {
                    SongUtils.showToast(service, R.string.msg_error_added_list_empty, "");
                }
            }
        }
        return false;
    }

    /**
     * Inserts songs right after the current one, off the main thread. Returns true whenever a
     * service is bound, even for an empty list. The toast is chosen afterwards from the list size
     * that insertNextInQueueTask left behind.
     */
    public static boolean appendToPlayingQueue(final List<Song> songs) {
        if (service != null) {
            Single.<Boolean>create(emitter -> insertNextInQueueTask(songs, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            if (service != null) {
                                service.disposables.add(disposable);
                            }
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            if (service != null) {
                                if (songs.size() > 0) {
                                    String msg = AppContextProvider.get(service).getString(R.string.str_added) +
                                            " " + songs.size() +
                                            " " + AppContextProvider.get(service).getString(R.string.str_added_x_songs_to_playing_queue);
                                    if (songs.size() == 1) {
                                        msg = AppContextProvider.get(service).getString(R.string.str_added_song_to_playing_queue);
                                    }
                                    SongUtils.showMessage(service, msg, "added_atitle_q");
                                } else {
                                    String msg = AppContextProvider.get(service).getString(R.string.str_playing_song_txt);
                                    SongUtils.showMessage(service, msg, "added_1title_q");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.loge(e);
                        }
                    });
            return true;
        }
        return false;
    }

    public static void playSongById(long songId) {
        if (service != null) {
            service.playSongByIdAsync(songId);
        }
    }

    public static void nextTrack() {
        if (service != null) {
            service.skip(true);
        }
    }

    /**
     * Returns the service's next AudioEffects (getNextAudioEffects), not the one getAudioEffects
     * returns, or null without a service.
     */
    public static AudioEffects getMediaPlayer() {
        if (service != null) {
            return service.getNextAudioEffects();
        }
        return null;
    }

    public static AudioEffects getAudioEffects() {
        if (service != null) {
            return service.getAudioEffects();
        }
        return null;
    }

    public static void previousTrack() {
        if (service != null) {
            service.previousTrack(true);
        }
    }

    /**
     * -1 marks "no service" for the session id, and the same value is used by
     * getCurrentQueueIndex, seekTo, getSongDuration and getPlaybackPosition.
     */
    public static int getAudioSessionId() {
        if (service != null) {
            return service.getAudioSessionId();
        }
        return -1;
    }

    public static void playSongAt(int position) {
        if (service != null) {
            service.playSongAtAsync(position);
        }
    }

    /**
     * BLUETOOTH is always listed. Only on API levels above R, that is Android 12 and later, are
     * BLUETOOTH_CONNECT and BLUETOOTH_ADMIN added as well.
     */
    public static String[] getBluetoothPermissions() {
        if (bluetoothPermissions == null) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.BLUETOOTH);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
            bluetoothPermissions = permissionList.toArray(new String[0]);
        }
        return bluetoothPermissions;
    }

    public static void stopPlaybackService() {
        if (service != null) {
            service.playDefaultQueue();
        }
    }

    public static Song getCurrentSong() {
        if (service != null) {
            return service.getCurrentSong();
        }
        // Without a service this returns the shared Song.EMPTY_SONG sentinel, not null, so callers
        // can compare against it by reference as insertNextInQueueTask does.
        return Song.EMPTY_SONG;
    }

    /**
     * State is persisted before quit so the service can still write it. The field is cleared last
     * so later calls fall back to their defaults.
     */
    public static void releaseService() {
        if (service != null) {
            service.persistAllState();
            service.quit();
            service = null;
        }
    }

    /**
     * 1.0f is normal speed, reported when no service is bound.
     */
    public static float getPlaybackSpeed() {
        if (service != null) {
            return service.getPlaybackSpeed();
        }
        return 1.0f;
    }

    /**
     * Wraps one song for removeSongsFromQueue, which hands it to service.removeSongs through
     * updateQueueSafely.
     */
    public static void removeSongFromQueue(Song song) {
        List<Song> queue = new ArrayList<>();
        queue.add(song);
        removeSongsFromQueue(queue);
    }

    /**
     * getShuffleMode() returns the service's shuffle mode, or 0 without a service, so the shuffle
     * icon shows only for shuffle mode 1.
     */
    public static int getShuffleIconRes() {
        return getShuffleMode() == 1 ? R.drawable._ic_all_shuffle : R.drawable._ic_all_no_shuffle;
    }

    /**
     * getRepeatMode() returns the service's repeat mode, or 1 without a service. A value of 2
     * selects _ic_all_repeat_current, 0 selects _ic_stop_w_current_end, and anything else
     * _ic_all_repeat.
     */
    public static int getRepeatIconRes() {
        int repeatMode = getRepeatMode();
        return repeatMode == 2
                ? R.drawable._ic_all_repeat_current
                : repeatMode == 0
                ? R.drawable._ic_stop_w_current_end
                : R.drawable._ic_all_repeat;
    }

    /**
     * Does nothing without a service. On the main thread, updateQueueSafely runs on the io
     * scheduler and the call returns at once. On any other thread it runs synchronously, blocking
     * on the shared lock.
     */
    public static void removeSongsFromQueue(List<Song> songs) {
        if (service != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Completable.fromCallable(() -> removeSongsFromQueueTask(songs))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new EmptyCompletableObserver());
            } else {
                updateQueueSafely(songs);
            }
        }
    }

    public static Song getNextSong() {
        if (service != null) {
            return service.getNextSong();
        }
        return null;
    }

    /**
     * The song is looked up by path on the io scheduler and passed to removeSongFromQueue on the
     * main thread. oldPos is taken before the lookup. With isAutoRunNextSong, the song at that
     * position is played only if the position is unchanged afterwards. Lookup errors are ignored.
     */
    public static void playSongByPath(String path, boolean isAutoRunNextSong) {
        if (service != null) {
            int oldPos = service.getPosition();
            // If the path is not in the original queue, findSongByPath returns null, which RxJava
            // 2's fromCallable turns into an error. In that case onError runs and nothing is
            // removed.
            Single.fromCallable(() -> {
                        Song song = findSongByPath(path);
                        return song;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Song>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(Song song) {
                            MusicPlayer.removeSongFromQueue(song);
                            if (MusicPlayer.service != null) {
                                if (isAutoRunNextSong) {
                                    int newPos = service.getPosition();
                                    if (newPos == oldPos) {
                                        playSongAt(newPos);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Opens a rename dialog prefilled with the file name minus its extension. The extension is
     * captured here and added back in onRenameConfirm, so the user can change only the base name.
     */
    public static void showRenameDialog(Context context, Song song) {
        String fileExtension = "";
        String fileNameNoExtension = "";

        // Only a dot after the first character splits the name. Example: "Song.mp3" gives "Song"
        // and ".mp3", while ".mp3" or "Song" is used whole with an empty extension.
        int dotIndex = song.getNameFile().lastIndexOf(".");
        if (dotIndex > 0) {
            fileNameNoExtension = song.getNameFile().substring(0, dotIndex);
            fileExtension = song.getNameFile().substring(dotIndex);
        } else {
            fileNameNoExtension = song.getNameFile();
        }

        final String extension = fileExtension;
        // With autoDismiss false and cancelable false, only the button handlers close the dialog.
        // This is what keeps it open after the empty-name and too-long toasts.
        MaterialDialog.Builder dialogBuilder = DialogUtils.createBaseBuilder(context)
                .title(context.getString(R.string.str_edit_file_name) + " " + song.getNameFile())
                .content(context.getString(R.string.str_s_song_name) + " " + song.getTitle())
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .input(context.getString(R.string.str_lbl_name), fileNameNoExtension, (dialog, input) -> onRenameTextChanged(dialog, input))
                .negativeText(R.string.str_msg_cancel)
                .autoDismiss(false)
                .onNegative((dialog, action) -> onRenameCancel(context, dialog, action))
                .positiveText(R.string.str_lbl_change)
                .onPositive((dialog, action) -> onRenameConfirm(context, extension, song, dialog, action));

        try {
            final MaterialDialog dialogSortBy = dialogBuilder.build();
            dialogSortBy.setOnDismissListener(dialogInterface -> onRenameDialogDismiss(dialogSortBy, dialogInterface));
            dialogSortBy.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onRenameTextChanged(MaterialDialog dialog, CharSequence input) {

    }

    /**
     * Hides the keyboard before dismissing, since the input field still has focus.
     */
    private static void onRenameCancel(Context context, MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Validates the typed name and starts the rename. The empty and too-long checks return without
     * dismissing, so the user can correct the name. Every other path ends by hiding the keyboard
     * and closing the dialog, unless the input field is missing.
     */
    private static void onRenameConfirm(Context context, String fileExtension, Song song, MaterialDialog dialog, DialogAction which) {
        EditText input = dialog.getInputEditText();
        if (input == null) {
            return;
        }
        // Surrounding spaces are trimmed first, so a name of only spaces counts as empty.
        String newNameFile = input.getText().toString().trim();
        if (newNameFile.isEmpty()) {
            SongUtils.showToast(context, R.string.msg_song_name_empty, "name_not_empty");
            return;
        }

        // The 50-character limit applies to the base name only, before the extension is added.
        if (newNameFile.length() > 50) {
            SongUtils.showMessage(context, context.getString(R.string.str_lbl_alert_name_too_long), "name_too_long");
            return;
        }

        // Example: the file "Song.mp3" with input " New " becomes "New.mp3".
        newNameFile = newNameFile + fileExtension;
        // Comparing the full name with the extension avoids a rename that would not change the
        // file.
        if (newNameFile.equals(song.getNameFile())) {//not change name -> close dialog
            dialog.dismiss();
            return;
        }

        // The target stays in the same folder as the current file. Only the last path segment
        // changes.
        File oldFile = new File(song.data);
        String newFilePath = oldFile.getParent() + File.separator + newNameFile;
        boolean exist = new File(newFilePath).exists();
        if (!exist) {
            try {
                // Storage access is requested only when StorageUtils reports that it is needed,
                // the context is a BaseActivity and the device is below Android S. The rename is
                // stored as a pending SongFileTask to run after the user answers. Every other case
                // goes straight to renameSong.
                if (StorageUtils.isSafRequired(context, song)
                        && context instanceof BaseActivity
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    SongFileTask songFileTask = new SongFileTask(SongFileTask.TaskType.RENAME, song, newNameFile, "");
                    ((BaseActivity) context).setPendingRequest(songFileTask);
                    StorageUtils.requestSafPermission(context);
                } else {
                    renameSong(context, song, newNameFile, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // An existing file with the target name blocks the rename. The dialog is still closed
            // after this toast.
            SongUtils.showToast(context, R.string.str_msg_song_name_exist, "song_exist1");
        }

        UtilsLib.hideKeyboard(context, input);
        dialog.dismiss();
    }

    private static void onRenameDialogDismiss(MaterialDialog dialogSortBy, DialogInterface dialog) {
        try {
            UtilsLib.showOrHideKeyboard(dialogSortBy.getOwnerActivity(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android R and later the rename goes through the MediaStore write request and nothing more
     * happens here. Below R, FileAccessUtils.renameFile returns a code that decides how the
     * database, queue and user are updated.
     */
    public static void renameSong(Context context, Song song, String newNameFile, String extFile) {
        int resultRename;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestRenameWriteAccess(context, song, newNameFile);
        } else {
            resultRename = FileAccessUtils.renameFile(context, song, newNameFile, extFile);
            // Code 2 updates the database, refreshes the song in the queue and shows a success
            // toast. Code 1 does the same updates without a toast. Any other code shows the
            // failure dialog only when a storage access request is needed for the file's path,
            // otherwise nothing is shown.
            if (resultRename == 2) {
                ApplicationModule.getInstance().getGreenDaoHelper().updateSong(song);

                List<Song> songs = new ArrayList<>();
                songs.add(song);
                MusicPlayer.updateSongList(songs);
                SongUtils.showToast(context, R.string.str_rename_file_ok, "edit_filesuc");
            } else if (resultRename == 1) {
                ApplicationModule.getInstance().getGreenDaoHelper().updateSong(song);

                List<Song> songs = new ArrayList<>();
                songs.add(song);
                MusicPlayer.updateSongList(songs);
            } else {

                boolean isNeedRequestSaf = StorageUtils.isNeedRequestSaf(context, song.getData());
                if (isNeedRequestSaf) {
                    SongUtils.showRenameFailedDialog(context,
                            context.getString(R.string.str_msg_rename_song_failed),
                            context.getString(R.string.str_failed_reason),
                            song,
                            newNameFile,
                            extFile);
                }
            }
        }
    }

    /**
     * Passes the changed songs to the service so the queue copies pick up new values such as the
     * renamed path.
     */
    public static void updateSongList(List<Song> songs) {
        if (service != null) {
            service.updateSongsInQueue(songs);
        }
    }

    /**
     * Returns the service's original queue, which tryReuseQueue uses as the unshuffled list when
     * shuffle is on.
     */
    public static List<Song> getShuffleQueue() {
        if (service != null) {
            return service.getOriginalQueue();
        }
        return new ArrayList<>();
    }

    public static void play() {
        if (service != null) {
            service.play();
        }
    }

    public static List<Song> getPlayingQueue() {
        if (service != null) {
            return service.getPlayingQueue();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Acts only when no live service is bound. The old instance, possibly null, is moved to
     * MusicService.previousInstance and cleared here. The callback hears onRecreate before the rebind. The
     * rebind runs 250 ms later on a Handler of the calling thread, so that thread needs a Looper.
     */
    public static void recreateService(final Context context, final ServiceRecreateListener callback) {
        if (service == null || service.isDestroying()) {
            Log.d("MusicPlayer", "recreate service");
            MusicService.previousInstance = service;
            service = null;
            if (callback != null) {
                callback.onRecreate();
            }
            new Handler().postDelayed(() -> bindServiceAfterRecreate(context, callback), 250);
        }
    }

    /**
     * Runs 250 ms after recreateService. It starts the service again and binds with the recreate
     * callback wrapped, so the callback gets the connection events once the new instance connects.
     * Failures are logged and reported to Crashlytics.
     */
    private static void bindServiceAfterRecreate(Context context, ServiceRecreateListener callback) {
        try {
            ContextWrapper contextWrapper = startMusicService(context);
            ServiceConnectionWrapper connection = new ServiceConnectionWrapper(callback, contextWrapper);
            contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static int getCurrentQueueIndex() {
        if (service != null) {
            return service.getPosition();
        }
        return -1;
    }

    /**
     * The seek result from the service is returned to the caller unchanged, and notifySeek runs
     * after the seek.
     */
    public static int seekTo(int position) {
        if (service != null) {
            int seekTo = service.seekTo(position);
            service.notifySeek();
            return seekTo;
        }
        return -1;
    }

    /**
     * With no service, 1 is reported as the repeat mode.
     */
    public static int getRepeatMode() {
        if (service != null) {
            return service.getRepeatMode();
        }
        return 1;
    }

    /**
     * Forwarded only when the service reports that it is running.
     */
    public static void onBluetoothPermissionResult(boolean granted) {
        if (service != null && service.isRunning()) {
            service.onBluetoothPermissionResult(granted);
        }
    }

    /**
     * 0 means shuffle off, which is also what getShuffleIconRes and playSongsSmart see without a
     * service.
     */
    public static int getShuffleMode() {
        if (service != null) {
            return service.getShuffleMode();
        }
        return 0;
    }

    public static void setCurrentIndex(int pos) {
        if (service != null) {
            service.setQueueIndex(pos);
        }
    }

    public static int getSongDuration() {
        if (service != null) {
            return service.getDuration();
        }
        return -1;
    }

    public static boolean setRepeatMode(int repeatMode) {
        DebugLog.loge("repeatMode: " + repeatMode);
        if (service != null) {
            service.updateRepeatMode(repeatMode);
            return true;
        }
        return false;
    }

    public static int getPlaybackPosition() {
        if (service != null) {
            return service.getCurrentPosition();
        }
        return -1;
    }

    /**
     * When the service's repeat mode is 2 or 3, forceShuffleMode(0) turns shuffle off. Other
     * repeat modes leave shuffle as it is.
     */
    private static void resetShuffleIfNeeded(Context context) {
        if (service == null) {
            return;
        }

        if (service.getRepeatMode() == 2
                || service.getRepeatMode() == 3) {
            service.forceShuffleMode(0);
        }
    }

    public static boolean isSleepTimerFired() {
        if (service != null) {
            return service.isSleepTimerFired();
        }
        return false;
    }

    public static boolean setShuffleMode(int shuffleMode) {
        if (service != null) {
            service.setShuffleMode(shuffleMode);
            return true;
        }
        return false;
    }

    public static long getSleepTimerEnd() {
        if (service != null) {
            return service.getSleepTimerEnd();
        }
        return 0;
    }

    /**
     * Uses applyShuffleModeQueue, unlike the public setShuffleMode, which calls setShuffleMode on
     * the service. Returns false only when no service is bound.
     */
    private static boolean applyShuffleMode(int mode) {
        if (service != null) {
            service.applyShuffleModeQueue(mode);
            return true;
        }
        return false;
    }

    public static long getSleepRemaining() {
        if (service != null) {
            return service.getSleepRemaining();
        }
        return 0;
    }

    public static void setPlaybackSpeed(float speed) {
        if (service != null) {
            service.setPlaybackSpeed(speed);
        }
    }

    public static void scheduleProgressTracking() {
        if (service != null) {
            service.scheduleProgressTracking();
        }
    }

    public static void setSleepTimer(long durationMs) {
        if (service != null) {
            service.setSleepTimer(durationMs);
        }
    }

    public static void setShakeEnabled(boolean enabled) {
        if (service != null) {
            service.initShakeDetector(enabled);
        }
    }

    public static void refreshNotification() {
        if (service != null) {
            service.showPlaybackNotification();
        }
    }

    /**
     * True for positions 0 and -1. It is false without a service, because of the null check.
     */
    public static boolean isFirstSong() {
        return service != null && service.getPosition() < 1;
    }

    /**
     * Loads every song from the database on the io scheduler with the saved sort order. On the
     * main thread, an empty result shows a toast, and a non-empty one starts shuffled playback
     * with force start.
     */
    public static void playAllSongs(Context context) {
        Single.<List<Song>>create(emitter -> {
                    loadSongsFromStore(context, emitter);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Song>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(List<Song> songs) {
                        if (context != null) {
                            if (songs.isEmpty()) {
                                UtilsLib.showToast(context, R.string.str_s_no_song_to_play, Toast.LENGTH_LONG);
                            } else {
                                playAllInShuffleOn(context, songs, true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.loge(e);
                        if (context != null) {
                            UtilsLib.showToast(context, context.getString(R.string.msg_error_common), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Sort field and direction come from PreferenceHelper. getGreenDaoHelperOrInit is used here,
     * unlike the other database calls in this class, so the helper is set up if needed before
     * loading.
     */
    private static void loadSongsFromStore(Context context, SingleEmitter emitter) {
        emitter.onSuccess(ApplicationModule.getInstance().getGreenDaoHelperOrInit(context)
                .getSongList(PreferenceHelper.getSongSortBy(context), PreferenceHelper.isSongSortAscending(context)));
    }

    public static boolean isLastSong() {
        if (service != null) {
            return service.isLastSong();
        }
        return false;
    }

    /**
     * Starts MusicService and returns the wrapper that the caller then binds with. An activity
     * nested in a parent is replaced by its parent, so the wrapper is based on the top activity.
     */
    private static ContextWrapper startMusicService(Context context) {
        ContextWrapper contextWrapper;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.getParent() != null) {
                activity = activity.getParent();
            }

            contextWrapper = new ContextWrapper(activity);

            // On Android O and later, startForegroundService is posted to the main looper rather
            // than called inline, so the wrapper is returned before that start runs. The later
            // bindService with BIND_AUTO_CREATE does not wait for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextWrapper finalContextWrapper = contextWrapper;
                new Handler(Looper.getMainLooper()).post(() -> startForegroundOnOreo(finalContextWrapper, context));
            } else {
                contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
            }
        } else {
            contextWrapper = new ContextWrapper(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextWrapper finalContextWrapper1 = contextWrapper;
                new Handler(Looper.getMainLooper()).post(() -> startForegroundFallback(finalContextWrapper1, context));
            } else {
                contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
            }
        }
        return contextWrapper;
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    /**
     * Removes songs from the queue under the lock and restores playback. It records the current
     * song and the playing state first, because removeSongs can change both.
     */
    private static void updateQueueSafely(List<Song> songs) {
        synchronized (lock) {
            if (service != null) {
                Song oldPlayingSong = service.getCurrentSong();
                boolean isStartPlayAgain = service.isPlaying();
                if (service.removeSongs(songs)) {
                    // The playing-position listeners are notified only when removeSongs reports a
                    // change.
                    service.notifyPlayingPositionChanged();
                }

                // An emptied queue stops playback and hides the notification instead of trying to
                // resume.
                if (service.getQueueSize() == 0) {
                    service.stopAndHideNotification();
                } else if (isStartPlayAgain) {
                    Song newPlayingSong = service.getCurrentSong();
                    // Songs are compared by file path. If the current song was removed, playback
                    // starts at whatever song now sits at the current position. If it survived,
                    // play() just resumes it. Nothing restarts if playback was paused before the
                    // removal.
                    if (!TextUtils.equals(oldPlayingSong.data, newPlayingSong.data)) {
                        service.playSongAtAsync(service.getPosition());
                    } else {
                        service.play();
                    }
                }
            }
        }
    }

    public static boolean isQueueLoaded() {
        if (service != null) {
            return service.isQueueLoaded();
        }
        return false;
    }

    /**
     * Calls the listener with a null component name and null binder. Listeners that are notified
     * this way must read the service from MusicPlayer.service rather than from the binder.
     */
    private static void notifyServiceConnected(ServiceConnection connection) {
        connection.onServiceConnected(null, null);
    }

    /**
     * Steps repeatCycle from the stored repeatMode. Example: repeatMode 2 is at index 2, so the
     * next mode is 3. Mode 3 is at index 3, so index 4 wraps to 0 and gives 1. A value not in the
     * list gives index -1 + 1 = 0, so 1 again. The new mode is applied and returned.
     */
    public static int cycleRepeatMode() {
        int newPosition = repeatCycle.indexOf(repeatMode) + 1;
        if (newPosition > repeatCycle.size() - 1) newPosition = 0;
        int repeat = repeatCycle.get(newPosition);
        applyPlayMode(repeat);
        return repeat;
    }

    /**
     * Pause comes before clearQueue so playback stops before its queue is emptied. It returns true
     * only to satisfy Completable.fromCallable.
     */
    private static Boolean stopAndClear() {
        synchronized (lock) {
            if (service != null) {
                service.pause();
                service.clearQueue();
            }
        }
        return true;
    }

    public static boolean toggleShuffle() {
        if (service != null) {
            service.toggleShuffle();
            return true;
        }
        return false;
    }

    /**
     * With a non-empty queue, the songs go through removeSongs before enqueue, so
     * already queued entries are taken out first and then added at the end. With an empty queue,
     * the list is played from index 0 instead. The emitter succeeds even when no service is bound.
     */
    private static void addToQueueTask(List<Song> songs, SingleEmitter emitter) {
        synchronized (lock) {
            if (service != null) {
                // getPlayingQueue reads the same static service and takes no lock, so calling it
                // while the lock is held is fine.
                int sizePlayingQueue = MusicPlayer.getPlayingQueue().size();
                if (sizePlayingQueue > 0) {
                    service.removeSongs(songs, false);
                    service.enqueue(songs);
                } else {
                    // playQueueWhenReady only posts work to the service, so the list actually
                    // starts later, after this lock has been released.
                    playQueueWhenReady(songs, 0, false);
                }
            }
        }
        emitter.onSuccess(true);
    }

    /**
     * Sends an intent to MusicService through a PendingIntent with request code 0 instead of a
     * direct start call. On Android O and later the PendingIntent is a foreground-service one. Any
     * failure is logged and reported to Crashlytics, not thrown.
     */
    public static void startServiceAction(Context context, String action) {
        try {
            Intent i = new Intent(context, MusicService.class);
            // An empty or null action leaves the intent without an action.
            if (!TextUtils.isEmpty(action)) {
                i.setAction(action);
            }

            PendingIntent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = PendingIntent.getForegroundService(context, 0, i, SongUtils.getPendingIntentFlags());
            } else {
                intent = PendingIntent.getService(context, 0, i, SongUtils.getPendingIntentFlags());
            }
            intent.send();
        } catch (Exception e) {
            DebugLog.loge(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Puts the songs just after the current one. Songs already queued are removed first, so the
     * songs are moved, not duplicated. With an empty queue the list is started from index 0
     * instead. The emitter succeeds even without a service.
     */
    private static void insertNextInQueueTask(List<Song> songs, SingleEmitter emitter) {
        synchronized (lock) {
            if (service != null) {
                int sizePlayingQueue = MusicPlayer.getPlayingQueue().size();
                if (sizePlayingQueue > 0) {
                    // The current song is taken out of the caller's list, which
                    // appendToPlayingQueue later reads for its message.
                    songs.remove(getCurrentSong());
                    service.removeSongs(songs, false);
                    // Example: with a real current song at index 3, the songs are inserted at 4.
                    // If the current song is EMPTY_SONG, nothing is added to the index.
                    int curQueuePos = MusicPlayer.getCurrentQueueIndex() + (MusicPlayer.getCurrentSong() != Song.EMPTY_SONG ? 1 : 0);
                    service.enqueueAt(curQueuePos, songs);
                } else {
                    MusicPlayer.playQueueWhenReady(songs, 0, false);
                }
            }
        }
        emitter.onSuccess(true);
    }

    // Plays from the current queue instead of replacing it when it holds the same songs in the same order
    private static boolean tryReuseQueue(List<Song> newQueue, int startIndex, boolean shuffle) {
        // With getShuffleMode() == 1 the service's shuffle mode is on. The new list is in
        // unshuffled order, so it is compared against the original queue rather than the shuffled
        // playing queue.
        List<Song> currentQueue = MusicPlayer.getPlayingQueue();
        if (MusicPlayer.getShuffleMode() == 1) {
            currentQueue = MusicPlayer.getShuffleQueue();
        }
        if (currentQueue.size() != newQueue.size()) {
            return false;
        }

        // The lists count as the same only when every position holds a song with the same cursor
        // id, so the same songs in a different order are not reused.
        for (int i = 0; i < currentQueue.size(); i++) {
            if (currentQueue.get(i).getCursorId() != newQueue.get(i).getCursorId()) {
                return false;
            }
        }

        // With shuffle off, startIndex already indexes the playing queue. A true flag plays that
        // song, and false only moves the queue index.
        if (MusicPlayer.getShuffleMode() != 1) {
            if (shuffle) {
                MusicPlayer.playSongAt(startIndex);
            } else {
                MusicPlayer.setCurrentIndex(startIndex);
            }
        } else {
            // With shuffle on, the song at startIndex in the unshuffled list is looked up in the
            // shuffled playing queue. Example: if the song at startIndex 2 sits at shuffled
            // position 5, the target is 5. A startIndex of -1, or a song that is not found, gives
            // 0.
            int targetIndex = 0;
            if (startIndex != -1) {
                int lastIndex = newQueue.size() - 1;
                if (startIndex <= lastIndex) {
                    List<Song> currentQueueNew = MusicPlayer.getPlayingQueue();
                    for (int i = 0; i < currentQueueNew.size(); i++) {
                        if (currentQueueNew.get(i).getCursorId() == newQueue.get(startIndex).getCursorId()) {
                            targetIndex = i;
                            break;
                        }
                    }
                } else {
                    // A startIndex beyond the list is clamped to the last index.
                    targetIndex = lastIndex;
                }
            }
            if (shuffle) {
                MusicPlayer.playSongAt(targetIndex);
            } else {
                MusicPlayer.setCurrentIndex(targetIndex);
            }
        }
        return true;
    }

    /**
     * Searches a copy of the original queue, so changes the service makes during the scan do not
     * affect it. Returns the first song whose path matches exactly, or null.
     */
    private static Song findSongByPath(String filePath) {
        synchronized (lock) {
            if (service != null) {
                Iterator<Song> iterator = new ArrayList<>(service.getOriginalQueue()).iterator();
                while (iterator.hasNext()) {
                    Song s = iterator.next();
                    if (TextUtils.equals(s.getData(), filePath)) {
                        return s;
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    public static void onBound(ServiceBinding binding) {
        return;
    }

    private static Object removeSongsFromQueueTask(List<Song> songs) {
        updateQueueSafely(songs);
        return true;
    }

    public static void setFavoriteSong(Song song, boolean isFav) {
        if (service != null) {
            service.setFavorite(song, isFav);
        }
    }

    public static void setFavoriteSongs(List<Song> songs, boolean isFav) {
        if (service != null) {
            service.applyFavoriteChange(songs, isFav);
        }
    }

    /**
     * Passes the change to the service through notifyFavoritesChanged. updateNotification calls
     * this after refreshing the notification.
     */
    public static void updateWidgets() {
        if (service != null) {
            service.notifyFavoritesChanged();
        }
    }

    /**
     * Runs stopAndClear on the io scheduler without a main-thread step, so callers get no
     * completion signal.
     */
    public static void stopAndResetQueue() {
        Completable.fromCallable(() -> stopAndClear())
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyCompletableObserver());
    }

    public static void startPlayback() {
        if (service != null) {
            service.startPlayback();
        }
    }

    /**
     * Replaces the queue, or reuses it when it holds the same songs, on the service's own worker
     * via postToService. Without a service nothing is posted and the request is dropped.
     */
    private static void playQueueWhenReady(List<Song> queue, int startIndex, boolean shuffle) {
        if (service != null) {
            service.postToService(new Runnable() {
                @Override
                public void run() {
                    // The wait ends when restoring finishes, when the service goes away, or after
                    // 120 000 ms (2 minutes). The state is checked every 500 ms.
                    final long deadline = SystemClock.elapsedRealtime() + 120_000;
                    // wait until service ready or timeout
                    while (service != null && service.isRestoring() && SystemClock.elapsedRealtime() < deadline) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (service != null) {
                        // The position of the current audiobook is saved before the queue can
                        // change, so it is not lost when another song starts.
                        service.saveAudioBookPosition();

                        synchronized (lock) {
                            if (service != null) {
                                try {
                                    // Any exception from reuse or startQueue is logged and
                                    // swallowed, so the worker running this runnable is not
                                    // stopped by it.
                                    boolean reuse = reuseQueueIfSame(queue, startIndex, shuffle);
                                    if (!reuse) {
                                        service.startQueue(queue, startIndex, shuffle);
                                    }
                                } catch (Exception e) {
                                    DebugLog.loge(e);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Connection used to get the service instance. On connect it stores the service in the static
     * field, forwards the event to the wrapped listener, and unbinds at once. The service then
     * stays up only because it was started, not because of this binding.
     */
    public static final class ServiceConnectionWrapper implements ServiceConnection {
        private final ServiceConnection listener;
        private Context context;

        public ServiceConnectionWrapper(ServiceConnection listener, Context context) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A binder of any other type is ignored, so the static service and the listener are
            // left unchanged.
            if (!(iBinder instanceof MusicService.LocalBinder)) {
                return;
            }

            service = ((MusicService.LocalBinder) iBinder).getService();

            if (listener != null) {
                listener.onServiceConnected(componentName, iBinder);
            }
            // Unbinding happens after the listener has run, so the listener sees the service
            // already stored.
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (listener != null) {
                listener.onServiceDisconnected(componentName);
            }
            service = null;
        }
    }

    /**
     * Returned by bindMusicService when bindService accepted the request. It holds the wrapper
     * that the service was bound through.
     */
    public static final class ServiceBinding {
        public ContextWrapper wrapper;

        public ServiceBinding(ContextWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * First resets shuffle mode to 0 if the service's repeat mode is 2 or 3, then turns shuffle on
     * (applyShuffleMode(1)), then starts the list with start index -1.
     * Unlike playQueueWhenReady, it never reuses the current queue and does not save the audiobook
     * position.
     */
    public static void playSongsShuffled(Context context, List<Song> queue, boolean forceStart) {
        if (service != null) {
            service.postToService(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same bounded wait as playQueueWhenReady: up to 120 000 ms while the
                        // service is restoring, checked every 500 ms.
                        final long deadline = SystemClock.elapsedRealtime() + 120_000;
                        while (service != null && service.isRestoring() && SystemClock.elapsedRealtime() < deadline) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Both mode changes run before the lock is taken, so they apply before
                        // startQueue.
                        MusicPlayer.resetShuffleIfNeeded(context);
                        MusicPlayer.applyShuffleMode(1);

                        synchronized (getLock()) {
                            if (service != null) {
                                service.startQueue(queue, -1, forceStart);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        }
    }

    /**
     * Refreshes the notification and then the widgets, and only when a service is bound.
     */
    public static void updateNotification() {
        if (service != null) {
            service.updateNotification();
            updateWidgets();
        }
    }

    /**
     * Stores the mode, then sets shuffle and repeat on the service. Mode 1 gives shuffle 0 and
     * repeat 0, mode 2 gives shuffle 0 and repeat 1, mode 3 gives shuffle 1 and repeat 1, and mode
     * 4 gives shuffle 0 and repeat 2. Any other value is stored without changing the service.
     */
    public static void applyPlayMode(int mode) {
        repeatMode = mode;
        if (mode == 3) {
            MusicPlayer.setShuffleMode(1);
            MusicPlayer.setRepeatMode(1);
        } else if (mode == 2) {
            MusicPlayer.setShuffleMode(0);
            MusicPlayer.setRepeatMode(1);
        } else if (mode == 4) {
            MusicPlayer.setShuffleMode(0);
            MusicPlayer.setRepeatMode(2);
        } else if (mode == 1) {
            MusicPlayer.setShuffleMode(0);
            MusicPlayer.setRepeatMode(0);
        }
    }

    /**
     * Shows the shuffle-on tip once per process, then starts the list shuffled.
     */
    public static void playAllInShuffleOn(Context context, List<Song> songs, boolean isForcePlay) {
        if (!shuffleOnShown) {
            SongUtils.showTipToast(context, R.string.str_play_all_msg, R.string.str_pl_in_shuffle_n, "shuffle_on");
            shuffleOnShown = true;
        }

        playSongsShuffled(context, songs, isForcePlay);
    }

    public static void playSongsSmart(Context context, List<Song> queue, int startIndex, boolean isForcePlay) {
        // getShuffleMode() == 0 means the service's shuffle mode is off, which is also the value
        // without a service. In that case the queue plays in order from startIndex; otherwise
        // startIndex is dropped and the list plays shuffled.
        if (MusicPlayer.getShuffleMode() == 0) {
            playQueueWhenReady(queue, startIndex, isForcePlay);
        } else {
            MusicPlayer.playAllInShuffleOn(context, queue, isForcePlay);
        }
    }

    /**
     * Cycles the repeat mode inside the service itself. This is separate from cycleRepeatMode,
     * which steps the static repeatMode through repeatCycle.
     */
    public static boolean toggleRepeatMode() {
        if (service != null) {
            service.cycleRepeatMode();
            return true;
        }
        return false;
    }

    public static void moveSong(int fromIndex, int toIndex) {
        if (service != null) {
            service.moveSong(fromIndex, toIndex);
        }
    }

    /**
     * Plays the list in order from startIndex whatever the current shuffle mode is, unlike
     * playSongsSmart, which hands off to shuffled play when shuffle is on.
     */
    public static void playSongsInOrder(Context context, List<Song> queue, int startIndex, boolean isForcePlay) {
        playQueueWhenReady(queue, startIndex, isForcePlay);
    }

    /**
     * Like playQueueWhenReady, but it seeks to pos after starting the new list. The restore wait
     * checks every 100 ms instead of 500 ms.
     */
    public static void playSongsThenSeek(Context context, List<Song> queue, int startIndex, boolean isForcePlay, int pos) {
        if (service != null) {
            service.postToService(new Runnable() {
                @Override
                public void run() {
                    final long deadline = SystemClock.elapsedRealtime() + 120_000;
                    // wait until service ready or timeout
                    while (service != null && service.isRestoring() && SystemClock.elapsedRealtime() < deadline) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (service != null) {
                        service.saveAudioBookPosition();

                        synchronized (lock) {
                            if (service != null) {
                                try {
                                    boolean reuse = reuseQueueIfSame(queue, startIndex, isForcePlay);
                                    if (!reuse) {
                                        service.startQueue(queue, startIndex, isForcePlay);
                                        // The seek happens only when a new queue was started. A
                                        // reused queue keeps its own position.
                                        service.seekTo(pos);
                                    }
                                } catch (Exception e) {
                                    DebugLog.loge(e);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes a delay of 10 000 ms (10 seconds) to the service.
     */
    public static void scheduleAdsCheck() {
        if (service != null) {
            service.scheduleAdsCheckAfter(10000L);
        }
    }

    /**
     * Sets the saved position of the current audiobook entry back to 0 on the io scheduler. It
     * returns early when there is no current song.
     */
    public static void clearAudioBookProgress() {
        if (service != null) {
            // The song is read on the calling thread, so the reset applies to the song that was
            // current at the time of the call, even if the track changes before the background
            // work runs.
            Song currentSong = service.getCurrentSong();
            if (currentSong == null || currentSong == Song.EMPTY_SONG) {
                return;
            }
            Completable.fromCallable(() -> resetAudioBookSeek(currentSong))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new EmptyCompletableObserver());
        }
    }

    /**
     * Package-level access to the same lock object used throughout this class.
     */
    static Object getLock() {
        return lock;
    }

    /**
     * If the foreground start throws, the exception is reported. The service is then started
     * through startServiceAction with a fixed action, which goes through a PendingIntent.
     */
    private static void startForegroundFallback(ContextWrapper finalContextWrapper, Context context) {
        try {
            finalContextWrapper.startForegroundService(new Intent(finalContextWrapper, MusicService.class));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            startServiceAction(context, "com.obralix.music.mp3.mp3player.addremovefav");
        }
    }

    private static void startForegroundOnOreo(ContextWrapper finalContextWrapper, Context context) {
        try {
            finalContextWrapper.startForegroundService((new Intent(finalContextWrapper, MusicService.class)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            startServiceAction(context, "com.obralix.music.mp3.mp3player.addremovefav");
            e.printStackTrace();
        }
    }

    static void resetShuffleOnStart(Context context) {
        resetShuffleIfNeeded(context);
    }

    /**
     * Only an audiobook entry found for the song's cursor id is reset and written back. Otherwise
     * nothing changes. It returns true only to satisfy Completable.fromCallable.
     */
    private static Boolean resetAudioBookSeek(Song currentSong) {
        AudioBook audioBook = AudioBookManager.getInstance().getAudioBook(currentSong.cursorId);
        if (audioBook != null) {
            audioBook.setSeekPos(0L);
            ApplicationModule.getInstance().getGreenDaoHelper().updateSongInAudioBook(audioBook);
        }
        return true;
    }

    /**
     * Passes its argument straight to applyShuffleMode, so it changes the service's shuffle queue
     * mode.
     */
    static boolean applyRepeatMode(int shuffleMode) {
        return applyShuffleMode(shuffleMode);
    }

    static boolean reuseQueueIfSame(List list, int startIndex, boolean shuffle) {
        return tryReuseQueue(list, startIndex, shuffle);
    }

    /**
     * Compares references, so a stale instance that is shutting down cannot clear a newer one that
     * has since been stored.
     */
    public static void clearServiceIfMatches(MusicService musicService) {
        if (service == musicService) {
            service = null;
        }
    }

    /**
     * If a live service exists, the listener is notified on the next pass of the calling thread's
     * Handler and null is returned. Otherwise the field is cleared, and the service is started and
     * bound. A ServiceBinding comes back only when bindService returns true. Failures are reported
     * and give null.
     */
    public static ServiceBinding bindMusicService(Context context, ServiceConnection listener) {
        if (service != null && !service.isDestroying()) {
            if (listener != null) {
                // new Handler() uses the calling thread's Looper, so this path has to be called
                // from a thread that has one, such as the main thread.
                Handler handler = new Handler();
                handler.post(() -> notifyServiceConnected(listener));
            }
        } else {
            Log.e("MusicPlayer", "service is not exist. create service");
            try {
                // A service that is shutting down is dropped here so forwarding methods stop using
                // it while the new one connects.
                service = null;
                ContextWrapper contextWrapper = startMusicService(context);
                ServiceConnectionWrapper connection = new ServiceConnectionWrapper(listener, contextWrapper);
                boolean isBind = contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), connection, Context.BIND_AUTO_CREATE);
                if (isBind) {
                    Log.e("MusicPlayer", "call bindService return true");
                    return new ServiceBinding(contextWrapper);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                DebugLog.loge(e);
            }
        }

        return null;
    }

    /**
     * The given instance is stored when no service is set or when the hash codes differ. Otherwise
     * the current reference is kept.
     */
    public static void setServiceInstance(MusicService playerService) {
        if (service == null || service.hashCode() != playerService.hashCode()) {
            service = playerService;
        }
    }

    /**
     * A single object can receive both the recreate signal and the connection callbacks, because
     * ServiceConnectionWrapper forwards connection events to it.
     */
    public interface ServiceRecreateListener extends ServiceConnection {
        void onRecreate();
    }

}
