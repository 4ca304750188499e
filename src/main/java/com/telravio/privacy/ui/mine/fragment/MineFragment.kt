/*
 * Drives the mine tab: it draws the user header and member badge from DeviceInfoHolder, and it
 * sends each menu row to an activity, a confirm dialog or a cache wipe. Login goes through
 * loginWithSimCheck. With a ready SIM it asks PhoneNumberAuthHelper for a token, whose answer
 * comes back through this fragment's TokenResultListener callbacks and on to the view model;
 * otherwise it opens SMS login. View-model LiveData and every onResume call refreshUserInfo and
 * showUserInfo. EventBus events switch the feed ad container and the shared
 * ProjectConfig.removeAdFeed flag.
 */
package com.telravio.privacy.ui.mine.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.telephony.TelephonyManager
import android.view.View

import com.bumptech.glide.Glide
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.config.AppInfo
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.LoadingUtils
import com.cssq.base.util.LogUtil
import com.cssq.base.util.ToastUtil
import com.cssq.base.util.Utils
import com.cszshide.great.R
import com.didichuxing.doraemonkit.util.ClipboardUtils
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.databinding.FragmentMineBinding
import com.telravio.privacy.event.AddAdStartFeed
import com.telravio.privacy.event.RefreshTabEvent
import com.telravio.privacy.event.RemoveAdStartFeed
import com.telravio.privacy.ui.login.activity.SmsLoginActivity
import com.telravio.privacy.ui.main.beginnertutorial.BeginnerTutorialActivity
import com.telravio.privacy.ui.mine.activity.AboutActivity
import com.telravio.privacy.ui.mine.activity.FeedbackActivity
import com.telravio.privacy.ui.mine.viewmodel.MineFragmentViewModel
import com.telravio.privacy.ui.vip.VipActivity
import com.telravio.privacy.ui.web.WebViewActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppDialogs
import unnamed.DeviceInfoHolder
import unnamed.hide
import unnamed.show

/**
 * The fragment is its own TokenResultListener, so the helper built in authHelperLazy reports token
 * results straight into onTokenSuccess and onTokenFailed.
 */
