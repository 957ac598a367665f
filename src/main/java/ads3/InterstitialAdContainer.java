package ads3;

/**
 * Adds no members; it differs from AdContainer only in its type.
 */
public final class InterstitialAdContainer extends AdContainer {
}
