package com.obralix.music.ui.main;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * Restarts the drawable when its animation ends, so it keeps looping.
 */
public final class VectorEndCallback extends Animatable2Compat.AnimationCallback {
  VectorEndCallback() {
  }

  @Override
  public void onAnimationEnd(Drawable drawable) {
    // Restarts any Animatable passed in, so the loop continues until the driver unregisters this
    // callback.
    if (drawable instanceof Animatable) {
      ((Animatable)drawable).start();
    }
  }
}
