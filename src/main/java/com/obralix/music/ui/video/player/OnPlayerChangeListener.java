/*
 * Defines one callback that receives an integer event code and an optional payload. A static
 * helper forwards to it, passing null as the payload when mask bit 2 is set, and throws instead if
 * given a non-null handler.
 */
package com.obralix.music.ui.video.player;

public interface OnPlayerChangeListener {

    // Default-argument bridge: bit 2 of the mask makes data default to null
    final class OnChangeDefaults {
        public static void onChange(OnPlayerChangeListener listener, int event, Object data, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onChange");
            }
            listener.onChange(event, (mask & 2) != 0 ? null : data);
        }
    }

    void onChange(int event, Object data);
}
