/*
 * Fills the ServiceConnection role for a service binding without reacting to it.
 */
package com.obralix.music.ui.video.player

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

// ═══════════════════════════════════════════════════════════
// External ServiceConnections
// ═══════════════════════════════════════════════════════════

/** Service connection that ignores connect and disconnect events */
internal class PlaybackConnection : ServiceConnection {
    /**
     * Both callbacks are empty, so connecting or disconnecting changes no state and never reaches
     * the player.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
    override fun onServiceDisconnected(name: ComponentName?) {}
}
