/*
 * Lazily builds a SongScanner for an AudioSettingSubView. invoke reads the view's context and
 * composite disposable through the view's static accessors, and passes the view itself as the
 * third argument.
 */
package com.obralix.music.ui.settings.subView;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import com.obralix.music.helper.SongScanner;

final class AudioHelperInitializer extends Lambda<SongScanner> implements Function0<SongScanner> {

    final AudioSettingSubView audioView;

    AudioHelperInitializer(AudioSettingSubView audioView) {
        super(0);
        this.audioView = audioView;
    }

    @Override
    public final SongScanner invoke() {
        Context mContext = AudioSettingSubView.getContextOf(audioView);
        // A null context raises Kotlin's uninitialized-property error for mContext, so the scanner
        // is not constructed without a context.
        if (mContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            mContext = null;
        }
        return new SongScanner(mContext, AudioSettingSubView.getCompositeDisposable(audioView), audioView);
    }
}
