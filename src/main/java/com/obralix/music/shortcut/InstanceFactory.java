/*
 * No-argument function that creates a ShortcutDataLoader; the loader's lazy instance value calls
 * it once, so getInstance hands out one shared loader.
 */
package com.obralix.music.shortcut;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class InstanceFactory extends Lambda<ShortcutDataLoader> implements Function0<ShortcutDataLoader> {
	public static final InstanceFactory instance = new InstanceFactory();

	InstanceFactory() {
		super(0);
	}

	@NonNull
	@Override
	public final ShortcutDataLoader invoke() {
		return new ShortcutDataLoader();
	}
}
