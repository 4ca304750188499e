package com.telravio.privacy.ui.login.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.base.BaseViewModel
import com.cssq.base.util.ToastUtil
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivitySmsLoginBinding
import kotlinx.coroutines.launch
import unnamed.CountdownTimer
import unnamed.DeviceInfoHolder
import unnamed.NetRepository
import unnamed.onFailure
import unnamed.onSuccess

/** Login with the phone number and the code the server sends to it. */
class SmsLoginActivity : AdBaseActivity<BaseViewModel<*>, ActivitySmsLoginBinding>() {
    private val repository = NetRepository()

    override fun getLayoutId() = R.layout.activity_sms_login

    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

    override fun initView() {
        mDataBinding.toolbar.tvTitle.text = "手机号登录"
        mDataBinding.toolbar.ivBack.setOnClickListener { onBackPressed() }
        mDataBinding.tvGetCode.setOnClickListener {
            val phone = phone() ?: return@setOnClickListener
            lifecycleScope.launch {
                repository.sendVerifyCode(hashMapOf("mobile" to phone)).onSuccess {
                    ToastUtil.showShort("验证码发送成功")
                    mDataBinding.tvGetCode.isClickable = false
                    CountdownTimer.start(60, { mDataBinding.tvGetCode.text = "${it}s" }, {
                        mDataBinding.tvGetCode.text = "获取验证码"
                        mDataBinding.tvGetCode.isClickable = true
                    }, lifecycleScope)
                }.onFailure()
            }
        }
        mDataBinding.tvLogin.setOnClickListener {
            val phone = phone() ?: return@setOnClickListener
            val code = mDataBinding.etCode.text.toString()
            lifecycleScope.launch {
                repository.doRegisterByMobile(hashMapOf("mobile" to phone, "code" to code)).onSuccess {
                    DeviceInfoHolder.saveLoginInfo(it)
                    ToastUtil.showShort("登录成功")
                    finish()
                }.onFailure()
            }
        }
    }

    override fun initDataObserver() {}

    /** The entered number when it is a valid mobile number, else null after telling the user. */
    private fun phone(): String? = mDataBinding.etPhone.text.toString().takeIf { it.matches(Regex("^(13|14|15|16|17|18|19)\\d{9}$")) }
        ?: null.also { ToastUtil.showShort("请输入正确的手机号") }
}
