/*
 * Wraps a LiveData of collections so observers get a new value only when its contents differ, item
 * by item and in order, from the last posted collection. Each source emission starts a coroutine
 * that waits for the previous one. It then compares the data against the last posted collection
 * using the wrapper's current equalizer, and posts only on a change. Wrapping an already wrapped
 * LiveData just replaces its equalizer.
 */
package app.selection

import androidx.lifecycle.LiveData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val defaultEqualizer: (Any?, Any?) -> Boolean = { a, b -> a == b }

fun <T, V : Collection<T>> LiveData<V>.distinctCollection(
    checkClass: Boolean = false,
    equalizer: (T, T) -> Boolean = defaultEqualizer
): LiveData<V> {
    // Already wrapped: only swap the comparison function
    if (this is EqualityLiveData<*, *>) {
        // Later coroutines read the equalizer from the wrapper when they compare, so a new one
        // affects only emissions compared after this call.
        try {
            @Suppress("UNCHECKED_CAST")
            (this as EqualityLiveData<T, V>).setEqualizer(equalizer)
        } catch (e: Exception) {
        }
        return this
    }

    val equalityLiveData = EqualityLiveData<T, V>(equalizer)
    var firstUpdate = true
    // An existing value is set at once so observers see it without a coroutine hop. Because of
    // this, the first emission is compared against it instead of being posted unconditionally.
    if (value != null) {
        equalityLiveData.value = value
        firstUpdate = false
    }

    var lastJob: Job? = null
    // Last collection handed to postValue; jobs run one after another, so each compares against it.
    var postedCollection: V? = equalityLiveData.value
    equalityLiveData.addSource(this@distinctCollection) { data ->
        val previousJob = lastJob

        // A newer emission cancels the pending job, which can drop an older emission that was
        // never compared; joining it below keeps comparisons one at a time.
        lastJob?.cancel()
        lastJob = GlobalScope.launch {
            previousJob?.join()
            val oldCollection = postedCollection
            if (firstUpdate) {
                firstUpdate = false
                postedCollection = data
                equalityLiveData.postValue(data)
            } else if (oldCollection == null && data != null ||
                oldCollection != null &&
                !collectionsEqualInOrder(
                    oldCollection, data,
                    equalityLiveData.equalizer,
                    checkClass
                )
            ) {
                firstUpdate = false
                postedCollection = data
                equalityLiveData.postValue(data)
            }
        }
    }
    return equalityLiveData
}

private fun <T> collectionsEqualInOrder(
    oldValue: Collection<T>?, newValue: Collection<T>?,
    equalizer: (T, T) -> Boolean,
    checkClass: Boolean
): Boolean {
    // Sizes are checked before iterating, so [a, b] against [a, b, c] is unequal without calling
    // the equalizer. With checkClass, an ArrayList and a LinkedList holding the same items also
    // differ.
    if (oldValue === newValue) return true
    if (oldValue == null || newValue == null) return false
    if (oldValue.size != newValue.size) return false
    if (checkClass && oldValue.javaClass != newValue.javaClass) return false

    // Instead of using oldValue == newValue (invoke `Collection<E>.equals`),
    // iterate both to compare items with the `equalizer` function.
    val oldIterator = oldValue.iterator()
    val newIterator = newValue.iterator()

    while (oldIterator.hasNext() && newIterator.hasNext()) {
        val objectA = oldIterator.next()
        val objectB = newIterator.next()

        if (!equalizer(objectA, objectB))
            return false
    }
    return true
}
