package com.obralix.music.shortcut;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obralix.music.BaseApplication;

import functions.Function0;

import runtime.LambdaBase;

final class ContextSupplier extends LambdaBase<Context> implements Function0<Context> {
	public static final ContextSupplier instance = new ContextSupplier();

	ContextSupplier() {
		super(0);
	}

	@NonNull
	@Override
	public final Context invoke() {
		// Returns BaseApplication.appContext as read at call time. It is the factory behind
		// contextLazy.
		return BaseApplication.appContext;
	}
}
