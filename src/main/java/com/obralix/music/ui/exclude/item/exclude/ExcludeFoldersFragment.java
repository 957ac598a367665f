/*
 * Lists the folders currently excluded and lets the user include them again. Once the view is
 * bound, setupList builds a blacklist-mode FolderSelectAdapter over the fragment's own folders
 * list, ties the add button's visibility to scrolling and asks the presenter to load. The
 * ExcludeFoldersView callbacks showFolders and onFolderShown refresh the list and clear the
 * selection. Folders are included through presenter.includeFolders, either one at a time from a
 * row's show button or as the whole selection via submitSelection. The presenter is created in
 * onCreate, attached in onViewCreated and detached in onDestroyView.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.RecyclerScrollListener;
import com.obralix.music.ui.exclude.ExcludeBaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.exclude.SongsIncludeExclueFragment;
import com.obralix.music.ui.exclude.item.FolderActionListener;
import com.obralix.music.ui.exclude.item.FolderSelectAdapter;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.ui.settings.LocaleContextHelper;
import com.obralix.music.utils.FragmentUtils;
import com.obralix.music.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExcludeFoldersFragment extends ExcludeBaseFragment implements ExcludeFoldersView {

    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;

    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.fab_add_exclude_folder)
    FloatingActionButton fab;

    private FolderSelectAdapter adapter;
    /**
     * The adapter shares this list, so showFolders refills it in place. Assigning a new list would
     * leave the adapter on the old one.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Taken from getContext in onCreate and used for the adapter, the presenter and messages.
     */
    private Context context;
    private ExcludeFoldersPresenter presenter;
    private Unbinder unbinder;

    private void setupList() {
        adapter = new FolderSelectAdapter(context, folders, true, new FolderActionListener() {
            @Override
            public void onInfoClick(int position, Folder folder) {
                // Any earlier dialog tagged "dialog" is removed first so that details dialogs do
                // not stack.
                Fragment dialog = getChildFragmentManager().findFragmentByTag("dialog");
                if (dialog != null) {
                    getChildFragmentManager().beginTransaction().remove(dialog).commit();
                }
                SongsIncludeExclueFragment.newInstance(folder).show(getChildFragmentManager(), "dialog");
            }

            @Override
            public void onShowClick(int position, Folder folder) {
                // A one-element list sends a single row through the same includeFolders path as
                // submitSelection. This local list shadows the folders field.
                List<Folder> folders = new ArrayList<>();
                folders.add(folder);
                presenter.includeFolders(folders);
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);

        rvExInSongs.addOnScrollListener(new RecyclerScrollListener() {
            @Override
            public void onHide() {
                // Slides the button down by its own height while fading it out, then sets it GONE
                // when the 300 ms animation ends. onShow reverses both and sets it VISIBLE.
                fab.animate().translationY(fab.getHeight()).alpha(0.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.setVisibility(View.GONE);
                            }
                        });
            }

            @Override
            public void onShow() {
                fab.animate().translationY(0).alpha(1.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        // Loading starts only after the adapter exists, because showFolders calls
        // notifyDataSetChanged on it.
        presenter.loadFolders();
        tvSongNoSong.setText(R.string.tab_exclude_nosong);
    }

    public static ExcludeFoldersFragment newInstance() {
        // The arguments bundle stays empty because the fragment takes no parameters.
        Bundle args = new Bundle();
        ExcludeFoldersFragment fragment = new ExcludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showEmptyAdsIfNeeded() {
        super.showEmptyAdsIfNeeded();
        try {
            // The empty-view ad needs ads enabled, no folders and isAdded() true; any exception is
            // logged so the list screen keeps working.
            if (AppConfig.adsEnabled && folders.isEmpty() && isAdded()) {
                ivSongNoSong.setVisibility(View.VISIBLE);
                showEmptyViewAds(llAdsContainerEmptySong, ivSongNoSong, folders);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * submit include folders
     */
    public void submitSelection() {
        // An empty selection shows a message and sends nothing to the presenter.
        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            ImageLoader.showMessage(context, R.string.lbl_include_folders_selected_empty);
            return;
        }
        List<Folder> list = adapter.getSelectedFolders();
        presenter.includeFolders(list);
    }

    public boolean isListEmpty() {
        return folders.isEmpty();
    }

    /**
     * Action add folder to show
     */
    @OnClick(R.id.fab_add_exclude_folder)
    public void OnClick(View view) {
        // Opens IncludeFoldersFragment in the activity's fr_normal_folder container under the tag
        // FOLDER_INCLUDE.
        FragmentUtils.showFragment(IncludeFoldersFragment.newInstance(), true, "FOLDER_INCLUDE",
                requireActivity().getSupportFragmentManager(), R.id.fr_normal_folder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        presenter = new ExcludeFoldersPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        setupList();
    }

    @Override
    public void showFolders(List<Folder> list) {
        // Clearing and refilling in place keeps the adapter's reference valid. A null list is
        // treated as empty.
        folders.clear();
        if (list != null) {
            folders.addAll(list);
        }
        // With no folders, the placeholder text, image and ad container are shown and an ad is
        // attempted. Otherwise all three are hidden.
        if (folders.isEmpty()) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            showEmptyAdsIfNeeded();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
        ((ExcludeSongActivity) requireActivity()).setMenuItemVisible(isListEmpty());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFolderShown() {
        try {
            // More than one selected folder gives a generic message. Otherwise the first selected
            // folder's name is quoted before the localized text, e.g. 'Music' followed by the
            // txt_show_folder string. Any exception here is printed.
            if (adapter.getSelectedFolders().size() > 1) {
                ImageLoader.showMessage(context, R.string.msg_show_folder_successfully);
            } else {
                Folder folder = adapter.getSelectedFolders().get(0);
                ImageLoader.showText(context, "'" + folder.getName() + "' " + LocaleContextHelper.getLocalizedContext(context).getString(R.string.txt_show_folder));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not a message was shown, emptying the selection and redrawing every row
        // unchecked.
        adapter.clearSelection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Pairs with attachView in onViewCreated, so the presenter is attached only while a view
        // exists.
        presenter.detachView();
    }
}
