/*
 * Spreads horizontal spacing across grid columns so every gap between items equals spacing. Every
 * row but the first also gets top spacing, and with includeEdge the first row gets it too.
 */
package com.telravio.privacy.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridDividerItemDecoration(
    private val spanCount: Int,
    private val topSpacing: Int,
    private val spacing: Int,
    private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // With spanCount 3 and spacing 30, the columns get left/right insets of 0/20, 10/10 and
        // 20/0, so each gap between items adds up to 30.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        if (includeEdge || position >= spanCount) {
            outRect.top = topSpacing
        }
    }
}
