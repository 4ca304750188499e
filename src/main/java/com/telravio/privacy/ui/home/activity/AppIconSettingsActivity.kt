package com.telravio.privacy.ui.home.activity

import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivityAppIconSettingBinding
import unnamed.AppDialogs

/** Switches the launcher icon: the chosen icon's launcher entry (activity-alias) is enabled, every other disabled. */
open class AppIconSettingsActivity : AdBaseActivity<BaseViewModel<*>, ActivityAppIconSettingBinding>() {
    override fun getLayoutId() = R.layout.activity_app_icon_setting

    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

    override fun initView() {
        mDataBinding.toolbar.tvTitle.text = "更换图标"
        mDataBinding.toolbar.ivBack.setOnClickListener { onBackPressed() }
        mDataBinding.tvChange.setOnClickListener { chooseIcon() }
        chooseIcon()
    }

    override fun initDataObserver() {}

    private fun chooseIcon() = AppDialogs.showChangeIconDialog(this) { index ->
        ENTRIES.forEachIndexed { i, name ->
            val state = if (i == index + 1) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            packageManager.setComponentEnabledSetting(ComponentName(packageName, name), state, PackageManager.DONT_KILL_APP)
        }
        AppDialogs.showChangeIconSuccessDialog(this) { onIconChanged() }
    }

    /** After the success dialog: back to where the user came from. */
    open fun onIconChanged() = finish()

    companion object {
        /** The default launcher entry, then one per icon of the change-icon dialog. */
        val ENTRIES = listOf("com.cszshide.great.Launcher") + (1..12).map { "com.cszshide.great.Icon$it" }
    }
}
