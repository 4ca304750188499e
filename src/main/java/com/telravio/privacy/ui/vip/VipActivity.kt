/*
 * Runs the membership purchase screen: it shows three plans, tracks the chosen plan and the
 * auto-renew choice in the view model, and starts WeChat login or payment from the pay button.
 * initView registers the click handlers, then asks the view model for the plans and the member
 * info, and the LiveData observers fill in prices and pre-select the first plan. Payment results
 * arrive in two ways: LiveData for the Alipay result, and EventBus handlers for WeChat login,
 * WeChat pay and Alipay events. A success shows a toast and leaves the screen, and a failure shows
 * an interstitial ad. A reward-video trial drives a countdown label that onResume rebuilds.
 */
package com.telravio.privacy.ui.vip

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.AppInfo
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.LogUtil
import com.cssq.base.util.ToastUtil
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivityVipBinding
import com.telravio.privacy.event.WeChatAuthEvent
import com.telravio.privacy.event.ZFBResultEvent
import com.telravio.privacy.repository.bean.VipComboModel
import com.telravio.privacy.ui.login.activity.SmsLoginActivity
import com.telravio.privacy.ui.main.MainActivity
import com.telravio.privacy.ui.vip.viewmodel.VipActivityViewModel
import com.telravio.privacy.ui.web.WebViewActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppDialogs
import unnamed.DeviceInfoHolder
import unnamed.ThirdPartyLogin
import unnamed.appendText
import unnamed.buildSpan
import unnamed.countDownTimer
import unnamed.DensityUtils
import unnamed.hide
import unnamed.setOnSingleClickListener
import unnamed.span
import unnamed.toColorOrDefault
import unnamed.toDecimalOrNull
import java.math.BigDecimal

/**
 * The base class supplies mViewModel and mDataBinding, and the ad helpers used here
 * (startRewardVideoAD, adStartInterstitial).
 */
class VipActivity : AdBaseActivity<VipActivityViewModel, ActivityVipBinding>() {
    /**
     * Read from the "from" extra in initView. When true, leaving the screen opens MainActivity and
     * finishes this one, instead of doing a plain back.
     */
    private var fromIntent = false

    //倒计时协程任务
    private var countDownJob: Job? = null
    //当前选中的套餐
    private var selectedCombo: VipComboModel? = null
    //是否自动续费
    private var autoRenew = true
    
