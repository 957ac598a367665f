/*
 * Holds one compile-time flag, fixed at false.
 */
package adsconfig;

public final class FeatureFlags {

    public static final boolean enabled = false;

}
