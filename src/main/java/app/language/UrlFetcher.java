/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null if connecting
 * or reading fails. The connection is wrapped for Firebase Performance Monitoring before use.
 * Because it blocks, Android requires it to run off the main thread, as the io scheduler does for
 * its caller here.
 */
package app.language;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetcher {

    public UrlFetcher() {
        //Default Constructor
    }

    /**
     * Line breaks are dropped, so "ab\ncd" yields "abcd". `available()` only sizes the builder
     * initially. A read error is printed, and whatever was read before it is returned.
     */
    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder result;

        result = new StringBuilder(inputStream.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null)
                result.append(inputLine);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    public String fetchUrl(String url) {
        String response = null;
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            in = urlConnection.getInputStream();

            response = readStream(in);
            Log.d("response", response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only inside this block, after `disconnect`.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                    if (in != null) in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

}
