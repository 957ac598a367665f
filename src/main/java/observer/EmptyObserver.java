package observer;

import com.utility.DebugLog;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observes a Completable whose result nobody waits for; subclasses override what they need.
 */
public class EmptyObserver implements CompletableObserver {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        DebugLog.loge(e);
    }
}