class MineFragment : BaseLazyFragment<MineFragmentViewModel, FragmentMineBinding>(),
    TokenResultListener {
    override fun getLayoutId() = R.layout.fragment_mine

    override fun regEvent() = true


    /**
     * The host must be an AdBaseActivity, because the cast throws ClassCastException under any
     * other host; the feed ad is placed into flAd on the first lazy load.
     */
    override fun lazyLoadData() {
        (requireContext() as AdBaseActivity<*, *>).adStartFeed(mDataBinding.flAd)
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        // titleBar(topBar) keeps the top bar clear of the transparent status bar, and
        // statusBarDarkFont(true) draws the status icons dark.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).titleBar(mDataBinding.topBar).init()

        bindClickListeners()
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // Each row maps to one handler; the clear-cache handler also gets the binding so it can
        // post its finishing step on a view.
        val binding = mDataBinding

        // 服务协议
        binding.itemServiceAgreement.setOnClickListener { onServiceAgreementClick(it) }
        // 隐私政策
        binding.itemPrivacyPolicy.setOnClickListener { onPrivacyPolicyClick(it) }
        // 意见反馈
        binding.itemFeedback.setOnClickListener { onFeedbackClick(it) }
        // 关于我们
        binding.itemAbout.setOnClickListener { onAboutClick(it) }
        // 复制联系号码
        binding.itemContactService.setOnClickListener { onCopyQqClick(it) }
        // 查看教程
        binding.itemTutorial.setOnClickListener { onTutorialClick(it) }
        // 开通会员
        binding.tvOpenVip.setOnClickListener { onVipClick(it) }
        // 登录
        binding.tvLogin.setOnClickListener { onLoginClick(it) }
        // 退出登录
        binding.itemLogout.setOnClickListener { onLogoutClick(it) }
        // 注销账号
        binding.itemCancelAccount.setOnClickListener { onCancelAccountClick(it) }
        // 清除缓存
        binding.itemClearCache.setOnClickListener { onClearCacheClick(binding,it) }
    }

    /** 清除缓存 */
    private fun onClearCacheClick(binding: FragmentMineBinding,view: View) {
        // Glide's clearMemory must run on the main thread, so it runs here, while clearDiskCache
        // must not, so it and the cacheDir wipe run on a new plain thread.
        LoadingUtils.showLoadingDialog(requireContext(), "正在清除缓存")
        Glide.get(requireContext()).clearMemory()
        // listFiles() returns null when cacheDir cannot be listed, and the ?. then skips the loop;
        // each entry, folders included, is deleted recursively, while cacheDir itself stays.
        Thread { Glide.get(Utils.app).clearDiskCache(); Utils.app.cacheDir.listFiles()?.forEach { it.deleteRecursively() } }.start()
        // onCacheCleared runs on the main thread after a fixed 2000 ms; that delay is not tied to
        // when the background thread ends.
        binding.itemClearCache.postDelayed({ onCacheCleared() }, 2000)
    }



    /** 点击服务协议 */
    private fun onServiceAgreementClick(it: View) {
        val intent = Intent(requireContext(), WebViewActivity::class.java)
        // The page address goes in the "url" extra, with AppInfo.channel appended as the aliasCode
        // query value.
        intent.putExtra("url", "https://agreement.example/service?appId=YOUR_APP_ID&aliasCode=${AppInfo.channel}")
        startActivity(intent)
    }

    /** 点击隐私政策 */
    private fun onPrivacyPolicyClick(it: View) {
        val intent = Intent(requireContext(), WebViewActivity::class.java)
        intent.putExtra("url", "https://agreement.example/policy?appId=YOUR_APP_ID&aliasCode=${AppInfo.channel}")
        startActivity(intent)
    }

    /** 清除缓存完成 */
    private fun onCacheCleared() {
        LoadingUtils.closeDialog()
        ToastUtil.showShort("清除成功")
    }

    /** 点击意见反馈 */
    private fun onFeedbackClick(it: View) {
        startActivity(Intent(requireContext(), FeedbackActivity::class.java))
    }

    /** 点击关于我们 */
    private fun onAboutClick(it: View) {
        startActivity(Intent(requireContext(), AboutActivity::class.java))
    }

    /** 弹窗确认后复制联系号码 */
    private fun onCopyQqClick(it: View) {
        // The copy and the toast run only inside the dialog's callback, so nothing reaches the
        // clipboard unless the dialog calls it.
        AppDialogs.showServiceDialog(requireActivity()) {
            ClipboardUtils.copyText("123456789")
            ToastUtil.showShort("复制成功")
        }
    }

    /** 点击查看教程 */
    private fun onTutorialClick(it: View) {
        startActivity(Intent(requireContext(), BeginnerTutorialActivity::class.java))
    }

    /** 点击开通会员 */
    private fun onVipClick(it: View) {
        // Lifetime members get no action here; showUserInfo also hides this button for them.
        if (!DeviceInfoHolder.isLifetimeVip()) {
            startActivity(Intent(requireContext(), VipActivity::class.java))
        }
    }

    /** 点击登录 */
    private fun onLoginClick(it: View) {
        if (!DeviceInfoHolder.isLogin()) {
            // Logged-in users get no action. The token path checks the environment and then asks
            // for a token with a 5000 ms timeout; the answer arrives later in onTokenSuccess or
            // onTokenFailed, not as a return value.
            loginWithSimCheck(
                tokenLogin = {
                    // 获取本机号码
                    getAuthHelper().checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
                    val timeOut = 5000
                    getAuthHelper().getLoginToken(requireContext(), timeOut)
                },
                smsLogin = {
                    startActivity(Intent(requireContext(), SmsLoginActivity::class.java))
                })
        }
    }
    /**
     * The helper is built on first use, so requireContext runs only once a login click happens on
     * an attached fragment; the fragment is handed in as the listener for every later token call.
     */
    private val authHelperLazy = lazy {
        PhoneNumberAuthHelper.getInstance(requireContext(), this)
    }

    private fun getAuthHelper(): PhoneNumberAuthHelper {
        return authHelperLazy.value
    }

    private fun loginWithSimCheck(
        tokenLogin: () -> Unit,
        smsLogin: () -> Unit
    ) {
        val telephonyManager = Utils.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only SIM_STATE_READY takes the token path; absent, locked or unknown SIM states all fall
        // back to SMS login.
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            tokenLogin()
        } else {
            smsLogin()
        }
    }

    /**
     * A null result does nothing. The JSON is parsed with TokenRet.fromJson, and only the code
     * "600000" closes the auth page and passes the token on; other codes get no handling here.
     */
    override fun onTokenSuccess(result: String?) {
        result?.let {
            LogUtil.d("一键登录", "唤起授权页成功：$it")
            val tokenRet = TokenRet.fromJson(result)
            if ("600000" == tokenRet?.code) {
                getAuthHelper().quitLoginPage()
                // A missing token becomes an empty string, so doOneClickLogin always receives a
                // non-null value.
                val token = tokenRet?.token ?: ""
                mViewModel.doOneClickLogin(token)
            }
        }
    }

    /**
     * Every failure callback opens SMS login, whatever the error text says.
     */
    override fun onTokenFailed(error: String?) {
        startActivity(Intent(requireContext(), SmsLoginActivity::class.java))
    }

    /** 点击退出登录 */
    private fun onLogoutClick(it: View) {
        // Logout and unregister start only after the user confirms; their results come back
        // through logoutState and unregisterState in initDataObserver.
        AppDialogs.showCommonConfirmDialog(requireActivity(), "确定退出？") {
            mViewModel.logout()
        }
    }

    /** 点击注销账号 */
    private fun onCancelAccountClick(it: View) {
        AppDialogs.showCommonConfirmDialog(requireActivity(), "确定注销？") {
            mViewModel.unregister()
        }
    }


    override fun initDataObserver() {
        // The toast and refresh happen only if DeviceInfoHolder reports logged out when the state
        // is posted; if it still reports a login, nothing happens.
        mViewModel.logoutState.observe(this) {
            if (!DeviceInfoHolder.isLogin()) {
                ToastUtil.showShort("退出登录成功")
                refreshUserInfo()
            }
        }
        // Unlike logout, any posted unregister state triggers a refresh, whatever the holder says.
        mViewModel.unregisterState.observe(this) {
            refreshUserInfo()
        }
        // getInfo stores the member state before it posts centerInfo, so the header is drawn again from it.
        mViewModel.centerInfo.observe(this) {
            showUserInfo()
        }
    }

    /**
     * Starts the fetches and draws the header from what DeviceInfoHolder holds now; centerInfo's
     * answer draws it again.
     */
    private fun refreshUserInfo() {
        mViewModel.getInfo()
        mViewModel.getVipInfo()
        showUserInfo()
        // Each refresh also posts RefreshTabEvent with the value 2 to EventBus subscribers.
        EventBus.getDefault().post(RefreshTabEvent(2))
    }

    private fun showUserInfo() {
        //设置用户信息
        mDataBinding.tvLogin.text = DeviceInfoHolder.getNickname()
        // Logged-out users have clFunction3 hidden; the nickname is shown in both branches.
        if (!DeviceInfoHolder.isLogin()) {
            mDataBinding.clFunction3.hide()
            mDataBinding.tvLogin.text = DeviceInfoHolder.getNickname()

        } else {
            mDataBinding.clFunction3.show()
            mDataBinding.tvLogin.text = DeviceInfoHolder.getNickname()
        }
        //显示头像
        val imgUrl = DeviceInfoHolder.getAvatarUrl()
        // Glide ties the load to the avatar view; a null or failing URL ends on ic_avatar_default,
        // which is also shown while loading.
        Glide.with(mDataBinding.ivAvatar).load(imgUrl).centerCrop().error(R.drawable.ic_avatar_default)
            .placeholder(R.drawable.ic_avatar_default).into(mDataBinding.ivAvatar)

        // With no member info, the badge, the description and the VIP button keep whatever they
        // showed before.
        val accountVO = DeviceInfoHolder.getMemberInfo()
        if (null != accountVO) {

            // Lifetime is checked before isVip, so a lifetime member never gets the renew button
            // even if isVip also holds.
            if (DeviceInfoHolder.isLifetimeVip()) {
                mDataBinding.tvVipLogo.show()
                mDataBinding.tvVipLogo.setBackgroundResource(R.drawable.ic_vip_permanent)
                mDataBinding.tvVipLogo.text = "终身版"
                mDataBinding.tvVipLogo.setTextColor(Color.parseColor("#F57900"))
                mDataBinding.tvVipDesc.text = "您已是终身会员"
                mDataBinding.tvOpenVip.hide()
            } else {
                if (DeviceInfoHolder.isVip()) {
                    mDataBinding.tvVipLogo.show()
                    mDataBinding.tvVipLogo.setBackgroundResource(R.drawable.ic_vip)
                    mDataBinding.tvVipLogo.text = "普通会员"
                    mDataBinding.tvVipLogo.setTextColor(Color.parseColor("#2555B5"))

                    // Only an expiry string longer than 10 characters updates the text: its first
                    // 10 characters with "-" turned into "/", so yyyy-MM-dd... becomes yyyy/MM/dd.
                    // Otherwise, a missing expiry included, the earlier text stays.
                    if ((accountVO.vipExpireTime?.length ?: 0) > 10) {
                        mDataBinding.tvVipDesc.text =
                            ("到期时间:" + accountVO.vipExpireTime!!.substring(0, 10).replace("-", "/"))
                    }
                    mDataBinding.tvOpenVip.show()
                    mDataBinding.tvOpenVip.text = "立即续费"
                } else {
                    // Non-members get no badge, and the button offers to open a membership.
                    mDataBinding.tvVipLogo.hide()
                    mDataBinding.tvVipDesc.text = "开通会员享特权"
                    mDataBinding.tvOpenVip.show()
                    mDataBinding.tvOpenVip.text = "立即开通"
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the header is redrawn and both fetches start again each
        // time the user comes back from login, VIP or any other screen.
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveAdStartFeedEvent(event: RemoveAdStartFeed) {
        // The flag lives on ProjectConfig rather than on this fragment, so it outlasts the
        // fragment; flAd is hidden at once.
        ProjectConfig.removeAdFeed = true
        mDataBinding.flAd.hide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddAdStartFeedEvent(event: AddAdStartFeed) {
        // The flag is cleared, flAd is shown and a new feed ad is loaded into it; both handlers
        // run on the main thread because they touch views.
        ProjectConfig.removeAdFeed = false
        mDataBinding.flAd.show()
        adStartFeed(mDataBinding.flAd)
    }
}
