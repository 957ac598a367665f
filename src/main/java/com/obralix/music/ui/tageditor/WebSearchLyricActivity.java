/*
 * Screen for finding lyrics on the web: onCreate reads the song, query and existing lyric from the
 * intent built by start, loads an online search fragment for that query and starts watching the
 * system clipboard. Each time the clipboard changes to non-empty text while no edit dialog is
 * open, a dialog opens with the stored lyric followed by the copied text. Saving it writes a Lyric
 * row for the song and closes the activity. An import tip may be shown on entry, and the clipboard
 * listener added in onCreate is removed in onDestroy.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;

import search.MediaType;

import butterknife.OnClick;

import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;

import app.ApplicationModule;
import app.listitem.SectionItem;
import app.listitem.ViewItem;
import app.ui.fragment.OnlineSearchFragment;

import java.util.Collections;
import java.util.List;

import app.util.SongUtils;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import dialog.DialogUtils;

public class WebSearchLyricActivity extends BaseActivity implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Existing lyric from the intent; the edit dialog puts it in front of newly copied text.
     */
    private String lyric;
    private String query;

    /**
     * Latest edit dialog; checked so that a new clipboard change does not stack a second dialog
     * over an open one.
     */
    private MaterialDialog editDialog;

    /**
     * Filled lazily by getClipboardManager; readClipboardText reads this field directly, so the
     * getter must have run first.
     */
    private ClipboardManager clipboardManager;
    private Song song;

    /**
     * Stores the text only when both the database helper and the song exist, but finishes the
     * activity for any non-null text; null text returns without closing.
     */
    private void saveLyric3(String lyricContent) {
        if (lyricContent == null) {
            return;
        }

        if (ApplicationModule.getInstance().getGreenDaoHelper() != null && song != null) {
            ApplicationModule.getInstance().getGreenDaoHelper().saveLyric(new Lyric(song.getKeyMapping(), lyricContent, String.valueOf(song.getId())));
        }

        finish();
    }

    /**
     * The extra keys here must match those read in onCreate.
     */
    public static void start(Context context, Song song, String title, String query, String lyrics) {
        Intent intent = new Intent(context, WebSearchLyricActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("song", song);
        intent.putExtra("title", title);
        intent.putExtra("lyric", lyrics);
        context.startActivity(intent);
    }

    private void showEditLyricDialog(String clipString) {

        /// Show EditDialog
        MaterialDialog.Builder mDialogBuilder = DialogUtils.createBaseBuilder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_lyric, null, false);
        EditText edLyricContent = dialogView.findViewById(R.id.ed_lyric_content);
        // The copied text is appended straight after the opening lyric, e.g. stored "line A" plus
        // copied "line B" gives "line Aline B".
        edLyricContent.setText(lyric + clipString);
        ((TextView) dialogView.findViewById(butterknife.R.id.title)).setText(R.string.str_add_lyrics);
        mDialogBuilder.customView(dialogView, true)
                .positiveText(R.string.save).onPositive((appDialog, which) -> onSaveLyricClicked(edLyricContent, appDialog, which))
                .negativeText(R.string.str_discard).onNegative(WebSearchLyricActivity::onDiscardClicked);
        ((TextView) dialogView.findViewById(butterknife.R.id.title)).setText(R.string.str_edit_lyrics_txt);
        dialogView.findViewById(R.id.iv_clear).setOnClickListener(v -> onClearClicked(edLyricContent, v));
        // Paste re-appends the clip captured when this dialog opened, not the clipboard's current
        // content.
        dialogView.findViewById(R.id.iv_copy_paste).setOnClickListener(v -> onPasteClicked(clipString, edLyricContent, v));
        // Limits the field to 4000 characters of input.
        edLyricContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});
        // Puts the cursor after the prefilled text.
        if (!TextUtils.isEmpty(edLyricContent.getText().toString())) {
            edLyricContent.setSelection(edLyricContent.getText().length());
        }
        // Registering onPositive again replaces the earlier positive callback; both save the
        // field's current text through saveLyric.
        mDialogBuilder.customView(dialogView, true)
                .positiveText(R.string.save).onPositive((appDialog, which) -> onSaveEditedLyricClicked(edLyricContent, appDialog, which));
        editDialog = mDialogBuilder.show();

        edLyricContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns whenever the trimmed text is at or above 4000 characters, the same figure
                // as the length filter, so each edit made at the cap repeats the toast.
                if (getActivityContext() != null && edLyricContent.getText().toString().trim().length() >= 4000) {
                    Toast.makeText(getActivityContext(), R.string.lyric_to_long, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * saveLyric3 may already have called finish; the dialog is still dismissed and then the
     * onLyricSaved hook runs.
     */
    private void saveLyric(Dialog dialog, String lyricContent) {

        saveLyric3(lyricContent);

        dialog.dismiss();
        onLyricSaved();
    }

    /**
     * Caches the service on first use; if it is missing or of another type, null is returned and
     * the next call asks again.
     */
    private ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            Object service = getSystemService(Context.CLIPBOARD_SERVICE);
            if (service instanceof ClipboardManager) {
                clipboardManager = (ClipboardManager) service;
            }
        }
        return clipboardManager;
    }

    private void checkClipboard(ClipboardManager clipboardManager) {
        if (clipboardManager == null) return;

        String retrievedText = readClipboardText();
        // Skips when an edit dialog is already open or the clip holds no text; readClipboardText
        // returns an empty string for any clip it cannot read.
        if ((editDialog != null && editDialog.isShowing()) || TextUtils.isEmpty(retrievedText)) return;

        showEditLyricDialog(retrievedText);
    }

    private void showImportTipIfNeeded() {
        // The remote flag gates the tip entirely; when it is off, the preference is not consulted.
        if (!RemoteAdsConfig.getSharedInstance().isSearchGuideShown()) {
            return;
        }

        if (PreferenceHelper.isShowImportLyricsDialog(this)) {
            int mainTextColor = ContextCompat.getColor(this, SongUtils.getContextThemeResId(this, R.attr.home_text_main_color));

            LinearLayoutCompat layout = new LinearLayoutCompat(this);
            layout.setOrientation(LinearLayoutCompat.VERTICAL);

            TextView tv = new TextView(this);
            tv.setText(R.string.str_lyric_how_to_import_content);
            tv.setTextSize(18f);
            tv.setTextColor(mainTextColor);
            tv.setPadding(0, 30, 0, 30);


            AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
            checkBox.setPadding(8, 8, 8, 8);
            checkBox.setText(R.string.str_msg_exit_app_cb);
            checkBox.setTextColor(mainTextColor);
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(Color.WHITE));

            layout.addView(tv);
            layout.addView(checkBox);
            checkBox.setOnCheckedChangeListener(this::onShowTipChecked);

            // The tip appears in a bottom sheet whose single item is the layout built above, with
            // an OK action that only dismisses it.
            final BottomMenuConfig config = new BottomMenuConfig.BottomMenuConfigBuilder()
                    .setTitleRes(R.string.str_lyric_how_to_import)
                    .setItems(Collections.singletonList(ViewItem.createVisible(layout)))
                    .setNegativeAction(SectionItem.createWithId(R.string.str_ok, WebSearchLyricActivity::onTipOkClicked))
                    .build();
            BottomMenuDialogs.show(this, config);
        }
    }

    private String readClipboardText() {
        if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription() != null) {
            try {
                // Only plain-text or HTML clips are read, taking the first item's text; any
                // exception, such as an item without text, ends in the empty string below.
                if (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    if (clipboardManager.getPrimaryClip().getItemCount() > 0) {
                        return clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    }
                }
            } catch (Exception ignored) {
                //Exception may occurred
            }
        }

        return "";
    }

    private void registerClipListener() {
        if (getClipboardManager() != null) {
            getClipboardManager().addPrimaryClipChangedListener(this);
        }
    }

    private void onShowTipChecked(CompoundButton compoundButton, boolean isChecked) {
        // Ticking the box stores false, turning the tip off for later visits; unticking stores
        // true again.
        PreferenceHelper.setShowImportLyricsDialog(this, !isChecked);
    }

    /**
     * The signature fits the bottom-menu action callback; only the dialog argument is used.
     */
    private static void onTipOkClicked(View ignore1, Dialog dialog, List ignore2, List ignore3) {
        dialog.dismiss();
    }

    private void onSaveLyricClicked(EditText edLyricContent, MaterialDialog mDialog, DialogAction which) {
        saveLyric(mDialog, edLyricContent.getText().toString());
    }

    private static void onDiscardClicked(MaterialDialog mDialog, DialogAction which) {
        mDialog.dismiss();
    }

    private static void onClearClicked(EditText edLyricContent, View v) {
        edLyricContent.setText("");
    }

    private static void onPasteClicked(String clipString, EditText edLyricContent, View v) {
        if (!TextUtils.isEmpty(clipString)) {
            edLyricContent.append(clipString);
        }
    }

    private void onSaveEditedLyricClicked(EditText edLyricContent, MaterialDialog mDialog, DialogAction which) {
        saveLyric(mDialog, edLyricContent.getText().toString());
    }

    /**
     * Empty hook run after a save; subclasses may override it.
     */
    public void onLyricSaved() {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bottom menu, then an open common dialog, each found by its
        // fragment tag, before anything else is tried.
        final Fragment fragment = FragmentUtils.findFragment(getSupportFragmentManager(), "CommonBottomMenuDialog");
        if (fragment != null) {
            FragmentUtils.remove(fragment);
            return;
        }

        final Fragment dialog = FragmentUtils.findFragment(getSupportFragmentManager(), "CommonDialogFragment");
        if (dialog != null) {
            FragmentUtils.remove(dialog);
            return;
        }

        Fragment fr = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fr instanceof BaseFragment) {
            // A ready BaseFragment consumes the back press with no further action; one that is not
            // ready closes the activity, and any other content falls back to the default handling.
            if (((BaseFragment) fr).isReady()) {
                return;
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);

        final Intent intent = getIntent();
        // The keys match those written by start; missing extras leave these fields null.
        song = intent.getParcelableExtra("song");
        query = intent.getStringExtra("query");
        lyric = intent.getStringExtra("lyric");

        FirebaseEventTracker.logExtraValueEvent("lyrics", "search_on_web");

        // The search fragment fills the activity's content area and receives the query for a
        // Google lyrics search.
        FragmentUtils.add(getSupportFragmentManager(),
                OnlineSearchFragment.newInstance(OnlineSearchFragment.SearchSource.GOOGLE_SEARCH, MediaType.LYRICS, query),
                android.R.id.content,
                false,
                true);


        showImportTipIfNeeded();
        registerClipListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removal is wrapped so that a failing clipboard service cannot break teardown; it undoes
        // the registration made in onCreate.
        try {
            if (getClipboardManager() != null) {
                getClipboardManager().removePrimaryClipChangedListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the activity, and the item is still passed on to the base
        // handling.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrimaryClipChanged() {
        // Runs for each clipboard change between registration in onCreate and removal in
        // onDestroy.
        checkClipboard(getClipboardManager());
    }

    /**
     * Wired through the generated binding class, which attaches a debouncing listener to this
     * button.
     */
    @OnClick(R.id.bt_toolbar_back)
    public void onToolbarBackClicked() {
        finish();
    }
}
