/*
 * Returns true only for a non-null context on API levels above Lollipop (22 and up), for a user
 * who is not premium.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import billing.PremiumManager;

public class FeatureGate {

    public static boolean isFeatureAvailable(Context context) {
        if (context == null) {
            return false;        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return false;        }

        return !PremiumManager.Companion.getInstance(context).isPremium();
    }

}
