/*
 * Bounded single-producer, single-consumer queue backed by the array it extends. A null slot is
 * free; offer() writes at the producer index and poll() reads at the consumer index, each index
 * growing without bound and masked to a slot. Only one thread may offer and one may poll, since
 * producerLookAhead is a plain field and neither index is updated atomically with its slot.
 */
package queue2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import queue.PollableQueue;

import io.reactivex.internal.util.Pow2;

public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements PollableQueue<E> {

    /**
     * Read once from a system property, default 4096.
     */
    private static final Integer MAX_LOOKAHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final int lookAheadStep;
    final int mask;
    final AtomicLong producerIndex;
    final AtomicLong consumerIndex;
    long producerLookAhead;

    public SpscArrayQueue(int capacity) {
        // Rounding to a power of two lets masking replace modulo: 10 gives 16 slots and mask 15,
        // so index 17 lands in slot 1.
        super(Pow2.roundToPowerOfTwo(capacity));
        this.mask = length() - 1;

        this.producerIndex = new AtomicLong();
        this.consumerIndex = new AtomicLong();

        // Uses the requested capacity, not the rounded length: 10 gives a step of 2.
        this.lookAheadStep = Math.min(capacity / 4, MAX_LOOKAHEAD_STEP);
    }

    int calcMaskedIndex(long producerIndex) {
        return ((int) (mask & producerIndex));
    }

    int calcIndex(long index, int mask) {
        return (int) index & mask;
    }

    E lvElement(int offset) {
        return get(offset);
    }

    @Override
    public void clear() {
        // we have to test isEmpty because of the weaker poll() guarantee
        while (poll() != null || !isEmpty()) {
            // continue
        }
    }

    void soConsumerIndex(long value) {
        consumerIndex.lazySet(value);
    }

    void soElement(int offset, E e) {
        lazySet(offset, e);
    }

    void soProducerIndex(long value) {
        producerIndex.lazySet(value);
    }

    @Override
    public boolean isEmpty() {
        return (producerIndex.get() == consumerIndex.get());
    }

    @Override
    public boolean offer(E e) {
        Objects.requireNonNull(e, "Null is not a valid element");

        final int mask = this.mask;
        final long producerIndex = this.producerIndex.get();
        int offset = calcIndex(producerIndex, mask);
        // A free slot lookAheadStep ahead means the slots before it are free too, since the
        // consumer empties them in order, so offers up to it skip checks; otherwise a filled
        // current slot means full.
        if (producerIndex >= producerLookAhead) {
            long lookAheadElementIndex = producerIndex + lookAheadStep;
            if (lvElement(calcIndex(lookAheadElementIndex, mask)) == null) {
                producerLookAhead = lookAheadElementIndex;
            } else {
                if (lvElement(offset) != null) {
                    return false;
                }
            }
        }
        // The element is written before the index advances, so anyone seeing the new index, as
        // isEmpty() does, also sees the element.
        soElement(offset, e); // StoreStore
        soProducerIndex(producerIndex + 1);

        return true;
    }

    @Override
    public E poll() {
        final long consumerIndex = this.consumerIndex.get();
        final int offset = calcMaskedIndex(consumerIndex);
        final E e = lvElement(offset);
        if (e == null) {
            return null;
        }
        // The null store after the index move is what hands the slot back to offer().
        soConsumerIndex(consumerIndex + 1);
        soElement(offset, null);
        return e;
    }
}
