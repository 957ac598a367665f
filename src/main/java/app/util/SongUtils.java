/*
 * Static helpers shared by the app's screens, grouped under the section markers. Database work
 * goes through ApplicationModule's GreenDAOHelper. Most of it is wrapped in RxJava types that run
 * on the io scheduler and report back on the main thread with a toast or an EventBus event. File
 * covers load through Glide with a signature built from the file's change time and no disk cache,
 * so an edited picture shows at once. Shared state is static: the current toast, one progress
 * dialog, click and message timestamps, and a weak map of views to the song whose embedded cover
 * each awaits.
 */
package app.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.MusicLibraryLoader;
import com.obralix.music.helper.SongFileTask;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;
import com.obralix.music.ui.artist.details.ArtistDetailsFragment_New;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.equalizer.ActivityEqualizer;
import com.obralix.music.ui.folder.details.FolderDetailsFragment2;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.settings.timer.SleepTimerView;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ApplicationModule;
import app.event.Event;
import app.event.EventType;
import app.widget.AppWidgetSize;
import app.widget2.BaseMusicWidget;
import com.blankj.utilcode.util.FragmentUtils;
import dialog.DialogUtils;
import guide.AddWidgetGuideDialog;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import playlistdialog.AddToPlaylistPresenter;
import storage.StorageUtils;

/**
 * The app's shared helpers: toasts and messages, formatting, theme attributes, cover paths and
 * cover loading, song lists, playlists, favorites, audio books, deletion, tags and widgets.
 */
public class SongUtils {

    /**
     * TitleNum of a title that does not start with a number, so such titles sort after numbered
     * ones. Also the column default for songs that existed before TitleNum.
     */
    public static int maxTitleNumber = Integer.MAX_VALUE;

    private static final String ACTION_SHOW_TOAST = "com.obralix.music.mp3.mp3player.SHOW_TOAST";
    private static final String PREVIOUS_HINT_SHOWN = "PREVIOUS_HINT_SHOWN";
    private static final long CLICK_INTERVAL = 500L;
    private static final long MESSAGE_INTERVAL = 2000L;
    /**
     * Matches a leading number after optional whitespace, at most nine digits, so it always fits
     * an int (999,999,999 is below Integer.MAX_VALUE). The same pattern reads year and track
     * values.
     */
    private static final Pattern TITLE_NUMBER = Pattern.compile("^\\s*(\\d{1,9})");

    /**
     * Read and written only inside the synchronized canTriggerClick.
     */
    private static long lastClickTime = 0L;
    /**
     * Keyed by tag and guarded by synchronizing on the map itself.
     */
    private static final Map<String, Long> lastMessageTimes = new HashMap<>();
    /**
     * Only touched inside runOnMainThread, so always on the main thread.
     */
    private static Toast currentToast;
    /**
     * At most one is tracked; showProgressDialog dismisses the previous one before showing a new
     * one.
     */
    private static MaterialDialog progressDialog;
    /**
     * Weak keys let a view that is no longer referenced elsewhere be collected while its cover
     * read runs. The value is the song path the view asked for last.
     */
    private static final Map<ImageView, String> embeddedCoverRequests = new WeakHashMap<>();

    // ── toasts and messages ─────────────────────────────────────────────────

    /** Shows the string as a short toast; tag names the event for the log. */
    public static void showStringResourceToast(Context context, int resId, String tag) {
        // A zero resource id is ignored instead of being passed to getString.
        if (context == null || resId == 0) return;
        showMessage(context, context.getString(resId), tag);
    }

    public static void showToast(Context context, int resId, String tag) {
        showStringResourceToast(context, resId, tag);
    }

    public static void showMessageRes(Context context, int resId, String tag) {
        showStringResourceToast(context, resId, tag);
    }

    /** A newer toast replaces the one still showing. Safe to call from any thread. */
    public static void showMessage(Context context, String message, String tag) {
        if (context == null || TextUtils.isEmpty(message)) return;
        // The application context is used when it exists, so the toast does not hold the calling
        // activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On a background thread the toast is posted, so the log line below may run before the
        // toast appears.
        runOnMainThread(() -> {
            // The old toast is cancelled first, so rapid calls replace the text instead of
            // queueing several toasts.
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
            currentToast.show();
        });
        if (!TextUtils.isEmpty(tag)) {
            DebugLog.logd("toast " + tag);
        }
    }

    /** The same tag shows at most once every two seconds. */
    public static void showThrottledMessage(Context context, String message, String tag) {
        long now = System.currentTimeMillis();
        synchronized (lastMessageTimes) {
            Long last = lastMessageTimes.get(tag);
            // For example, with one tag called at 0 ms, 1500 ms and 2100 ms, the second call
            // returns here and the third shows, since it comes 2000 ms or more after 0. Only calls
            // that show record their time.
            if (last != null && now - last < MESSAGE_INTERVAL) return;
            lastMessageTimes.put(tag, now);
        }
        showMessage(context, message, tag);
    }

    /** Title and tip on two lines. */
    public static void showTipToast(Context context, int titleRes, int messageRes, String tag) {
        if (context == null) return;
        showMessage(context, context.getString(titleRes) + "\n" + context.getString(messageRes), tag);
    }

    /** The resumed BaseActivity shows the toast (its receiver listens for this action). */
    public static void sendToastBroadcast(Context context, int resId, String tag) {
        // A local broadcast stays inside the app. The extras carry the string id and the tag.
        Intent intent = new Intent(ACTION_SHOW_TOAST);
        intent.putExtra("BROADCAST_PARAM_RSID", resId);
        intent.putExtra("BROADCAST_PARAM_FBEVT", tag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void showProgressDialog(Context context, String message) {
        // Drops any older dialog first, so the static field never loses track of one that is still
        // shown.
        dismissProgressDialog();
        try {
            // An exception while building or showing is logged and leaves progressDialog null, so
            // dismissProgressDialog has nothing to do.
            progressDialog = DialogUtils.createBaseBuilder(context)
                    .content(message)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Cleared even when dismissing fails, so the next call starts fresh.
            progressDialog = null;
        }
    }

    public static void showTextDialog(Context context, String message, String reason) {
        DialogUtils.showFullDialog(context, context.getString(R.string.alert_title_failure),
                message + "\n" + reason, true, null, null, null, null);
    }

    public static void showFailureDialog(Context context, String message, String reason) {
        showTextDialog(context, message, reason);
    }

    /** OK asks for storage access and keeps the rename to retry once it is granted. */
    public static void showRenameFailedDialog(Context context, String message, String reason,
                                              Song song, String newName, String extension) {
        DialogUtils.showFullDialog(context, context.getString(R.string.alert_title_failure),
                message + "\n" + reason, true, null, (dialog, which) -> {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).setPendingRequest(
                                new SongFileTask(SongFileTask.TaskType.RENAMEFILE, song, newName, extension));
                    }
                    // Storage access is requested for any context, but only a BaseActivity keeps
                    // the rename task to replay.
                    StorageUtils.requestSafPermission(context);
                }, null, null);
    }