    /**
     * One listener is shared by five views and dispatches on view id. Each plan branch acts only
     * if its LiveData already holds a value, so a tap before the plans have loaded does nothing.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        when(v.id){
            // Trial entry; ProjectConfig.config.isMemberADFree decides whether the video is
            // offered or the toast is shown.
            mDataBinding.tvTemporaryMember.id -> {
                //观看视频免费体验10分钟
                if(!ProjectConfig.config.isMemberADFree){
                    // The trial is started, flagged and saved only when the reward video reports
                    // the reward. The label refresh and dialog wait 200 ms after that.
                    startRewardVideoAD(
                        onReward = {
                            DeviceInfoHolder.startTrial()
                            DeviceInfoHolder.markFreeAdShown()
                            DeviceInfoHolder.saveTrialState()
                            mDataBinding.tvTemporaryMember.postDelayed({
                                //刷新倒计时
                                refreshTemporaryMember()
                                // Closing the dialog leaves the screen through exitToMain, so the
                                // fromIntent rule also applies here.
                                AppDialogs
                                    .showDiscountExpiresDialog(this, "已开启免费试用", R.drawable.icon_open_free_member) {
                                        exitToMain()
                                    }
                            }, 200)
                        }
                    )
                } else {
                    ToastUtil.showLong("你已是会员用户")
                }
            }

            // The view model records the selection first, and the price label is then read back
            // from mViewModel.selectedCombo, so both always show the same plan.
            mDataBinding.clPrice1.id -> {
                mViewModel.combo1Data.value?.let { model ->
                    mViewModel.selectCombo(model)
                    // Index 1 matches tvTime1/tvPrice1/tvVipDesc1 in highlightCombo's 1-based
                    // loops.
                    highlightCombo(mDataBinding.clPrice1, 1)
                    mDataBinding.tvSelectedPrice.text = mViewModel.selectedCombo?.price
                    updatePriceSummary(model)
                }
            }

            mDataBinding.clPrice2.id -> {
                mViewModel.combo2Data.value?.let { model ->
                    mViewModel.selectCombo(model)
                    highlightCombo(mDataBinding.clPrice2, 2)
                    mDataBinding.tvSelectedPrice.text = mViewModel.selectedCombo?.price
                    updatePriceSummary(model)
                }
            }

            mDataBinding.clPrice3.id -> {
                mViewModel.combo3Data.value?.let { model ->
                    mViewModel.selectCombo(model)
                    highlightCombo(mDataBinding.clPrice3, 3)
                    mDataBinding.tvSelectedPrice.text = mViewModel.selectedCombo?.price
                    updatePriceSummary(model)
                }
            }

            mDataBinding.tvMemberRule.id -> {
                //会员说明网页
                val intent = Intent(requireContext(), WebViewActivity::class.java)
                // The current AppInfo.channel is appended as the aliasCode query value.
                intent.putExtra("url", "https://vip.example/member?appId=APP_ID&aliasCode="+AppInfo.channel)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun statusBarView(): View  = mDataBinding.toolbar.vStatusBar
    
    /**
     * Only the combo1 observer selects and highlights its plan, so every load of the first plan
     * makes it the default choice. The combo2 and combo3 observers only set price text.
     */
    override fun initDataObserver() {
        // 会员组合数据
        mViewModel.combo1Data.observe(this) { combo ->
            updatePriceSummary(combo)
            mViewModel.selectCombo(combo)
            highlightCombo(mDataBinding.clPrice1, 1)
            mDataBinding.tvSelectedPrice.text = combo.price
            // Shows the currency sign at a fixed 16 dp followed by the price, or only the sign
            // when price is null.
            mDataBinding.tvPrice1.text = buildSpan {
                span("￥") { setAbsoluteSize(DensityUtils.dp2px(16)) }
                appendText(combo.price ?: "")
            }
        }
        
        mViewModel.combo2Data.observe(this) { combo ->
            mDataBinding.tvPrice2.text = buildSpan {
                span("￥") { setAbsoluteSize(DensityUtils.dp2px(16)) }
                appendText(combo.price ?: "")
            }
        }
        
        mViewModel.combo3Data.observe(this) { combo ->
            mDataBinding.tvPrice3.text = buildSpan {
                span("￥") { setAbsoluteSize(DensityUtils.dp2px(16)) }
                appendText(combo.price ?: "")
            }
        }
        
        // 微信支付数据
        mViewModel.wechatPayData.observe(this) { bean ->
            val req = PayReq()
            // Copies each field of the server's WeChat pay payload into a PayReq unchanged, and
            // ThirdPartyLogin then sends that request.
            req.appId = bean.appid
            req.nonceStr = bean.noncestr
            req.packageValue = bean.`package`
            req.partnerId = bean.partnerid
            req.prepayId = bean.prepayid
            req.sign = bean.sign
            req.timeStamp = bean.timestamp
            ThirdPartyLogin(requireActivity()).pay(req)
        }
        
        // 登录状态
        mViewModel.loginStateData.observe(this) { isLogin ->
            if (isLogin) {
                // A false login state is ignored; a true one also rebuilds the pay button text,
                // since updatePriceSummary depends on login and member state.
                checkBinding()
                //更新价格信息显示
                mViewModel.selectedCombo?.let { updatePriceSummary(it) }
            }
        }
        
        mViewModel.memberInfoData.observe(this) { memberInfo ->
            checkBinding()
        }
        
        // 支付结果（支付宝）
        mViewModel.payResultData.observe(this) { success ->
            if (success) {
                // A false result falls through to showPayFailAd, which covers both failure and
                // cancel.
                LogUtil.d("zfj","支付宝支付成功")
                ToastUtil.showLong("请稍后，将会在5-10s内更新会员信息")
                exitToMain()
            } else {
                LogUtil.d("zfj","支付宝支付失败或者取消支付")
                showPayFailAd()
            }
        }
    }

