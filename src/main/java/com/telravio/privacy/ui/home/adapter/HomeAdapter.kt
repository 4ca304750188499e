/*
 * Binds app entries into grid cells of icon and name. An entry flagged isAdd gets a fixed add
 * image and label instead of its own data. Images are loaded through Glide into the cell's
 * ImageView.
 */
package com.telravio.privacy.ui.home.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.cszshide.great.R
import com.telravio.privacy.databinding.ItemHomeBinding
import com.telravio.privacy.db.table.AppInfoEntity
import unnamed.DensityUtils
import unnamed.IconHelper

class HomeAdapter :
    BaseQuickAdapter<AppInfoEntity, BaseDataBindingHolder<ItemHomeBinding>>(R.layout.item_home) {
    override fun convert(holder: BaseDataBindingHolder<ItemHomeBinding>, item: AppInfoEntity) {
        val binding = holder.dataBinding ?: return
        // The add cell skips the rounded-corner transform, and its label is fixed text rather than
        // item.name.
        if (item.isAdd) {
            Glide.with(binding.ivIcon)
                .load(R.drawable.icon_home_item_add)
                .centerCrop()
                .into(binding.ivIcon)
            binding.tvName.text = "添加"
        } else {
            // The same item.icon is passed as both arguments to IconHelper.pickIcon. Corners are
            // rounded by 5 dp converted to pixels. optionalTransform skips the transform for
            // resource types Glide cannot transform instead of failing.
            Glide.with(binding.ivIcon).load(
                IconHelper.pickIcon(
                    item.icon, item.icon
                )
            ).centerCrop()
                .optionalTransform((RoundedCorners(DensityUtils.dp2px(5)))).into(binding.ivIcon)
            binding.tvName.text = item.name ?: ""
        }
    }

}
