/*
 * Lets the user pick playlists to receive a song, using the intent extras, and create new
 * playlists along the way. onCreate binds the views, builds the presenter, sets up the toolbar and
 * list, and then asks the presenter to load. The presenter answers through showPlaylists,
 * showTitle and onAddSuccess. The adapter and this class share one playlists list, so it is
 * refilled in place rather than replaced. The save action hands the adapter's checked playlists to
 * the presenter.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.ImageLoader;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistActivity extends BaseActivity implements SongToPlaylistView {

    @BindView(R.id.toolbar)
    Toolbar toolbarSongToPl;
    @BindView(R.id.app_bar_song_to_pl)
    AppBarLayout appBarSongToPl;
    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(com.utility.R.id.container)
    View container;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.iv_no_data)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.tv_no_data)
    TextView tvSongToPlNoPl;

    /**
     * Shared with the adapter built in setupToolbar. showPlaylists clears and refills this same
     * instance so the adapter keeps seeing it; assigning a new list to the field would leave the
     * adapter on the old one.
     */
    private List<Playlist> playlists = new ArrayList<>();

    private Bundle args;
    private Context context;
    /**
     * Held so that a second tap on the add button while the create dialog is open does nothing.
     */
    private MaterialDialog dialog;
    /**
     * Last keyboard state seen, so repeated callbacks that report the same visibility change
     * nothing.
     */
    private boolean keyboardShowing = false;
    private SongToPlaylistAdapter adapter;
    private SongToPlaylistPresenter presenter;

    @Override
    protected ViewGroup getBannerContainer() {
        return llBannerBottom;
    }

    /**
     * Hides the bottom banner while the soft keyboard is up and brings it back after the keyboard
     * closes. When ads are off the listener is never registered, so the banner is never toggled.
     */
    public void setupKeyboardListener() {
        if (AppConfig.adsDisabled) {
            return;
        }
        KeyboardUtils.addKeyboardToggleListener(this, isVisible -> {
            if (isVisible != keyboardShowing) {
                if (isVisible) {
                    // Hide ads banner
                    llBannerBottom.setVisibility(View.GONE);
                } else {
                    // Showing the banner again is deferred by 250 ms through a Handler rather than
                    // done inside the callback.
                    new Handler().postDelayed(() ->
                                      // Show again ads banner
                                      llBannerBottom.setVisibility(View.VISIBLE),
                              250);
                }
                keyboardShowing = isVisible;
            }
        });
    }

    /**
     * Acts only when empty-view ads are enabled and there are no playlists: it shows the
     * placeholder image and hands the ad container to the base class. Any exception is printed and
     * swallowed, so an ad failure does not stop the screen.
     */
    public void loadAdsIfEmpty() {
        try {
            if (AppConfig.emptyViewAdsEnabled) {
                if (playlists.isEmpty()) {
                    ivSongToPlNoPl.setVisibility(View.VISIBLE);
                    showEmptyAds(llAdsContainerEmptySong, ivSongToPlNoPl, playlists);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void showPlaylists(List<Playlist> list) {
        // A null list is treated as no playlists, which leads to the empty view.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Clearing and then calling addAll keeps the instance the adapter holds.
        // notifyDataSetChanged redraws every row because no finer change is known.
        playlists.clear();
        playlists.addAll(list);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Toggles the no-playlist text, image and ad container together. When the list is empty,
     * loadAdsIfEmpty then tries to fill the ad container.
     */
    private void updateEmptyView() {
        if (playlists.isEmpty()) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            tvSongToPlNoPl.setVisibility(View.VISIBLE);
            ivSongToPlNoPl.setVisibility(View.VISIBLE);
            loadAdsIfEmpty();
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            tvSongToPlNoPl.setVisibility(View.GONE);
            ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        ButterKnife.bind(this);

        // context must be set before setupToolbar, which builds the adapter and the layout manager
        // with it.
        context = this;
        presenter = new SongToPlaylistPresenter(this);
        presenter.attachView(this);

        ivSongToPlNoPl.setImageResource(R.drawable.ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.tab_playlist_no_playlist);
        // args may hold the target playlist id under PLAYLIST_ID. That id is read when the adapter
        // is built, and the whole bundle is also handed to the presenter for loading.
        args = getIntent().getExtras();
        setupToolbar();

        // Loading runs after setupToolbar because showPlaylists calls notifyDataSetChanged on the
        // adapter created there.
        presenter.loadData(args);
        setupKeyboardListener();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbarSongToPl);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupContainer(container);

        // Make the toolbar title scroll as a marquee
        try {
            // Reaches the toolbar's private title view by reflection. If the field is absent or
            // inaccessible, the exceptions are ignored and the title keeps its default look.
            Field f = toolbarSongToPl.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView tvTitle = (TextView) f.get(toolbarSongToPl);
            tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);
            // Marquee scrolling needs a focused, selected, single-line view; a repeat limit of -1
            // keeps it scrolling without end.
            tvTitle.requestFocus();
            tvTitle.setSingleLine(true);
            tvTitle.setSelected(true);
            tvTitle.setMarqueeRepeatLimit(-1);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }

        // The adapter is given the playlist id from the extras, or -1 when the key is absent.
        adapter = new SongToPlaylistAdapter(context, playlists, args.getLong("PLAYLIST_ID", -1));
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_song_to_pl, menu);
        return true;
    }

    @OnClick(R.id.fab_create_playlist)
    void onCreatePlaylist() {
        // Stops a second create dialog from opening over one that is already shown.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.add_new_playlist_title);
        builder.cancelable(false);
        builder.inputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The input callback is empty because the text is read from the edit field when Add is
        // pressed.
        builder.input(context.getString(R.string.add_new_playlist_hint), "",
                (dialog, input) -> {
                });
        builder.negativeText(R.string.msg_cancel);
        builder.onNegative((dialog, which) -> {
            UtilsLib.hideKeyboard(context, dialog.getInputEditText());
            dialog.dismiss();
        });
        builder.positiveText(R.string.msg_add);
        // With auto-dismiss off, an empty or duplicate name shows a toast and leaves the dialog
        // open for correction. Only a successful create dismisses it.
        builder.autoDismiss(false);
        builder.onPositive((dialog, which) -> {
            // The name is trimmed first, so "  Road " is checked and created as "Road", and an
            // entry of only spaces counts as empty.
            String playlistTitle = dialog.getInputEditText().getText().toString().trim();
            if (playlistTitle.isEmpty()) {
                ImageLoader.showToast(context, R.string.msg_playlist_name_empty);
            } else if (presenter.isPlaylistNameExists(playlistTitle)) {
                ImageLoader.showToast(context, R.string.msg_playlist_name_exist);
            } else {
                presenter.createPlaylist(playlistTitle);
                dialog.dismiss();
            }
        });
        dialog = builder.build();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen edit box, for
        // example in landscape.
        dialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter so it no longer holds this activity as its view.
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Passes the checked playlists to the presenter. Success is reported through the view
            // callback onAddSuccess, which shows a toast and closes the screen.
            presenter.addSongToPlaylists(adapter.getSelectedPlaylists());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onAddSuccess() {
        ImageLoader.showToast(context, R.string.msg_add_song_to_playlist_ok);
        onBackPressed();
    }
}
