/*
 * Offers a spinner of cut kinds taken from R.array.cut_types, preselected at position 3, and a
 * name field prefilled with the original name plus that kind's label. Changing the kind rewrites
 * the name only while the field still holds the previous suggestion. Save puts the field's text
 * and the spinner position into the reply message, sends it and dismisses. Cancel dismisses
 * without sending anything.
 */
package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.obralix.music.mp3.mp3player.R;

import butterknife.ButterKnife;

/**
 * Asks for the name and kind of a cut file. The reply message carries the kind in arg1 (0 music,
 * 1 alarm, 2 notification, 3 ringtone) and the name in obj.
 */
public class FileSaveDialog extends Dialog {
    Spinner mTypeSpinner;
    EditText mFilename;
    ImageButton btnClear;

    private final Message response;
    private final String originalName;
    /**
     * The last chosen spinner position, used to recognise an untouched suggestion; it starts on
     * the preselected kind.
     */
    private int previousSelection = 3;

    public FileSaveDialog(Context context, CharSequence originalName, Message response) {
        super(context);
        this.response = response;
        // A null name becomes empty, so the suggestion is then a space followed by the kind label.
        this.originalName = originalName == null ? "" : originalName.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_save);
        setTitle(R.string.save_as);
        ButterKnife.bind(this);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.cut_types,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(adapter);
        mTypeSpinner.setSelection(previousSelection);
        mFilename.setText(makeName(previousSelection));
    }

    private String makeName(int type) {
        String[] kinds = getContext().getResources().getStringArray(R.array.cut_types);
        // type indexes the kinds array directly and must lie within it: with originalName "Song"
        // and type 1 the result is "Song " + kinds[1].
        return originalName + " " + kinds[type];
    }

    void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The suggested name follows the kind, unless the user typed a name of their own.
        if (mFilename.getText().toString().equals(makeName(previousSelection))) {
            mFilename.setText(makeName(position));
        }
        // Recorded even when a typed name was kept, so the next change compares against the
        // current kind.
        previousSelection = position;
    }

    void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    void onSave(View view) {
        // obj carries the field's own text object, not a String copy.
        response.obj = mFilename.getText();
        response.arg1 = mTypeSpinner.getSelectedItemPosition();
        response.sendToTarget();
        dismiss();
    }

    void onCancel(View view) {
        dismiss();
    }
}
