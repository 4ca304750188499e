/*
 * Binds diary entries into a list. Each row shows either the entry's title, content and date or,
 * for a marker entry, an alternate view in their place.
 */
package com.telravio.privacy.ui.home.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.cszshide.great.R
import com.telravio.privacy.databinding.ItemDiaryBinding
import com.telravio.privacy.repository.bean.DiaryInfoBean

class DiaryAdapter :
    BaseQuickAdapter<DiaryInfoBean, BaseDataBindingHolder<ItemDiaryBinding>>(R.layout.item_diary) {
    override fun convert(
        holder: BaseDataBindingHolder<ItemDiaryBinding>,
        item: DiaryInfoBean
    ) {
        val binding = holder.dataBinding ?: return
        // An entry with id -100 shows the alternate view instead of the diary content
        if (item.id != null && item.id == -100) {
            binding.llContent.visibility = View.GONE
            binding.tvAdd.visibility = View.VISIBLE
        } else {
            binding.llContent.visibility = View.VISIBLE
            binding.tvAdd.visibility = View.GONE
            // A null title or content becomes blank text, so the row always overwrites whatever it
            // showed before.
            binding.tvTitle.text = item.title ?: ""
            binding.tvContent.text = item.content ?: ""
            // Only the first ten characters of created_at's string form are shown: a 19-character
            // string is cut to its first 10. A string of 10 or fewer characters, including "null"
            // for a missing value, leaves tvDate as it was.
            if (item.created_at.toString().length > 10) {
                binding.tvDate.text = item.created_at.toString().substring(0, 10)
            }
        }
    }
}
