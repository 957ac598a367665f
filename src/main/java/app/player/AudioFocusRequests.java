/*
 * Static helper returning a new AudioFocusRequest.Builder for the given focus duration hint.
 */
package app.player;

import android.media.AudioFocusRequest;

public final class AudioFocusRequests {
    public static AudioFocusRequest.Builder newBuilder(int durationHint) {
        return new AudioFocusRequest.Builder(durationHint);
    }
}
