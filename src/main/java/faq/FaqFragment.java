/*
 * Shows a searchable FAQ list in a RecyclerView, with a search bar that the toolbar search button
 * opens and the back key closes. Views are bound in onCreateView and wired in onViewCreated, so
 * the provider and adapter exist before any text or click callback runs. Each edit of the search
 * field queues a filter on a main-thread handler 200 ms later, and each newer edit replaces the
 * queued one. The provider fills the adapter with either all items or the matches, and the
 * no-result label's visibility follows from that list. A bottom native ad is requested on every
 * resume when the feature gate allows it.
 */
package faq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adsmanager.AdManager;

import app.util.FeatureGate;
import app.util.SongUtils;

import com.blankj.utilcode.util.KeyboardUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.utility.UtilsLib;

import java.util.List;

/**
 * The fragment itself is the click listener for the search and clear buttons and the text watcher
 * for the search field.
 */
public final class FaqFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    // Views
    private RecyclerView mRecyclerView;
    private FaqAdapter mAdapter;
    private Toolbar mToolbar;
    private EditText edtSearch;
    private AppCompatImageView ivSearch;
    private AppCompatImageView ivClear;
    private RelativeLayout layoutSearch;
    private TextView tvNoResult;
    private ViewGroup frBottomNativeAd;

    // State
    private boolean isSearch;
    private FaqProvider mFAQViewModel;
    /**
     * Shared by afterTextChanged, which queues filter runs, and onDestroy, which drops them; the
     * main looper makes the queued filter touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static final Factory FACTORY = new Factory();

    public static FaqFragment newInstance() {
        return FACTORY.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false), since the fragment manager adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_f_a_q, container, false);
        getBaseActivity2().updateTheme(view);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after bindViews, so every view field it uses is already set.
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FeatureGate.isFeatureAvailable(getContext())) {
            AdManager.Companion.getInstance().showBottomNativeAd(frBottomNativeAd, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a filter still waiting in the queue, since running it after destroy would call
            // requireContext on a detached fragment.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While searching, back closes the search bar, restores the full list and returns true so
        // the screen is not left. Clearing the text also fires afterTextChanged, which loads the
        // full list again after the delay.
        if (isSearch) {
            isSearch = false;
            edtSearch.setText("");
            layoutSearch.setVisibility(View.GONE);
            ivSearch.setVisibility(View.VISIBLE);
            mAdapter.updateItems(mFAQViewModel.getFaqItems(requireContext()), false, "");
            return true;
        }
        return super.onBackPressed();
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.rv_faq);
        mToolbar = view.findViewById(R.id.toolbar);
        edtSearch = view.findViewById(R.id.et_search);
        ivSearch = view.findViewById(R.id.btnSearch);
        ivClear = view.findViewById(R.id.btnClear);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        tvNoResult = view.findViewById(R.id.tvNoResult);
        frBottomNativeAd = view.findViewById(R.id.fr_bottom_native_ads);
    }

    private void setupViews() {
        // Setup ViewModel
        mFAQViewModel = new FaqProvider();

        mToolbar.setNavigationOnClickListener(v -> getBaseActivity2().onBackPressed());
        mToolbar.setTitle(getString(R.string.txt_faqs));

        // Setup adapter
        List<FaqAdapter.FaqItem> items = mFAQViewModel.getFaqItems(requireContext());
        mAdapter = new FaqAdapter(requireContext(), items);
        mAdapter.setExpandMode(1);

        // Setup RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the user starts dragging the list, not on every
                // scroll state.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UtilsLib.hideKeyboard(requireContext(), edtSearch);
                }
            }
        });

        // Setup search
        edtSearch.addTextChangedListener(this);
        ivSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivClear.setVisibility(View.GONE);
        // Puts the no-result label above its siblings so it is not hidden by the list drawn over
        // it.
        tvNoResult.bringToFront();

        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only closes the keyboard, because filtering already follows each edit
            // through the text watcher; returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(edtSearch);
                return true;
            }
            return false;
        });
    }

    @Override
    public void afterTextChanged(Editable editable) {
        ivClear.setVisibility(editable != null && editable.length() != 0 ? View.VISIBLE : View.INVISIBLE);
        // Debounce: typing "a" then "ab" within 200 ms cancels the "a" run, so only the "ab"
        // search runs, 200 ms after the last key.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            // Guards against the filter running before setupViews has created the adapter.
            if (mAdapter == null || tvNoResult == null) return;

            if (editable == null || editable.length() == 0) {
                // Filter is cleared, show all items
                tvNoResult.setVisibility(View.GONE);
                List<FaqAdapter.FaqItem> allItems = mFAQViewModel.getFaqItems(requireContext());
                mAdapter.updateItems(allItems, false, "");
                // The label is shown even with no query when the provider returns no items at all.
                tvNoResult.setVisibility(allItems == null || allItems.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // Filter items by search query
                List<FaqAdapter.FaqItem> filteredItems = mFAQViewModel.searchFaqItems(
                    requireContext(),
                    editable.toString()
                );
                // The query text is passed to the adapter along with the filtered list and the
                // true flag.
                mAdapter.updateItems(filteredItems, true, editable.toString());
                tvNoResult.setVisibility(filteredItems == null || filteredItems.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, 200);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ivClear.setVisibility(edtSearch.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Returns early when SongUtils.canTriggerClick() is false, so the click is ignored.
        if (!SongUtils.canTriggerClick()) return;
        int id = v.getId();
        if (id == R.id.btnSearch) {
            isSearch = true;
            ivSearch.setVisibility(View.GONE);
            layoutSearch.setVisibility(View.VISIBLE);
            edtSearch.requestFocus();
            UtilsLib.showKeyboard(requireContext(), edtSearch);
        } else if (id == R.id.btnClear) {
            // Clearing the text goes through the watcher, which restores the full list after the
            // delay.
            edtSearch.setText("");
        }
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Each call builds a new fragment with no arguments.
         */
        public final FaqFragment create() {
            return new FaqFragment();
        }
    }
}
