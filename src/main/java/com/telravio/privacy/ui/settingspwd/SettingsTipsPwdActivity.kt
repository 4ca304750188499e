/*
 * Shows the password settings entry screen. When no PIN is stored it shows the set-password
 * button; otherwise it shows the status section, whose two actions remove or change the PIN. Each
 * button calls setPasswordType with mode 1, 2 or 3. Members with the ad-free flag go straight to
 * the view model and the screen closes. Everyone else gets an ad-gate dialog, where a rewarded
 * video or the dialog's own reward callback does the same, or they can open the VIP screen. The
 * dialog is kept in a field so onDestroy can dismiss it.
 */
package com.telravio.privacy.ui.settingspwd

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.ProjectConfig
import com.cszshide.great.R
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.databinding.ActivitySettingsTipsPasswordBinding
import com.telravio.privacy.ui.mine.viewmodel.SetPasswordViewModel
import com.telravio.privacy.ui.vip.VipActivity
import unnamed.AppDialogs
import unnamed.DeviceInfoHolder
import unnamed.SceneType
import unnamed.hide
import unnamed.show

class SettingsTipsPwdActivity : AdBaseActivity<SetPasswordViewModel, ActivitySettingsTipsPasswordBinding>() {

    // 标记对话框
    var dialog: Dialog? = null
        /**
         * Other classes can read it, but only setPasswordType assigns it.
         */
        private set

    override fun initView() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true)
            .titleBar(mDataBinding.thirdImage).init()
        mDataBinding.toolbar.tvTitle.text = "密码设置"
        mDataBinding.toolbar.tvTitle.textSize = 18f
        mDataBinding.toolbar.tvTitle.setTextColor(Color.BLACK)
        mDataBinding.toolbar.ivBack.setImageResource(com.cssq.base.R.drawable.icon_back_black)

        // 根据是否已有密码显示或隐藏相应的UI元素
        if (TextUtils.isEmpty(DeviceInfoHolder.getPassword())) {
            mDataBinding.btSettingsPassword.show()
        } else {
            mDataBinding.btSettingsPassword.hide()
            mDataBinding.llSettingsPwdStatus.show()
        }
        bindClicks()
    }

    override fun getLayoutId() = R.layout.activity_settings_tips_password

    override fun initDataObserver() {}

    private fun bindClicks() {
        // 返回按钮点击事件
        mDataBinding.toolbar.ivBack.setOnClickListener { finish() }
        // 设置密码
        mDataBinding.btSettingsPassword.setOnClickListener {
            setPasswordType(1)
        }
        // 去掉密码
        mDataBinding.firstShapeText.setOnClickListener {
            setPasswordType(2)
        }

        // 修改密码
        mDataBinding.thirdShapeText.setOnClickListener {
            setPasswordType(3)
        }

    }

    /**
     * 设置密码类型
     * @param type 密码类型
     * 密码类型参数说明：
     * 1.设置密码 2.去除密码 3.修改密码
     */
    fun setPasswordType(type: Int) {
        // 检查用户是否为会员且关闭了广告限制
        if (ProjectConfig.config.isMemberADFree()) {
            // 设置场景类型为密码设置
            DeviceInfoHolder.recordScene(SceneType.PASS_WORD)
            // 调用ViewModel进行密码设置
            this@SettingsTipsPwdActivity.mViewModel.selectPasswordType(type)
            // Finishing here means ad-free members never see the ad-gate dialog.
            finish()
            return // 结束函数执行
        }
        // 弹出广告受限对话框
        dialog = AppDialogs.showAdGateDialog(
            requireContext(),
            SceneType.PASS_WORD, // 场景类型为密码设置
            seeAd = {
                // 确认后开始播放激励视频广告
                this@SettingsTipsPwdActivity.startRewardVideoAD(
                    onClose = {
                        // 取消对话框显示
                        dialog?.dismiss()
                    },
                    onReward = {
                        // 设置场景类型
                        DeviceInfoHolder.recordScene(SceneType.PASS_WORD)
                        // 完成密码设置操作
                        this@SettingsTipsPwdActivity.mViewModel.selectPasswordType(type)
                        finish()
                    }
                )
            },
            openVip = {
                // 如果选择成为VIP，则跳转到VIP页面
                this@SettingsTipsPwdActivity.startActivity(Intent(this@SettingsTipsPwdActivity, VipActivity::class.java))
            },
            onReward = {
                DeviceInfoHolder.recordScene(SceneType.PASS_WORD)
                //执行密码设置操作
                this@SettingsTipsPwdActivity.mViewModel.selectPasswordType(type)
                finish()
            }
        )
    }

    // 对话框销毁处理
    override fun onDestroy() {
        // Dismissing the dialog before super.onDestroy keeps it from outliving its activity's
        // window, and clearing the field drops the reference.
        this.dialog?.dismiss()
        this.dialog = null
        super.onDestroy()
    }
    override fun statusBarView(): View {
        return mDataBinding.toolbar.vStatusBar
    }


}
