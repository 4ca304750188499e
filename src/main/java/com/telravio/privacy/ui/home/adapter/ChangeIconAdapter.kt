/*
 * Shows a grid of drawable resource ids as icons and marks at most one of them as chosen with an
 * overlay image. The chosen index lives only in this adapter: setSelectedPosition stores it and
 * redraws every row, and getSelectedPosition reports it back as null until something is chosen.
 */
package com.telravio.privacy.ui.home.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.cszshide.great.R
import com.telravio.privacy.databinding.ItemChangeIconBinding

class ChangeIconAdapter : BaseQuickAdapter<Int, BaseDataBindingHolder<ItemChangeIconBinding>>(R.layout.item_change_icon) {

    /**
     * -1 means nothing is chosen. The value is compared with layoutPosition, so it must be an
     * adapter position, not a resource id.
     */
    private var selectedPosition = -1
    override fun convert(holder: BaseDataBindingHolder<ItemChangeIconBinding>, item: Int) {
        val binding = holder.dataBinding ?: return
        binding.ivIcon.setImageResource(item)
        if (holder.layoutPosition == selectedPosition) {
            binding.ivSelected.visibility = View.VISIBLE
            binding.ivSelected.setImageResource(R.drawable.icon_change_icon_selected)
        } else {
            binding.ivSelected.visibility = View.GONE
        }
    }

    fun getSelectedPosition(): Int? {
        return if (selectedPosition == -1) {
            null
        } else {
            selectedPosition
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds all rows so the old mark is hidden and the new one is shown.
        notifyDataSetChanged()
    }

}
