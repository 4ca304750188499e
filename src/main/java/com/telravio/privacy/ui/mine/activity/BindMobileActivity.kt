/*
 * Binds a phone number to the account in two steps, first sending an SMS code and then submitting
 * the number together with that code. The "Type" extra only picks the input hint. The
 * codeSentResult observer sets the codeSent flag that the bind button checks, and it locks the
 * get-code button behind a 60-second countdown. Validation happens on the client before each view
 * model call. Any bindResult emission shows a toast and finishes the activity.
 */
package com.telravio.privacy.ui.mine.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.util.ToastUtil
import com.telravio.privacy.databinding.ActivityBindMobileBinding
import com.telravio.privacy.ui.mine.viewmodel.BindMobileViewModel
import java.util.regex.Pattern
import unnamed.CodeValidator
import unnamed.CountdownTimer

/**
 * 绑定手机页面
 * requestType    0 代表换绑手机号   1.代表绑定手机号
 */
class BindMobileActivity : AdBaseActivity<BindMobileViewModel, ActivityBindMobileBinding>() {
    /**
     * Stays 0, the change-number case, when the "Type" extra is missing.
     */
    private var requestType: Int = 0
    /**
     * Set only by the codeSentResult observer and never cleared for the life of the activity.
     */
    private var codeSent = false

    companion object {

    }

    override fun getLayoutId() = com.cszshide.great.R.layout.activity_bind_mobile

    override fun initVar() {
        super.initVar()
        requestType = intent.getIntExtra("Type", 0)
    }

    override fun initView() {

        mDataBinding.run {
            toolbar.tvTitle.setText("绑定手机")
            toolbar.ivBack.setOnClickListener {
                onBackPressed()
            }

            if (requestType == 0) {
                etPhone.setHint("请输入新手机号码")
            } else {
                etPhone.setHint("请输入手机号码")
            }

            //短信验证码
            tvGetCode.setOnClickListener {
                // Null editor text becomes an empty string, which isValidPhone rejects.
                val phone = etPhone.text?.toString() ?: ""
                if (isValidPhone(phone)) {
                    mViewModel.sendCode(phone)
                } else {
                    ToastUtil.showShort("请输入正确的手机号")
                }
            }

            //绑定手机号
            tvBind.setOnClickListener {
                val phone = etPhone.text?.toString() ?: ""
                val code = etCode.text?.toString() ?: ""
                if (!isValidPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号")
                    return@setOnClickListener
                }

                if (!codeSent) {
                    ToastUtil.showShort("请先获取短信验证码")
                    return@setOnClickListener
                }

                // When CodeValidator rejects the code, nothing happens here and no toast is shown.
                if (CodeValidator.isValid(code)) {
                    mViewModel.bindMobile(phone, code)
                }
            }


        }
    }
    // 手机号校验
    private fun isValidPhone(phone: String): Boolean {
        // "13812345678" has 11 digits and a 13 prefix, so it passes; "12812345678" fails because
        // 12 is not in the allowed prefix list.
        if (phone.isEmpty() || phone.length != 11) return false
        val pattern = Pattern.compile("^(13|14|15|16|17|18|19)\\d{9}\$")
        return pattern.matcher(phone).matches()
    }

    override fun initDataObserver() {
        mViewModel.bindResult().observe(this) {
            ToastUtil.showShort("绑定成功")
            finish()
        }

        mViewModel.codeSentResult().observe(this) {
            // Blocks repeat sends while the countdown runs; onFinish makes the button clickable
            // again.
            mDataBinding.tvGetCode.isClickable = false
            codeSent = true
            ToastUtil.showShort("验证码发送成功")
            CountdownTimer.start(
                seconds = 60,
                onTick = {
                    mDataBinding.tvGetCode.setText("${it}s")
                },
                onFinish = {
                    mDataBinding.tvGetCode.setText("获取验证码")
                    mDataBinding.tvGetCode.isClickable = true
                },
                scope = lifecycleScope // 使用 Activity 生命周期作用域
            )
        }
    }

    override fun statusBarView(): View {
        return mDataBinding.toolbar.vStatusBar
    }

}
