/*
 * Generic callback contract receiving items through onNext, plus error and completion signals.
 */
package app.rx;

public interface Observer<T> {
    void onNext(T t);
    void onError(Throwable e);
    void onComplete();
}
