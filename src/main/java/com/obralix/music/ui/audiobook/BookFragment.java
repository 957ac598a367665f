/*
 * Shows the audiobook songs in a swipe-to-refresh list, with a multi-choice bar for acting on
 * checked songs. The presenter is created and attached in onCreate. onViewInflated then binds the
 * views and builds the list, which calls presenter.refresh. Results come back through
 * showAudioBooks, which clears and refills the songs and audioBooks lists in place, so the adapter
 * built on those same list objects redraws from them. The multi-choice actions read the checked
 * flags from those same Song objects, and onDestroyView unbinds the views and detaches the
 * presenter.
 */
package com.obralix.music.ui.audiobook;

import presenter.AudioBookFragmentView;
import presenter.AudioBookPresenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adsmanager.AdManager;

import app.ApplicationModule;
import app.base.AudioBookLazyFragment;
import app.songlist.DragAdapterWrapper;
import app.songlist.SongCallbacks;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.SongPopupMenu;
import com.obralix.music.helper.SortPopupMenu;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;

import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;

public class BookFragment extends AudioBookLazyFragment implements AudioBookFragmentView {

    private Unbinder unbinder;

    private AudioBookPresenter presenter;
    private Context context;
    private MaterialDialog popupHelper;
    private SortPopupMenu sortHelper;
    private SongPopupMenu songMenuHelper;
    private GreenDAOHelper daoHelper;

    /**
     * Created once and passed to the adapter by reference; showAudioBooks refills this list rather
     * than assigning a new one, so the adapter and this fragment keep seeing the same list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private List<AudioBook> audioBooks = new ArrayList<>();
    private long selectedId;

    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.rv_pl_detail)
    RecyclerView rvPlDetail;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;
    @BindView(R.id.tv_no_data)
    TextView tvPlDetailNoSong;
    @BindView(com.yalantis.ucrop.R.id.ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.ll_multichoice_act)
    View ll_multichoice_act;
    @BindView(R.id.tv_number_checked)
    TextView tvCheckedNumber;
    @BindView(R.id.iv_del_option)
    ImageView ivDelOption;
    @BindView(R.id.tv_pl_detail_title)
    TextView tvPlDetailTitle;
    @BindView(R.id.ib_pl_detail_add)
    ImageView ivPlDetailAdd;
    @BindView(R.id.ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.cb_check_all)
    CheckBox cb_check_all;
    @BindView(R.id.iv_guide)
    ImageView tvGuide;
    @BindView(R.id.iv_more_option)
    View idMoreOption;
    @BindView(R.id.iv_add_option)
    View idAddOption;
    @BindView(R.id.iv_multi_choice)
    View btnMultiChoice;

    /**
     * Collects the songs whose isCheckBoxSelected flag is set, in list order. When nothing is
     * checked it returns an empty list, and each multi-choice action treats that as a no-op.
     */
    private List<Song> getCheckedSongs() {
        List<Song> checkedSongs = new ArrayList<>();
        for (Song song : songs) {
            if (song.isCheckBoxSelected) {
                checkedSongs.add(song);
            }
        }
        return checkedSongs;
    }

