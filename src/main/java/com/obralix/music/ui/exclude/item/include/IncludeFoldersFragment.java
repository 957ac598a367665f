/*
 * Lists folders that can be added to the blacklist, and excludes a folder when onFolderClick
 * reports it. Once the view exists, onViewCreated builds and attaches a FolderListPresenter.
 * setupRecyclerView then wires the adapter to the shared folders list and asks the presenter to
 * reload. Results come back through showFolders, which refills that list and redraws the empty
 * state and count. The toolbar title is switched while the view lives and restored in
 * onDestroyView, which also detaches the presenter.
 */
package com.obralix.music.ui.exclude.item.include;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import folder.FolderListPresenter;
import folder.FolderView;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ads.FirebaseEventTracker;

import basefragment.BaseContentFragment;

import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.folder.list.FolderAdapter;
import com.utility.UtilsLib;

import folder2.FolderItemListener;
import folder2.FolderMenuHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IncludeFoldersFragment extends BaseContentFragment implements FolderView, FolderItemListener {
    /**
     * Backing list handed to the adapter; showFolders replaces its contents in place rather than
     * swapping the reference.
     */
    private final List<Folder> folders = new ArrayList<>();
    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.tv_pin_folder)
    TextView tvPinFolder;
    @BindView(R.id.ctl_sort)
    ViewGroup containerSort;
    private FolderListPresenter presenter;
    private FolderAdapter adapter;
    private Unbinder unbinder;
    private Context context;
    private FolderMenuHelper optionsDialog;

    private void setupRecyclerView() {
        // The title is changed only when the host is BlacklistActivity; onDestroyView puts the
        // blacklist title back.
        if (context instanceof BlacklistActivity)
            ((BlacklistActivity) context).setToolbarTitle(context.getString(R.string.add_folder_to_blacklist));
        adapter = new FolderAdapter(context, true, folders, this);

        rvExInSongs.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);

        // Runs after the adapter is set, so any showFolders callback from the reload finds it
        // ready.
        presenter.reloadFolders();
    }


    public static IncludeFoldersFragment newInstance() {

        Bundle args = new Bundle();

        IncludeFoldersFragment fragment = new IncludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showSortMenu() {
        // Created on first use and reused for later sort taps.
        if (optionsDialog == null)
            optionsDialog = new FolderMenuHelper(getBaseActivity());
        optionsDialog.showSortMenu();
    }

    private void updateEmptyState() {

        // The ad-backed empty view appears only when the list is empty and isPaused is set, which
        // showFolders does on each load; before the first load the count row stays visible
        // instead.
        if (UtilsLib.isEmptyList(folders) && isPaused) {
            emptyAdView.setVisibility(View.VISIBLE);
            emptyAdView.showAd();
            tvPinFolder.setVisibility(View.GONE);
            containerSort.setVisibility(View.GONE);
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.removeAd();
            tvPinFolder.setVisibility(View.VISIBLE);
            containerSort.setVisibility(View.VISIBLE);
            // Counts above one take the plural label, while zero and one both take the singular: 3
            // gives "3 " plus the folders string, and 0 gives "0 " plus the folder string.
            if (folders.size() > 1) {
                tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", folders.size(), context.getString(R.string.folders)));
            } else {
                tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", folders.size(), context.getString(R.string.folder)));
            }
        }
    }

    @Override
    public void showFolders(List<Folder> newFolders) {
        folders.clear();
        // A null result is treated as an empty list.
        if (newFolders != null)
            folders.addAll(newFolders);
        isPaused = true;

        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        updateEmptyState();
    }

    @Override
    public void onFolderClicked(Folder folder, int position) {

    }

    @Override
    public void onFolderClick(Folder folder, int position) {
        // The row is dropped from the adapter before the presenter excludes it, then the header is
        // redrawn from the folders list.
        adapter.removeFolder(folder);
        presenter.excludeFolder(folder, position);

        updateEmptyState();
    }

    @Override
    public void onFolderMenuClick(View v, Folder folder, int position) {

    }


    @OnClick({R.id.iv_search, R.id.iv_sort})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                openSearchWithFlag(MediaType.FOLDERS, true);
                break;
            case R.id.iv_sort:
                showSortMenu();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        isPaused = false;
        context = getContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public boolean isReady() {
        // Asks the activity to handle back and reports true.
        getBaseActivity().onBackPressed();
        return true;
    }

    @Override
    public void onDestroyView() {
        if (context instanceof BlacklistActivity)
            ((BlacklistActivity) context).setToolbarTitle(context.getString(R.string.blacklist));
        super.onDestroyView();
        // The unbinder exists only if onCreateView ran; the presenter is assumed to have been
        // created and attached by onViewCreated.
        if (unbinder != null)
            unbinder.unbind();
        presenter.detachView();

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new FolderListPresenter(context);
        presenter.attachView(this);
        setupRecyclerView();
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "select_folder_to_blacklist");
    }
}
