/*
 * Shows the user's playlists as a checklist, hands the launching intent's extras to the presenter,
 * and sends the ticked playlist ids to the presenter when the save action is chosen. onCreate
 * binds views, attaches the presenter and builds the list before it asks the presenter to read the
 * extras, and the presenter answers through showPlaylists, showMessage and onSongsAdded. The
 * playlists field is the same list instance given to SongToPlaylistAdapter, so showPlaylists
 * refreshes the rows by changing it in place and notifying the adapter. The floating button opens
 * a name dialog that asks the presenter to create a new playlist.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.UtilsLib;

import app.util.SongUtils;

import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import playlistpicker.PlaylistPickerPresenter;
import playlistpicker.PlaylistPickerView;

@Deprecated
public class ActivitySongToPlaylist extends BaseActivity implements PlaylistPickerView {
    @BindView(R.id.toolbar)
    Toolbar toolbarSongToPl;
    @BindView(R.id.app_bar)
    LinearLayout appBarSongToPl;
    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(com.utility.R.id.container)
    View container;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.iv_no_data)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.tv_no_data)
    TextView tvSongToPlNoPl;
    @BindView(R.id.ll_search)
    LinearLayout searchBoxContain;
    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    private Context context;
    /**
     * Shared by reference with the adapter and only ever cleared and refilled, never reassigned,
     * so the adapter always reads the current rows.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private SongToPlaylistAdapter adapter;
    /**
     * Kept so setupList can read the current playlist id from the same extras the presenter
     * receives.
     */
    private Bundle extras;
    private MaterialDialog dialog;
    private boolean loading = false;
    private PlaylistPickerPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        // Binding has to happen before any bound view field is touched below, or those fields are
        // still null.
        ButterKnife.bind(this);

        context = this;
        presenter = new PlaylistPickerPresenter(this);
        // The view is attached before collectSongsFromBundle, so any callback the presenter makes
        // while reading the extras has a view to reach.
        presenter.attachView(this);

        ivSongToPlNoPl.setImageResource(R.drawable._ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.str_tab_playlist_no_playlist);

        // No search box is used on this screen, so its container is hidden.
        searchBoxContain.setVisibility(View.GONE);

        extras = getIntent().getExtras();
        // The adapter is built before the presenter reads the extras, so a showPlaylists callback
        // finds an adapter to notify.
        setupList();

        presenter.collectSongsFromBundle(extras);

        onInitViews();
        onReady();
    }

    @Override
    protected void onReady() {

    }

    public void onInitViews() {
    }

    private void setupList() {
        setSupportActionBar(toolbarSongToPl);
        showHomeAsUp();
        updateTheme(container);

        // When the intent carries no PLAYLIST_ID, -1 is passed; the adapter treats -1 as no
        // current playlist and otherwise disables the row whose id matches.
        adapter = new SongToPlaylistAdapter(context, playlists, extras.getLong("PLAYLIST_ID", -1L));
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_song_to_pl, menu);
        return true;
    }

    @OnClick(R.id.fab_create_playlist)
    void onCreatePlaylist() {

        // Repeated taps while the dialog is up don't stack a second dialog; a new one is built
        // only when none is showing.
        if (dialog == null || !dialog.isShowing()) {
            // With cancelable false only the Cancel button closes it, and autoDismiss false keeps
            // it open after either button, so each handler dismisses it itself and onAddClicked
            // can leave it open on bad input.
            dialog = new MaterialDialog.Builder(context)
                    .title(R.string.str_add_new_playlist_title)
                    .cancelable(false)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                    .input(context.getString(R.string.str_add_new_playlist_hint), "", ActivitySongToPlaylist::onInputChanged)
                    .negativeText(R.string.str_msg_cancel)
                    .onNegative(this::onCancelClicked)
                    .positiveText(R.string.str_msg_add)
                    .autoDismiss(false)
                    .onPositive(this::onAddClicked)
                    .build();

            if (dialog.getInputEditText() != null) {
                // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen edit
                // mode, so the dialog stays in view while typing.
                dialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }

            dialog.show();
        }
    }

    /**
     * Does nothing while typing; the name is checked only when Add is pressed.
     */
    private static void onInputChanged(MaterialDialog appDialog, CharSequence charSequence) {
    }

    private void onCancelClicked(MaterialDialog appDialog, DialogAction dialogAction) {
        // The keyboard is hidden while the input field is still attached, before the dialog goes
        // away.
        UtilsLib.hideKeyboard(context, appDialog.getInputEditText());
        appDialog.dismiss();
    }

    /**
     * Example: an input of "  Rock " is trimmed to "Rock" and, if the presenter reports no
     * existing playlist with that name, is created; an input of only spaces trims to empty, shows
     * a toast, and the dialog stays open.
     */
    private void onAddClicked(MaterialDialog appDialog, DialogAction dialogAction) {
        if (appDialog.getInputEditText() == null) {
            return;
        }
        String playlistName = appDialog.getInputEditText().getText().toString().trim();
        if (playlistName.isEmpty()) {
            SongUtils.showStringResourceToast(context, R.string.str_msg_playlist_name_empty, "stpla2");
            return;
        }
        if (presenter.isPlaylistNameTaken(playlistName)) {
            SongUtils.showStringResourceToast(context, R.string.str_msg_playlist_name_exist, "stpla3");
            return;
        }
        presenter.createPlaylist(playlistName);
        appDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching lets the presenter stop calling back into this destroyed activity and its
        // released views.
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The adapter's own selection list is passed directly, holding every id ticked at the
            // moment save is pressed.
            presenter.addSongsToPlaylists(adapter.getSelectedPlaylistIds());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // The toolbar's up arrow is routed through the same handling as the back key.
        return super.onSupportNavigateUp();
    }

    @Override
    public void showPlaylists(List<Playlist> playlistList) {
        // A null result is treated as an empty list, so the empty-state views are shown instead of
        // failing.
        if (playlistList == null) {
            playlistList = new ArrayList<>();
        }
        playlists.clear();
        playlists.addAll(playlistList);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * The empty-state image, text and container are visible exactly when the playlist list is
     * empty, and hidden otherwise.
     */
    private void updateEmptyState() {
        if (playlists.isEmpty()) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            tvSongToPlNoPl.setVisibility(View.VISIBLE);
            ivSongToPlNoPl.setVisibility(View.VISIBLE);
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            tvSongToPlNoPl.setVisibility(View.GONE);
            ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    // region Presenter callbacks

    @Override
    public void showMessage(String message) {
        // Messages from the presenter replace the toolbar title rather than appearing as a toast.
        toolbarTitle.setText(message);
    }

    @Override
    public void onSongsAdded() {
        // After the success toast the screen is left through the normal back handling.
        SongUtils.showStringResourceToast(context, R.string.str_msg_add_song_to_playlist_ok, "stpla1");
        onBackPressed();
    }

    // endregion
}
