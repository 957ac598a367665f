/*
 * Zero-argument Kotlin function object that builds a new Gson on each call; the shared INSTANCE
 * serves as a lazy initializer.
 */
package com.obralix.music.ui.video.player;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonFactory INSTANCE = new GsonFactory();

    GsonFactory() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }
}
