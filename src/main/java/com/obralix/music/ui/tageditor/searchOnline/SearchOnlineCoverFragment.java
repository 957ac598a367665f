/*
 * Searches the web for cover images matching a query phrase, lists the results, and lets the user
 * pick one to crop as the new cover. The query comes from the "query" argument and can be edited
 * in a dialog, which restarts the search. A picked URL is downloaded, saved on an IO thread to the
 * cover file supplied by the hosting ActivityChangeCover, and then handed to UCrop. Search results
 * arrive off the main thread and are shown only while the fragment is at least STARTED. Any
 * running search is cancelled when the view is destroyed.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.auto.link.textview.AutoLinkTextView;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Single;

import kotlin.Unit;

import rx.AndroidSchedulers;

import java.io.File;

import pe.PhraseDialogHelper;

import app.util.SongUtils;

import storage.StorageUtils;

import sf.BrowserUtils;
import sf.CoverSearchResult;
import sf.CoverSearchTask;
import sf.SearchTask;

public class SearchOnlineCoverFragment extends BaseFragment implements SearchCoverAdapter.OnCoverSelectedListener,
  SearchTask.ResultListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.rvPhoto)
  RecyclerView rvPhoto;
  @BindView(R.id.empty_ad_view)
  EmptyAdView emptyAdView;
  @BindView(R.id.tvNotes)
  AutoLinkTextView tvNote;
  @BindView(R.id.loading_bar)
  View loading;

  @BindView(R.id.bt_edit_search_phrase)
  View btEditSearchPhrase;
  @BindView(R.id.bt_internet_results)
  View btInternetResults;

  /**
   * Not bound by ButterKnife; setupViews inflates it and places it inside the empty-state view,
   * and bindClickListeners then finds its buttons.
   */
  View searchButtonsView;

  private SearchCoverAdapter adapter;
  private SearchTask searchTask;
  private Unbinder unbinder;
  private String query;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search_online_cover, container, false);
    unbinder = ButterKnife.bind(this, view);
    getBaseActivity2().updateTheme(view);
    return view;
  }

  @Override
  public void onDestroyView() {
    // Cancelling the search here stops a late result from reaching views that unbind has just
    // cleared.
    if (unbinder != null) {
      unbinder.unbind();
    }
    if (searchTask != null) {
      searchTask.cancel();
    }
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The order matters: the query must be read before setupViews starts the first search, which
    // would otherwise return at once, and setupViews must inflate searchButtonsView before its
    // buttons get listeners.
    readQueryArgument();
    setupViews();
    bindClickListeners();
  }

  private void bindClickListeners() {
    toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    searchButtonsView.findViewById(R.id.tv_search_web).setOnClickListener(v-> onWebSearchClick(v));
    searchButtonsView.findViewById(R.id.tv_retry_search).setOnClickListener(v-> onRetryClick(v));
    searchButtonsView.findViewById(R.id.tv_edit_search_phrase).setOnClickListener(v-> onEditPhraseClick(v));
  }

  private void setupViews() {
    tvNote.setText(R.string.notes_pictures_from_internet);
    adapter = new SearchCoverAdapter();
    adapter.setListener(this);
    rvPhoto.setAdapter(adapter);
    searchOnline();

    searchButtonsView = LayoutInflater.from(getBaseActivity2())
        .inflate(R.layout.subview_btn_search_online_cover, emptyAdView, false);
    emptyAdView.setCustomView(searchButtonsView);
  }

  private void onNavigationClick(View v){
    getBaseActivity2().onBackPressed();
  }

  private void onWebSearchClick(View v){
    if (getContext() == null || TextUtils.isEmpty(query))
      return;

    BrowserUtils.Companion.openWebSearch(getContext(), query);
  }

  private void onRetryClick(View v){
    if (getContext() == null)
      return;

    searchOnline();
  }

  private void onEditPhraseClick(View v){
    showPhraseDialog();
  }

  @Override
  public void onCoverSelected(String path) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    setFullscreenMode(false);
    // The bitmap is fetched asynchronously and comes back through onCoverLoaded.
    SongUtils.loadBitmapFromUrl(getContext(), path, this::onCoverLoaded);
  }

  private void onCoverLoaded(Bitmap bmp) {
    // A bitmap arriving after the fragment has stopped is dropped, so nothing is saved or cropped.
    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      return;
    }
    // Calls the base class version, not this class's override that hides the loading bar.
    super.showContent();
    if (bmp != null) {
      saveCoverImage(bmp);
    } else {
      ToastUtils.showShort(getString(R.string.image_error));
    }
  }

  private void searchOnline() {
    if (TextUtils.isEmpty(query) || getContext() == null) return;

    // When connected, the loading bar is shown and the list layout restored while the search runs.
    // Any previous task is cancelled, so only the newest query's results are delivered.
    if (NetworkUtils.isConnected()) {
      hideContent();
      showMessage(true, R.string.msg_empty_data);
      if (searchTask != null) {
        searchTask.cancel();
      }
      searchTask = new CoverSearchTask(query).setResultListener(this).start();
    } else {
      showContent();
      showMessage(false, R.string.msg_no_internet_connections);
    }
  }

  private void showSearchResults(CoverSearchResult result) {
    showContent();
    // An empty or null URL list shows the empty-state view with two lines of text: no images
    // found, and a hint to check the album and artist names.
    if (!UtilsLib.isEmptyList(result.getImageUrls())) {
      showMessage(true, R.string.msg_empty_data);
      if (adapter != null) adapter.setItems(result.getImageUrls());
    } else {
      showResultsState(false, String.format("%s\n%s", getString(R.string.msg_error_no_images_found), getString(R.string.msg_check_album_artist_name)));
    }
  }

    private void saveCoverImage(Bitmap bitmap) {
        if (bitmap == null) return;
        // Only ActivityChangeCover provides the target file, so in any other host a picked cover
        // is ignored.
        if (!(getBaseActivity2() instanceof ActivityChangeCover)) return;

        File file = ((ActivityChangeCover) getBaseActivity2()).getCoverFile();

        // Save in the background, then continue on the main thread
        disposables.add(Single.fromCallable(() -> saveCoverFile(file, bitmap))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSaved -> onCoverSaved(file, isSaved), err -> logError(err)));
    }

    private Boolean saveCoverFile(File file, Bitmap bitmap) {
        return StorageUtils.saveBitmapToFile(getContext(), file.getAbsolutePath(), bitmap);
    }

    private void onCoverSaved(File file, Boolean isSaved) {
        // A failed save just ends the flow with no message; on success the file is stored on the
        // activity and cropping starts.
        if (isSaved) {
            ((ActivityChangeCover) getBaseActivity2()).setCoverFile(file.getAbsoluteFile());
            startCropping(file.getAbsolutePath());
        }
    }

    private static void logError(Throwable err) {
        DebugLog.loge(err.getMessage());
    }

  private void showMessage(boolean isSuccess, int messageRes) {
    showResultsState(isSuccess, getString(messageRes));
  }

  /**
   * The text is shown only when isSuccess is false. When it is true, the list, notes and search
   * buttons are shown and the empty-state ad is removed. When it is false, they are hidden and the
   * ad and message are shown instead.
   */
  private void showResultsState(boolean isSuccess, String messageRes) {
    if (isSuccess) {
      rvPhoto.setVisibility(View.VISIBLE);
      emptyAdView.removeAd();
      emptyAdView.setVisibility(View.GONE);

      tvNote.setVisibility(View.VISIBLE);
      btInternetResults.setVisibility(View.VISIBLE);
      btEditSearchPhrase.setVisibility(View.VISIBLE);
    } else {
      tvNote.setVisibility(View.GONE);
      btInternetResults.setVisibility(View.GONE);
      btEditSearchPhrase.setVisibility(View.GONE);

      emptyAdView.showAd();
      emptyAdView.setVisibility(View.VISIBLE);
      emptyAdView.setMessage(messageRes);
      rvPhoto.setVisibility(View.GONE);
    }
  }

  @Override
  public void showContent() {
    // Views are null after onDestroyView, so late calls do nothing.
    if (loading == null) return;
    loading.setVisibility(View.GONE);
  }

  @Override
  public void hideContent() {
    if (loading == null) return;
    loading.setVisibility(View.VISIBLE);
  }

  private void startCropping(String path) {
    if (!(getBaseActivity2() instanceof ActivityChangeCover)) return;
    try {
      Uri inputUri = Uri.fromFile(new File(path));
      Uri outputUri = Uri.fromFile(((ActivityChangeCover) getBaseActivity2()).getCoverFile());

      // Requests a square crop of at most 512 × 512 pixels, written to the activity's cover file.
      // The crop is started from the activity, so the result goes back to it.
      UCrop.of(inputUri, outputUri).withAspectRatio(1, 1).withMaxResultSize(512, 512).start(getBaseActivity2());
    } catch (Exception e1) {
      Log.d("music player", "process result select image err: " + e1.getMessage(), e1);
    }
  }

  @Override
  public void onSearchResult(final CoverSearchResult result) {
    // The result arrives off the main thread, possibly before the fragment has started or after
    // it has stopped. Its state is read on the UI thread: a stopped fragment drops the result.
    if (getBaseActivity2() != null) {
      getBaseActivity2().runOnUiThread(() -> {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) showSearchResults(result);
      });
    }
  }

  private void readQueryArgument() {
    // If the argument is missing, query stays null and every search and web action returns early.
    if (getArguments() != null && getArguments().containsKey("query")) {
      query = getArguments().getString("query");
    }
  }

  @OnClick({R.id.bt_internet_results, R.id.bt_edit_search_phrase})
  public void onButtonInternetResultsClicked(View v) {
    // Both buttons share this handler and are told apart by view id; neither acts without a query.
    if (getContext() == null || TextUtils.isEmpty(query)) return;
    if (v.getId() == R.id.bt_edit_search_phrase) {
      showPhraseDialog();
    } else {
      BrowserUtils.Companion.openWebSearch(getContext(), query);
    }

  }

  private void showPhraseDialog() {
    if (getContext() == null) return;

    PhraseDialogHelper.Companion.showEditPhraseDialog(getContext(), query, this::onPhraseChanged);
  }

  /**
   * Replaces the query, clears the old thumbnails, and searches again. It returns null because a
   * Kotlin function type that returns Unit expects an object result.
   */
  private Unit onPhraseChanged(String newPhrase) {
    query = newPhrase;
    adapter.clearItems();
    searchOnline();
    return null;
  }

}
