/*
 * Base for tag-editing dialog fragments: onCreateDialog asks the subclass for a layout, inflates
 * it and binds it with ButterKnife, takes the file list from getFilePaths, lets initViews fill the
 * views and wraps the layout in a MaterialDialog. The tag getters read fields from the first file
 * in that list, so they return useful values only after onCreateDialog has stored it. onStart
 * sizes the dialog window, and onDestroy releases the view bindings.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.utility.DebugLog;

import java.io.File;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseTagEditDialog extends DialogFragment {

    /**
     * Set in onCreateDialog; before that it is null, and a getter's call on it throws inside its
     * try and yields null.
     */
    private List<String> filePaths;

    protected Unbinder butterknifeUnbinder;

    protected abstract int getLayoutRes(Bundle savedInstanceState);

    protected abstract List<String> getFilePaths();

    protected abstract void initViews(Bundle savedInstanceState, View rootView);

    /**
     * Any read failure is logged and replaced by an empty AudioFile, so callers get a blank object
     * instead of an exception; the tag getters still guard their own calls.
     */
    private AudioFile readAudioFile(String filePath) {
        try {
            return AudioFileIO.read(new File(filePath));
        } catch (Exception ignored) {
            DebugLog.loge("Could not read audio file " + filePath);
            return new AudioFile();
        }
    }

    /**
     * Re-reads the first file from disk on every call and returns its first album value; any
     * exception, including an empty or unset path list, gives null. The other tag getters below
     * follow the same pattern for their own field.
     */
    protected String getAlbum() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getAlbumArtist() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM_ARTIST);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getGenre() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.GENRE);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getLyrics() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.LYRICS);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getYear() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.YEAR);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int layoutRes = getLayoutRes(savedInstanceState);
        View layout = null;
        // A layout id of 0 skips inflation and binding, leaving layout null for initViews and the
        // dialog, and leaving butterknifeUnbinder unset.
        if (layoutRes != 0) {
            layout = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            butterknifeUnbinder = ButterKnife.bind(this, layout);
        }

        this.filePaths = getFilePaths();

        // With no files there is nothing to edit, so no dialog is built and initViews never runs.
        if (filePaths.isEmpty()) return null;

        initViews(savedInstanceState, layout);

        return new MaterialDialog.Builder(getActivity())
                .customView(layout, false)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinder.EMPTY has nothing to release, and null means bind never ran, so only a real
        // binding is unbound; the reference is dropped in every case.
        if (butterknifeUnbinder != null && butterknifeUnbinder != Unbinder.EMPTY) {
            butterknifeUnbinder.unbind();
        }
        butterknifeUnbinder = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(16);

            // The width is 80% of the activity's decor view, e.g. a 1080 px decor gives 1080 * 8 /
            // 10 = 864 px; the multiply runs before the integer divide. The height wraps the
            // content.
            if (getActivity() != null && getActivity().getWindow() != null)
                getDialog().getWindow().setLayout(getActivity().getWindow().getDecorView().getWidth() * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Pair of hooks for a tag-edit dialog's result, one for confirming and one for cancelling.
     */
    public interface TagEditCallback {
        void onConfirm();

        void onCancel();
    }
}
