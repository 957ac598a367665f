/*
 * Decides, off the main thread, whether the video feature suggestion should be switched off. Four
 * boolean checks run on the io scheduler and are merged, and each value is delivered on the main
 * thread to a SuggestionOffHandler. On the first true value, that handler resets the preference,
 * posts VIDEO_FEATURE_SUGGESTED_OFF and clears the subscription. An exception in any check ends
 * the stream and is logged through ErrorLogger.
 */
package app.video2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.ApplicationModule;
import app.locale.LocaleItem;

import com.obralix.music.data.local.preference.PreferenceHelper;

import io.reactivex.Observable;
import rx.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Objects;

/**
 * Turns the video feature suggestion off once one of its conditions holds.
 */
public final class VideoFeatureManager {

    /**
     * Shared by all calls; it only serializes building and subscribing the stream, not the checks
     * themselves, which run later on the io scheduler.
     */
    private static final Object lock = new Object();

    public static final VideoFeatureManager INSTANCE = new VideoFeatureManager();

    private VideoFeatureManager() {
        // Private constructor to enforce singleton pattern
    }

    /**
     * Evaluates the conditions in the background and turns the suggestion off when one of them holds.
     */
    public void updateFeatureStatus(Context context) {
        // When isVideoFeatureSuggested is false, return before building anything.
        if (!PreferenceHelper.isVideoFeatureSuggested(context)) {
            return;
        }

        synchronized (lock) {
            // A fresh container for each call; the handler clears it, which disposes only this
            // call's subscription.
            CompositeDisposable disposables = new CompositeDisposable();
            // Each callable yields one boolean, and a single true value is enough to switch the
            // suggestion off.
            Observable<Boolean> results = Observable.merge(
                            Observable.fromCallable(() -> {
                                boolean hasPermission;
                                // Below Android 13 the READ_MEDIA_VIDEO check is skipped and
                                // counts as false.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    hasPermission = ContextCompat.checkSelfPermission(context,
                                            android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                                } else {
                                    hasPermission = false;
                                }

                                if (!hasPermission) {
                                    // Otherwise check the grid and sort preferences
                                    boolean isGridMode = PreferenceHelper.isGridVideo(context);
                                    // Example: grid off, sort-by value 1 and ascending →
                                    // isDateAscending is true and the result is false; grid on, or
                                    // any other sort → true.
                                    boolean isDateAscending = PreferenceHelper.getVideoSortBy(context) == 1
                                            && PreferenceHelper.isVideoSortAscending(context);
                                    hasPermission = isGridMode || !isDateAscending;
                                }

                                if (!hasPermission) {
                                    // Otherwise check whether the enabled tab of kind 39 is the current tab
                                    List<LocaleItem> tabItems = PreferenceHelper.getTabOrderItems(context);
                                    // A null list throws here; the error ends the merged stream
                                    // and is logged.
                                    Objects.requireNonNull(tabItems);

                                    LocaleItem videoTab = null;
                                    if (!tabItems.isEmpty()) {
                                        // The first enabled item with kind 39 is used; an empty
                                        // list or no match leaves the result false.
                                        for (LocaleItem item : tabItems) {
                                            if (item.isEnabled() && item.kind == 39) {
                                                videoTab = item;
                                                break;
                                            }
                                        }
                                    }

                                    if (videoTab != null) {
                                        // True only when the saved current tab position equals
                                        // that item's position.
                                        hasPermission = PreferenceHelper.getCurrentTabPosition(context) == videoTab.position;
                                    }
                                }
                                return hasPermission;
                            }),
                            Observable.fromCallable(() -> {
                                // The other three checks pass booleans from the settings object
                                // and the database helper through as they are.
                                return ApplicationModule.getInstance().getSettings().hasVideos();
                            }),
                            Observable.fromCallable(() -> {
                                return ApplicationModule.getInstance()
                                        .getGreenDaoHelperOrInit(context)
                                        .hasAnyRecords(false);
                            }),
                            Observable.fromCallable(() -> {
                                return ApplicationModule.getInstance().getSettings().hasVideoFolders();
                            }))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
            // The handler receives the container so it can end this subscription on the first true
            // value.
            Function1 onResult = new SuggestionOffHandler(context, disposables);
            // An error from any check terminates the merged stream; values delivered before it
            // still count.
            disposables.add(results.subscribe(
                    result -> onResult.invoke(result),
                    error -> ErrorLogger.INSTANCE.invoke(error)
            ));
        }
    }
}
