/*
 * Shows a web search inside the app. newInstance packs the source, media type and text into
 * arguments. onCreateView builds the search address from them and loads it in a JavaScript-enabled
 * WebView, and onDestroyView tears that WebView down. The toolbar title is the raw text, and its
 * back arrow passes control to the activity's back handling.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.obralix.music.mp3.mp3player.R;

import search.MediaType;

/**
 * Opens the search text on the web (Google or YouTube) in a WebView over the current screen.
 * The media type shapes the query: a lyrics search asks for the lyrics of the text.
 */
public class OnlineSearchFragment extends BaseMusicFragment {

    public enum SearchSource {
        GOOGLE_SEARCH,
        YOUTUBE_SEARCH
    }

    private WebView webView;

    public static OnlineSearchFragment newInstance(SearchSource source, MediaType mediaType, String query) {
        Bundle args = new Bundle();
        // Stored by enum name so that buildSearchUrl can turn it back with valueOf.
        args.putString("EXTRA_SEARCH_SOURCE", source.name());
        args.putString("EXTRA_SEARCH_TYPE", mediaType.value);
        args.putString("EXTRA_SEARCH_QUERY", query);
        OnlineSearchFragment fragment = new OnlineSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_search, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String query = requireArguments().getString("EXTRA_SEARCH_QUERY", "");
        toolbar.setTitle(query);
        loadUrl(buildSearchUrl(query));
        return view;
    }

    String buildSearchUrl(String query) {
        Bundle args = requireArguments();
        // A missing source falls back to Google.
        SearchSource source = SearchSource.valueOf(args.getString("EXTRA_SEARCH_SOURCE", SearchSource.GOOGLE_SEARCH.name()));
        if (MediaType.LYRICS.value.equals(args.getString("EXTRA_SEARCH_TYPE"))) {
            // For example, "hello" with the lyrics type becomes "hello lyrics", which Uri.encode
            // turns into hello%20lyrics.
            query = query + " lyrics";
        }
        if (source == SearchSource.YOUTUBE_SEARCH) {
            return "https://www.youtube.com/results?search_query=" + Uri.encode(query);
        }
        return "https://www.google.com/search?q=" + Uri.encode(query);
    }

    @Override
    public void loadUrl(String url) {
        // webView is null before onCreateView and after onDestroyView, and then the call does
        // nothing.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Frees the WebView's resources. Clearing the field makes later loadUrl calls do
            // nothing.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
