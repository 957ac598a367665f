/*
 * Checks storage or audio permission for a song-list screen, runs a media-store scan on a
 * background thread and reports the outcome to the attached view. checkPermissionAndScan is the
 * entry point: it shows a rationale, requests permission, or, once permission is granted, starts
 * scanLibraryAsync while pendingScan is still true. The scan result comes back on the main thread
 * and clears pendingScan, so later checks don't rescan. The scanner callbacks set a preference
 * flag, queue a new-audio toast and may open a one-time setup dialog; detachView clears the
 * handler queue and releases the scanner.
 */
package app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import app.util.MainAppSetupDialog;
import app.util.PermissionHelper;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.SongScanner;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import io.reactivex.Single;

import media.scan.MediaStoreScanner;

import java.util.List;

public class BaseLibraryPresenter<T extends MainListView> extends BasePresenter<T> implements SongScanner.ScanListener {
    /**
     * Replaced by each checkPermissionAndScan call; shouldShowPermissionRationale casts it to
     * Activity.
     */
    protected Context context;
    /**
     * Opened lazily by scanSongs on the computation thread with this presenter as listener, and
     * released in detachView.
     */
    protected MediaStoreScanner scanTask;
    /**
     * Changed only through setScanning; while true, checkPermissionAndScan does nothing.
     */
    protected boolean scanning = false;
    /**
     * Starts true so the first permitted check scans; cleared when a scan result is delivered.
     */
    protected boolean pendingScan = true;

    /**
     * Holds a new-audio notice until the view reports it is ready to show it.
     */
    public boolean newAudioFound = false;
    /**
     * Limits showAppSetupIfNeeded to one dialog per presenter instance.
     */
    public boolean setupShown = false;
    /**
     * Toasts go through this main-looper handler so they can be dropped in detachView.
     */
    protected final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    public BaseLibraryPresenter(Context context) {
        this.context = context;
    }

    private void showNewAudioToast() {
        ToastUtils.showLong(context.getString(R.string.msg_new_audio_files));
    }

    /**
     * Runs off the main thread via scanLibraryAsync; the loop repeats until scanTask is set,
     * opening the scanner on the presenter's disposables if needed, then returns its change count
     * for pendingScan.
     */
    private Integer scanSongs() {
        while (true) {
            MediaStoreScanner task = scanTask;
            if (task != null) {
                return task.consumeChanges(pendingScan);
            }

            scanTask = MediaStoreScanner.open(this, disposables);
        }
    }

    /**
     * Clearing pendingScan keeps checkPermissionAndScan from starting another scan.
     */
    private void onScanFinished(Integer changes) {
        pendingScan = false;
    }

    /**
     * Used on Android 13 and later; nothing is requested when context is not an Activity, because
     * requestPermissions needs one.
     */
    private static void requestAudioPermission(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.READ_MEDIA_AUDIO"}, 1003);
        }
    }

    @Override
    public void onFolderSongsLoaded(List<Song> songs) {
        // Only while a view is attached: the preference flag is set once and SONG_LIST_CHANGED is
        // posted on the default EventBus.
        if (getView() != null) {
            if (!PreferenceHelper.isPlaylistGotSongEvent(context)) {
                PreferenceHelper.setPlaylistGotSongEvent(context, true);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
    }

    @Override
    public void onSongsLoaded(List<Song> songs) {
    }

    @Override
    public void onPathScanned(String str) {
    }

    @Override
    public void detachView() {
        super.detachView();
        // Removes every queued runnable, including pending toasts, before the scanner is released.
        mainHandler.removeCallbacksAndMessages(null);
        if (scanTask != null) {
            scanTask.release();
        }
    }

    @Override // com.obralix.music.helper.SongScanner.ScanListener
    public void onScanFinished(boolean hasChanges) {
        // Without a view nothing happens; with one, the setup dialog check runs last whether or
        // not there were changes.
        if (getView() != null) {
            if (!PreferenceHelper.isPlaylistGotSongEvent(context)) {
                PreferenceHelper.setPlaylistGotSongEvent(context, true);
            }

            if (!scanning && PermissionHelper.hasStoragePermission()) {
                getView().isScanning();
            }

            if (hasChanges) {
                newAudioFound = true;
                notifyNewAudio();
                getView().onSongsRefreshed();
            }

            showAppSetupIfNeeded();
        }
    }

    /**
     * Needs an attached view, since getView() is used without a null check. When the view is ready
     * the flag is cleared and the toast posted; otherwise the flag stays true so a later call can
     * show it.
     */
    public void notifyNewAudio() {
        if (newAudioFound) {
            if (getView().isReadyToScan()) {
                newAudioFound = false;
                mainHandler.post(this::showNewAudioToast);
            } else {
                newAudioFound = true;
            }

        }
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void onScanStarted() {
    }

    public void checkPermissionAndScan(Context context) {
        // Example: permission missing and a rationale wanted, so the view shows it and nothing is
        // requested; missing without a rationale, so requestStoragePermission runs; all granted,
        // so the view is told and a scan starts only if pendingScan is true.
        if (context != null && !scanning && getView() != null) {
            // Later preference reads, permission requests and rationale checks use this latest
            // context.
            this.context = context;
            // Get all required permissions
            String[] permissions = PermissionHelper.getRequiredPermissions();

            if (!PermissionUtils.isGranted(permissions)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowPermissionRationale(permissions)) {
                        getView().showPermissionRationale();
                        return;
                    }
                }
            }

            if (PermissionUtils.isGranted(permissions)) {
                getView().onPermissionGranted();
                if (pendingScan) {
                    scanLibraryAsync();
                }
            } else {
                if (getView() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowPermissionRationale(permissions)) {
                            getView().showPermissionRationale();
                            return;
                        }
                    }
                    requestStoragePermission();
                }
            }
        }
    }

    public void scanLibraryAsync() {
        // Errors only go to the debug log and leave pendingScan true, so the next
        // checkPermissionAndScan retries the scan.
        disposables.add(Single
                .fromCallable(this::scanSongs)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::onScanFinished, DebugLog::loge));
    }


    protected void showAppSetupIfNeeded() {
        // Shows the dialog at most once per presenter, and only while the lyrics preference
        // reports not migrated.
        if (PreferenceHelper.isLyricsNotMigrated(context) && !setupShown) {
            setupShown = true;
            // show setup
            MainAppSetupDialog.showAppSetupDialog(context);
        }
    }


    public void requestStoragePermission() {
        // Android 13 (TIRAMISU) and later ask for media audio; older versions use the storage
        // permission helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestAudioPermission(context);
        } else {
            RuntimePermissions.requestStoragePermission(context);
        }
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * True if any listed permission needs a rationale; an empty array gives false, and context
     * must be an Activity or the cast throws ClassCastException.
     */
    public boolean shouldShowPermissionRationale(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean shouldShowRationale = false;
        for (String permission : permissions) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                shouldShowRationale = true;
                break;
            }
        }
        return shouldShowRationale;
    }
}
