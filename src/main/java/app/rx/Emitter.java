/*
 * Callback contract that receives a disposable handle, an error, or a completion signal.
 */
package app.rx;

import app.task.Disposable;

public interface Emitter {
    void setDisposable(Disposable disposable);
    void onError(Throwable t);
    void onComplete();
}
