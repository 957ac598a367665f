/*
 * Serializable summary of one folder: its path, an optional display name and a count. Only the
 * path is null-checked at construction. getName turns a missing name into an empty string, so
 * callers never need their own null check.
 */
package com.obralix.music.ui.video.models;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class VideoFolder implements Serializable {
    private final int count;
    private final String folderName;
    private final String folderPath;

    public VideoFolder(String folderPath, String folderName, int count) {
        Intrinsics.checkNotNullParameter(folderPath, "folderPath");
        this.folderPath = folderPath;
        this.folderName = folderName;
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getFolderPath() {
        return this.folderPath;
    }

    public final String getName() {
        String folderName = this.folderName;
        return folderName == null ? "" : folderName;
    }
}
