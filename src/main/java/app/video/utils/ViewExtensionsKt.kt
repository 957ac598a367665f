/*
 * Provides small View helpers: finding the LifecycleOwner a view belongs to, changing its
 * visibility and underlining TextView text.
 */
@file:JvmName("ViewExtensionsKt")

package app.video.utils

import android.content.ContextWrapper
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.LifecycleOwner

fun View.findLifecycleOwner(): LifecycleOwner? {
    // A LifecycleOwner is found only in the view's context or in one ContextWrapper's base
    // context; otherwise the function returns null.
    val baseContext = if (this.context is LifecycleOwner) {
        this.context
    } else if (this.context is ContextWrapper && (this.context as ContextWrapper).getBaseContext() is LifecycleOwner) {
        (this.context as ContextWrapper).getBaseContext()
    } else {
        return null
    }
    val lifecycleOwner = baseContext as LifecycleOwner
    // When findFragment finds no hosting fragment it throws, and the exception is turned into
    // null.
    val viewLifecycleOwner = try {
        findFragment<Fragment>().viewLifecycleOwner
    } catch (e: Exception) {
        null
    }
    // The fragment's view lifecycle owner is preferred over the context's.
    return viewLifecycleOwner ?: lifecycleOwner
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun TextView.underline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
