/*
 * Fixed-capacity object pool that uses its array as a stack: release pushes onto the top, and
 * acquire pops the most recently released instance.
 */
package pool

import androidx.core.util.Pools.Pool

class SimplePool<T : Any>(maxSize: Int) : Pool<T> {

    private val pool: Array<Any?>
    private var size: Int = 0

    // 初始化pool数组
    init {
        // maxSize > 0
        require(maxSize > 0) { "The max pool size must be > 0" }
        // Object类型数组
        pool = arrayOfNulls<Any?>(maxSize)
    }

    private operator fun contains(instance: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === instance) return true
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // 已存在
        check(!contains(instance)) { "Already in the pool!" }
        return if (size < pool.size) {
            pool[size] = instance
            size++
            true
        } else {
            false
        }
    }

    override fun acquire(): T? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex] as T
            // Clearing the slot stops the array from holding on to an instance that has been
            // handed out.
            pool[lastPooledIndex] = null
            // size--
            size--
            instance
        } else null
    }
}
