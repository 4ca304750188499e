/*
 * Binds each AgreementModel to an item_agreement row: Glide loads the model's icon into the icon
 * view and its content fills the text view. Rows with no data binding are skipped.
 */
package com.telravio.privacy.ui.main

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.cszshide.great.R
import com.telravio.privacy.databinding.ItemAgreementBinding

class AgreementAdapter : BaseQuickAdapter<AgreementModel, BaseDataBindingHolder<ItemAgreementBinding>>(R.layout.item_agreement) {
    override fun convert(holder: BaseDataBindingHolder<ItemAgreementBinding>, item: AgreementModel) {
        holder.dataBinding?.apply {
            Glide.with(icon).load(item.icon).into(icon)
            content.text = item.content
        }
    }
}
