/*
 * Zero-argument function that builds a SubtitleHelper through its marker constructor; the helper's
 * singleton lazy calls it once for the shared instance.
 */
package com.obralix.music.ui.video.player;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class InstanceFactory extends Lambda<SubtitleHelper> implements Function0<SubtitleHelper> {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    InstanceFactory() {
        super(0);
    }

    @Override
    public final SubtitleHelper invoke() {
        return new SubtitleHelper(null);
    }
}
