package app.rx;

import app.reactive.Publisher;
import app.reactive.Subscriber;

public interface ReactiveSource<T> extends Publisher<T> {
    /**
     * Narrows Publisher.subscribe to a raw Subscriber parameter.
     */
    @Override
    void subscribe(Subscriber s);
}
