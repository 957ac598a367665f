/*
 * Shows the blacklisted folders and songs in a list that a BlacklistFolderPresenter fills through
 * showFolders. The presenter is created and attached in onCreate. Views are bound in onCreateView,
 * and onViewCreated builds the adapter and asks for a reload. When the view is destroyed, the
 * views are unbound and the presenter is detached. The floating button opens a bottom menu to add
 * folders through IncludeFoldersFragment or songs through SongSelectionFragment. The button hides
 * when the list scrolls down and returns when it scrolls up. An empty list shows an ad view unless
 * another fragment class is on top.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.exclude.item.exclude.adapter.ExcludeAdapter;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.ui.songs.selection.SongSelectionFragment;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.listitem.CountedTextItem;
import app.listitem.SpacingItem;
import app.listitem.TextItem;
import app.util.FeatureGate;
import app.util.FragmentHelper;
import app.util.SongUtils;

import app.blacklist.BlacklistFolderPresenter;
import app.blacklist.BlacklistView;

import app.header.callback.HeaderListener;
import app.header.callback.ResultCallback;

import basefragment.BaseContentFragment;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExcludeFragment extends BaseContentFragment implements BlacklistView, HeaderListener {

    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;

    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;

    @BindView(R.id.flt_add)
    FloatingActionButton floatingAdd;

    private Unbinder unbinder;

    /**
     * Taken from getContext in onCreate and used for strings, the adapter and the presenter.
     */
    private Context context;
    private BlacklistFolderPresenter presenter;
    private ExcludeAdapter adapter;

    private void setupViews() {
        // Resets the toolbar title when the host is a BlacklistActivity, since other screens can
        // change it through setToolbarTitle.
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).setToolbarTitle(context.getString(R.string.blacklist));
        }
        // This callback goes to the adapter: onStart opens song selection, onResult casts the
        // object to Song and excludes it, and onComplete asks the presenter to recheck hidden
        // folders. Both presenter calls are skipped if there is no presenter.
        ResultCallback onSongPlayCallback = new ResultCallback() {
            @Override
            public void onStart() {
                openSongSelection();
            }

            @Override
            public void onResult(Object o) {
                if (presenter != null) {
                    Song song = (Song) o;
                    presenter.excludeSong(song);
                }
            }

            @Override
            public void onComplete() {
                if (presenter != null) {
                    presenter.checkHiddenFolders();
                }
            }
        };
        // The last argument lets the adapter trigger updateEmptyView.
        adapter = new ExcludeAdapter(context, this, onSongPlayCallback, this::updateEmptyView);
        rvExInSongs.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);

        rvExInSongs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means scrolling down, which hides the button; a negative dy brings
                // it back through onFoldersSaved; a dy of zero changes nothing.
                if (dy > 0) {
                    hideFab();
                } else if (dy < 0) {
                    onFoldersSaved();
                }
            }
        });

        // The reload is requested only after the adapter exists, because showFolders submits
        // straight to it.
        presenter.reloadFolders();

        floatingAdd.setOnClickListener(this::showAddDialog);
    }

    private void updateEmptyView() {
        // Skipped when no context was captured.
        if (context != null)
            showEmptyView(isListEmpty());
    }

    private void onDialogItemClick(View view, Dialog dialog, TextItem item, List<Integer> itemList) {
        dialog.dismiss();
        if (item == null)
            return;
        // Positions match the ids 1 and 2 given to the CountedTextItem entries in showAddDialog,
        // and any other position does nothing. The dialog is dismissed first, even when the item
        // is null.
        switch (item.getPosition()) {
            case 1:
                openIncludeFolders();
                break;
            case 2:
                openSongSelection();
                break;
        }
    }

    private void showAddDialog(View view) {
        // Throttles repeated taps so only one menu opens.
        if (!SongUtils.canTriggerClick()) {
            return;
        }

        // The spacing entry has no position handled in onDialogItemClick.
        List<Object> items = Arrays.asList(SpacingItem.create().setEndOffset(16),
                CountedTextItem.create(1, context.getString(R.string.menu_blacklist_add_folders), R.drawable.menu_blacklist_add_folder),
                CountedTextItem.create(2, context.getString(R.string.menu_blacklist_add_songs), R.drawable.ic_add_blacklist_song));
        BottomMenuConfig.BottomMenuConfigBuilder menuConfigBuilder = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitleRes(R.string.str_s_add_to_blacklist)
                .setDataSource(this::onDialogItemClick)
                .setItems(items);
        BottomMenuDialogs.show(getBaseActivity2(), menuConfigBuilder.build());
    }

    public static ExcludeFragment newInstance() {
        // The arguments bundle is empty; the fragment reads no arguments.
        Bundle args = new Bundle();
        ExcludeFragment fragment = new ExcludeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openIncludeFolders() {
        // Puts the include screen into the normal-folder container, which the activity's
        // back-stack listener checks to hide the exclude container.
        FragmentHelper.replaceFragment(IncludeFoldersFragment.newInstance(), true, "FOLDER_INCLUDE", getBaseActivity2().getSupportFragmentManager(), R.id.fr_normal_folder);
    }

    private void openSongSelection() {
        // Replaces the whole content area with the song selection screen in blacklist mode, and
        // true adds it to the back stack.
        FragmentUtils.replace(getBaseActivity2().getSupportFragmentManager(),
                SongSelectionFragment.newInstanceForScreen(SongSelectionFragment.ScreenType.BLACK),
                android.R.id.content, true);
    }

    private void showEmptyView(boolean isEmpty) {
        // Leaves the ad view alone while a fragment of another class is on top, so a covered
        // screen does not toggle it.
        if (getActivity() instanceof BlacklistActivity &&
                ((BlacklistActivity) getActivity()).isDifferentTopFragment(ExcludeFragment.this)) {
            return;
        }
        DebugLog.loge("showEmptyView: " + isEmpty);
        if (emptyAdView != null) {
            if (isEmpty) {
                emptyAdView.setVisibility(View.VISIBLE);
                emptyAdView.showAd();
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.removeAd();
            }
        }
    }

    public boolean isListEmpty() {
        // A missing adapter counts as empty.
        return adapter == null || adapter.getItemCount() == 0;
    }


    public void hideFab() {
        if (floatingAdd == null)
            return;
        if (floatingAdd.isShown()) {
            floatingAdd.hide();
        }
    }

    @Override
    public void onHiddenFoldersChanged() {
        if (floatingAdd == null)
            return;

        // A list too short to scroll gives no upward scroll to bring the button back, so it is
        // shown here instead.
        if (!isScrollable()) {
            onFoldersSaved();
        }
    }

    @Override
    public void onFoldersSaved() {
        if (floatingAdd == null)
            return;
        if (!floatingAdd.isShown()) {
            floatingAdd.show();
        }
    }

    public boolean isScrollable() {
        // The list is scrollable when its content range is taller than the view; an unbound view
        // counts as not scrollable.
        return rvExInSongs != null && rvExInSongs.computeVerticalScrollRange() > rvExInSongs.getHeight();
    }

    @Override
    public void onHeaderPlay(Header header) {
        if (!UtilsLib.isEmptyList(header.items)) {
            Object firstItem = header.items.get(0);
            // Only the first element is checked, and when it is a Folder, the whole item list goes
            // to the presenter.
            if (firstItem instanceof Folder) {
                presenter.excludeFolders(header.items);
            }
        }
        // The button is shown whether or not anything was excluded.
        onFoldersSaved();
    }

    @Override
    public void onHeaderMore(Header header) {
        if (!UtilsLib.isEmptyList(header.items)) {
            Object firstItem = header.items.get(0);
            if (firstItem instanceof Folder) {
                openIncludeFolders();
            }
        }
    }

    @Override
    public void onItemSelected(Object item) {
        // The folder is removed from the adapter before the presenter excludes it, so the list
        // updates at once, and the empty state is then rechecked. Non-folder items are ignored.
        if (item instanceof Folder) {
            Folder folder = (Folder) item;
            adapter.removeFolder(folder);

            presenter.excludeFolder(folder);

            showEmptyView(isListEmpty());
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        // The empty view is updated only when the feature gate passes.
        if (FeatureGate.isFeatureAvailable(context)) {
            showEmptyView(isListEmpty());
        }
    }

    @Override
    public void showFolders(List<Object> folders) {
        if (folders == null) {
            // A null result is treated as an empty list, which then shows the empty ad view.
            folders = new ArrayList<>();
        }
        adapter.submitItems(folders);
        // onDataReady follows each submission so the empty state is rechecked.
        onDataReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.context = getContext();
        // The presenter is created and attached once per fragment instance, while detach happens
        // whenever the view is destroyed.
        presenter = new BlacklistFolderPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blacklist, container, false);
        // The unbinder is kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
        // Detaches the presenter along with the view.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
}
