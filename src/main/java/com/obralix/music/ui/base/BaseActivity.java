/*
 * Base screen for the app's activities: it applies the theme and immersive fullscreen, shows
 * loading and message dialogs, lays out optional ads views, and handles results of storage-access,
 * rename and delete requests. onCreate wraps the context, plays the slide-in animation, applies
 * the theme, hides the system bars and registers for premium changes. onResume re-hides the bars,
 * calls refreshContent, dispatches ON_RESUME and starts the local toast receiver, and onPause
 * reverses this. Lifecycle events reach LifecycleView listeners only after addLifecycleListener
 * has created the dispatcher. The static pending fields must be filled before a 2233 or 2255
 * result arrives, because onActivityResult reads them for those codes.
 */
package com.obralix.music.ui.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import app.locale.AppContextProvider;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.SongFileTask;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.editor.RingtoneEditActivity;
import com.obralix.music.ui.equalizer.ActivityEqualizer;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import adsmanager.AdConfig;

import app.base.LazyView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.event.Event;
import app.event.EventType;

import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.LifecycleView;

import rx.AndroidSchedulers;

import app.ApplicationModule;

import billing.PremiumManager;
import billing.PremiumStateObserver;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import io.reactivex.schedulers.Schedulers;

import settings.AppSettings;

import storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.theme2.ColorTheme;
import app.theme2.ImageTheme;
import app.theme2.Theme;
import app.theme2.ThemeManager;

import app.util.DisplayUtils;
import app.util.SongUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses override refreshContent, which runs on every resume and also when premium is lost
 * while the screen is resumed; onSetup and onReady have empty bodies here.
 */
public abstract class BaseActivity extends AbsBaseActivity implements LazyView, PremiumStateObserver {
    
