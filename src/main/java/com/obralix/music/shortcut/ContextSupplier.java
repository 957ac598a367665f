/*
 * No-argument function returning BaseApplication.appContext; ShortcutDataLoader wraps its shared
 * instance in a lazy value, which reads the context once and keeps it.
 */
package com.obralix.music.shortcut;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obralix.music.BaseApplication;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ContextSupplier extends Lambda<Context> implements Function0<Context> {
	public static final ContextSupplier instance = new ContextSupplier();

	ContextSupplier() {
		super(0);
	}

	@NonNull
	@Override
	public final Context invoke() {
		return BaseApplication.appContext;
	}
}
