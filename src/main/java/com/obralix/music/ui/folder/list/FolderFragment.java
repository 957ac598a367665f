/*
 * Top-level folder screen that lists folders from a presenter. It has two child containers: a tree
 * browser (AudioFragment) and a details panel (FolderDetailsFragment). onCreate creates the
 * presenter, and onViewCreated builds the adapter and starts loading. onFoldersLoaded refills the
 * shared folder list and toggles the empty-state views. Touching the switch shows the tree
 * container, opening a folder shows the details container, and refreshContent forwards to
 * whichever child is showing.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Folder;
import com.obralix.music.menu.FolderMenuHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.folder.details.FolderDetailsFragment;
import com.obralix.music.ui.folder.tree.AudioFragment;
import com.obralix.music.utils.FragmentUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link FolderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FolderFragment extends BaseFragment implements FolderListView {

    @BindView(R.id.rv_folders)
    RecyclerView rvFolders;

    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;

    @BindView(R.id.iv_no_data)
    ImageView ivNoFolders;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyFolder;

    @BindView(R.id.tv_no_data)
    TextView tvNoFolders;

    @BindView(R.id.fr_tree_folder)
    FrameLayout frTreeFolder;

    @BindView(R.id.fr_folder_details)
    FrameLayout frfolderDetail;

    @BindView(R.id.btn_show_root)
    SwitchCompat swShowRoot;

    @BindView(R.id.box_search)
    View rootOnAccess;

    private Unbinder unbinder;
    private Context context;

    private AudioFragment treeFragment;
    private FolderDetailsFragment detailFragment;
    private FolderMenuHelper folderMenuHelper;

    private FolderPresenter presenter;
    private FolderAdapter adapter;
    /**
     * Shared with FolderAdapter and refilled in place, so notifyDataSetChanged sees new contents.
     */
    private List<Folder> folders = new ArrayList<>();

    /**
     * Creates a new instance of this fragment.
     */
    public static FolderFragment newInstance() {
        Bundle args = new Bundle();
        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recomputed after every load, so the empty views follow the current list.
     */
    private void updateEmptyState() {
        if (folders.isEmpty()) showEmptyView(true);
        else showEmptyView(false);
    }

    /**
     * Needs the presenter and context that are set in onCreate(); the adapter shares the folders list and
     * is refreshed in place.
     */
    private void setupViews() {
        adapter = new FolderAdapter(context, false, folders, this);
        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        rvFolders.setAdapter(adapter);

        swipeRefreshFolders.setOnRefreshListener(() -> presenter.loadFolders());
        presenter.loadFolders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_folders, container, false);
        unbinder = ButterKnife.bind(this, v);
        presenter.attachView(this);
        // The empty-state views use generic ids, so the folder-specific image and text are set
        // here.
        ivNoFolders.setImageResource(R.drawable.ic_no_folders);
        tvNoFolders.setText(R.string.lbl_no_folders);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new FolderPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public void onFoldersLoaded(List<Folder> folders) {
        // Stops the pull-to-refresh spinner started by the listener in setupViews.
        if (swipeRefreshFolders.isRefreshing()) swipeRefreshFolders.setRefreshing(false);
        this.folders.clear();
        // Example: a null result leaves the list empty, so updateEmptyState shows the empty views.
        if (folders != null) this.folders.addAll(folders);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    /**
     * Showing the empty views also calls refreshContent, which may fill the ads container through
     * showEmptyAdsView.
     */
    private void showEmptyView(boolean isShow) {
        if (isShow) {
            tvNoFolders.setVisibility(View.VISIBLE);
            ivNoFolders.setVisibility(View.VISIBLE);
            llAdsContainerEmptyFolder.setVisibility(View.VISIBLE);
            refreshContent();
        } else {
            tvNoFolders.setVisibility(View.GONE);
            ivNoFolders.setVisibility(View.GONE);
            llAdsContainerEmptyFolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean value) {
        // Each time the page becomes visible the switch is reset to unchecked. The null check
        // covers calls made before views are bound.
        if (value && swShowRoot != null) swShowRoot.setChecked(false);
        super.setUserVisibleHint(value);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        try {
            // Runs only while the app is active and the fragment is attached. It refreshes the
            // details child if it exists and is not hidden. Otherwise it refreshes the tree child
            // if it is not hidden and its container is visible. Otherwise, for an empty list, it
            // refreshes the empty-state ads.
            if (AppConfig.isAppActive && isAdded()) {
                if (detailFragment != null && !detailFragment.isHidden()) {
                    detailFragment.refreshContent();
                } else if (treeFragment != null && !treeFragment.isHidden() && frTreeFolder.getVisibility() == View.VISIBLE) {
                    treeFragment.refreshContent();
                } else if (folders.isEmpty()) {
                    ivNoFolders.setVisibility(View.VISIBLE);
                    showEmptyAdsView(llAdsContainerEmptyFolder, ivNoFolders, folders);
                }
            }
        } catch (Exception ex) {
            // Any failure in the refresh is logged and swallowed.
            DebugLog.loge(ex);
        }
    }

    @Override
    public synchronized boolean handleBackPressed() {
        DebugLog.loge("");
        // Drops the details reference so later refreshContent calls skip it, then lets the base
        // class handle the back press.
        if (detailFragment != null) {
            detailFragment.onDestroy();
            detailFragment = null;
        }
        return super.handleBackPressed();
    }

    /**
     * Swaps the containers back to details and then refreshes the child that is now showing.
     */
    public void showDetailsPanel() {
        frTreeFolder.setVisibility(View.GONE);
        frfolderDetail.setVisibility(View.VISIBLE);
        refreshContent();
        folderListVisible = true;
    }

    /**
     * Set false while the tree container is shown and true again when details are shown.
     */
    public boolean folderListVisible = true;

    @OnTouch(R.id.btn_show_root)
    public boolean switchStatus(SwitchCompat v, MotionEvent event) {
        // Acts only on ACTION_UP and returns true for every event, so the switch never handles the
        // touch itself and stays unchecked. Example: a tap consumes ACTION_DOWN with no effect,
        // then ACTION_UP shows the tree.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            folderListVisible = false;
            swShowRoot.setChecked(false);
            frTreeFolder.setVisibility(View.VISIBLE);
            frfolderDetail.setVisibility(View.GONE);
            // The first tap adds the AudioFragment tagged FOLDER_TREES. Later taps only refresh
            // that same instance.
            if (treeFragment == null) {
                treeFragment = AudioFragment.newInstance();
                FragmentUtils.addFragment(treeFragment, false, "FOLDER_TREES", getChildFragmentManager(), R.id.fr_tree_folder);
            } else treeFragment.refreshContent();
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void openFolder(Folder folder) {
        showDetailsPanel();
        // Each open builds a new details fragment for the folder's path and replaces the previous
        // reference.
        detailFragment = FolderDetailsFragment.newInstance(folder.getPath());
        FragmentUtils.addFragment(detailFragment, true, "FOLDER_DETAILS", getChildFragmentManager(), R.id.fr_folder_details);
    }

    @Override
    public void onFolderMenuClick(View anchor, Folder folder, int position) {
        // Created lazily on the first menu tap and reused afterwards.
        if (folderMenuHelper == null) {
            folderMenuHelper = new FolderMenuHelper(context);
        }
        folderMenuHelper.show(anchor, folder);
    }

    /**
     * The empty handler makes the search box clickable, so it consumes taps.
     */
    @OnClick(R.id.box_search)
    public void fakeClick(View v) {
    }
}
