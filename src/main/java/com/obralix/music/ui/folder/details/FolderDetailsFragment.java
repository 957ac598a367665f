/*
 * Shows the songs of one folder, whose path comes from the fragment arguments, and plays or
 * shuffles them. onCreate reads the path, gets the DAO helper and attaches a presenter.
 * onViewCreated then runs setupViews, which builds the adapter over the shared songs list and asks
 * the presenter to load. The presenter answers through showFolderSongs, which queries the folder's
 * songs with the saved sort settings and refills that list in place. If the result is empty while
 * the fragment is visible, the screen closes itself after 250 ms.
 */
package com.obralix.music.ui.folder.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.core.DataManager;
import com.obralix.music.core.local.prefs.SongProvider;
import com.obralix.music.events.AppEvent;
import com.obralix.music.events.AppEventMessage;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.menu.SongPopupMenu;
import com.obralix.music.menu.SortMenuHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseListFragment;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FolderDetailsFragment extends BaseListFragment implements SongActionListener {

    @BindView(R.id.tv_folder_detail_title)
    TextView tvFolderDetailTitle;

    @BindView(R.id.rv_folder_detail)
    RecyclerView rvFolderDetail;

    @BindView(R.id.btn_shuft_list)
    View btnShuffleAll;

    @BindView(R.id.swipe_refresh_folder_detail)
    SwipeRefreshLayout swipeRefreshFolderDetail;

    private FolderDetailsPresenter presenter;

    private Context context;
    private SortMenuHelper sortHelper;
    private SongPopupMenu songMenuHelper;
    private GreenDAOHelper daoHelper;

    private String folderPath;
    /**
     * The adapter, playback calls and popup menu all share this list. It is only ever cleared and
     * refilled, never replaced, so they all keep seeing the current contents.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    private Unbinder unbinder;

    /**
     * Puts the path under the key "folderPath", which onCreate reads back.
     */
    public static FolderDetailsFragment newInstance(String folderPath) {
        Bundle args = new Bundle();
        args.putString("folderPath", folderPath);
        FolderDetailsFragment fragment = new FolderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the presenter and folderPath from onCreate and the bound views, so it runs from
     * onViewCreated. The adapter field is inherited and holds the same songs list.
     */
    public void setupViews() {
        adapter = new SongAdapter(context, songs, this);
        rvFolderDetail.setLayoutManager(new LinearLayoutManager(context));
        rvFolderDetail.setAdapter(adapter);

        presenter.loadSongs(folderPath);
        // Pull to refresh reruns the same load, and showFolderSongs stops the spinner.
        swipeRefreshFolderDetail.setOnRefreshListener(() -> presenter.loadSongs(folderPath));
        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_folder_details, container, false);
        unbinder = ButterKnife.bind(this, root);
        // Uses the context captured in onCreate, which runs before onCreateView.
        sortHelper = new SortMenuHelper(context);
        return root;
    }

    @Override
    public void showFolderSongs(Folder folderDetails) {
        // The null check covers the refresh view having already been cleared by unbind.
        if (swipeRefreshFolderDetail != null && swipeRefreshFolderDetail.isRefreshing()) {
            swipeRefreshFolderDetail.setRefreshing(false);
        }
        // Clearing first means a null folder leaves the list empty, which then triggers the
        // empty-folder exit below.
        songs.clear();
        if (folderDetails != null) {
            tvFolderDetailTitle.setText(folderDetails.getPath());
            // Sort type and order are read from preferences on every load, so a changed sort
            // applies on the next refresh.
            List<Song> songs1 = daoHelper.getSongListInFolder(folderDetails.getId(),
                    SongProvider.getSortType(context),
                    SongProvider.getSortOrder(context));
            // A null query result is treated as an empty folder.
            if (songs1 == null) {
                songs1 = new ArrayList<>();
            }
            songs.addAll(songs1);
        }
        adapter.refreshData();
        // Example: every file in the folder is gone, so songs is empty. After 250 ms the parent's
        // child back stack is popped. Then the folder id is detached through the DAO, or, with no
        // Folder, FOLDER_LIST_CHANGED is posted on the event bus.
        if (songs.isEmpty() && isVisible()) {
            // Leave the empty folder screen and drop the folder after a short delay
            new Handler().postDelayed(() -> {
                // Guards against the fragment having no parent fragment when the delayed task
                // runs.
                if (getParentFragment() != null) getParentFragment().getChildFragmentManager().popBackStack();
                if (folderDetails != null) DataManager.getInstance().getDaoHelper().detachFolder(folderDetails.getId());
                else EventBus.getDefault().post(new AppEventMessage(AppEvent.FOLDER_LIST_CHANGED));
            }, 250);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Requires creation through newInstance, or getArguments() returns null and this line
        // throws.
        folderPath = getArguments().getString("folderPath");
        daoHelper = DataManager.getInstance().getDaoHelper();
        presenter = new FolderDetailsPresenter(context);
        // Paired with detachView in onDestroyView.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    @OnClick(R.id.ib_folder_detail_back)
    void onBack() {
        getBaseActivity().onBackPressed();
    }

    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong() {
        MusicPlayer.shuffleSongs(songs, true);
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View view) {
        sortHelper.show(view, "SONG");
    }

    /**
     * The empty handler makes the root clickable, so taps on it are consumed and do not reach
     * views beneath.
     */
    @OnClick(R.id.root_container)
    void fakeClick() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onSongClick(Song song, int position) {
        // position indexes into songs, the same list the adapter displays.
        MusicPlayer.playSongAt(songs, position, true);
    }

    @Override
    public void onSongMenuClick(View view, Song song, int position) {
        // Created lazily on the first menu tap and reused afterwards, always with the current
        // songs list.
        if (songMenuHelper == null) {
            songMenuHelper = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenuHelper.show(view, song, position, songs);
    }

    @Override
    protected boolean handleBackPressed() {
        return true;
    }
}
