/*
 * One-argument function that handles each boolean from VideoFeatureManager's merged checks. A true
 * value resets the video suggestion preference, posts VIDEO_FEATURE_SUGGESTED_OFF on the default
 * EventBus and clears the shared disposables.
 */
package app.video2;

import android.content.Context;

import app.event.EventType;

import com.obralix.music.data.local.preference.PreferenceHelper;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;

final class SuggestionOffHandler extends Lambda implements Function1 {
    final Context context;

    final CompositeDisposable disposables;

    SuggestionOffHandler(Context context, CompositeDisposable disposables) {
        super(1);
        this.context = context;
        this.disposables = disposables;
    }

    public final void turnOffSuggestions(Boolean shouldTrigger) {
        // False returns at once; a null value throws NullPointerException when unboxed.
        if (!shouldTrigger) {
            return;
        }

        PreferenceHelper.resetVideoFeatureSuggested(context);
        EventBus.getDefault().post(EventType.VIDEO_FEATURE_SUGGESTED_OFF);

        // Clearing disposes the subscription held there, so later values from the same call are
        // not handled.
        disposables.clear();
    }

    @Override
    public Object invoke(Object obj) {
        turnOffSuggestions((Boolean) obj);
        return Unit.INSTANCE;
    }
}
