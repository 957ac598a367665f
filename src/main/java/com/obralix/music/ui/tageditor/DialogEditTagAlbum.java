/*
 * A tag-edit dialog for an album that fills its title, album artist, genre and year fields from
 * the base dialog's getters once its views are set up.
 */
package com.obralix.music.ui.tageditor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.obralix.music.mp3.mp3player.R;

import java.util.List;

public class DialogEditTagAlbum extends BaseTagEditDialog {

    /**
     * The title field uses an id from Butter Knife's own R class, not the app's.
     */
    @BindView(butterknife.R.id.title) EditText albumTitle;
    @BindView(R.id.album_artist) EditText albumArtist;
    @BindView(R.id.genre) EditText genre;
    @BindView(R.id.year) EditText year;

    private void populateFields() {
        albumTitle.setText(getAlbum());
        albumArtist.setText(getAlbumArtist());
        genre.setText(getGenre());
        year.setText(getYear());
    }

    @Override
    protected int getLayoutRes(Bundle savedInstanceState) {
        return R.layout.dialog_edit_album_tags;
    }

    @Override
    protected List<String> getFilePaths() {
        return null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState, View rootView) {
        // populateFields writes into the @BindView fields, so it may run only after they have been
        // bound.
        populateFields();
    }
}
