/*
 * Adapts a plain function to a LiveData Observer, with equality and hash taken from the wrapped
 * function.
 */
package com.obralix.music.ui.video.player

import androidx.lifecycle.Observer

/** [LiveData] observer representing a function */
internal class FunctionObserver(
    private val function: (t: Any?) -> Unit
) : Observer<Any?> {
    override fun onChanged(t: Any?) = function(t)
    /**
     * Two wrappers of the same function are equal, so removing an observer can match a different
     * wrapper instance.
     */
    override fun equals(other: Any?): Boolean = other is FunctionObserver && function == other.function
    override fun hashCode(): Int = function.hashCode()
}
