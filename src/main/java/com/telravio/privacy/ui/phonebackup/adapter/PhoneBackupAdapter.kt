/*
 * Binds a list that mixes title rows and photo rows. Each row's view type picks its layout, and
 * convert fills that layout. The selectMode flag is shared by all photo rows and decides whether
 * their selection icon is visible. Switching the flag rebinds every row.
 */
package com.telravio.privacy.ui.phonebackup.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cssq.ad.R as AdR
import com.cszshide.great.R
import com.telravio.privacy.repository.bean.PhotoBean

import unnamed.PhoneBackupItem
import unnamed.hide
import unnamed.show

/**
 * The view types must match those reported by the items, or a row has no registered layout.
 */
const val ITEM_TYPE_DATA = 1
const val ITEM_TYPE_TITLE = 3

class PhoneBackupAdapter: BaseMultiItemQuickAdapter<PhoneBackupItem,BaseViewHolder>(null) {

    var selectMode = false
        private set

    /**
     * notifyDataSetChanged makes convert run again for each visible row, so every icon follows the
     * new mode.
     */
    fun toggleSelectMode(){
        selectMode = !selectMode
        notifyDataSetChanged()
    }

    init {
        addItemType(ITEM_TYPE_DATA, R.layout.item_phone_backup)
        addItemType(ITEM_TYPE_TITLE, R.layout.item_phone_backup_title)
    }

    override fun convert(holder: BaseViewHolder, item: PhoneBackupItem) {
        when(holder.itemViewType){
            ITEM_TYPE_TITLE->{
                val tvTime = holder.getView<TextView>(AdR.id.tv_time)
                // The title shows item.data as a string, followed by a fixed label.
                tvTime.text = "${item.data} | 图片"
            }
            ITEM_TYPE_DATA->{
                val iv = holder.getView<ImageView>(AdR.id.iv)
                val ivSelect = holder.getView<ImageView>(R.id.iv_select)
                // This is an unchecked cast: a data row whose data is not a PhotoBean throws
                // ClassCastException.
                val data = item.data as PhotoBean
                //加载图片
                Glide.with(iv).load(data.path).centerCrop().into(iv)

                // Rows are recycled, so each branch sets the icon's visibility and image
                // explicitly instead of relying on the previous binding.
                if (selectMode){
                    ivSelect.show()
                    if (data.isSelect){
                        ivSelect.setImageResource(R.drawable.icon_phone_editor_selected)
                    }else{
                        ivSelect.setImageResource(R.drawable.icon_phone_editor_default)
                    }
                }else{
                    ivSelect.hide()
                }
            }
        }
    }

}
