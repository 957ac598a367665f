package com.obralix.music.data.models;

import android.graphics.Bitmap;

/**
 * The cover to save for an album when tags are written; a null artwork removes the cover.
 */
public class ArtworkInfo {

    public long albumId;
    public Bitmap artwork;
}
