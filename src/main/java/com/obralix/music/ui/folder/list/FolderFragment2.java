/*
 * Lists folders, pinned ones first, with pull-to-refresh, a count label, an alphabet index bar, an
 * empty-state ad and a top banner. FolderListPresenter loads the data and reports back through
 * hideContent and showFolders. showFolders rebuilds the list shared with FolderAdapter and sets
 * the adapter's header position and second list. The presenter is created and attached in
 * onCreate, attached again when the view is inflated, and detached in onDestroyView. setupViews
 * must build the adapter before it asks for the first refresh.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adsmanager.AdManager;

import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;

import app.base.BaseLazyFragment;

import app.util.FeatureGate;
import app.util.ScreenNavigator;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.folder.details.FolderDetailsFragment2;
import com.obralix.music.ui.folder.tree.DirectoryFragment;
import com.obralix.music.ui.main.MainActivityBase;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import folder2.FolderListPresenter;
import folder2.FolderListView;
import folder2.FolderMenuHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import scan.ScanFragment;

import search.MediaType;

public class FolderFragment2 extends BaseLazyFragment implements FolderListView {

    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;
    @BindView(R.id.rv_folders)
    IndexFastScrollRecyclerView rvFolders;
    @BindView(R.id.tv_pin_folder)
    TextView tvPinFolderCount;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    private Unbinder unbinder;

    /**
     * showFolders rebuilds it in place, so the adapter keeps reading the same list object.
     */
    private final List<Folder> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private FolderMenuHelper optionsMenu;
    private Context context;
    /**
     * False until the first showFolders; setEmptyAdVisible does nothing before that, so no empty
     * ad shows during the first load.
     */
    private boolean dataLoaded;
    private DirectoryFragment directoryFragment;
    private FolderDetailsFragment2 detailsFragment;
    private FolderListPresenter presenter;

    private void setupViews() {
        optionsMenu = new FolderMenuHelper(getBaseActivity2());
        // addMode is false, so rows get the more button and this fragment receives their clicks.
        adapter = new FolderAdapter(context, false, folders, this);

        rvFolders.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvFolders.setAdapter(adapter);

        swipeRefreshFolders.setOnRefreshListener(this::reloadData);
        // Comes after the adapter is set, because showFolders uses the adapter and the list view.
        presenter.refresh();

        rvFolders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newStatus) {
                super.onScrollStateChanged(recyclerView, newStatus);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A non-focusable list is skipped, and the count label keeps its text.
                if (recyclerView == null || !recyclerView.isFocusable()) {
                    return;
                }

                RecyclerView.LayoutManager manager;
                if (adapter.getItemCount() > 0) {
                    manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                        // Once the header row or any row below it is visible, the label counts the
                        // second list; otherwise it counts the pinned rows. With 2 pinned and 5
                        // others pinnedPosition is 2: last visible 1 shows "2" plus pin_folders, 2
                        // or more shows "5" plus folders. With pinnedPosition -1 the first case
                        // always holds.
                        if (lastPosition >= adapter.getPinnedPosition()) {
                            if (adapter.getPinnedFolders().size() > 1) {
                                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                                        adapter.getPinnedFolders().size(), getString(R.string.folders)));
                            } else {
                                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                                        adapter.getPinnedFolders().size(), getString(R.string.folder)));
                            }
                        } else {
                            if (adapter.getHiddenCount() > 1) {
                                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                                        adapter.getHiddenCount(), getString(R.string.pin_folders)));
                            } else {
                                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                                        adapter.getHiddenCount(), getString(R.string.pin_folder)));
                            }
                        }
                    }
                } else {
                    // With no rows the label reads zero with the singular folder string.
                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                            0, getString(R.string.folder)));
                }
            }
        });

        setupIndexBar(rvFolders);
    }

    private boolean isListEmpty() {
        return adapter != null && adapter.getItemCount() == 0;
    }

    private void reloadData() {
        presenter.refresh();
    }

    @OnClick({R.id.iv_sort, R.id.iv_search, R.id.iv_more})
    public void onClickView(View v) {
        int i = v.getId();
        if (i == R.id.iv_sort) {
            sortFolders();

        } else if (i == R.id.iv_search) {
            openSearch(MediaType.FOLDERS);

        } else if (i == R.id.iv_more) {
            showMoreMenu();
        }
    }

    private void onMoreMenuItem(int itemId) {
        // Item 2 opens the directory tree, 1 the blacklist and 3 a scan screen over the content
        // area; each logs its own event after the action.
        if (itemId == 2) {
            openDirectory();
            FirebaseEventTracker.logExtraValueEvent("main_screen_action", "folder_more_directory");

        } else if (itemId == 1) {
            openBlacklist();
            FirebaseEventTracker.logExtraValueEvent("main_screen_action", "folder_more_blacklist");

        } else if (itemId == 3) {
            FragmentUtils.add(getParentFragmentManager(), ScanFragment.newInstance(), android.R.id.content, false, true);
            FirebaseEventTracker.logExtraValueEvent("main_screen_action", "folder_more_scan");
        }
    }
    private void openBlacklist() {
        ScreenNavigator.openBlacklist(context);
    }

    private void showMoreMenu() {
        optionsMenu.showFilterMenu(this::onMoreMenuItem);
    }

    private void refreshEmptyState() {
        // Acts only while the view is inflated, the user sees the fragment and the feature gate
        // allows it.
        if (isActive() && userVisible) {
            if (FeatureGate.isFeatureAvailable(context))
                setEmptyAdVisible(isListEmpty());
        }
    }

    private void showTopAd() {
        if (!isActive() || !userVisible) {
            return;
        }
        if (FeatureGate.isFeatureAvailable(context)) {
            // The banner needs both the feature gate and the remote config flag.
            if (RemoteAdsConfig.Companion.getInstance().isUnusedFeatureEnabled()) {
                AdManager.getInstance().showBanner(frAdTopContainer);
            }
        }
    }

    /**
     * Show or hide empty ad view
     *
     * @param show if true, show empty ad view. else, hide ad view
     */
    private void setEmptyAdVisible(boolean show) {
        Lifecycle.State currentState = getLifecycle().getCurrentState();
        // Outside STARTED and RESUMED the call is dropped. emptyAdView is null after unbind, and
        // the call stops there too.
        if (currentState == Lifecycle.State.RESUMED || currentState == Lifecycle.State.STARTED) {
            if (emptyAdView == null) {
                return;
            }
            if (!dataLoaded) {
                return;
            }
            if (show) {
                emptyAdView.setVisibility(View.VISIBLE);

                // load ad to view
                if (userVisible) {
                    // The view can become visible while the user can't see the fragment, but the
                    // ad loads only while userVisible is set.
                    emptyAdView.showAd();
                }
            } else {
                emptyAdView.setVisibility(View.GONE);

                // Hiding also removes the loaded ad, not just the view.
                emptyAdView.removeAd();
            }
        }
    }

    private void removeFolder(Folder item) {
        // Only opens the options menu for the folder; nothing is removed here.
        optionsMenu.showFolderMenu(item);
    }

    private void sortFolders() {
        optionsMenu.showSortMenu();
    }

    @Override
    public void hideContent() {
        // Shows the spinner during loading, unless a pull gesture already started it.
        if (swipeRefreshFolders != null && !swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(true);
        }
    }

    @Override
    public void showFolders(List<Folder> pinnedFolders, List<Folder> folders) {
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }
        dataLoaded = true;

        // Cleared before both lists are added, so a reload replaces the rows rather than appending
        // to them.
        this.folders.clear();

        if (!UtilsLib.isEmptyList(pinnedFolders)) {
            this.folders.addAll(pinnedFolders);
            tvPinFolderCount.setVisibility(View.VISIBLE);

            if (pinnedFolders.size() > 1) {
                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                        pinnedFolders.size(), getString(R.string.pin_folders)));
            } else {
                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                        pinnedFolders.size(), getString(R.string.pin_folder)));
            }

            adapter.setPinnedPosition(pinnedFolders.size());
        } else if (pinnedFolders.isEmpty()) {
            adapter.setPinnedPosition(-1);
            if (!UtilsLib.isEmptyList(folders)) {
                tvPinFolderCount.setVisibility(View.VISIBLE);

                if (folders.size() > 1) {
                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                            folders.size(), getString(R.string.folders)));
                } else {
                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                            folders.size(), getString(R.string.folder)));
                }
            } else {
                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s",
                        0, getString(R.string.folder)));
            }
        }

        com.obralix.music.data.models.sorts.FolderSort sortyBy = PreferenceHelper.getFolderSort(context);
        // The index bar shows only for the name or alias sort order read from preferences.
        rvFolders.setShowIndexBar(SongUtils.isSortByNameOrAlias(sortyBy));

        if (folders != null) {
            this.folders.addAll(folders);
        }

        // The adapter's second list gets the non-pinned folders; getItemTitles, getHiddenCount and
        // the header count all read it.
        adapter.setPinnedFolders(folders);
        adapter.notifyDataSetChanged();

        // Runs after dataLoaded is set and the adapter is notified, so an empty result can show
        // the empty ad.
        setEmptyAdVisible(adapter != null && adapter.getItemCount() == 0);
    }

    public static FolderFragment2 newInstance() {
        Bundle arg = new Bundle();
        FolderFragment2 fr = new FolderFragment2();
        fr.setArguments(arg);
        return fr;
    }

    @Override
    public void onFolderClick(Folder folder, int position) {
        // Only a MainActivityBase host opens the details screen; with any other host the click
        // does nothing.
        if (getBaseActivity2() instanceof MainActivityBase) {
            // Calls hideProgress, which re-evaluates the ads before the details screen
            // opens.
            setUserVisible(false);

            // Kept so that isReady can clear the reference.
            detailsFragment = FolderDetailsFragment2.newInstance(folder);

            ((MainActivityBase) getBaseActivity2()).openFragment(detailsFragment);
        }
    }

    @Override
    public void onFolderMenuClick(View view, Folder folder, int position) {
        // The position is ignored; only the folder goes to the menu.
        removeFolder(folder);
    }


    @Override
    public boolean isActive() {
        // Uses the base class inflated flag, so the checks that need views skip their work before
        // the layout exists.
        return inflated;
    }

    public void onViewCreatedSetup(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * This method will be called when the visibility of the fragment changed.
     */
    @Override
    public void hideProgress() {
        // The empty ad shows only for an empty list the user can see. The banner check follows
        // even when inactive and relies on showTopAd's own guard.
        if (isActive()) {
            setEmptyAdVisible(isListEmpty() && userVisible);
        }
        showTopAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataLoaded = false;
        context = getContext();

        presenter = new FolderListPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        refreshEmptyState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_folder_list2;
}

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        // Binding comes first, because setupViews and the presenter callbacks touch the bound
        // views.
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);
        onViewCreatedSetup(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvFolders != null) {
            // The scroll listener refers to the adapter and the count label, so it is removed
            // along with the view.
            rvFolders.clearOnScrollListeners();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Pairs with attachView in onViewInflated.
        presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show or hide the empty ad view
        setEmptyAdVisible(adapter != null && adapter.getItemCount() == 0);
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        // hideProgress runs after the base update, so each visibility change re-checks the empty
        // ad and the banner.
        super.setUserVisible(userVisible);
        hideProgress();
    }

    @Override
    public synchronized boolean isReady() {
        // Logs an empty message, drops the details fragment reference and always reports not
        // ready.
        DebugLog.loge("");

        if (detailsFragment != null) {
            detailsFragment = null;
        }
        return false;
    }

    private void openDirectory() {
        directoryFragment = DirectoryFragment.newInstance();
        // A MainActivityBase host adds the directory tree as a main fragment; any other host gets
        // it added over the activity's content area.
        if (getActivity() instanceof MainActivityBase) {
            ((MainActivityBase) getActivity()).addMainFragment(directoryFragment);
        } else {
            FragmentUtils.add(getParentFragmentManager(), directoryFragment, android.R.id.content, false, true);
        }
    }

}
