/*
 * Shows a searchable list of device contacts and writes the ringtone URI from the launching
 * intent's data into the tapped contact's CUSTOM_RINGTONE column. onCreate binds the views, then
 * requestContactsPermission either builds the cursor adapter at once or leaves that to
 * onRequestPermissionsResult. Typing in the search field swaps the adapter's cursor for a filtered
 * query. A list tap moves that cursor to the tapped row before setContactRingtone reads the
 * contact id and name from it. The adapter holds the current cursor, which onDestroy closes.
 */
package com.obralix.music.ui.editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import app.util.SongUtils;

/**
 * Lets the user pick a contact and assign the ringtone URI from the launching intent as that
 * contact's custom ringtone. The list stays empty until READ_CONTACTS and WRITE_CONTACTS are
 * granted.
 */
public class ChooseContactActivity extends BaseActivity {

    @BindView(R.id.search_filter)
    AutoCompleteTextView mEditText;
    @BindView(R.id.layout_search)
    LinearLayout mLayoutSearch;
    @BindView(R.id.btn_delete_search)
    ImageView mDeleteBtn;

    @BindView(R.id.tool_bar)
    Toolbar mToolbar;
    @BindView(R.id.list)
    ListView mListView;
    /**
     * Null when the activity was started without intent data, in which case setContactRingtone
     * does nothing.
     */
    private Uri ringtoneUri;
    /**
     * Stays null until the permissions are granted and setupCursorAdapter succeeds, so searching
     * and tapping do nothing before then.
     */
    private SimpleCursorAdapter cursorAdapter;

