package com.cssq.base.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cssq.ad.SQAdManager
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import unnamed.PermissionState

/**
 * Base screen: inflates getLayoutId() through data binding, makes the view model named by the first type argument,
 * applies the status bar, registers with EventBus when regEvent() is true, then calls initVar, initView,
 * initDataObserver and loadData. fromBack() is called (by ProjectConfig) on the screen that comes up when the app
 * returns from the background. Ads go to the ad SDK.
 */
abstract class AdBaseActivity<VM : BaseViewModel<*>, DB : ViewDataBinding> : AppCompatActivity() {
    lateinit var mDataBinding: DB
    lateinit var mViewModel: VM

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initDataObserver()
    open fun initVar() {}
    open fun loadData() {}
    open fun regEvent(): Boolean = false
    open fun statusBarView(): View? = null
    open fun statusBarIsDark(): Boolean = true
    open fun enterLoadInterstitialAd(): Boolean = false
    open fun fromBack() {}

    fun requireContext(): FragmentActivity = this
    fun requireActivity(): FragmentActivity = this

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDataBinding = DataBindingUtil.setContentView(this, getLayoutId())
        mDataBinding.lifecycleOwner = this
        mViewModel = ViewModelProvider(this)[javaClass.typeArgument(0) as Class<VM>]
        val bar = ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(statusBarIsDark())
        statusBarView()?.let { bar.statusBarView(it) }
        bar.init()
        if (regEvent()) EventBus.getDefault().register(this)
        initVar()
        initView()
        initDataObserver()
        loadData()
        if (enterLoadInterstitialAd()) adStartInterstitial()
    }

    override fun onDestroy() {
        if (regEvent()) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionState.onResult(this, permissions, grantResults)
    }

    fun adStartFeed(container: ViewGroup) = SQAdManager.showFeed(this, container)

    fun adStartInterstitial(onShow: () -> Unit = {}, onClose: () -> Unit = {}, onFailed: () -> Unit = {}) =
        SQAdManager.showInterstitial(this, onShow, onClose, onFailed)

    fun startRewardVideoAD(onShow: () -> Unit = {}, onReward: () -> Unit = {}, onClose: () -> Unit = {}, onFailed: () -> Unit = {}) =
        SQAdManager.showRewardVideo(this, onShow, onReward, onClose, onFailed)
}