    /**
     * These static fields are shared by every instance. onActivityResult reads them: pendingSong,
     * pendingUri and pendingFileName for code 2233, and pendingSongs for code 2255.
     */
    public static List<Song> pendingSongs;
    public static Song pendingSong;
    public static String pendingFileName;
    public static Uri pendingUri;
    /**
     * Holds the subscription of the background song delete, so that onDestroy can drop it before
     * its main-thread callback runs.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True only between onResume and onPause. onPremiumChanged checks it so that content is
     * refreshed only on a screen the user can see.
     */
    protected boolean resumed                                       = false;
    protected int     state                                         = 1;
    /**
     * The three ads views are optional bindings and stay null when a layout lacks these ids;
     * onConfigurationChanged rearranges them when the orientation changes.
     */
    @Nullable
    @BindView(R.id.ll_ads_root)
    LinearLayout         llAdsRoot;
    @Nullable
    @BindView(R.id.ll_ads_msg)
    LinearLayout         llAdsMsg;
    @Nullable
    @BindView(R.id.fl_ads_area)
    FrameLayout          flAdsArea;
    /**
     * The storage operation to run again once the user grants folder access under request 1006, or
     * to report as failed when access is refused.
     */
    private   SongFileTask pendingRequest;
    private   boolean       started;
    private   MaterialDialog     loadingDialog;
    private   MaterialDialog     messageDialog;
    /**
     * Listens on the local broadcast manager for the show-toast action. It reads a string resource
     * id and an event tag and shows the toast through SongUtils. An id of 0 is also the default
     * when the extra is missing, so such an intent shows nothing.
     */
    private   BroadcastReceiver toastReceiver       = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.obralix.music.mp3.mp3player.SHOW_TOAST".equals(action)) {
                // onPause clears this flag before unregistering, so any delivery after that point
                // produces no toast.
                if (toastReceiverActive) {
                    int rsId = intent.getIntExtra("BROADCAST_PARAM_RSID", 0);
                    String fbEvt = intent.getStringExtra("BROADCAST_PARAM_FBEVT");
                    if (rsId != 0) {
                        SongUtils.showStringResourceToast(BaseActivity.this, rsId, fbEvt);
                    }
                }
            }
        }
    };
    protected boolean toastReceiverActive = false;
    /**
     * When the system bars become visible again, for example after a swipe, a re-hide is scheduled
     * through delayFullscreenActivity. The insets are returned unchanged so child views still
     * receive them.
     */
    private   final OnApplyWindowInsetsListener insetsListener  = new OnApplyWindowInsetsListener() {
        @NonNull
        @Override
        public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
            if (insets.isVisible(WindowInsetsCompat.Type.systemBars())) {
                delayFullscreenActivity();
            }
            return insets;
        }
    };
    /**
     * Posting and cancelling use this single Runnable instance, which lets removeCallbacks find
     * and drop the earlier post.
     */
    private final Runnable fullscreenRunnable = this::fullscreenActivity;
    /**
     * Set by the first setupStatusBar call, which configures the window; later calls only adjust
     * the app bar's minimum height.
     */
    private boolean statusBarPadded = false;

    private LifecycleDispatcher lifecycleDispatcher;

    public Context getActivityContext() {
        return this;
    }

    protected void showHomeAsUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void applyTheme() {
        setTheme(ThemeManager.getInstance().getCurrentStyle().styleResId);
    }

    protected void onReady() {

    }

    /**
     * Passes the new state to AdConfig. When premium is lost on a resumed screen, it refreshes
     * content so ads can appear, then tells each visible BaseFragment about the change. Hidden
     * fragments receive no notification.
     */
    @Override
    public void onPremiumChanged(boolean isPremium) {
        AdConfig.getInstance().setPremium(isPremium);
        if (!isPremium) {
            if (resumed) {
                refreshContent();
            }
        }

        // Update ads visibility on visible fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!UtilsLib.isEmptyList(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof BaseFragment && f.isVisible()) {
                    ((BaseFragment) f).onAdsVisibilityChanged(isPremium);
                }
            }
        }
    }

    /**
     * Resolves both string resources and passes them to showDialog, so an empty message resource
     * shows nothing.
     */
    public void showDialogRes(int resTitle, int resMessage) {
        showDialog(getString(resTitle), getString(resMessage));
    }

    /**
     * Uses an empty title, so showDialog leaves the title unset on a new dialog and keeps the
     * existing one on a dialog that is already showing.
     */
    public void showMessageDialog(String message) {
        showDialog("", message);
    }

    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    /**
     * A null or blank message is ignored. If a message dialog is already showing, its text is
     * replaced in place and its title changes only when a non-empty title is given. Otherwise a
     * new dialog with a single close button is built. Exceptions from building or showing are
     * logged and swallowed.
     */
    public void showDialog(String title, String message) {
        if (message == null || message.trim().isEmpty()) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            if (!TextUtils.isEmpty(title)) {
                messageDialog.setTitle(title);
            }
            messageDialog.setContent(message);
        } else {
            try {
                messageDialog = new MaterialDialog.Builder(this)
                        .autoDismiss(true)
                        .positiveText(getString(R.string.str_text_close))
                        .build();
                if (!TextUtils.isEmpty(title))
                    messageDialog.setTitle(title);
                messageDialog.setContent(message);

                // Show dialog
                messageDialog.show();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    protected boolean shouldShowBanner() {
        return PremiumManager.Companion.getInstance(this).isPremium();
    }

    /**
     * True while the activity is finishing or already destroyed; it does not depend on the started
     * or resumed flags.
     */
    protected boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    public void setPendingRequest(SongFileTask request) {
        this.pendingRequest = request;
    }

    /**
     * Wrapping happens here so that resources are resolved through the wrapped context from the
     * activity's first use onward.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AppContextProvider.wrap(base));
    }

    public void onSetup() {

    }

    public void refreshContent() {

    }

    /**
     * If a loader is already showing, only its text changes. Otherwise a new indeterminate
     * progress dialog is created, tinted with the theme's accent colour, and its text is capped at
     * two lines.
     */
    public void showLoadingWithMessage(String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setContent(msg);
        } else {
            try {
                loadingDialog = new MaterialDialog.Builder(this)
                        .content(msg)
                        .progress(true, 0)
                        .widgetColor(ContextCompat.getColor(this, SongUtils.getContextThemeResId(this, R.attr.home_accent_color)))
                        .show();

                loadingDialog.getContentView()
                        .setMaxLines(2);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Any showing loader is dismissed first, so the field holds only the new dialog. The argument
     * decides whether back or outside taps can cancel it.
     */
    public void showLoadingDialog(boolean canCancel) {
        showContent();
        try {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.str_lbl_please_wait)
                    .cancelable(canCancel)
                    .progress(true, 0)
                    .widgetColor(ContextCompat.getColor(this, SongUtils.getContextThemeResId(this, R.attr.home_accent_color)))
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Dismisses the loading dialog if one is showing; the field keeps its reference until
     * onDestroy.
     */
    @Override
    public void showContent() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Acts as a debounce. Each call cancels the pending hide and posts it again after 150 ms, so
     * if two inset changes arrive 100 ms apart the bars are hidden 150 ms after the second one.
     */
    public void delayFullscreenActivity() {
        getHandler().removeCallbacks(fullscreenRunnable);
        getHandler().postDelayed(fullscreenRunnable, 150L);
    }

    /**
     * Hides the soft keyboard when a touch that ends with ACTION_UP falls outside the focused
     * EditText. The focus is read before dispatch to decide whether an EditText was active, and
     * read again afterwards because dispatch can move the focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            View v = getCurrentFocus();
            ret = super.dispatchTouchEvent(ev);
            if (!(v instanceof EditText))
                return ret;

            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the coordinates of w's parent. For example, with
            // w's left at 20 and its screen x at 120, a raw x of 150 gives 150 + 20 - 120 = 50,
            // which is inside when 20 <= 50 < right.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() != MotionEvent.ACTION_UP)
                return ret;
            if (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            // Any failure is printed and the event is reported as not consumed.
            e.printStackTrace();
            return false;
        }
        return ret;
    }

    /**
     * The first call switches the window to draw system bar backgrounds. When a status bar height
     * is known, the bar is made transparent, layout is extended beneath it, and the app bar gets
     * top padding of that height. With a height of 0 or less, the bar is painted with the accent
     * colour instead. Later calls go to paddingStatusBar.
     */
    protected void setupStatusBar(View appBarLayout) {
        if (statusBarPadded) {
            paddingStatusBar(appBarLayout);
            return;
        }

        statusBarPadded = true;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (statusBarHeight > 0) {
            window.setStatusBarColor(Color.TRANSPARENT);

            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            appBarLayout.setPadding(0, statusBarHeight, 0, 0);
        } else {
            window.setStatusBarColor(ThemeManager.resolveColor(this, R.color.colorAccent));
        }
    }

    /**
     * Hides the system bars, sets their behaviour, and attaches the insets listener so that bars
     * brought back by the user are hidden again. It runs in onCreate and on every resume, and
     * errors are only logged.
     */
    public void fullscreenActivity() {
        try {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(2);
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), insetsListener);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The colours are resource ids. Equal ids set a plain background resource; different ids build
     * a start-to-end gradient through SongUtils.
     */
    protected void applyGradientBackground(View rootView, int startColor, int endColor, int midColor) {
        if (rootView == null)
            return;

        if (startColor == endColor) {
            rootView.setBackgroundResource(startColor);
        } else {
            rootView.setBackground(SongUtils.createGradientBackground(this, startColor, endColor));
        }
    }

    /**
     * Replaces any showing loader with a new please-wait progress dialog and leaves cancelation at
     * the builder's default.
     */
    @Override
    public void hideContent() {
        showContent();
        try {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.str_lbl_please_wait)
                    .progress(true, 0)
                    .widgetColor(ContextCompat.getColor(this, SongUtils.getContextThemeResId(this, R.attr.home_accent_color)))
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Every registered callback receives each result before the base handling runs. Codes 2233 and
     * 2255 return without reaching super; code 1006 and all other codes fall through to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the registered callbacks
        for (ActivityCallback callback : getActivityResultListeners()) {
            if (callback != null) {
                callback.onResult(requestCode, resultCode, data);
            }
        }

        // On success the returned tree URI gets persistable read and write access. It is stored in
        // preferences only when StorageUtils reports it as external storage. The pending request
        // runs again in both branches.
        if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK for this code is expected to carry an intent with a data URI.
                Uri treeUri = data.getData();
                DebugLog.loge("Handle treeUri : " + treeUri.toString());
                if (StorageUtils.isExternalStorageUri(treeUri.toString())) {
                    getActivityContext().grantUriPermission(getActivityContext().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivityContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    SharedPreference.setString(getActivityContext(), "com.obralix.music.mp3.mp3playerTREE_URI", treeUri.toString());

                    // Try to do again last action when allow access SDCard permission
                    if (pendingRequest != null) {
                        pendingRequest.execute2(this);
                    }
                } else {
                    getActivityContext().grantUriPermission(getActivityContext().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivityContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Try to do again last action when allow access SDCard permission
                    if (pendingRequest != null) {
                        pendingRequest.execute2(this);
                    }
                }
            } else {
                // On refusal, the failure toast is chosen by the request type and, for RENAME and
                // DELETE, by the class of the first argument. Other types and argument classes
                // show nothing.
                if (pendingRequest != null) {
                    // Report the pending operation as failed
                    switch (pendingRequest.type) {
                        case RENAME:
                            Object source = pendingRequest.args[0];
                            if (source instanceof Song) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_rename_song_failed, "rn_songnot");
                            } else if (source instanceof Album) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_rename_album_failure, "rn_abnot");
                            } else if (source instanceof Artist) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_rename_artist_failure, "rn_arnot");
                            } else if (source instanceof Playlist) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_rename_playlist_failure, "rn_plnot");
                            } else if (source instanceof Folder) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_rename_folder_failure, "rn_fdnot");
                            }
                            break;
                        case DELETE:
                            source = pendingRequest.args[0];
                            if (source instanceof Song) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_delete_song_failed, "de_songnot");
                            } else if (source instanceof Song) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_delete_song_failed, "de_songnot2");
                            } else if (source instanceof Album) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_delete_album_failed, "de_abnot");
                            } else if (source instanceof Artist) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_delete_artist_failed, "de_arnot");
                            } else if (source instanceof Playlist) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_delete_playlist_failed, "de_plnot");
                            } else if (source instanceof Folder) {
                                SongUtils.showStringResourceToast(this, R.string.str_msg_delete_folder_failed, "de_fdnot");
                            }
                            break;
                        case EDITAG:
                            SongUtils.showStringResourceToast(this, R.string.str_edit_tag_fail, "edit_tagnot");
                            break;
                    }
                }
            }
        }

        // Renames the file through MediaStore by writing pendingFileName as the display name of
        // pendingUri. Any exception, including a missing pending field, shows the failure toast.
        if (requestCode == 2233) {
            if (resultCode == RESULT_OK) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, pendingFileName);
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, "audio/*");
                try {
                    int rows = getContentResolver().update(pendingUri, values, null, null);
                    if (rows > 0) {
                        // Update data
                        String path = pendingSong.getData().substring(0, pendingSong.getData().lastIndexOf("/")) + File.separator + pendingFileName;
                        pendingSong.setNameFile(pendingFileName);
                        pendingSong.setData(path);
                        ApplicationModule.getInstance().getGreenDaoHelper().updateSong(pendingSong);
                        List<Song> songs = new ArrayList<>();
                        songs.add(pendingSong);
                        MusicPlayer.updateSongList(songs);
                        SongUtils.showStringResourceToast(this, R.string.str_rename_file_ok, "edit_filesuc2");
                    } else {
                        SongUtils.showStringResourceToast(this, R.string.str_lbl_rename_file_failed, "edit_filefail4");
                    }
                } catch (Exception e) {
                    SongUtils.showStringResourceToast(this, R.string.str_lbl_rename_file_failed, "edit_filefail5");
                }
            } else {
                SongUtils.showStringResourceToast(this, R.string.str_message_permission_denied, "edit_filefail3");
            }
            return;
        }
        // The list is copied so that later changes to the static field do not affect the delete
        // running in the background. A null list does nothing.
        if (requestCode == 2255) {
            if (resultCode == RESULT_OK) {
                if (pendingSongs == null) {
                    return;
                }
                deleteSongsAsync(new ArrayList<>(pendingSongs));
            } else {
                SongUtils.showStringResourceToast(this, R.string.str_message_permission_denied, "del_filefail3");
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The context is wrapped again after the configuration change. In landscape the ads message
     * and ad area sit side by side with zero widths and weights 1 and 2, so the message gets one
     * third of the weighted space and the ad two thirds. In portrait both are stacked at full
     * width. When llAdsRoot is bound, llAdsMsg and flAdsArea are expected to be bound too.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppContextProvider.wrap(this);

        // Update ads layout
        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width  = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1f;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width  = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2f;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width  = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0f;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width  = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0f;
            }
        }
    }

    /**
     * The order is fixed: wrap the context, play the enter animation, record the application
     * context, set the theme, hide the system bars, then register as a premium observer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextProvider.wrap(this);
        AppContextProvider.setContext(AppContextProvider.wrap(this));
        // Set slide transition effect
        applySlideTransition();
        // Filled only if no other screen has set it yet.
        if (BaseApplication.appContext == null) {
            BaseApplication.appContext = getApplicationContext();
        }

        //region Setup theme
        applyTheme();
        //endregion

        fullscreenActivity();

        // Add listener
        PremiumManager.Companion.getInstance(this).addObserver(this);
    }

    /**
     * Dialogs are dismissed and their references dropped before the window goes away. ON_DESTROY
     * is dispatched, each result callback gets onRelease before the list is cleared, pending
     * subscriptions are dropped, and the premium observer is removed. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        showContent();
        dismissMessageDialog();
        messageDialog = null;
        loadingDialog = null;
        dispatchLifecycleEvent(LifecycleEvent.ON_DESTROY);

        for (ActivityCallback callback : getActivityResultListeners()) {
            if (callback != null) {
                callback.onRelease();
            }
        }
        disposables.clear();
        getActivityResultListeners().clear();

        // Remove listener
        PremiumManager.Companion.getInstance(this).removeObserver(this);
        super.onDestroy();
    }

    /**
     * The flag is cleared before unregistering. A failed unregister, for example when the receiver
     * was never registered, is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dispatchLifecycleEvent(LifecycleEvent.ON_PAUSE);
        toastReceiverActive = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(toastReceiver);
        } catch (Exception e) {}
        resumed = false;
    }

    /**
     * The bars are re-hidden and content is refreshed before listeners see ON_RESUME. The toast
     * receiver is registered only while the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fullscreenActivity();
        refreshContent();
        dispatchLifecycleEvent(LifecycleEvent.ON_RESUME);
        toastReceiverActive = true;
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(toastReceiver,
                    new IntentFilter("com.obralix.music.mp3.mp3player.SHOW_TOAST"));
        } catch (Exception e) {}
        resumed = true;
    }

    @Override
    protected void onStart() {
        // started is true between onStart and onStop, and isStarted reports it.
        super.onStart();
        dispatchLifecycleEvent(LifecycleEvent.ON_START);
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycleEvent(LifecycleEvent.ON_STOP);
        started = false;
    }

    /**
     * This does nothing until addLifecycleListener has created the dispatcher.
     */
    private void dispatchLifecycleEvent(LifecycleEvent lifecycleEvent) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatch(lifecycleEvent);
        }
    }

    /**
     * When a status bar height is known and either layout-stable or layout-fullscreen is set on
     * the decor view, the app bar's minimum height is raised to that height; otherwise nothing
     * changes.
     */
    public void paddingStatusBar(View appBarLayout) {
        if (appBarLayout == null)
            return;

        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if (statusBarHeight > 0) {
            int ui_flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if ((visibility & ui_flag) != 0) {
                appBarLayout.setMinimumHeight(statusBarHeight);
            }
        }
    }

    /**
     * ActivityEqualizer and RingtoneEditActivity always use the default theme. ColorTheme colours are
     * resource ids, and the status bar is coloured only when the colour is solid.
     */
    public void updateTheme(View rootView) {
        Theme theme;
        if (this instanceof ActivityEqualizer || this instanceof RingtoneEditActivity) {
            theme = ThemeManager.createDefaultTheme();
        } else {
            theme = ThemeManager.getInstance().getCurrentTheme();
        }

        // A ColorTheme with equal top and bottom ids gets a solid background and a matching status
        // bar; unequal ids get a gradient and leave the status bar as it is. An ImageTheme first
        // gets the base theme_0 gradient, then its image in the root's background view and in the
        // activity-wide one, which is found through the activity rather than rootView. Other theme
        // types only get the status bar setup.
        if (rootView != null) {
            View appBarLayout = rootView.findViewById(R.id.app_bar);
            if (appBarLayout != null) {
                setupStatusBar(appBarLayout);
            }

            if (theme instanceof ColorTheme) {
                ColorTheme gradientTheme = (ColorTheme) theme;
                int startColor = gradientTheme.topColor;
                int endColor = gradientTheme.bottomColor;
                if (startColor == endColor) {
                    rootView.setBackgroundResource(startColor);
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, gradientTheme.topColor));
                } else {
                    rootView.setBackground(SongUtils.createGradientBackground(this, startColor, endColor));
                }
            } else if (theme instanceof ImageTheme) {
                ImageTheme imageTheme = (ImageTheme) theme;
                // Apply gradient background for rootView
                applyGradientBackground(rootView,
                        R.color.theme_0_left,
                        R.color.theme_0_right,
                        R.color.theme_0_left
                );

                // Apply image theme to background View
                ImageView ivThemeBg = rootView.findViewById(R.id.iv_main_bg);
                if (ivThemeBg != null) {
                    imageTheme.applyTo(ivThemeBg);
                }

                // Apply image theme to global container
                ImageView ivGlobalThemeBg = findViewById(R.id.iv_main_bg_theme);
                if (ivGlobalThemeBg != null) {
                    imageTheme.applyTo(ivGlobalThemeBg);
                }
            }
        }
    }

    /**
     * This is called from onCreate, so it sets the animation used while this activity opens.
     */
    @TargetApi(21)
    private void applySlideTransition() {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * The dispatcher is created on first registration; before that, lifecycle events are dropped.
     */
    public void addLifecycleListener(LifecycleView lifecycleView) {
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }

        lifecycleDispatcher.register(lifecycleView);
    }

    public void removeLifecycleListener(LifecycleView lifecycleView) {
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }

        lifecycleDispatcher.unregister(lifecycleView);
    }

    /**
     * The music service is released only when the quit setting is on and nothing is playing. The
     * activity then finishes after 250 ms through a Handler on the calling thread's looper.
     */
    public void finishWithMusicReset() {
        if (AppSettings.getInstance(this).isClearNotificationWhenQuit() && !MusicPlayer.isPlaying()) {
            MusicPlayer.releaseService();
        }
        new Handler().postDelayed(this::closeActivity, 250);
    }

    private void closeActivity() {
        BaseActivity.this.finish();
    }

    /**
     * Removes the songs from the play queue and calls the GreenDao helper's
     * deleteSongsJustInDBApp; it always returns true.
     */
    private static Boolean deleteSongsPermanently(List<Song> deletedSongs) {
        MusicPlayer.removeSongsFromQueue(deletedSongs);
        ApplicationModule.getInstance().getGreenDaoHelper().deleteSongsJustInDBApp(deletedSongs);
        return true;
    }

    /**
     * The delete runs on the io scheduler and its result arrives on the main thread. The
     * subscription is added to disposables, so onDestroy drops it.
     */
    private void deleteSongsAsync(final List<Song> deletedSongs) {
        Single.fromCallable(() -> deleteSongsPermanently(deletedSongs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        // The song count is appended after a space, so three songs give the
                        // resource text followed by " 3". A SONG_LIST_CHANGED event is then
                        // posted.
                        String msg = getString(R.string.str_delper_result_tx) + " " + deletedSongs.size();
                        SongUtils.showThrottledMessage(BaseActivity.this, msg, "DelFromTrashEx5");
                        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Registered callbacks receive every activity result before the base handling, and receive
     * onRelease during onDestroy. The default onRelease passes the callback to
     * ActivityHelper.handle.
     */
    public interface ActivityCallback {
        void onResult(int requestCode, int resultCode, Intent data);

        default void onRelease() {
            app.base.ActivityHelper.handle(this);
        }
    }

}
