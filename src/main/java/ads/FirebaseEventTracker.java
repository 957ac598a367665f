/*
 * Sends analytics events to Firebase through static methods on a singleton. Button clicks go from
 * logButtonClick to sendClickBtnEvent, which joins the screen, an optional popup and the button
 * into one event name. It hands that name to reportEvent together with the seconds since the
 * previous click, a time kept in static state shared by all callers. logFirebaseEvent and
 * logExtraValueEvent send one named event with at most one string parameter, and only after its
 * gate checks pass. Every public method catches and prints its own exceptions, so callers never
 * see a failure.
 */
package ads;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obralix.music.BaseApplication;
import com.obralix.music.ui.video.models.events.ClickBtnEv;
import com.obralix.music.ui.video.models.events.GeneralClickEvent;

import kotlin.collections.CollectionsKt;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;

import java.util.List;

import adsconfig.FeatureFlags;

@SuppressLint("LogNotTimber")
public final class FirebaseEventTracker {
    public static final FirebaseEventTracker INSTANCE = new FirebaseEventTracker();
    /**
     * Elapsed-realtime milliseconds of the last click passed to sendClickBtnEvent; zero means no
     * click has been seen yet.
     */
    private static long lastClickElapsedTime;

    private FirebaseEventTracker() {
    }

    public static final void logButtonClick(String screenName, String buttonName, String popupName) {
        try {
            // The click is dropped silently unless both the screen and button names are non-empty;
            // the popup name is not checked here.
            if (screenName != null && screenName.length() != 0) {
                if (buttonName != null && buttonName.length() != 0) {
                    sendClickBtnEvent(new GeneralClickEvent(screenName, buttonName, popupName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void sendClickBtnEvent(ClickBtnEv event) {
        try {
            // On the first click the baseline is set to now, so the first event reports zero
            // seconds.
            if (FirebaseEventTracker.lastClickElapsedTime == 0L) {
                FirebaseEventTracker.lastClickElapsedTime = SystemClock.elapsedRealtime();
            }

            // Integer division truncates: a previous click at 10,000 ms and this one at 14,500 ms
            // give 4 seconds.
            int elapsedClickSeconds = (int) ((SystemClock.elapsedRealtime() - FirebaseEventTracker.lastClickElapsedTime) / 1000);
            FirebaseEventTracker.lastClickElapsedTime = SystemClock.elapsedRealtime();
            // With screen "home", popup "rate" and button "play" the name is "home_rate_play"; an
            // empty popup gives "home_play".
            String popupSuffix = event.getPopupName().length() > 0 ? "_" + event.getPopupName() : "";
            String eventName = event.getScreenName() + popupSuffix + "_" + event.getButtonName();

            reportEvent("click_btn_ev", CollectionsKt.mutableListOf(new Pair[]{
                    new Pair<>("click_btn_ev_name", eventName),
                    new Pair<>("click_btn_ev_time", elapsedClickSeconds)
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void reportEvent(String eventName, List<Pair<String, Object>> parameters) {
    }

    public static final void logFirebaseEvent(String eventName, Pair<String, String> param) {
        try {
            String paramKey = param != null ? (String) param.getFirst() : null;
            String paramValue = param != null ? (String) param.getSecond() : null;
            // The debug line is written before any gate, so it appears even for events that are
            // never sent.
            Log.d("FirebaseEvents", ".\neventName: " + eventName + "\nparamKey: " + paramKey + "\nparamValue: " + paramValue);
            // While the feature flag is on, nothing is sent to Firebase.
            if (FeatureFlags.enabled) {
                return;
            }
            BaseApplication app = BaseApplication.getInstance();
            if (app == null) {
                return;
            }
            // Reads false while remote config has not been initialised, so events sent before that
            // are skipped.
            if (!RemoteAdsConfig.Companion.getInstance().isFirebaseEventsEnabled()) {
                return;
            }
            Ref.ObjectRef<Bundle> bundle = new Ref.ObjectRef<>();
            // Without a parameter the event is logged with a null bundle, meaning no parameters.
            if (param != null) {
                Bundle bundleData = new Bundle();
                bundleData.putString((String) param.getFirst(), (String) param.getSecond());
                bundle.element = bundleData;
            }
            Bundle eventBundle = bundle.element;
            FirebaseAnalytics.getInstance(app).logEvent(eventName, eventBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ghi log sự kiện Firebase kèm tham số extra_value
     */
    public static final void logExtraValueEvent(String eventName, String extraValue) {
        try {
            logFirebaseEvent(eventName, new Pair<>("extra_value", extraValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