    private void setContactRingtone() {
        if (cursorAdapter != null && ringtoneUri != null) {

            // Reads whatever row the cursor points at, so onContactItemClick must move it to the
            // tapped position first.
            Cursor itemCursor = cursorAdapter.getCursor();
            String contactId = itemCursor.getString(itemCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String contactName = itemCursor.getString(itemCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            Uri contactUri = Uri.withAppendedPath(getContactsUri(), contactId);
            ContentValues values = new ContentValues();

            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
            getContentResolver().update(contactUri, values, null, null);

            SongUtils.showThrottledMessage(this, getString(R.string.str_success_contact_ringtone) + " " + contactName, "success_ringtone");
            // The activity closes right after the single update, and no result is set for the
            // caller.
            finish();
        }
    }

    private Cursor queryContacts(String searchTerm) {
        String selection = null;
        String[] selectionArgs = null;
        // A null or empty term leaves selection and arguments null, so every contact is returned.
        if (searchTerm != null && searchTerm.length() > 0) {
            selection = "(DISPLAY_NAME LIKE ?)";
            // The term is passed as a bound argument, so quotes in it cannot break the SQL, but a
            // typed % or _ still acts as a LIKE wildcard. For "ann" the argument is "%ann%", which
            // matches any display name containing it.
            selectionArgs = new String[]{"%" + searchTerm + "%"};
        }

        // The projection must keep _ID, because SimpleCursorAdapter requires an _id column. The
        // sort order puts starred contacts first, then orders by contact count, then by most
        // recent contact, then by name.
        return getContentResolver().query(
                getContactsUri(),
                new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.TIMES_CONTACTED
                },
                selection,
                selectionArgs,
                "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
    }

    private void setupCursorAdapter() {
        try {
            // The first cursor is unfiltered. The from and to arrays are matched by position, so
            // CUSTOM_RINGTONE feeds row_ringtone, STARRED feeds row_starred and DISPLAY_NAME feeds
            // row_display_name. Flag 0 turns off automatic requery.
            cursorAdapter = new SimpleCursorAdapter(this,
                    R.layout.item_contact_row,
                    queryContacts(""),
                    new String[]{
                            ContactsContract.Contacts.CUSTOM_RINGTONE,
                            ContactsContract.Contacts.STARRED,
                            ContactsContract.Contacts.DISPLAY_NAME
                    },
                    new int[]{
                            R.id.row_ringtone,
                            R.id.row_starred,
                            R.id.row_display_name
                    },
                    0);

            // bindRingtoneColumn decides which columns skip the adapter's default text binding.
            cursorAdapter.setViewBinder((view, cursor, columnIndex) -> bindRingtoneColumn(view, cursor, columnIndex));

            mListView.setAdapter(cursorAdapter);

            mListView.setOnItemClickListener((parent, view, position, id) -> onContactItemClick(parent, view, position, id));
        } catch (SecurityException e) {
            // The query can throw if the permission is missing. The adapter then stays null, and
            // the list, search and taps stay inert.
            e.printStackTrace();
        }
    }

    private boolean isContactsUriEnabled() {
        return true;
    }

    private Uri getContactsUri() {
        if(isContactsUriEnabled()) {
            return Uri.parse("content://com.android.contacts/contacts");
        } else {
            return ContactsContract.Contacts.CONTENT_URI;
        }
    }

    /**
     * Returning true tells SimpleCursorAdapter the column is handled, which skips its default text
     * binding. The ringtone view is made visible only when a value is set, STARRED is consumed
     * untouched, and DISPLAY_NAME falls through to normal text binding.
     */
    private static boolean bindRingtoneColumn(View view, Cursor cursor, int columnIndex) {
        String columnName = cursor.getColumnName(columnIndex);
        String value = cursor.getString(columnIndex);

        if (columnName.equals(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
            view.setVisibility(value != null && value.length() > 0 ? View.VISIBLE : View.INVISIBLE);

            return true;
        } else if (columnName.equals(ContactsContract.Contacts.STARRED)) {
            return true;
        }

        return false;
    }

    private void onContactItemClick(AdapterView parent, View view, int position, long id) {
        // The ListView position maps one to one onto cursor rows, so moving to it selects the
        // tapped contact.
        cursorAdapter.getCursor().moveToPosition(position);
        setContactRingtone();
    }

    /**
     * The generated binding calls this from its onTextChanged callback on every change, just after
     * onTextChanged below, not from TextWatcher.afterTextChanged.
     */
    @OnTextChanged(R.id.search_filter)
    public void afterTextChanged(Editable editable) {
        if (cursorAdapter != null) {
            // changeCursor closes the previous cursor, so only the newest one stays open.
            cursorAdapter.changeCursor(queryContacts(editable.toString()));

            if (cursorAdapter.getCount() == 0) {
                // Fires whenever the new query is empty, including when the device has no contacts
                // at all.
                SongUtils.showStringResourceToast(this, R.string.str_s_no_contact_found, "no_contact_found");
            }
        }
    }

    /**
     * Below API 23 the permissions are granted at install, so the adapter is built right away.
     * Reading lists the contacts and writing sets the ringtone, so both are asked for. Both
     * branches use request code 9992, which onRequestPermissionsResult must match.
     */
    public void requestContactsPermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 9992);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        9992);
            }
        } else {
            setupCursorAdapter();
        }
    }

    @OnClick(R.id.btn_delete_search)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_search:
                // Clearing the field fires the text watcher, which requeries with an empty term
                // and hides the delete button.
                mEditText.setText("");
                break;
        }
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_ringtone);
        setTitle(R.string.str_choose_contact_title);
        // Must be read before permissions are handled, since a tap can arrive as soon as the
        // adapter exists.
        ringtoneUri = getIntent().getData();
        ButterKnife.bind(this);
        updateTheme(findViewById(com.utility.R.id.container));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.str_choose_contact_title);
            showHomeAsUp();
        }
        // Called last, because setupCursorAdapter needs mListView already bound.
        requestContactsPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the adapter's current cursor is left to close, since changeCursor closed the
        // earlier ones.
        if(cursorAdapter != null) {
            Cursor cursor = cursorAdapter.getCursor();
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.act_search) {
            // The same menu item toggles the search bar: closing it hides the keyboard, and
            // opening it focuses the field and shows the keyboard.
            if (mLayoutSearch.isShown()) {
                mLayoutSearch.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            } else {
                mLayoutSearch.setVisibility(View.VISIBLE);
                mEditText.requestFocus();
                ((InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The result of the super call is returned for both items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 9992:
                // An empty result array, as when the request is interrupted, is treated as a
                // denial, as is a denial of either permission.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setupCursorAdapter();
                } else {
                    SongUtils.showStringResourceToast(this, R.string.str_lbl_no_permission_for_contacts, "no_permis_cont");
                }
            default:
                break;
        }
    }

    @OnTextChanged(R.id.search_filter)
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
        // The delete button is shown only while the field holds text.
        if (sequence.length() > 0) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

}
