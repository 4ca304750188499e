package com.telravio.privacy.ui.phoneprivacy

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Photos (item type 1) take one of the three columns; other rows take the whole row. */
class PhotoSpanSizeLookup(private val recyclerView: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = if (recyclerView.adapter?.getItemViewType(position) == 1) 1 else 3
}
