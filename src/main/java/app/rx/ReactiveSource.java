/*
 * Narrows the Reactive Streams Publisher's subscribe to take a raw Subscriber parameter.
 */
package app.rx;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public interface ReactiveSource<T> extends Publisher<T> {
    @Override
    void subscribe(Subscriber s);
}
