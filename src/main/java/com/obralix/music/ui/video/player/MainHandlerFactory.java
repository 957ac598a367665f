/*
 * Zero-argument function that returns a new Handler on the main looper, so anything posted through
 * it runs on the UI thread; as a lazy initializer it runs once per holder.
 */
package com.obralix.music.ui.video.player;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class MainHandlerFactory extends Lambda<Handler> implements Function0<Handler> {
    public static final MainHandlerFactory INSTANCE = new MainHandlerFactory();

    MainHandlerFactory() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
