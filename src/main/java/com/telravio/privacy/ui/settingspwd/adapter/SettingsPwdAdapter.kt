package com.telravio.privacy.ui.settingspwd.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.cszshide.great.R
import com.telravio.privacy.databinding.ItemSettingsPwdBinding

/** The password keypad's keys. */
class SettingsPwdAdapter : BaseQuickAdapter<String, BaseDataBindingHolder<ItemSettingsPwdBinding>>(R.layout.item_settings_pwd) {
    override fun convert(holder: BaseDataBindingHolder<ItemSettingsPwdBinding>, item: String) {
        holder.dataBinding?.tvKey?.text = item
    }
}
