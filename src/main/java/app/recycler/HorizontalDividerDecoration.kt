/*
 * Paints a divider drawable under each visible RecyclerView child except the last, inset on both
 * sides by the parent's padding plus margin. It draws in onDrawOver, so it lands on top of item
 * content, and no space is reserved because getItemOffsets is not overridden.
 */
package app.recycler

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

class HorizontalDividerDecoration(private val divider: Drawable, private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Example: paddingLeft 8 and margin 16 give left = 24; the right edge is inset the same
        // way.
        val left = parent.paddingLeft + margin
        val right = parent.width - parent.paddingRight - margin
        // a divider below every visible child except the last one
        for (index in 0 until (parent.childCount - 1)) {
            val child = parent.getChildAt(index)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Top sits just below the child's bottom margin; the height is the drawable's
            // intrinsicHeight.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
