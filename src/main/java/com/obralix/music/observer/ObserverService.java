/*
 * Keeps FileObserver watchers on storage folders while running as a foreground service, and acts
 * on action strings delivered through onStartCommand. A start walks the primary external storage
 * and the SD card path depth-first, creates one PathFileObserver per visible, non-hidden,
 * non-ignored folder, and starts them all once the walk ends. Later commands add or replace one
 * folder watcher, send one media file to the media scanner, drop one watcher, or edit an in-memory
 * list of paths left out of scanning. The observers map and the observing flag are read and
 * changed only while holding the service's monitor.
 */
package com.obralix.music.observer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.obralix.music.ui.settings.LocaleContextHelper;
import com.obralix.music.utils.media.MediaFileUtils;
import com.obralix.music.utils.media.MediaScannerHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {

    /**
     * Maps each watched folder's absolute path to its observer; it is created on the first
     * successful start and emptied by stop.
     */
    private HashMap<String, FileObserver> observers;
    /**
     * Set by a start that passes the permission check and cleared by stop; a second start while it
     * is set returns at once, so the tree is not walked twice.
     */
    private boolean observing = false;
    /**
     * Kept only in memory, so it is empty again whenever the service instance is recreated.
     */
    private List<String> untrackedPaths = new ArrayList<>();

    /**
     * Any path containing this, such as "/storage/emulated/0/.cache", is skipped during the walk
     * together with everything below it.
     */
    String hiddenPathMarker = "/.";

    private int notificationId = 112233;
    private Notification foregroundNotification = null;

    private void addPathObserver(final String path) {

        // The disk checks and the scan run on a new thread so that onStartCommand, which runs on
        // the main thread, returns quickly; locking the service monitor keeps this from
        // interleaving with start, stop or remove.
        new Thread(() -> {
            synchronized (ObserverService.this) {
            // While watching is off, the request triggers a full start instead, and the given path
            // is not handled here.
            if (!observing) {
                startFileObserve();
                return;
            }

            if (path != null) {
                File file = new File(path);
                if (file.isDirectory()) {
                    DebugLog.loge("addObserve : " + path);
                    // The existing watcher for this folder is stopped before it is replaced, so
                    // one folder never has two watchers firing.
                    FileObserver previous = observers.remove(path);
                    if (previous != null) previous.stopWatching();
                    FileObserver observer = new PathFileObserver(getApplicationContext(), path);
                    observer.startWatching();
                    observers.put(path, observer);
                } else {
                    //check untracked
                    if (isUntracked(path))
                        return;
                    // Paths that do not exist also reach this branch, because isDirectory is false
                    // for them; only media files go to the scanner.
                    if (MediaFileUtils.isMediaFile(file)) {
                        MediaScannerHelper.scanFile(getApplicationContext(), path);
                    }
                }
            }

            }
        }).start();
    }

    private void addUntrackedPath(String path) {

        DebugLog.loge("ACTION_UNTRACK_PATH:" + path);
        if (!untrackedPaths.contains(path))
            untrackedPaths.add(path);
    }

    private boolean isUntracked(String path) {
        return untrackedPaths.contains(path);
    }

    /**
     * Stops only the watcher stored under this exact path, and watchers on its subfolders keep
     * running; a null path, or a call before the first start, does nothing.
     */
    private synchronized void removePathObserver(String path) {
        if (path != null && observers != null && observers.containsKey(path)) {
            observers.get(path).stopWatching();
            observers.remove(path);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextHelper.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundCompat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopFileObserve();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundCompat();
        // A null intent, which the system delivers when it restarts a sticky service, is treated
        // as a start request.
        String action = (intent == null) ? "com.obralix.filemanager.start_observe"
                : intent.getAction();

        if ("com.obralix.filemanager.start_observe".equals(action)) {
            startFileObserve();
        } else if ("com.obralix.filemanager.stop_observe".equals(action)) {
            stopFileObserve();
        } else if ("com.obralix.filemanager.add_path".equals(action)) {
            addPathObserver(intent.getStringExtra("path"));
        } else if ("com.obralix.filemanager.remove_path".equals(action)) {
            removePathObserver(intent.getStringExtra("path"));
        } else if ("com.obralix.filemanager.untrack_path".equals(action)) {
            addUntrackedPath(intent.getStringExtra("path"));
        } else if ("com.obralix.filemanager.remove_untrack_path".equals(action)) {
            if (untrackedPaths != null)
                untrackedPaths.clear();
        }

        return START_STICKY;
    }

    private synchronized void startFileObserve() {

        if (observing) {
            return;
        }

        // Without storage permission the flag stays false, so a later start or add_path command
        // tries again.
        if (!RuntimePermissions.checkAccessStoragePermission(ObserverService.this)) {
            return;
        }

        DebugLog.loge("startFileObserve");
        observing = true;

        if (observers == null) {
            observers = new HashMap<>();
        }

        // The SD root is pushed last, so it is walked first; both roots always get observers,
        // because the hidden and visibility checks apply only to their children.
        String sdCard = MediaFileUtils.getSdCardPath(this);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Stack<String> stack = new Stack<>();
        stack.push(path);
        if (sdCard != null) stack.push(sdCard);

        List<String> ignoredPaths = new ArrayList<>();

        // Walk the folder tree depth-first and create an observer for every visible folder
        while (true) {
            String parent = stack.pop();
            if (parent.endsWith("Screenshot")) {
                DebugLog.logd("Track Screenshot Vivo6.0.1!");
            }
            observers.put(parent, new PathFileObserver(this, parent));
            File path1 = new File(parent);
            try {
                // A folder that cannot be listed returns null and adds no children; any exception
                // thrown while listing is logged, and the walk goes on with the next stacked
                // folder.
                if (path1.listFiles() != null) {
                    for (File file : path1.listFiles()) {
                        String absolutePath = file.getAbsolutePath();
                        if (absolutePath.contains(hiddenPathMarker)) {
                            continue;
                        }
                        if (file.isDirectory()) {
                            //check path visiable?
                            boolean visible = MediaFileUtils.isVisibleFolder(file);
                            if (visible) {
                                boolean ignored = ignoredPaths.contains(absolutePath) || MediaFileUtils.isIgnoredFolder(file);
                                if (!ignored) {
                                    stack.push(absolutePath);
                                } else {
                                    ignoredPaths.add(absolutePath);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            if (stack.isEmpty()) {
                break;
            }
        }

        // Watching begins only after the whole tree is registered, so no observer fires while the
        // map is still being filled.
        for (FileObserver observer : observers.values()) {
            observer.startWatching();
        }

    }

    private synchronized void stopFileObserve() {
        DebugLog.loge("stopObserve");
        observing = false;

        if (observers != null) {
            for (FileObserver observer : observers.values()) {
                observer.stopWatching();
            }
            observers.clear();
        }


    }

    public void startForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel and the notification are built once per service instance and then
            // reused; the channel uses minimum importance and shows no badge.
            if (foregroundNotification == null) {
                String CHANNEL_ONE_ID = "ForegroundService";
                String CHANNEL_ONE_NAME = "ForegroundService";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setShowBadge(false);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                        .createNotificationChannel(notificationChannel);

                foregroundNotification = new Notification.Builder(this, CHANNEL_ONE_ID).build();

            }

            startForeground(notificationId, foregroundNotification);

        }
    }

}
