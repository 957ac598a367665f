package com.obralix.music.ui.main;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

/**
 * Restarts the drawable when its animation ends, so it keeps looping.
 */
public final class Animatable2EndCallback extends Animatable2.AnimationCallback {
  Animatable2EndCallback() {
  }

  @Override
  public void onAnimationEnd(Drawable drawable) {
    // Restarting from the drawable's own end event keeps it looping until stop2 unregisters this
    // callback.
    if (drawable instanceof Animatable) {
      ((Animatable)drawable).start();
    }
  }
}
