package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.icu.text.AlphabeticIndex;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the app language chosen in the settings and gives contexts whose resources use it.
 * The language is a code from key_language_support ("en", "pt-BR" ...) or DEVICE_LANGUAGE, which
 * follows the device.
 */
public final class AppContextProvider {

    public static final String DEVICE_LANGUAGE = "auto";

    private static final String KEY_APP_LANGUAGE = "KEY_APP_LANGUAGE";

    /** The index letters of the app language, set by applyLocale; read by the section index. */
    public static String[] supportedLanguages;

    private static Context context;

    private AppContextProvider() {
    }

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_APP_LANGUAGE, DEVICE_LANGUAGE);
    }

    public static String getCurrentLanguage(Context context) {
        return getLanguage(context);
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_APP_LANGUAGE, language);
    }

    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /** The locale of the chosen language; the device's locale for DEVICE_LANGUAGE. */
    private static Locale getAppLocale(Context context) {
        String language = getLanguage(context);
        if (TextUtils.isEmpty(language) || DEVICE_LANGUAGE.equalsIgnoreCase(language)) {
            return getLocale(Resources.getSystem());
        }
        String[] parts = language.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }

    /** A context over base whose resources use the app language. */
    public static Context wrap(Context base) {
        if (base == null) {
            return null;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(getAppLocale(base));
        return base.createConfigurationContext(configuration);
    }

    public static Context get(Context context) {
        return wrap(context);
    }

    public static Context getLocalizedContext(Context context) {
        return wrap(context);
    }

    /** The context stored by setContext, else a localized context over the given one. */
    public static Context getContext(Context context) {
        return AppContextProvider.context != null ? AppContextProvider.context : wrap(context);
    }

    public static void setContext(Context context) {
        AppContextProvider.context = context;
    }

    public static void init(Context context) {
        applyLocale(context);
    }

    /** Switches the resources of this context to the app language in place. */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Locale locale = getAppLocale(context);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<String> letters = new ArrayList<>();
            for (String label : new AlphabeticIndex<String>(locale).getBucketLabels()) {
                if (label.length() == 1) {
                    letters.add(label);
                }
            }
            supportedLanguages = letters.toArray(new String[0]);
        }
    }

    /** Called when the device configuration changes: the app keeps its own language. */
    public static void applyConfiguration(Context context) {
        applyLocale(context);
    }
}
