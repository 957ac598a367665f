/*
 * Enumerates feature identifiers, each tied to a lowercase string key, and maps such strings back
 * to constants. Lookup goes through a single Companion instance that compares the input against
 * each constant's key in declaration order using Kotlin's null-safe Intrinsics.areEqual, so a null
 * key fails every match. Any unmatched key, including null, resolves to APP_ICON.
 */
package app.feature;

import kotlin.jvm.internal.Intrinsics;

public enum FeatureKey {
    APP_ICON         ("app_icon"      ),
    WIDGET           ("widget"        ),
    SHORTCUT         ("shortcut"      ),
    CHANGE_LANGUAGE  ("change_language"),
    APP_SHORTCUT     ("app_shortcut"  ),
    NOTIFICATION     ("notification"  ),
    NOTIFICATION_RECOMMEND("notification_recommend"),
    VIDEO_NOTIFICATION("video_notification"),
    LOCK_SCREEN      ("lock_screen"   ),
    FLOAT_PLAYER      ("float_player"   ),
    CHANGE_THEME     ("change_theme"  );

    /**
     * Companion singleton; the private constructor leaves this field as its only instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * String form matched by fromKey; all eleven keys are distinct, so lookup is unambiguous.
     */
    private final String key;

    FeatureKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Delegates to the companion and never returns null, since unknown input becomes APP_ICON.
     */
    public static FeatureKey fromKey(String key) {
        return FeatureKey.Companion.findByKey(key);
    }

    public static final class Companion {
        private Companion() {
        }

        // Unknown keys fall back to APP_ICON
        public FeatureKey findByKey(String key) {
            // Each branch compares against a constant's own getKey(), so editing a key string
            // keeps lookup in step, but a new constant needs its own branch or it maps to
            // APP_ICON. E.g. "widget" matches the second test and returns WIDGET, while "Widget"
            // matches none because comparison is case-sensitive.
            if (Intrinsics.areEqual(key, FeatureKey.APP_ICON.getKey())) {
                return APP_ICON;
            } else if (Intrinsics.areEqual(key, FeatureKey.WIDGET.getKey())) {
                return WIDGET;
            } else if (Intrinsics.areEqual(key, FeatureKey.SHORTCUT.getKey())) {
                return SHORTCUT;
            } else if (Intrinsics.areEqual(key, FeatureKey.CHANGE_LANGUAGE.getKey())) {
                return CHANGE_LANGUAGE;
            } else if (Intrinsics.areEqual(key, FeatureKey.APP_SHORTCUT.getKey())) {
                return APP_SHORTCUT;
            } else if (Intrinsics.areEqual(key, FeatureKey.NOTIFICATION.getKey())) {
                return NOTIFICATION;
            } else if (Intrinsics.areEqual(key, FeatureKey.NOTIFICATION_RECOMMEND.getKey())) {
                return NOTIFICATION_RECOMMEND;
            } else if (Intrinsics.areEqual(key, FeatureKey.VIDEO_NOTIFICATION.getKey())) {
                return VIDEO_NOTIFICATION;
            } else if (Intrinsics.areEqual(key, FeatureKey.LOCK_SCREEN.getKey())) {
                return LOCK_SCREEN;
            } else {
                if (Intrinsics.areEqual(key, FeatureKey.FLOAT_PLAYER.getKey())) {
                    return FLOAT_PLAYER;
                } else if (Intrinsics.areEqual(key, FeatureKey.CHANGE_THEME.getKey())) {
                    return CHANGE_THEME;
                } else {
                    return APP_ICON;
                }
            }
        }
    }
}
