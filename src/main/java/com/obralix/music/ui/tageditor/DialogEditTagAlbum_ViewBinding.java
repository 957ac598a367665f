/*
 * Sets the album dialog's four EditText fields from a root view and nulls them in unbind. It
 * attaches no listeners and has no superclass binding to chain to.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DialogEditTagAlbum_ViewBinding implements Unbinder {
    private DialogEditTagAlbum target;

    public DialogEditTagAlbum_ViewBinding(DialogEditTagAlbum target, View source) {
        this.target = target;

        // R here is Butter Knife's resource class, which matches the title annotation on the
        // dialog; the other three ids name the app's R class in full.
        target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'albumTitle'", EditText.class);
        target.albumArtist = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.album_artist, "field 'albumArtist'", EditText.class);
        target.genre = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.genre, "field 'genre'", EditText.class);
        target.year = Utils.findRequiredViewAsType(source, com.obralix.music.mp3.mp3player.R.id.year, "field 'year'", EditText.class);
    }

    @Override
    public void unbind() {
        DialogEditTagAlbum target = this.target;
        // Throws on a repeat call, because target is nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.albumTitle = null;
        target.albumArtist = null;
        target.genre = null;
        target.year = null;
    }
}
