/*
 * Fills the about screen's toolbar and shows the version name, the channel and a fixed app name.
 * The back arrow calls onBackPressed.
 */
package com.telravio.privacy.ui.mine.activity

import android.view.View
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.base.BaseViewModel
import com.cssq.base.config.AppInfo
import com.telravio.privacy.databinding.ActivityAboutBinding

class AboutActivity :
    AdBaseActivity<BaseViewModel<*>, ActivityAboutBinding>() {
    override fun getLayoutId() = com.cszshide.great.R.layout.activity_about

    override fun initView() {
        mDataBinding.toolbar.tvTitle.setText("关于我们")
        mDataBinding.toolbar.ivBack.setOnClickListener {
            onBackPressed()
        }
        initListener()

        mDataBinding.run {
            //应用版本号
            tvVersion.setText("V${AppInfo.versionName}")
            //应用渠道
            tvChannel.setText("${AppInfo.channel}")
            //应用程序名称
            tvAppName.text="桌面软件隐藏"
        }
    }

    override fun onResume() {
        super.onResume()


    }

    override fun initDataObserver() {
    }

    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

    private fun initListener() {
    }
}
