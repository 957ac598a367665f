/*
 * Runs on the SearchTask thread. It reads the server base from preferences, calls its search
 * endpoint with the URL-encoded query and parses the JSON reply into a CoverSearchResult with
 * Gson. Any failure, or a reply without a list, ends in an empty result instead of an exception.
 */
package sf;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the image search service for covers matching the query: GET {server}search?q=query answers
 * JSON {"imageUrls": [...]}. The server is the setting COVER_SEARCH_SERVER (default
 * R.string.cover_search_server).
 */
public class CoverSearchTask extends SearchTask {

    public static final String PREF_SERVER = "COVER_SEARCH_SERVER";

    private final String query;

    public CoverSearchTask(String query) {
        this.query = query;
    }

    @Override
    protected CoverSearchResult search() {
        // Read on every search, so a changed setting applies to the next query.
        String server = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext)
                .getString(PREF_SERVER, BaseApplication.appContext.getString(R.string.cover_search_server));
        HttpURLConnection connection = null;
        try {
            // The server is joined as is, so it needs a trailing slash. For example, "x/" and
            // "cats & dogs" give "x/search?q=cats%20%26%20dogs".
            connection = (HttpURLConnection) new URL(server + "search?q=" + Uri.encode(query)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                CoverSearchResult result = new Gson().fromJson(reader, CoverSearchResult.class);
                // Gson gives null for an empty body. A null list counts the same, and both fall
                // through to the empty result below.
                if (result != null && result.getImageUrls() != null) return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike.
            if (connection != null) connection.disconnect();
        }
        return new CoverSearchResult();
    }
}
