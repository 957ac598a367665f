/*
 * Runs player commands on the looper it is given: handleMessage maps each msg.what code to one
 * PlayerHelper call and unpacks msg.obj by its runtime type. For codes 0, 3, 4, 5, 6 and 8, a
 * payload of the wrong type is dropped. For the Boolean flags of codes 1, 2 and 7, it is read as
 * false. Codes 9 and 10 carry no payload, and any other code is ignored. The surface last attached
 * through code 5 or 8 is remembered, so that code 6 detaches only that same surface.
 */
package com.obralix.music.ui.video.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.lang.ref.WeakReference;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerMessageHandler extends Handler {
    public static final Companion Companion = new Companion(null);
    private final VideoPlayerManager.PlayerHelper playerHelper;
    /**
     * Weak, so this handler never keeps a surface reachable. It starts empty, so a detach that
     * arrives before any attach is ignored.
     */
    private WeakReference<Surface> surfaceRef;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public PlayerMessageHandler(VideoPlayerManager.PlayerHelper playerHelper, Looper looper) {
        super(looper);
        this.playerHelper = playerHelper;
        this.surfaceRef = new WeakReference<>(null);
    }

    private final Surface getSurface() {
        return (Surface) this.surfaceRef.get();
    }

    private final void setSurface(Surface surface) {
        this.surfaceRef = new WeakReference<>(surface);
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        int what = msg.what;
        Pair pair = null;
        VideoPlayerManager.ReleaseToken releaseToken = null;
        switch (what) {
            case 0:
                Object loadArg = msg.obj;
                Boolean bool = loadArg instanceof Boolean ? (Boolean) loadArg : null;
                if (bool != null) {
                    this.playerHelper.loadVideo(bool.booleanValue());
                    return;
                }
                return;
            case 1:
                VideoPlayerManager.PlayerHelper startHelper = this.playerHelper;
                Object startArg = msg.obj;
                if (!(startArg instanceof Boolean)) {
                    startArg = null;
                }
                // areEqual accepts null, so a missing or non-Boolean payload becomes false instead
                // of throwing.
                startHelper.startDefault(Intrinsics.areEqual((Boolean) startArg, Boolean.TRUE));
                return;
            case 2:
                VideoPlayerManager.PlayerHelper pauseHelper = this.playerHelper;
                Object pauseArg = msg.obj;
                if (!(pauseArg instanceof Boolean)) {
                    pauseArg = null;
                }
                pauseHelper.pauseDefault(Intrinsics.areEqual((Boolean) pauseArg, Boolean.TRUE));
                return;
            case 3:
                Object tokenArg = msg.obj;
                if (tokenArg instanceof VideoPlayerManager.ReleaseToken) {
                    releaseToken = (VideoPlayerManager.ReleaseToken) tokenArg;
                }
                if (releaseToken != null) {
                    this.playerHelper.releasePlayer(releaseToken);
                    return;
                }
                return;
            case 4:
                Object seekArg = msg.obj;
                if (seekArg instanceof Pair) {
                    pair = (Pair) seekArg;
                }
                if (pair != null) {
                    // Expects Pair(position, flag): Pair(5000, true) becomes seekTo(5000, true).
                    // The second element is cast to Boolean and may be null.
                    this.playerHelper.seekTo(((Number) pair.getFirst()).intValue(), (Boolean) pair.getSecond());
                    return;
                }
                return;
            case 5:
            case 8:
                Object surfaceArg = msg.obj;
                if (surfaceArg instanceof Pair) {
                    pair = (Pair) surfaceArg;
                }
                if (pair != null) {
                    // Expects Pair(surface, callback). The helper receives both, and the surface
                    // is then recorded for the identity check in code 6.
                    Surface surface = (Surface) pair.component1();
                    Function0 callback = (Function0) pair.component2();
                    this.playerHelper.setSurface2(surface, callback);
                    setSurface(surface);
                    return;
                }
                return;
            case 6:
                Object detachArg = msg.obj;
                Surface detachedSurface = detachArg instanceof Surface ? (Surface) detachArg : null;
                // Only detach if the surface being destroyed is the one currently attached
                if (detachedSurface != null && getSurface() == detachedSurface) {
                    this.playerHelper.detachSurface(null);
                    // The recorded surface is cleared after detaching, so a repeated destroy
                    // message for it does nothing.
                    setSurface(null);
                    return;
                }
                return;
            case 7:
                VideoPlayerManager.PlayerHelper muteHelper = this.playerHelper;
                Object muteArg = msg.obj;
                if (!(muteArg instanceof Boolean)) {
                    muteArg = null;
                }
                // Read the same way as codes 1 and 2: only Boolean.TRUE mutes.
                muteHelper.setMuted(Intrinsics.areEqual((Boolean) muteArg, Boolean.TRUE));
                return;
            case 9:
                this.playerHelper.deferSeek();
                return;
            case 10:
                this.playerHelper.resumeIfNeeded();
                return;
            default:
                return;
        }
    }
}
