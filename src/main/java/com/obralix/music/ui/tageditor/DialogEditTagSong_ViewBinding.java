/*
 * Binds the song tag dialog's nine fields to views under the root, and routes the cancel and OK
 * buttons to onClickCancel and onClickOk through debouncing listeners. The two buttons are kept in
 * binder fields only so unbind can detach their listeners, because the dialog holds no reference
 * to them. unbind clears the fields, then removes the listeners, and throws on a second call.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class DialogEditTagSong_ViewBinding implements Unbinder {
    private DialogEditTagSong target;

    private View viewCancel;

    private View viewOk;

    public DialogEditTagSong_ViewBinding(final DialogEditTagSong target, View source) {
        this.target = target;

        target.songTitle = Utils.findRequiredViewAsType(source, R.id.title1, "field 'songTitle'", EditText.class);
        target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title2, "field 'albumTitle'", EditText.class);
        target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", EditText.class);
        target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", EditText.class);
        target.year = Utils.findRequiredViewAsType(source, R.id.year, "field 'year'", EditText.class);
        // The track number field is bound to the image_text id.
        target.trackNumber = Utils.findRequiredViewAsType(source, R.id.image_text, "field 'trackNumber'", EditText.class);
        target.lyrics = Utils.findRequiredViewAsType(source, R.id.lyrics, "field 'lyrics'", EditText.class);
        target.tv_edit_lyric = Utils.findRequiredViewAsType(source, R.id.tv_edit_lyric, "field 'tv_edit_lyric'", TextView.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.llAdContainer, "field 'llBannerBottom'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
        viewCancel = view;
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending, so a quick double tap on a button triggers its handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOk();
            }
        });
    }

    @Override
    public void unbind() {
        DialogEditTagSong target = this.target;
        // target is cleared before anything else, so a repeat call throws instead of acting on
        // released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songTitle = null;
        target.albumTitle = null;
        target.artist = null;
        target.genre = null;
        target.year = null;
        target.trackNumber = null;
        target.lyrics = null;
        target.tv_edit_lyric = null;
        target.llBannerBottom = null;

        // Removing the listeners drops their captured reference to the dialog.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
    }
}
