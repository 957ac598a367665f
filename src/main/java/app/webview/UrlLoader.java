/*
 * Contract for something that loads a URL and reports whether it is ready.
 */
package app.webview;

public interface UrlLoader {

    void loadUrl(String url);

    boolean isReady();
}
