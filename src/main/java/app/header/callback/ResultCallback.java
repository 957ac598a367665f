/*
 * Three-stage callback: a start signal, results as plain objects, then completion.
 */
package app.header.callback;

public interface ResultCallback {
    void onStart();

    void onResult(Object object);

    void onComplete();
}
