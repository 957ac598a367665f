/*
 * Lazily created singleton over the default SharedPreferences of the application context, exposing
 * typed getters and setters for playback, notification and playlist-interval options. Setters
 * write with apply, so the in-memory value updates at once and the disk write happens in the
 * background. The added and deleted intervals are day counts in which 100000 is treated as
 * forever. The cutoff methods turn a count into an epoch-seconds boundary aligned to local
 * midnight, and the label and summary methods map it to display strings. Changing the added
 * interval also posts an EventBus event.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.event.Event;
import app.event.EventType;
import com.obralix.music.mp3.mp3player.R;
import org.greenrobot.eventbus.EventBus;

public final class AppSettings {
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static AppSettings instance;

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            // Storing the application context keeps the static instance from holding on to a
            // shorter-lived caller context.
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setClearNotificationWhenQuit(boolean enabled) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("clear_notification_when_quit", enabled);
        edit.apply();
    }


    public void setLastAddedInterval(int days) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("last_added_interval", days);
        edit.apply();

        // The event is posted after apply, and apply has already updated the in-memory value, so
        // subscribers that read getLastAddedInterval see the new days.
        EventBus.getDefault().post(new Event(EventType.OPTION_TIME_CUTOFF_UPDATED));
    }

    public final void setPlaylistIntervalCustom(boolean custom) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("PLAYLIST_INTERVAL_CUSTOM", custom);
        edit.apply();
    }

    public void setLastDeletedInterval(int days) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("last_deleted_interval", days);
        edit.apply();
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public final boolean isAlbumArtOnLockscreen() {
        return this.prefs.getBoolean("album_art_on_lockscreen", true);
    }

    public final boolean isAudioDucking() {
        return this.prefs.getBoolean("audio_ducking", true);
    }

    public final boolean isBlurredAlbumArt() {
        return this.prefs.getBoolean("blurred_album_art", false);
    }

    public final boolean isClassicNotification() {
        return this.prefs.getBoolean("classic_notification", false);
    }

    public boolean isClearNotificationWhenQuit() {
        return this.prefs.getBoolean("clear_notification_when_quit", false);
    }

    public final boolean isColoredNotification() {
        return this.prefs.getBoolean("colored_notification", true);
    }

    /**
     * The result is in seconds: now minus the seconds since local midnight minus days times 86400,
     * which is the start of the day that many days back. Example: at 10:00:00 with days 7, the
     * method subtracts 36000 plus 604800, giving 640800 seconds. Days 1 is mapped to 0, so "1"
     * means since today's midnight.
     */
    public  long getAddedCutoffMillis() {
        TimeOfDayClock timeClock = new TimeOfDayClock();
        int days = getLastAddedInterval();
        if (days == 1) {
            days = 0;
        }
        return (System.currentTimeMillis() / 1000) -
                (timeClock.getMillisOfDay() / 1000 + (((long) days) * 86400));
    }

    public int getLastAddedInterval() {
        // Defaults to 90 days when nothing has been stored.
        return this.prefs.getInt("last_added_interval", 90);
    }

    public String getAddedIntervalLabel(Context context) {
        String label;
        int lastAddedInterval = getLastAddedInterval();
        // In custom mode the raw day count is shown without mapping it to a preset name.
        if (!isPlaylistIntervalCustom()) {
            switch (lastAddedInterval) {
                case 1:
                    label = context.getString(R.string.today);
                    break;
                case 7:
                    label = context.getString(R.string.this_week);
                    break;
                case 30:
                    label = context.getString(R.string.this_month);
                    break;
                case 90:
                    label = context.getString(R.string.past_3_month);
                    break;
                case 180:
                    label = context.getString(R.string.past_6_month);
                    break;
                // 100000 maps to the forever string. Any unlisted count, including 365, falls to
                // the default branch and is shown as a plain number.
                case 100000:
                    return context.getString(R.string.forever);
                default:
                    return String.valueOf(lastAddedInterval);
            }
        } else {
            return String.valueOf(lastAddedInterval);
        }
        return label;
    }

    /**
     * In custom mode the argument is built as the custom string, the count and a unit word, for
     * example 45 followed by the plural days string. A count of 1 or less uses the singular unit.
     * The result is then formatted into track_limit_format.
     */
    public String getAddedIntervalSummary(Context context) {
        int dayUnitRes;
        if (isPlaylistIntervalCustom()) {
            Object[] formatArgs = new Object[1];
            StringBuilder builder = new StringBuilder();
            builder.append(context.getString(R.string.custom));
            builder.append(" ");
            int lastAddedInterval = getLastAddedInterval();
            builder.append(lastAddedInterval);
            builder.append(" ");
            if (lastAddedInterval > 1) {
                dayUnitRes = R.string.days;
            } else {
                dayUnitRes = R.string.day;
            }
            builder.append(context.getString(dayUnitRes));
            formatArgs[0] = builder.toString();
            return String.format(context.getString(R.string.track_limit_format), formatArgs);
        }
        // The nested conditional tests 1, 7, 30, 90, 180, 365 and 100000 in that order. Any other
        // count with custom mode off falls through to the custom string.
        return String.format(context.getString(R.string.track_limit_format), !isAddedInterval1Day() ? !isAddedInterval7Days() ? !isAddedInterval30Days() ? !isAddedInterval90Days() ? !isAddedInterval180Days() ? !isAddedInterval365Days() ? !isAddedIntervalForever() ? context.getString(R.string.custom) : context.getString(R.string.forever) : context.getString(R.string.this_year) : context.getString(R.string.past_6_month) : context.getString(R.string.past_3_month) : context.getString(R.string.this_month) : context.getString(R.string.this_week) : context.getString(R.string.today));
    }

    public int getLastDeletedInterval() {
        // Defaults to 100000, the forever value.
        return this.prefs.getInt("last_deleted_interval", 100000);
    }

    /**
     * Same midnight-aligned epoch-seconds computation as getAddedCutoffMillis, applied to the
     * deleted interval.
     */
    public  long getDeletedCutoffMillis() {
        TimeOfDayClock timeClock = new TimeOfDayClock();
        int days = getLastDeletedInterval();
        if (days == 1) {
            days = 0;
        }
        return (System.currentTimeMillis() / 1000) -
                (timeClock.getMillisOfDay() / 1000 + (((long) days) * 86400));
    }


    public boolean isAddedInterval180Days() {
        return 180 == getLastAddedInterval();
    }

    public boolean isAddedInterval30Days() {
        return 30 == getLastAddedInterval();
    }

    public boolean isAddedInterval7Days() {
        return 7 == getLastAddedInterval();
    }

    public boolean isAddedInterval90Days() {
        return 90 == getLastAddedInterval();
    }

    public boolean isAddedIntervalForever() {
        return 100000 == getLastAddedInterval();
    }

    public boolean isAddedInterval365Days() {
        return 365 == getLastAddedInterval();
    }

    public final boolean isPlaylistIntervalCustom() {
        return this.prefs.getBoolean("PLAYLIST_INTERVAL_CUSTOM", false);
    }

    public boolean isAddedInterval1Day() {
        return 1 == getLastAddedInterval();
    }

    public boolean isDeletedInterval2Days() {
        return 2 == getLastDeletedInterval();
    }

    public boolean isDeletedInterval7Days() {
        return 7 == getLastDeletedInterval();
    }

    public boolean isDeletedIntervalForever() {
        return 100000 == getLastDeletedInterval();
    }

    public boolean isDeletedInterval1Day() {
        return 1 == getLastDeletedInterval();
    }


    /**
     * Pair each registration with unregisterListener, using the same listener instance.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

}