    override fun initView() {
        mDataBinding.toolbar.tvTitle.text = "会员中心"
        mDataBinding.toolbar.tvTitle.setTextColor("#ffffff".toColorOrDefault())
        mDataBinding.toolbar.ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_white))
        //返回
        mDataBinding.toolbar.ivBack.setOnClickListener { onBackPressed() }

        // Defaults to false, so opening the screen without the extra uses normal back navigation.
        fromIntent = getIntent().getBooleanExtra("from", false)

        //特殊渠道
        if(AppInfo.channel == "003"){
            // Only for this channel value are the three privilege labels replaced; all other
            // channels keep the layout text.
            mDataBinding.tvPrivilegeDiary.text = "私密日记\n免费用"
            mDataBinding.tvPrivilegeAlbum.text = "相册导出\n不受限"
            mDataBinding.tvPrivilegeApp.text = "应用添加\n免费用"
        }

        //默认选中自动续费
        mDataBinding.ivAutoRenew.setImageResource(R.drawable.icon_confirm_vip_select)
        mDataBinding.ivNoAutoRenew.setImageResource(R.drawable.icon_confirm_vip_default)
        // Both icons are set on every tap, so exactly one shows as selected, and the view model
        // flag changes with them.
        mDataBinding.layoutAutoRenew.setOnClickListener {
            mDataBinding.ivAutoRenew.setImageResource(R.drawable.icon_confirm_vip_select)
            mDataBinding.ivNoAutoRenew.setImageResource(R.drawable.icon_confirm_vip_default)
            mViewModel.setAutoRenew(true)
        }
        mDataBinding.layoutNoAutoRenew.setOnClickListener {
            mDataBinding.ivAutoRenew.setImageResource(R.drawable.icon_confirm_vip_default)
            mDataBinding.ivNoAutoRenew.setImageResource(R.drawable.icon_confirm_vip_select)
            mViewModel.setAutoRenew(false)
        }

        // The checks run in order: not logged in starts WeChat login, a permanent member is
        // stopped with a toast, and otherwise payment starts with the view model's selected plan.
        mDataBinding.tvPay.setOnSingleClickListener {
            if (!DeviceInfoHolder.isLogin()) {
                //没有登录，去登录
                logout()
                return@setOnSingleClickListener
            }
            if (DeviceInfoHolder.isMember) {
                val memberInfo = DeviceInfoHolder.getMemberInfo()
                // A member whose info has a null vipExpireTime counts as permanent. A null
                // memberInfo skips this check and goes on to payment.
                if (memberInfo != null && memberInfo.vipExpireTime == null) {
                    ToastUtil.showShort("您已经是永久会员")
                    return@setOnSingleClickListener
                }
            }
            // With auto-renew on, pay is called; with it off, payFromLogin is called with this
            // activity. The second argument is false in both calls.
            if (mViewModel.autoRenew) {
                mViewModel.pay(mViewModel.selectedCombo, false)
            } else {
                mViewModel.payFromLogin(this,mViewModel.selectedCombo, false)
            }
        }

        // The five views share onClickListener. The pay button uses setOnSingleClickListener
        // instead.
        mDataBinding.tvTemporaryMember.setOnClickListener(onClickListener)
        mDataBinding.clPrice1.setOnClickListener(onClickListener)
        mDataBinding.clPrice2.setOnClickListener(onClickListener)
        mDataBinding.clPrice3.setOnClickListener(onClickListener)
        mDataBinding.tvMemberRule.setOnClickListener(onClickListener)
        
        // 加载会员组合数据
        mViewModel.loadCombos()
        checkBinding()
        //获取会员信息
        mViewModel.loadMemberInfo()
    }

    /**
     * 更新支付按钮文案
     */
    private fun updatePriceSummary(combo: VipComboModel) {
        // Builds the pay button label for a plan. The label depends only on login and member
        // state, not on the plan's price.
        val label = combo.title
        val priceStr = combo.price?.replace("\u00a5", "")
        val price = priceStr?.toDecimalOrNull() ?: BigDecimal(0)

        val oriPriceStr = combo.fake_price?.replace("\u00a5", "")
        val oriPrice = oriPriceStr?.toDecimalOrNull() ?: BigDecimal(0)

        // Original price minus price, e.g. 38 - 18.8 = 19.2. It goes negative if fake_price is the
        // lower of the two.
        val cutPrice = oriPrice.subtract(price)

        // Logged in: "立即续费 " for members and "立即开通 " otherwise. Logged out: "微信登录并开通 ". All
        // variants are 12 dp.
        val spannableString = buildSpan {
            // 判断是登录前还是登录后
            if (DeviceInfoHolder.isLogin()) {
                // 已登录 - 显示支付信息
                span("立即" + (if (DeviceInfoHolder.isMember) "续费" else "开通") + " ") { setAbsoluteSize(DensityUtils.dp2px(12)) }
            } else {
                // 未登录 - 只显示微信登录提示
                span("微信登录并开通 ") { setAbsoluteSize(DensityUtils.dp2px(12)) }
            }
        }

        mDataBinding.tvPay.text = spannableString.build()
    }

    /**
     * 高亮当前选中的套餐
     */
    private fun highlightCombo(bindView: LinearLayout, index: Int) {
        // All three backgrounds are reset first and the selected one is set last, so exactly one
        // plan looks selected after every call.
        mDataBinding.clPrice1.setBackgroundResource(R.drawable.shape_vip_tx_not_select)
        mDataBinding.clPrice2.setBackgroundResource(R.drawable.shape_vip_tx_not_select)
        mDataBinding.clPrice3.setBackgroundResource(R.drawable.shape_vip_tx_not_select)
        val listDay = listOf(mDataBinding.tvTime1, mDataBinding.tvTime2, mDataBinding.tvTime3)
        val listCoast = listOf(mDataBinding.tvPrice1, mDataBinding.tvPrice2, mDataBinding.tvPrice3)
        val listTag = listOf(mDataBinding.tvVipDesc1, mDataBinding.tvVipDesc2, mDataBinding.tvVipDesc3)

        // index is 1-based, hence i-1. An index outside 1..3 leaves every text white.
        for (i in 1..listDay.size) {
            if (i==index) {
                listDay[i-1].setTextColor(Color.parseColor("#591501"))
            } else {
                listDay[i-1].setTextColor(Color.WHITE)
            }
        }
        for (i in 1..listCoast.size) {
            if (i==index) {
                listCoast[i-1].setTextColor(Color.parseColor("#EA4051"))
            } else {
                listCoast[i-1].setTextColor(Color.WHITE)
            }
        }
        for (i in 1..listTag.size) {
            if (i==index) {
                listTag[i-1].setTextColor(Color.parseColor("#141217"))
            } else {
                listTag[i-1].setTextColor(Color.WHITE)
            }
        }

        bindView.setBackgroundResource(R.drawable.shape_vip_tx_select)
    }

    /**
     * Back navigation goes through exitToMain, so with the "from" extra set, back opens
     * MainActivity instead of returning to the caller.
     */
    override fun onBackPressed() {
        exitToMain()
    }

    
    /**
     * 微信回调监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: WeChatAuthEvent) {
        // Type 1 carries a WeChat login code and type 3 a WeChat pay result. Other types are
        // ignored.
        when (event.getType()) {
            1 -> {
                //登录结果
                val code = event.getCode()
                // An empty code counts as a failed login. An interstitial is then shown, and its
                // second callback opens SmsLoginActivity.
                if (code.isNotEmpty()) {
                    LogUtil.d("zfj","微信登录成功")
                    //调用登录接口
                    if (selectedCombo != null) {
                        mViewModel.loginWithWechat(code, this,selectedCombo, autoRenew,true)
                    } else {
                        mViewModel.loginWithWechat(code, this,mViewModel.selectedCombo, mViewModel.autoRenew,false)
                    }
                    // Member info is reloaded right after login starts, and its observer runs
                    // checkBinding.
                    mViewModel.loadMemberInfo()
                } else {
                    LogUtil.d("zfj","微信登录失败")
                    mDataBinding.tvPay.post {
                        adStartInterstitial({}, {
                            startActivity(Intent(this, SmsLoginActivity::class.java))
                        })
                    }
                }
            }
            3 -> {
                //支付结果
                if (event.getErrCode() == 0) {
                    LogUtil.d("zfj","微信支付成功")
                    ToastUtil.showLong("请稍后，将会在5-10s内更新会员信息")
                    exitToMain()
                } else {
                    LogUtil.d("zfj","微信支付失败或者取消支付")
                    showPayFailAd()
                }
            }
        }
    }

    
    // 临时会员倒计时
    private fun refreshTemporaryMember() {
        // The label is hidden for members or when isBlackAd is set, and no countdown starts.
        if (ProjectConfig.config.isMember || ProjectConfig.config.isBlackAd) {
            mDataBinding.tvTemporaryMember.hide()
        } else {
            // Remaining trial time in milliseconds. If it is 0 or less, the label and any running
            // job are left as they are.
            val time = DeviceInfoHolder.temporaryEndTime - DeviceInfoHolder.currentTime
            val showFreeAd = DeviceInfoHolder.hasShownFreeAd
            LogUtil.d("zfj", "临时会员时间time：${time}")
            LogUtil.d("zfj", "是否显示过免广告：${showFreeAd}")
            
            if (time > 0L) {
                //取消旧的倒计时
                countDownJob?.cancel()
                // The tick value is split as seconds. For example, 605 gives minutes (605 % 3600)
                // / 60 = 10 and seconds 5, shown as "10:05"; days and hours are computed but not
                // displayed. The job runs in lifecycleScope, so it ends with the activity.
                countDownJob = countDownTimer(time / 1000, { time ->
                    val days = time / (3600 * 24)
                    val hours = (time % (3600 * 24)) / 3600
                    val minutes = (time % 3600) / 60
                    val secondsLeft = time % 60

                    var minutesText = minutes.toString()
                    if (minutes < 10) {
                        minutesText = "0$minutes"
                    }

                    var secondText = secondsLeft.toString()
                    if (secondsLeft < 10) {
                        secondText = "0$secondsLeft"
                    }
                    mDataBinding.tvTemporaryMember.setText("临时会员还剩" + minutesText + ":" + secondText + "s")
                }, {
                    // When the countdown ends, the label goes back to the trial offer text.
                    mDataBinding.tvTemporaryMember.setText("观看视频畅享免费试用10分钟")
                    checkBinding()
                }, lifecycleScope)
            }
        }
    }

    private fun checkBinding() {
        mDataBinding.apply {
        }
    }

    override fun enterLoadInterstitialAd(): Boolean {
        return true
    }

    override fun regEvent(): Boolean {
        return true
    }

    override fun statusBarIsDark(): Boolean {
        return false
    }

    /**
     * 支付失败后展示插屏广告
     */
    private fun showPayFailAd() {
        // post queues the interstitial on the main looper, so it runs after the current result
        // handling finishes.
        mDataBinding.tvPay.post {
            adStartInterstitial({}, {})
        }
    }

    /**
     * 返回：从外部进入时回到首页
     */
    private fun exitToMain() {
        // With the "from" extra set, MainActivity is started before finish and a fade transition
        // is used. Otherwise the superclass back handling runs directly, which avoids calling the
        // overridden onBackPressed again.
        if (fromIntent){
            startActivity(Intent(requireActivity(), MainActivity::class.java))
            finish()
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
        } else{
            super.onBackPressed()
        }
    }

    /**
     * 发起微信登录
     */
    private fun logout(){
        //待支付套餐清空
        selectedCombo = null
        // Despite the name, this starts a WeChat login; the result comes back as a type 1
        // WeChatAuthEvent.
        ThirdPartyLogin(requireContext()).login("login")
    }

    /**
     * Every ZFBResultEvent is treated as success without reading its contents, so it shows the
     * toast and leaves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onZfbPaySuccessEvent(event: ZFBResultEvent){
        ToastUtil.showLong("请稍后，将会在5-10s内更新会员信息")
        exitToMain()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the countdown is rebuilt from the saved trial end
        // time.
        refreshTemporaryMember()
    }

    companion object
}