    /** Asks to exempt the app from battery optimization; the caller shows it. */
    public static MaterialDialog createBatteryDialog(Context context) {
        return DialogUtils.createBaseBuilder(context)
                .title(R.string.str_title_battery_optimization)
                .content(R.string.str_msg_battery_optimization)
                .positiveText(R.string.str_ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> openBatterySettings(context))
                .build();
    }

    private static void openBatterySettings(Context context) {
        // These settings screens exist from API 23 on. Earlier, the dialog's OK does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        // When no activity handles the direct request, the general optimization list opens
        // instead.
        if (!canResolveIntent(context, intent)) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        startActivitySafely(context, intent);
    }

    public static void showSleepTimer(AppCompatActivity activity) {
        new SleepTimerView(activity).showTimerDialog(activity);
    }

    // ── formatting ──────────────────────────────────────────────────────────

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        // Negative input counts as zero. For example, 3,725,000 ms is 3725 s, which is 1 hour, 2
        // minutes and 5 seconds, giving "1:02:05". 65,000 ms gives "1:05".
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** Clock time of the given moment. */
    public static String formatTime(long timeMillis) {
        return DisplayUtils.formatTime(timeMillis);
    }

    /** Up to two decimals without trailing zeros: 1.0 gives "1", 1.25 gives "1.25". */
    public static String formatFloat(float value) {
        // Locale.US symbols keep a dot as the separator, so 2.5f gives "2.5" on every device.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Position as a whole percentage of duration, 0 for an unknown duration. */
    public static int getPercentage(long position, long duration) {
        if (duration <= 0) return 0;
        // The result is clamped to 0..100. For example, 30,000 of 120,000 gives 25, and a position
        // past the end gives 100. Integer division truncates, so 29,999 of 120,000 gives 24.
        return (int) Math.min(100L, Math.max(0L, position * 100L / duration));
    }

    public static float getProgressPercent(long position, long duration) {
        if (duration <= 0) return 0f;
        // Keeps the fraction, so 29,999 of 120,000 gives about 24.999.
        return Math.min(100f, Math.max(0f, position * 100f / duration));
    }

    /** Upper-cases the first letter of every word. */
    public static String toTitleCase(String text) {
        if (TextUtils.isEmpty(text)) return text;
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            // A character is raised only at the start or right after whitespace, and every other
            // character keeps its case. For example, "hello  big wORLD" gives "Hello  Big WORLD".
            builder.append(startOfWord ? Character.toTitleCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /** Colors every case-insensitive match of query in the view's text with the accent color. */
    public static void highlightSearchText(Context context, String query, TextView textView) {
        if (textView == null || TextUtils.isEmpty(query) || textView.getText() == null) return;
        String text = textView.getText().toString();
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        SpannableString spannable = new SpannableString(text);
        int color = getContextThemeData(context, R.attr.home_accent_color);
        int index = lowerText.indexOf(lowerQuery);
        // Each search resumes after the previous match, so matches never overlap: "aaa" with query
        // "aa" colors one span. "Love Song" with "o" colors positions 1 and 6.
        while (index >= 0 && !lowerQuery.isEmpty()) {
            // A new span object is made for each match, because setting the same span again would
            // move it.
            spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerQuery, index + lowerQuery.length());
        }
        textView.setText(spannable);
    }

    // ── theme and views ─────────────────────────────────────────────────────

    /** The attribute's value in the context's theme, e.g. a color. */
    public static int getContextThemeData(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so data holds the final value, such as a color. An
        // attribute the theme does not set leaves the fresh TypedValue's data at 0.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /** The resource id the attribute points at in the context's theme. */
    public static int getContextThemeResId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // resourceId is 0 when the attribute holds a literal value rather than a reference.
        return typedValue.resourceId;
    }

    public static int getThemeData(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static int getThemeResourceId(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /** The color of a theme attribute, whether it holds a color or a color resource. */
    public static int getColorFromAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // A reference is read as a color resource through ContextCompat. A literal color leaves
        // resourceId 0, and data is the color itself.
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    /** Top-to-bottom gradient between the two colors. */
    public static GradientDrawable createGradientBackground(Context context, int topColor, int bottomColor) {
        // The two colors are final color ints, not resource ids. The context is not used.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor});
    }

    public static int getDimenPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        // A null context, or a theme without actionBarSize, gives 0. The attribute is a complex
        // dimension, converted with the display metrics.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Disabled views are drawn half transparent. */
    public static void setEnabledWithAlpha(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    /** Before API 29 the setter is hidden and is reached by reflection. */
    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupWindow.setTouchModal(touchModal);
        } else {
            try {
                // Before API 29 the method is looked up by name. Any reflection failure is only
                // logged, and the popup keeps its current setting.
                PopupWindow.class.getMethod("setTouchModal", boolean.class).invoke(popupWindow, touchModal);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /** False while the last accepted click is less than half a second old. */
    public static synchronized boolean canTriggerClick() {
        long now = System.currentTimeMillis();
        // For example, with clicks at 0, 300 and 600 ms, the first and third pass. The 300 ms
        // click is rejected and does not move lastClickTime.
        if (now - lastClickTime < CLICK_INTERVAL) return false;
        lastClickTime = now;
        return true;
    }

    // ── system ──────────────────────────────────────────────────────────────

    public static int getPendingIntentFlags() {
        // FLAG_IMMUTABLE exists from API 23 on. Newer releases refuse a PendingIntent that states
        // no mutability flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE
                : android.app.PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /** android.resource:// uri of a resource of this app. */
    public static Uri getResourceUri(Context context, int resId) {
        Resources res = context.getResources();
        // For a drawable named ic_x, the result is android.resource, then the package name, then
        // /drawable/ic_x.
        return new Uri.Builder()
                .scheme("android.resource")
                .authority(res.getResourcePackageName(resId))
                .appendPath(res.getResourceTypeName(resId))
                .appendPath(res.getResourceEntryName(resId))
                .build();
    }

    public static String[] getStoragePermissions() {
        return PermissionHelper.getRequiredPermissions();
    }

    public static boolean canWriteSettings(Context context) {
        // Below API 23 the permission comes with the install, so writing counts as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /** Opens the system write-settings screen; an activity gets the result as request 10. */
    public static void openWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 10);
            } else {
                // A context that is not an activity has no task to start into, so it needs the
                // new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void openUrl(Context context, String url) {
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** The app's equalizer screen. */
    public static void openEqualizer(Context context) {
        ActivityEqualizer.start(context);
    }

    public static void goToHomeScreen(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when the clipboard service is missing or holds nothing.
        if (clipboard == null || !clipboard.hasPrimaryClip()) return null;
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return null;
        // Only the first item is read. coerceToText also turns a uri or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }

    /**
     * The device language, as "language-COUNTRY" when the app supports that variant for the given
     * country code, else the bare language.
     */
    public static String getLanguageCode(Context context, String countryCode) {
        // Reads the system configuration, so the app's own resource locale does not change the
        // result. For example, language "pt" with country "br" returns the array's "pt-BR"
        // spelling when it is listed, since the match ignores case.
        String language = Resources.getSystem().getConfiguration().locale.getLanguage();
        if (!TextUtils.isEmpty(countryCode)) {
            String variant = language + "-" + countryCode;
            for (String key : context.getResources().getStringArray(R.array.key_language_support)) {
                if (key.equalsIgnoreCase(variant)) return key;
            }
        }
        return language;
    }

    public static boolean isPreviousHintShown(Context context) {
        return SharedPreference.getBoolean(context, PREVIOUS_HINT_SHOWN, false);
    }

    public static void setPreviousHintShown(Context context) {
        SharedPreference.setBoolean(context, PREVIOUS_HINT_SHOWN, true);
    }

    private static void startActivitySafely(Context context, Intent intent) {
        try {
            // A missing handler or a refused start is logged instead of being thrown.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        // Runs at once on the main thread, keeping the order of calls made there. Otherwise it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // ── files and cover paths ───────────────────────────────────────────────

    private static String coverDir(String kind) {
        // Directories are created on demand, so each path getter works before anything is saved. A
        // failed mkdirs still returns the path.
        File dir = new File(ApplicationModule.getInstance().getCoverPhotoPath().toString(), kind);
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    private static String themeDir(String kind) {
        // Theme pictures live in internal storage under files/themes, apart from the cover folder.
        File dir = new File(new File(BaseApplication.appContext.getFilesDir(), "themes"), kind);
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    /** File of the custom cover stored under key for an album. */
    public static String getAlbumCoverPath(String key) {
        return coverDir("album") + File.separator + key;
    }

    public static String getArtistCoverPath(String key) {
        return coverDir("artist") + File.separator + key;
    }

    public static String getGenreCoverPath(String genreId) {
        return coverDir("genre") + File.separator + genreId;
    }

    /** File of a playlist's cover, named after the playlist id (or a temporary name). */
    public static String getPlaylistCoverFilePath(String name) {
        return coverDir("playlist") + File.separator + name;
    }

    /** Temporary cover chosen in the editor, before it is saved. */
    public static String getPlaylistCoverPath(String name) {
        // For example, name 7 gives the file 7_tmp in the playlist folder, next to the saved file
        // 7.
        return getPlaylistCoverFilePath(name + "_tmp");
    }

    /** Playlist data kept beside the covers; removed with the playlist. */
    public static String getPlaylistDataPath(String playlistId) {
        return coverDir("playlist_data") + File.separator + playlistId;
    }

    /** Custom photo of a song: its photo name, or cursor id and id when it has none. */
    public static String resolveCoverPath(int cursorId, Long id, String photoName) {
        // For example, cursor id 120 and id 5 with no photo name give the file 120_5 in the song
        // folder.
        String name = !TextUtils.isEmpty(photoName) ? photoName : cursorId + "_" + id;
        return coverDir("song") + File.separator + name;
    }

    public static String getCoverPhoto(int cursorId, Long id, String photoName) {
        return resolveCoverPath(cursorId, id, photoName);
    }

    /**
     * ImageTheme passes its cache key here, for example custom_theme_51.
     */
    public static String getCustomThemeFilePath(String name) {
        return themeDir("custom") + File.separator + name;
    }

    public static String getOriginalThemePath(String name) {
        return themeDir("original") + File.separator + name;
    }

    public static String getTempThemePath() {
        // One fixed cache file, so each new crop overwrites the last one.
        return new File(BaseApplication.appContext.getCacheDir(), "theme_crop_tmp.jpg").getPath();
    }

    public static boolean hasCustomThemeFile(String name) {
        return !TextUtils.isEmpty(name) && new File(getCustomThemeFilePath(name)).exists();
    }

    public static boolean deleteFileIfExists(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        // False for an empty path, a missing file or a failed delete.
        return file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFileIfExists(path);
    }

    // ── cover loading ───────────────────────────────────────────────────────

    /** Media-store art uri, falling back to defaultRes. */
    public static void loadImage(Context context, Uri uri, int defaultRes, ImageView imageView) {
        try {
            // An exception from Glide is logged, and the view keeps what it showed.
            Glide.with(context).load(uri).placeholder(defaultRes).error(defaultRes).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /** A drawable resource of the app, falling back to defaultRes. */
    public static void loadImage(Context context, int resId, int defaultRes, ImageView imageView) {
        try {
            Glide.with(context).load(resId).placeholder(defaultRes).error(defaultRes).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /** A custom cover file, re-read whenever the cover's stored change time moves on. */
    public static void loadCoverWithDefault(Context context, String path, int defaultRes, ImageView imageView) {
        // A new stored time or a new file time changes the signature, so Glide decodes again. For
        // example, path /x with stored time 10 and file time 20 gives "/x_10_20".
        long time = PreferenceHelper.getCustomCoverImageTime(context, path);
        long modified = TextUtils.isEmpty(path) ? 0L : new File(path).lastModified();
        loadFile(context, path, defaultRes, imageView, new StringSignature(path + "_" + time + "_" + modified));
    }

    /** A cover file, re-read whenever the file changes. */
    public static void loadCoverWithFileDate(Context context, String path, int defaultRes, ImageView imageView) {
        loadFile(context, path, defaultRes, imageView, fileSignature(path));
    }

    public static void loadCoverWithTimestamp(Context context, String path, int defaultRes, ImageView imageView) {
        loadFile(context, path, defaultRes, imageView, fileSignature(path));
    }

    public static void loadCoverPhoto(Context context, String path, int defaultRes, ImageView imageView) {
        loadFile(context, path, defaultRes, imageView, fileSignature(path));
    }

    /** Cover file shown without the fade-in unless animate is set. */
    public static void loadCoverOptionally(Context context, String path, int defaultRes, ImageView imageView, boolean animate) {
        // The two branches differ only in dontAnimate.
        try {
            if (animate) {
                Glide.with(context).load(path).signature(fileSignature(path))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(defaultRes).error(defaultRes).into(imageView);
            } else {
                Glide.with(context).load(path).signature(fileSignature(path))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(defaultRes).error(defaultRes).dontAnimate().into(imageView);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void loadSongCoverDefault(Context context, String path, ImageView imageView) {
        loadCoverWithFileDate(context, path, R.drawable.ic_cover_song_default, imageView);
    }

    /** The picture embedded in the audio file at songPath. */
    public static void loadCoverByTimestamp(Context context, String songPath, int defaultRes, ImageView imageView) {
        loadEmbeddedCover(context, songPath, defaultRes, imageView);
    }

    public static void loadLastModifiedCover(Context context, String songPath, int defaultRes, ImageView imageView) {
        loadEmbeddedCover(context, songPath, defaultRes, imageView);
    }

    public static void loadCoverFromString(Context context, String songPath, ImageView imageView) {
        loadEmbeddedCover(context, songPath, R.drawable.ic_cover_song_default, imageView);
    }

    public static void loadSongCover(Context context, String songPath, int defaultRes, ImageView imageView) {
        loadEmbeddedCover(context, songPath, defaultRes, imageView);
    }

    /** The song's custom photo when it has one, else the picture in its file. */
    public static void loadSongCover(Context context, Song song, ImageView imageView) {
        loadSongCoverWithSize(context, song, imageView, R.drawable.ic_cover_song_default);
    }

    public static void loadSongCoverWithSize(Context context, Song song, ImageView imageView, int defaultRes) {
        if (song == null) {
            // With no song, the default is set directly without Glide.
            imageView.setImageResource(defaultRes);
        } else if (song.getCphoto()) {
            // Songs flagged by getCphoto have their own photo in the song cover folder, found by
            // resolveCoverPath.
            loadCoverWithTimestamp(context, resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()),
                    defaultRes, imageView);
        } else {
            // A song without its own photo reads the picture embedded in its audio file.
            loadEmbeddedCover(context, song.getData(), defaultRes, imageView);
        }
    }

    /** Downloads the image; the callback gets null when it fails. */
    public static void loadBitmapFromUrl(Context context, String url, Consumer<Bitmap> callback) {
        try {
            // The target's callbacks run on the main thread. Any exception the consumer throws is
            // caught in deliver.
            Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    deliver(callback, resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    deliver(callback, null);
                }
            });
        } catch (Exception e) {
            // If the request cannot even start, the callback still gets null.
            deliver(callback, null);
        }
    }

    /** Icon of a pinned shortcut: the item's art, or its default cover. */
    public static void loadShortcutIcon(Shortcutable item, Consumer<Bitmap> callback) {
        Context context = BaseApplication.appContext;
        Uri art = null;
        int defaultRes = R.drawable.ic_cover_song_default;
        if (item instanceof Album) {
            art = ((Album) item).getAlbumArtUri();
            defaultRes = R.drawable.ic_cover_album_default;
        } else if (item instanceof Artist) {
            art = ((Artist) item).getAlbumArtUri();
            defaultRes = R.drawable.ic_cover_artist_default;
        } else if (item instanceof Genre) {
            art = ((Genre) item).getAlbumArtUri();
        }
        final int fallback = defaultRes;
        // An item with no art uri, or an item that is not an Album, Artist or Genre, skips Glide
        // and gets its default cover drawn to a bitmap. Genres and other items use the song
        // default.
        if (art == null) {
            deliver(callback, drawableToBitmap(context, fallback));
            return;
        }
        // Requested at 192 by 192 pixels. A failed load still yields a bitmap, the default
        // drawable.
        Glide.with(context).load(art).asBitmap().into(new SimpleTarget<Bitmap>(192, 192) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                deliver(callback, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                deliver(callback, drawableToBitmap(context, fallback));
            }
        });
    }

    private static void loadFile(Context context, String path, int defaultRes, ImageView imageView, Key signature) {
        try {
            // DiskCacheStrategy.NONE keeps no copy on disk, so only the signature and the memory
            // cache decide reuse.
            Glide.with(context).load(path)
                    .signature(signature)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultRes)
                    .error(defaultRes)
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static Key fileSignature(String path) {
        // A missing file has lastModified 0, so its key is the path plus _0. Once the file is
        // written the key changes, and Glide decodes it again.
        long modified = TextUtils.isEmpty(path) ? 0L : new File(path).lastModified();
        return new StringSignature(path + "_" + modified);
    }

    /**
     * The picture is read off the main thread; a view that was given another song meanwhile keeps
     * the newer request.
     */
    private static void loadEmbeddedCover(Context context, String songPath, int defaultRes, ImageView imageView) {
        if (imageView == null) return;
        // Cancels any Glide load still aimed at this view, so an older cover cannot land on top of
        // the default.
        Glide.clear(imageView);
        imageView.setImageResource(defaultRes);
        if (TextUtils.isEmpty(songPath)) return;
        // Recorded before the read starts; the main-thread callback compares against it.
        embeddedCoverRequests.put(imageView, songPath);
        Single.fromCallable(() -> readEmbeddedPicture(songPath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> {
                    // If the view was asked for another song since this read began, the path
                    // differs here and the result is dropped.
                    if (!songPath.equals(embeddedCoverRequests.get(imageView))) return;
                    try {
                        Glide.with(context).load(bytes).placeholder(defaultRes).error(defaultRes).into(imageView);
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }, error -> DebugLog.logd("no cover in " + songPath));
    }

    private static byte[] readEmbeddedPicture(String songPath) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(songPath);
            byte[] picture = retriever.getEmbeddedPicture();
            // Throwing sends a file without a picture to the error callback, which only logs, so
            // the default image stays.
            if (picture == null) throw new IllegalStateException("no embedded picture");
            return picture;
        } finally {
            // Released in every case, including when setDataSource throws.
            retriever.release();
        }
    }

    private static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Some drawables report no size (-1), hence the 192 pixel fallback. A missing drawable
        // gives a blank bitmap.
        int width = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 192;
        int height = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 192;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private static void deliver(Consumer<Bitmap> callback, Bitmap bitmap) {
        try {
            // Exceptions from the consumer are logged so they do not escape into the caller or the
            // Glide target.
            callback.accept(bitmap);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // ── song lists and preferences ──────────────────────────────────────────

    private static GreenDAOHelper daoHelper() {
        return ApplicationModule.getInstance().getGreenDaoHelper();
    }

    /** Songs shorter than this are hidden; 0 when hiding short songs is off. */
    public static long getMinDurationByContext(Context context) {
        // For example, with hiding on and a stored duration of 30,000, the result is 30,000, and
        // isValidSong then drops anything shorter.
        return PreferenceHelper.isHideSong(context) ? PreferenceHelper.getDurationHideSong(context) : 0L;
    }

    public static long getMinDurationPref() {
        return getMinDurationByContext(BaseApplication.appContext);
    }

    /** Scanning skips songs shorter than this; 0 when that setting is off. */
    public static long getMinDurationSetting() {
        Context context = BaseApplication.appContext;
        return PreferenceHelper.isIgnoreSongByDurationWhenScan(context)
                ? PreferenceHelper.getDurationIgnoreSongWhenScan(context) : 0L;
    }

    /** Scanning skips files smaller than this many bytes; 0 when that setting is off. */
    public static long getMaxDurationSetting() {
        Context context = BaseApplication.appContext;
        return PreferenceHelper.isIgnoreSongBySizeWhenScan(context)
                ? PreferenceHelper.getSizeIgnoreSongWhenScan(context) : 0L;
    }

    /** A song whose file exists and that lasts at least minDuration. */
    public static boolean isValidSong(Song song, long minDuration) {
        // Checks each song's file on disk. A minDuration of 0 lets any length pass.
        return song != null && !TextUtils.isEmpty(song.getData()) && new File(song.getData()).exists()
                && song.getDuration() >= minDuration;
    }

    /** The valid songs; the hide-short-songs setting applies unless ignoreSongDuration is set. */
    public static List<Song> filterValidSongs(List<Song> songs, boolean ignoreSongDuration) {
        // The preference is read once per call, not once per song.
        long minDuration = ignoreSongDuration ? 0L : getMinDurationPref();
        List<Song> result = new ArrayList<>();
        if (songs == null) return result;
        for (Song song : songs) {
            if (isValidSong(song, minDuration)) result.add(song);
        }
        return result;
    }

    public static List<Song> filterSongs(List<Song> songs, boolean ignoreSongDuration) {
        return filterValidSongs(songs, ignoreSongDuration);
    }

    /** Removes in place the songs shorter than the hide-short-songs setting. */
    public static void removeShortSongs(List<Song> songs) {
        long minDuration = getMinDurationPref();
        // Nothing to do when hiding is off (0) or the list is null.
        if (songs == null || minDuration <= 0) return;
        // Walks backwards so that removing index i does not shift the items still to visit. Null
        // entries are removed as well.
        for (int i = songs.size() - 1; i >= 0; i--) {
            Song song = songs.get(i);
            if (song == null || song.getDuration() < minDuration) songs.remove(i);
        }
    }

    /** Songs of the list that are not in toRemove, matched as Song.isEqualsSong does. */
    public static List<Song> subtractSongs(List<Song> songs, List<Song> toRemove) {
        // Same matching rules as removeSongs.
        return removeSongs(songs, toRemove);
    }

    public static List<Song> removeSongs(List<Song> songs, Collection<Song> toRemove) {
        // A song with an id is dropped when its id matches a removed id, or its path matches a
        // removed song that had no id. A song without an id is matched by path alone. For example,
        // removing {id 3 at /a, no id at /b} drops id 3, any song at /b, and an id-less song at
        // /a, but keeps id 4 at /a.
        Set<Long> ids = new HashSet<>();
        Set<String> pathsWithoutId = new HashSet<>();
        Set<String> paths = new HashSet<>();
        if (toRemove != null) {
            for (Song song : toRemove) {
                if (song == null) continue;
                if (song.getId() != null) ids.add(song.getId()); else pathsWithoutId.add(song.getData());
                paths.add(song.getData());
            }
        }
        List<Song> result = new ArrayList<>();
        if (songs == null) return result;
        for (Song song : songs) {
            if (song == null) continue;
            boolean removed = song.getId() != null
                    ? ids.contains(song.getId()) || pathsWithoutId.contains(song.getData())
                    : paths.contains(song.getData());
            if (!removed) result.add(song);
        }
        return result;
    }

    /** Cursor ids, the ids the exclude list keeps. */
    public static List<Integer> getSongIds(Collection<Song> songs) {
        List<Integer> ids = new ArrayList<>();
        if (songs == null) return ids;
        for (Song song : songs) {
            // Cursor ids are the media store ids that songUri also uses, not the database ids.
            if (song != null) ids.add(song.getCursorId());
        }
        return ids;
    }

    public static List<String> getFolderPaths(List<Folder> folders) {
        List<String> paths = new ArrayList<>();
        if (folders == null) return paths;
        for (Folder folder : folders) {
            paths.add(folder.getPath());
        }
        return paths;
    }

    /** Consecutive chunks of at most size items. */
    public static <T> List<List<T>> partitionList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        if (list == null) return parts;
        // size must be above 0. For example, five items with size 2 give [a, b], [c, d], [e]. Each
        // chunk is copied, so later changes to list do not reach it.
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /** Name-like sorts, the ones an alphabet index bar fits. */
    public static boolean isSortByNameOrAlias(Object sort) {
        if (!(sort instanceof Enum)) return false;
        String name = ((Enum<?>) sort).name();
        // Compares enum constant names, so any sort enum with these names qualifies.
        return "NAME".equals(name) || "ALBUM".equals(name) || "ARTIST".equals(name);
    }

    /** The number a title starts with, e.g. 12 for "12 - Song"; maxTitleNumber otherwise. */
    public static int parseTitleNumber(String title) {
        if (title == null) return maxTitleNumber;
        Matcher matcher = TITLE_NUMBER.matcher(title);
        // With the ^ anchor, find matches only at the start. For example, "  07 Intro" gives 7 and
        // "Track 3" gives maxTitleNumber.
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        return maxTitleNumber;
    }

    public static void setTitleNumbers(List<Song> songs) {
        if (songs == null) return;
        for (Song song : songs) {
            // Every song in the list must be non-null.
            song.setTitleNum(parseTitleNumber(song.getTitle()));
        }
    }

    /** Gives the song the id of the stored folder with this path; false when none has it. */
    public static boolean assignFolderId(String path, List<Folder> folders, Song song) {
        if (folders == null || path == null) return false;
        for (Folder folder : folders) {
            // The first folder with that exact path and an id wins. A folder with a null id is
            // skipped.
            if (path.equals(folder.getPath()) && folder.getId() != null) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }

    public static boolean assignExistingFolder(String path, List<Folder> folders, Song song) {
        return assignFolderId(path, folders, song);
    }

    /** A song with a custom photo gets the photo file's time when it has none yet. */
    public static void ensureCustomPhotoTimestamp(Song song) {
        if (song == null || song.getCustomPhotoLastModified() > 0 || !song.getCphoto()) return;
        long modified = new File(resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName())).lastModified();
        // A missing photo file reports 0, so the current time is used instead.
        song.setCustomPhotoLastModified(modified > 0 ? modified : System.currentTimeMillis());
    }

    /** Lyrics saved in the app, else those embedded in the file; null when there are none. */
    public static String getLyricsForSong(Song song) {
        if (song == null) return null;
        // A lyric stored under the song's key mapping takes precedence over the file's tag.
        Lyric lyric = daoHelper().getLyricBySong(song.getKeyMapping());
        if (lyric != null && !TextUtils.isEmpty(lyric.getLyric())) return lyric.getLyric();
        try {
            Tag tag = AudioFileIO.read(new File(song.getData())).getTag();
            String embedded = tag != null ? tag.getFirst(FieldKey.LYRICS) : null;
            return TextUtils.isEmpty(embedded) ? null : embedded;
        } catch (Exception e) {
            return null;
        }
    }

    // ── playlists, favorites, audio books ──────────────────────────────────

    /**
     * Appends the songs not yet in the playlist after its last position. Returns (added, already
     * there).
     */
    public static Pair<Integer, Integer> addSongsToPlaylist(List<Song> songs, Playlist playlist) {
        GreenDAOHelper helper = daoHelper();
        // New rows continue after the highest position. For example, max position 4 and three new
        // songs give positions 5, 6 and 7.
        int pos = helper.getMaxPosOfPlaylist(playlist.getId()) + 1;
        int existed = 0;
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Song song : songs) {
            // Each song costs one existence query against the saved rows.
            if (helper.isExistSongInPlayList(song.getId(), playlist.getId())) {
                existed++;
                continue;
            }
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlist.getId());
            join.setSongId(song.getId());
            join.setPos(pos++);
            joins.add(join);
        }
        // All new rows are saved in one call. The result is, for example, (3, 2) when three songs
        // were added and two were already there.
        helper.saveJoinsForOnePlaylist(joins);
        return new Pair<>(joins.size(), existed);
    }

    /** Adds to the named playlist; songs already in it are skipped without asking. */
    public static Disposable addSongsToPlaylistSilently(Context context, List<Song> songs, String playlistName) {
        return addSongsToPlaylistWithTag(context, songs, playlistName,
                context.getString(R.string.str_msg_add_song_to_playlist_ok), "add_to_pl");
    }

    public static Disposable addSongsToPlaylistWithTag(Context context, List<Song> songs, String playlistName,
                                                       String successMessage, String tag) {
        // The playlist is looked up by name on the io thread. An unknown name gives false and no
        // toast.
        return Single.fromCallable(() -> {
                    Playlist playlist = daoHelper().getPlaylistByName(playlistName);
                    if (playlist == null) return false;
                    addSongsToPlaylist(songs, playlist);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    if (ok) showMessage(context, successMessage, tag);
                }, DebugLog::loge);
    }

    /**
     * Takes the songs out of the playlist (the caller's "remove from playlist" action). Null when
     * there is nothing to remove.
     */
    public static Single<Boolean> removeSongsFromPlaylistSingle(Collection<Song> songs, Playlist playlist) {
        // The songs are copied before the single is built, so later changes by the caller do not
        // reach the deletion.
        if (playlist == null || playlist.getId() == null || songs == null || songs.isEmpty()) return null;
        List<Song> selected = new ArrayList<>(songs);
        return Single.fromCallable(() -> {
            daoHelper().removeSongsOutPlaylist(selected, playlist.getId());
            return true;
        });
    }

    public static void removeSongFromPlaylistAsync(Song song, long playlistId) {
        // Nothing reports back; errors are only logged.
        Completable.fromAction(() -> daoHelper().removeSongOutPlaylist(song.getId(), playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, DebugLog::loge);
    }

    public static Disposable addSongsToFavorites(Context context, List<Song> songs) {
        return Single.fromCallable(() -> {
                    // Favorites are added one by one inside one background task. The player's
                    // copies are marked afterwards, on the main thread.
                    for (Song song : songs) {
                        daoHelper().addToFavorite(song);
                    }
                    return songs.size();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    MusicPlayer.setFavoriteSongs(songs, true);
                    showStringResourceToast(context, R.string.str_msg_added_to_favorites, "add_fav");
                }, DebugLog::loge);
    }

    /** Shows the filled heart when the song is a favorite. */
    public static Disposable loadFavoriteIcon(Context context, Song song, ImageView icon) {
        return Single.fromCallable(() -> daoHelper().isExistSongInFavorites(song.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> setFavoriteIcon(icon, isFavorite), DebugLog::loge);
    }

    public static void toggleFavorite(Context context, Song song, ImageView icon) {
        Single.fromCallable(() -> {
                    // Reads and flips the state in one background task, then returns the new state
                    // so the icon and the player follow it.
                    boolean isFavorite = daoHelper().isExistSongInFavorites(song.getId());
                    if (isFavorite) {
                        daoHelper().removeSongOutFavorite(song.getId());
                    } else {
                        daoHelper().addToFavorite(song);
                    }
                    return !isFavorite;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> {
                    setFavoriteIcon(icon, isFavorite);
                    MusicPlayer.setFavoriteSong(song, isFavorite);
                }, DebugLog::loge);
    }

    private static void setFavoriteIcon(ImageView icon, boolean isFavorite) {
        if (icon != null) {
            icon.setImageResource(isFavorite ? R.drawable._ic_all_fav_active : R.drawable._ic_all_fav);
        }
    }

    /** New audio books are numbered after the highest position; songs already there are kept. */
    public static Disposable saveSongsAsBooks(Context context, List<Song> songs) {
        return Single.fromCallable(() -> {
                    GreenDAOHelper helper = daoHelper();
                    // Orders continue after the highest saved position, and songs already kept as
                    // audio books (by cursor id) are skipped. For example, max 9 and two new songs
                    // give 10 and 11. The toast shows even when every song was already there.
                    int order = helper.getMaxPosOfAudioBook() + 1;
                    List<AudioBook> audioBooks = new ArrayList<>();
                    for (Song song : songs) {
                        if (helper.getAnAudioBook(song.getCursorId()) == null) {
                            AudioBook audioBook = new AudioBook(song.getCursorId(), -1L, 1);
                            audioBook.setOrder(order++);
                            audioBooks.add(audioBook);
                        }
                    }
                    helper.saveAudioBooks(audioBooks);
                    return audioBooks.size();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> showStringResourceToast(context, R.string.str_msg_added_to_books, "add_books"),
                        DebugLog::loge);
    }

    public static Disposable saveSongsTask(Context context, List<Song> songs) {
        return saveSongsAsBooks(context, songs);
    }

    public static void saveSongOrderAsync(List<Song> songs) {
        // Copied before going to the io thread, so the caller can keep changing its list.
        // Listeners learn of the new order through the event.
        List<Song> ordered = new ArrayList<>(songs);
        Completable.fromAction(() -> daoHelper().saveSongOrderInAudioSong(ordered))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_LIST_CHANGED)),
                        DebugLog::loge);
    }

    public static void removeFromAudioBook(Context context, List<Song> songs) {
        Completable.fromAction(() -> daoHelper().removeSongListFromAudioBook(songs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> showStringResourceToast(context, R.string.msg_remove_book_success, "rm_book"),
                        DebugLog::loge);
    }

    public static void showRemoveFromBooksDialog(Context context, List<Song> songs) {
        DialogUtils.showConfirmDialog(context, R.string.action_remove_from_books_list,
                R.string.lbl_confirm_remove_from_booklist, (dialog, which) -> removeFromAudioBook(context, songs));
    }

    /** Multi-selection "add" menu: playlist, favorites and, when asked, the playing queue. */
    public static void showPlaylistMenu(Context context, List<Song> songs, View anchor, MaterialDialog previous,
                                        boolean withQueue) {
        // Closes the dialog the menu replaces before building the popup.
        dismissDialog(previous);
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, 1, 0, R.string.str_add_to_playlist);
        menu.getMenu().add(0, 2, 1, R.string.str_action_add_to_favorites);
        if (withQueue) {
            menu.getMenu().add(0, 3, 2, R.string.str_action_play_next);
            menu.getMenu().add(0, 4, 3, R.string.str_lbl_add_to_queue);
        }
        menu.setOnMenuItemClickListener(item -> {
            // Item ids 1 to 4 are local to this menu. Play next calls appendToPlayingQueue, and
            // add to queue calls addToPlayingQueue.
            switch (item.getItemId()) {
                case 1:
                    // Only a BaseActivity can host the playlist picker; otherwise this item does
                    // nothing.
                    if (context instanceof BaseActivity) {
                        new AddToPlaylistPresenter((BaseActivity) context, null).showForSongs(songs.toArray(new Song[0]));
                    }
                    break;
                case 2:
                    addSongsToFavorites(context, songs);
                    break;
                case 3:
                    MusicPlayer.appendToPlayingQueue(songs);
                    break;
                case 4:
                    MusicPlayer.addToPlayingQueue(songs);
                    break;
            }
            return true;
        });
        menu.show();
    }

    /** Multi-selection "more" menu: share and delete, and removal from the books when asked. */
    public static void showCoverMenu(Context context, Object host, List<Song> songs, View anchor,
                                     MaterialDialog previous, boolean withRemoveFromBooks) {
        dismissDialog(previous);
        // A fragment host that is no longer added gets no menu.
        if (host instanceof Fragment && !((Fragment) host).isAdded()) return;
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, 1, 0, R.string.str_settings_share);
        menu.getMenu().add(0, 2, 1, R.string.str_mi_delete);
        if (withRemoveFromBooks) {
            menu.getMenu().add(0, 3, 2, R.string.action_remove_from_books_list);
        }
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                shareSongs(context, songs);
            } else if (item.getItemId() == 2) {
                deleteSongsWithDefaults(context, songs);
            } else if (item.getItemId() == 3) {
                showRemoveFromBooksDialog(context, songs);
            }
            return true;
        });
        menu.show();
    }

    private static void dismissDialog(MaterialDialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    // ── navigation ──────────────────────────────────────────────────────────

    public static void goToAlbum(AppCompatActivity activity, Song song) {
        // Looked up by the song's album name. No matching album means no navigation.
        Album album = daoHelper().getAlbumByName(song.getAlbumName());
        if (album != null) openDetails(activity, AlbumDetailsFragment_New.newInstance(album));
    }

    public static void goToArtist(AppCompatActivity activity, Song song) {
        List<Song> songs = daoHelper().getSongListInArtistWithoutSort(song.getArtistName());
        List<Artist> artists = MusicLibraryLoader.buildArtists(songs);
        // When grouping yields no artist, one is built from the song's artist name and the number
        // of songs found.
        Artist artist = artists.isEmpty() ? new Artist(song.getArtistName(), songs.size(), 1, null) : artists.get(0);
        openDetails(activity, ArtistDetailsFragment_New.newInstance(artist));
    }

    public static void goToFolder(AppCompatActivity activity, Song song) {
        Folder folder = daoHelper().getTheFolderOfSong(song);
        if (folder != null) openDetails(activity, FolderDetailsFragment2.newInstance(folder));
    }

    /** Album, artist or folder of the song, picked from a list. */
    public static void showGoToOptions(Context context, Song song) {
        if (!(context instanceof AppCompatActivity)) return;
        AppCompatActivity activity = (AppCompatActivity) context;
        DialogUtils.createBaseBuilder(context)
                .title(R.string.action_go_to)
                .items(context.getString(R.string.str_jump_to_album), context.getString(R.string.str_jump_to_artist),
                        context.getString(R.string.str_jump_to_folder))
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Positions follow the item order above: 0 is album, 1 is artist, and anything
                    // else is folder.
                    if (position == 0) {
                        goToAlbum(activity, song);
                    } else if (position == 1) {
                        goToArtist(activity, song);
                    } else {
                        goToFolder(activity, song);
                    }
                })
                .show();
    }

    private static void openDetails(AppCompatActivity activity, Fragment fragment) {
        try {
            // The main activity opens the fragment itself. Other activities get it added over
            // android.R.id.content. A failure is logged.
            if (activity instanceof MainActivityBase) {
                ((MainActivityBase) activity).openFragment(fragment);
            } else {
                FragmentUtils.add(activity.getSupportFragmentManager(), fragment, android.R.id.content, false, true);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // ── sharing and ringtone ────────────────────────────────────────────────

    private static Uri songUri(Song song) {
        // Built from the cursor id, so sharing and the ringtone need a song with a valid media
        // store id.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getCursorId());
    }

    public static void shareSingleSong(Context context, Song song) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, songUri(song));
        // Lets the receiving app read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivitySafely(context, Intent.createChooser(intent, context.getString(R.string.str_settings_share)));
    }

    public static void shareSongs(Context context, List<Song> songs) {
        if (songs == null || songs.isEmpty()) return;
        // One song goes through ACTION_SEND with a single stream. Several songs go through
        // ACTION_SEND_MULTIPLE with a uri list.
        if (songs.size() == 1) {
            shareSingleSong(context, songs.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (Song song : songs) {
            uris.add(songUri(song));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivitySafely(context, Intent.createChooser(intent, context.getString(R.string.str_settings_share)));
    }

    /** Makes the song the phone's ringtone; without the permission the settings screen opens. */
    public static void setAsRingtone(Context context, Song song) {
        if (song == null) return;
        if (!canWriteSettings(context)) {
            openWriteSettings(context);
            return;
        }
        try {
            // Runs only after the write-settings check above. A failure is logged and no toast
            // shows.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, songUri(song));
            showStringResourceToast(context, R.string.default_ringtone_success_message, "ringtone_ok");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /** The playing song as ringtone. */
    public static void setAsRingtone(Context context) {
        setAsRingtone(context, MusicPlayer.getCurrentSong());
    }

    // ── deletion and trash ──────────────────────────────────────────────────

    /**
     * Confirms, then deletes the songs' files and rows and takes them out of the queue. A null
     * title or empty content uses the default texts; onDeleted runs after the deletion.
     */
    public static void showDeleteSongsDialog(Context context, List<Song> songs, String title, String content,
                                             MaterialDialog.SingleButtonCallback onDeleted) {
        if (songs == null || songs.isEmpty()) return;
        String dialogTitle = title != null ? title : context.getString(R.string.str_mi_delete);
        String message = !TextUtils.isEmpty(content) ? content : context.getString(R.string.str_msg_confirm_delete_songs);
        // Copied when the dialog opens, so changes to the caller's selection before the click do
        // not change what is deleted.
        List<Song> toDelete = new ArrayList<>(songs);
        DialogUtils.showFullDialog(context, dialogTitle, message, true, context.getString(R.string.delete),
                (dialog, which) -> deleteSongsAsync(context, toDelete, dialog, which, onDeleted), null, null);
    }

    public static void showDeleteSongsDialogWithTitle(Context context, List<Song> songs, String title, String content) {
        showDeleteSongsDialog(context, songs, title, content, null);
    }

    public static void deleteSongsWithDefaults(Context context, List<Song> songs) {
        showDeleteSongsDialog(context, songs, null, "", null);
    }

    private static void deleteSongsAsync(Context context, List<Song> songs, MaterialDialog dialog, DialogAction which,
                                         MaterialDialog.SingleButtonCallback onDeleted) {
        // Runs after the confirm button. The dialog and which are passed through to onDeleted.
        Single.fromCallable(() -> moveSongsToTrash(songs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleted -> {
                    showDeleteResult(context, deleted, songs.size());
                    if (onDeleted != null) onDeleted.onClick(dialog, which);
                }, DebugLog::loge);
    }

    /** A delete puts the songs into the trash (ActivityTrash restores them or deletes their files). */
    private static int moveSongsToTrash(List<Song> songs) {
        // The songs leave the playing queue first, then the database marks them as trash, and
        // listeners are told the list changed. The count returned is the list's size.
        MusicPlayer.removeSongsFromQueue(songs);
        daoHelper().putSongsToTrash(songs);
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        return songs.size();
    }

    private static int deleteSongFiles(List<Song> songs) {
        MusicPlayer.removeSongsFromQueue(songs);
        // Returns the helper's count, which showDeleteResult compares with the list size.
        return daoHelper().deleteSongs(songs);
    }

    private static void showDeleteResult(Context context, int deleted, int total) {
        // Anything short of every song counts as failure. For example, 4 of 5 shows the failure
        // toast.
        if (deleted == total) {
            showStringResourceToast(context, R.string.str_msg_delete_song_ok, "del_songs_ok");
        } else {
            showStringResourceToast(context, R.string.str_msg_delete_song_failed, "del_songs_fail");
        }
    }

    /** Deletes at once, e.g. when storage access was just granted for a pending delete. */
    public static void deleteSongsPermanently(Context context, List<Song> songs) {
        // The deletion runs on the calling thread; only the toast moves to the main thread.
        int deleted = deleteSongFiles(songs);
        runOnMainThread(() -> showDeleteResult(context, deleted, songs.size()));
    }

    /** Trash: deletes the selected songs' files for good. */
    public static void showDeleteConfirmDialog(Context context, List<Song> songs) {
        List<Song> selected = new ArrayList<>(songs);
        // On confirm, the trash deletion runs on io. The count comes back in the message, and two
        // events refresh the trash and the library.
        DialogUtils.showConfirmDialog(context, R.string.str_mi_delete, R.string.str_msg_confirm_delete_permanently,
                (dialog, which) -> Single.fromCallable(() -> daoHelper().deleteSongsInTrash(selected))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deleted -> {
                            showMessage(context, context.getString(R.string.str_delper_result_tx) + " " + deleted, "del_trash");
                            EventBus.getDefault().post(new Event(EventType.TRASH_DELETE_SUCCESS));
                            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
                        }, DebugLog::loge));
    }

    /** Trash: puts the selected songs back in the library. */
    public static void showRestoreDialog(Context context, List<Song> songs) {
        List<Song> selected = new ArrayList<>(songs);
        DialogUtils.showConfirmDialog(context, R.string.str_title_restore_songs, R.string.str_msg_confirm_restore_songs,
                (dialog, which) -> Completable.fromAction(() -> daoHelper().restoreSongsOutTrash(selected))
                        .subscribeOn(Schedulers.io())
                        .subscribe(() -> { }, DebugLog::loge));
    }

    // ── tags ────────────────────────────────────────────────────────────────

    /** A copy of the song with the edited title, artist, album, genre, year and track. */
    public static Song copySongWithTags(Song song, Map<FieldKey, String> tags) {
        Parcel parcel = Parcel.obtain();
        Song copy;
        try {
            // The copy goes through the song's Parcelable form, so the original stays unchanged
            // for writeTagsToFile and the key mapping lookup.
            song.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copy = Song.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        if (tags == null) return copy;
        for (Map.Entry<FieldKey, String> entry : tags.entrySet()) {
            String value = entry.getValue();
            switch (entry.getKey()) {
                case TITLE:
                    copy.setTitle(value);
                    // The title number is recomputed so that sorting follows the new title.
                    copy.setTitleNum(parseTitleNumber(value));
                    break;
                case ARTIST:
                    copy.setArtistName(value);
                    break;
                case ALBUM:
                    copy.setAlbumName(value);
                    break;
                case GENRE:
                    copy.setGenreName(value);
                    break;
                case YEAR:
                    // For example, "1999-05" gives 1999, while text without leading digits keeps
                    // the old year.
                    copy.year = parseNumber(value, copy.year);
                    break;
                case TRACK:
                    copy.trackNumber = parseNumber(value, copy.trackNumber);
                    break;
                default:
                    break;
            }
        }
        return copy;
    }

    public static Song updateSongTags(Song song, Map<FieldKey, String> tags) {
        return copySongWithTags(song, tags);
    }

    private static int parseNumber(String value, int fallback) {
        if (value == null) return fallback;
        Matcher matcher = TITLE_NUMBER.matcher(value);
        // At most nine digits, so parseInt cannot overflow.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : fallback;
    }

    /** Writes each field into the audio file; a rejected field does not stop the others. */
    public static boolean writeTagsToFile(Song song, Map<FieldKey, String> tags) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(song.getData()));
            // A file without a tag gets a default tag for its format.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            for (Map.Entry<FieldKey, String> entry : tags.entrySet()) {
                try {
                    tag.setField(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
            // The file is written once, after all fields are set. A read or commit failure returns
            // false.
            audioFile.commit();
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    /**
     * Saves the edit; when the file needs storage access, that is asked first and the edit waits as
     * the activity's pending request.
     */
    public static void saveSongTags(Context context, Song song, Map<FieldKey, String> tags) {
        // A context that is not a BaseActivity skips the request and tries the write directly.
        if (StorageUtils.isSafRequired(context, song) && context instanceof BaseActivity) {
            ((BaseActivity) context).setPendingRequest(
                    new SongFileTask(SongFileTask.TaskType.EDITAGWIHTOUTARTWORK, song, tags));
            StorageUtils.requestSafPermission(context);
        } else {
            saveSongTagsAndRetry(context, song, tags);
        }
    }

    /** Updates the database and the player, then writes the file. */
    public static void saveSongTagsAndRetry(Context context, Song song, Map<FieldKey, String> tags) {
        Single.fromCallable(() -> {
                    // The database and the player get the edited copy before the file is written,
                    // so they show the new tags even when the write fails. The old key mapping
                    // lets the lyrics follow the song.
                    Song edited = copySongWithTags(song, tags);
                    daoHelper().updateLyricsInfoWhenEditTags(edited, song.getKeyMapping());
                    daoHelper().updateSong(edited);
                    MusicPlayer.updateSongList(Collections.singletonList(edited));
                    // Writes to the original song's file path.
                    return writeTagsToFile(song, tags);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(written -> {
                    if (written) {
                        // The event is posted only after a successful file write.
                        EventBus.getDefault().post(new Event(EventType.EDIT_TAG_SUCCESS));
                        showStringResourceToast(context, R.string.str_edit_tag_success, "edtag_ok");
                    } else {
                        showStringResourceToast(context, R.string.str_edit_tag_fail, "edtag_not");
                    }
                }, DebugLog::loge);
    }

    // ── widgets ─────────────────────────────────────────────────────────────

    /** The provider singleton of that widget size. */
    public static BaseMusicWidget getWidgetInstance(AppWidgetSize size) {
        try {
            // Each widget class must have a static getInstance. A reflection failure returns null.
            return (BaseMusicWidget) size.getWidgetClass().getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /** True when a widget of that size is on the home screen. */
    public static boolean isWidgetAdded(AppWidgetSize size) {
        BaseMusicWidget widget = getWidgetInstance(size);
        // A null widget or a missing app context counts as not added.
        return widget != null && BaseApplication.appContext != null && widget.hasWidgets(BaseApplication.appContext);
    }

    /** Asks the launcher to pin the widget, or shows how to add it by hand. */
    public static void requestWidgetPin(Context context, FragmentManager fragmentManager, AppWidgetSize size) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Pinning needs API 26 and a launcher that supports it. Otherwise a guide dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported()) {
            manager.requestPinAppWidget(new ComponentName(context, size.getWidgetClass()), null, null);
        } else {
            AddWidgetGuideDialog.factory.create().show(fragmentManager, "AddWidgetGuideDialog");
        }
    }

    /** Sends an update to every widget on the home screen. */
    public static void updateAllAppWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetSize size : AppWidgetSize.values()) {
            ComponentName provider = new ComponentName(context, size.getWidgetClass());
            int[] ids = manager.getAppWidgetIds(provider);
            // One broadcast per size, and only for providers that have placed widgets. Each
            // broadcast carries that provider's own ids.
            if (ids != null && ids.length > 0) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setComponent(provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }
}
