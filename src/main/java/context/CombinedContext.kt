/*
 * Immutable left-leaning list of context elements: each node holds one element and the context to
 * its left, with a plain Element at the far left end. get walks from the newest element leftwards,
 * minusKey rebuilds only the nodes above the removed element, and fold visits elements from left
 * to right. Equality compares sizes and then checks that each element of one side is found in the
 * other, so the order of elements does not matter.
 */
package context

import java.io.Serializable

class CombinedContext(private val left: Context2, private val element: Context2.Element) : Context2, Serializable {

    private fun containsElement(element: Context2.Element): Boolean = get(element.key) == element

    // Checks that every element of the given context is contained in this one
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!containsElement(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return containsElement(next as Context2.Element)
            }
        }
    }


    override fun minusKey(key: Context2.Key<*>): Context2 {
        //在当前节点查找是否存在,直接返回left
        if (element[key] != null) return left
        val l = left.minusKey(key)
        return when {
            // Returning this when nothing was removed avoids a new node; e.g. removing an absent
            // key from [A, B] gives back the same object.
            l === left -> this
            l === EmptyCoroutineContext -> element
            else -> CombinedContext(l, element)
        }
    }

    override fun <E : Context2.Element> get(key: Context2.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            //包含关系,不断查找left的element是否满足key
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
            other is CombinedContext && other.size() == size() && other.containsAll(this)
    }

    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    private fun size(): Int {
        // Starts at 2 to count this node's element and the plain element at the far left; e.g. [A,
        // B, C] counts 3.
        var count = 2
        var c = left
        while (c is CombinedContext) {
            ++count
            c = c.left
        }
        return count
    }
    
    override fun toString(): String {
        return "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else acc + ", " + element
        } + "]"
    }

    override fun <R> fold(initial: R, operation: (R, Context2.Element) -> R): R {
        return operation(left.fold(initial, operation), element)
    }
}
