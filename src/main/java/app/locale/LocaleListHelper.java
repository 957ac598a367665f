/*
 * Wraps an array of Locale objects in an Android LocaleList.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListHelper {
    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
