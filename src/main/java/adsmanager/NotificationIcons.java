/*
 * Holds the small icon resource id for the helper's notifications.
 */
package adsmanager;

public final class NotificationIcons {
    public static final int smallIcon = 2131231544;
}
