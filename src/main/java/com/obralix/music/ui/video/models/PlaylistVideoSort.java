/*
 * Memberless marker annotation, kept at runtime so reflection can see it.
 */
package com.obralix.music.ui.video.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PlaylistVideoSort {
}
