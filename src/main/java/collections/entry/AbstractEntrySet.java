/*
 * Gives a set of map entries a contains and remove that accept any object, answering false for
 * anything that is not a Map.Entry and passing entries on to the two abstract hooks that
 * subclasses implement.
 */
package collections.entry;

import kotlin.collections.AbstractMutableSet;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractEntrySet<E extends Map.Entry<? extends K, ? extends V>, K, V> extends AbstractMutableSet<E> {

    public abstract boolean containsMapEntry(Map.Entry<? extends K, ? extends V> entry);

    public final boolean containsEntry(E element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return containsMapEntry(element);
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        // The instanceof test has already rejected null, so the null check in containsEntry cannot
        // fail on this path; the unchecked cast lets an entry of any key and value types reach
        // containsMapEntry.
        return containsEntry((E) (Map.Entry<K, V>) obj);
    }

    public abstract boolean removeMapEntry(Map.Entry<?, ?> entry);

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        return removeMapEntry((Map.Entry<?, ?>) obj);
    }
}
