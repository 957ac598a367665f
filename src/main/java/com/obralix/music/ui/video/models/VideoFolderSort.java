/*
 * Memberless marker annotation, kept only in source and dropped when compiled.
 */
package com.obralix.music.ui.video.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoFolderSort {
}