    private void refreshSongs() {
        presenter.refresh();
    }

    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            tvPlDetailNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
        } else {
            tvPlDetailNoSong.setVisibility(View.GONE);
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the bottom banner and puts the adapter into check mode. The checkbox is unchecked
     * before its new listener is attached, so the reset itself does not call deselectAll. After
     * that, toggling the checkbox selects or deselects every row. If adapter is null, only the
     * banner is touched.
     */
    private void showMultiChoice() {
        if (llBannerBottom.isShown()) {
            llBannerBottom.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setCheckMode(true);
            ll_multichoice_act.setVisibility(View.VISIBLE);
            ivDelOption.setImageResource(R.drawable._ic_more_sub);
            cb_check_all.setChecked(false);
            cb_check_all.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    adapter.selectAll();
                } else {
                    adapter.deselectAll();
                }
            });
        }
    }

    @Override
    public void onSongLongClick(Song song, int pos) {
        SongCallbacks.onSongAction(this, song, pos);
    }

    /**
     * Builds the adapter over the shared lists and wraps it in DragAdapterWrapper for an
     * ItemTouchHelper. The helper is handed to the adapter and attached to the list before the
     * first presenter.refresh. A later swipe asks for data again through refreshSongs.
     */
    public void setupRecyclerView() {
        adapter = new AudioBookAdapter(context, songs, audioBooks, this);
        adapter.setTimestamp(selectedId);

        DragAdapterWrapper dragWrapper = new DragAdapterWrapper(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragWrapper);
        adapter.setItemTouchHelper(touchHelper);

        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(adapter);
        touchHelper.attachToRecyclerView(rvPlDetail);
        presenter.refresh();

        swipeRefreshPlDetail.setOnRefreshListener(() -> {
            refreshSongs();
        });
    }

    /**
     * Runs the base onViewCreated from inside onViewInflated, then builds the list; the views must
     * already be bound by then.
     */
    public void initViews(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        setupRecyclerView();
    }


    @Override
    public void onSelectionChanged(int selected) {
        // Shows the count as plain digits, e.g. 3 selected shows "3".
        tvCheckedNumber.setText(selected + "");
    }

    @Override
    public void onSongClick(Song item, int pos) {
        // Plays the whole current songs list, starting at the tapped position.
        MusicPlayer.playSongsInOrder(context, songs, pos, true);
    }

    @Override
    public void onSongMoreClick(View caller, Song item, int pos) {
        if (songMenuHelper == null) {
            songMenuHelper = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenuHelper.show(caller, item, pos, songs);
    }

    @Override
    public void onNativeBannerAdsLoaded() {
        AdManager.getInstance().showBanner(llBannerBottom);
    }

    @Override
    public boolean isMultiChoiceShown() {
        // isShown also checks ancestors, so multi-choice counts as active only while its bar is
        // really on screen.
        return ll_multichoice_act.isShown();
    }

    @OnClick(R.id.iv_add_option)
    void addSelectedSongs() {
        List<Song> checkedSongs = getCheckedSongs();
        if (checkedSongs.size() > 0) {
            SongUtils.showPlaylistMenu(context, checkedSongs, idAddOption, popupHelper, true);
        }
    }

    @Override
    public boolean isAlive() {
        return inflated;
    }

    @OnClick(R.id.iv_multi_choice)
    void btnMultiChoiceClicked() {
        if (ll_multichoice_act.isShown()) {
            hideMultiChoice();
        } else {
            showMultiChoice();
        }
    }

    @Override
    public void showAudioBooks(List<Song> list, List<AudioBook> audioBooks) {
        // Stops the spinner from a swipe refresh before the data is replaced.
        if (swipeRefreshPlDetail.isRefreshing()) {
            swipeRefreshPlDetail.setRefreshing(false);
        }
        songs.clear();
        songs.addAll(list);

        // True only when the saved audiobook sort type equals the manual sort type; that flag is
        // passed to setSelectMode.
        boolean isSortedByHand = PreferenceHelper.getAudioBookSortBy(context).getType() == SongSort.MANUAL.getType();
        this.audioBooks.clear();
        this.audioBooks.addAll(audioBooks);
        adapter.setSelectMode(isSortedByHand);
        // Leaves multi-choice before the adapter redraws, so check mode and checked rows never
        // carry over into freshly loaded data.
        onReset();
        adapter.notifyDataSetChanged();

        // Both the no-data text and the empty ad container follow whether the new songs list is
        // empty.
        if (songs.isEmpty()) {
            setEmptyViewVisible(true);
        } else setEmptyViewVisible(false);
    }

    @OnClick(R.id.iv_del_option)
    void deleteSelectedSongs() {
        List<Song> checkedSongs = getCheckedSongs();
        if (checkedSongs.size() > 0) {
            SongUtils.showRemoveFromBooksDialog(context, checkedSongs);
        }
    }

    @OnClick(2131363450)
    void fakeClick() {

    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        try {
            if (songs.isEmpty())
                getUserVisibleHint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(2131362521)
    void hideMultiChoice() {
        if (!llBannerBottom.isShown()) {
            llBannerBottom.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.setCheckMode(false);
            cb_check_all.setOnCheckedChangeListener(null);
            cb_check_all.setChecked(false);
        }
        ll_multichoice_act.setVisibility(View.GONE);
    }

    @OnClick(R.id.iv_more_option)
    void moreSelectedSongs() {
        List<Song> checkedSongs = getCheckedSongs();
        if (checkedSongs.size() > 0) {
            SongUtils.showCoverMenu(context, this, checkedSongs, idMoreOption, popupHelper, false);
        }
    }

    @Override
    public void onSongOrderChanged() {
        // Sends the songs list in its current order to the presenter to be saved.
        presenter.syncSongs(songs);
    }

    @OnClick(R.id.ib_pl_detail_add)
    void onAddSongToPlaylist() {
        Intent intent = new Intent(context, AddAudioBookActivity.class);
        intent.putExtra("AUDIOBOOKS_ID", 1);
        context.startActivity(intent);
    }

    @OnClick(R.id.ib_pl_detail_back)
    void onBack() {
        getBaseActivity2().onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is made here, before any view exists, and stays attached until
        // onDestroyView detaches it.
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new AudioBookPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audiobooks;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        // Binding must happen before initViews, which reads the bound views.
        unbinder = ButterKnife.bind(this, view);
        sortHelper = new SortPopupMenu(context);
        daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        initViews(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because onDestroyView can run when the views were never bound.
        if (unbinder != null)
            unbinder.unbind();
        presenter.detachView();
    }

    @OnClick(R.id.iv_guide)
    void onShowGuideDialog() {
        AudioBookGuideDialog dialog = new AudioBookGuideDialog(getContext());
        dialog.show();
    }

    @OnClick(R.id.iv_play_option)
    void playSelectedSongs() {
        List<Song> songsChecked = getCheckedSongs();
        if (songsChecked.size() > 0) {
            // Plays only the checked songs, starting from the first, in list order.
            MusicPlayer.playSongsInOrder(context, songsChecked, 0, true);
        }
    }

    @OnClick(2131362036)
    void sortListSong(View v) {
        // Opens the shared sort menu under the "AUDIO_BOOK" key.
        sortHelper.showSortMenu(v, "AUDIO_BOOK");
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Asks for the bottom banner on every visibility change, whether the fragment becomes
        // visible or hidden.
        onNativeBannerAdsLoaded();
    }

    @Override
    public void onReset() {
        // ll_multichoice_act is null before binding, so onReset does nothing then.
        if (ll_multichoice_act != null && ll_multichoice_act.isShown()) {
            hideMultiChoice();
        }
    }

    @Override
    protected void refreshContent() {
        // Redraws every row from the current lists without reloading from the presenter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
