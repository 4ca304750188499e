package com.telravio.privacy.ui.vip.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.PayTask
import com.cssq.base.base.BaseViewModel
import com.telravio.privacy.repository.bean.MemberInfo
import com.telravio.privacy.repository.bean.VipComboModel
import com.telravio.privacy.repository.bean.VipPayWechatBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DeviceInfoHolder
import unnamed.NetRepository
import unnamed.onFailure
import unnamed.onSuccess

/** The VIP centre: the three plans, the chosen one, and buying it with WeChat (auto-renew) or Alipay. */
class VipActivityViewModel : BaseViewModel<NetRepository>() {
    val combo1Data = MutableLiveData<VipComboModel>()
    val combo2Data = MutableLiveData<VipComboModel>()
    val combo3Data = MutableLiveData<VipComboModel>()
    val wechatPayData = MutableLiveData<VipPayWechatBean>()
    val loginStateData = MutableLiveData<Boolean>()
    val memberInfoData = MutableLiveData<MemberInfo>()
    val payResultData = MutableLiveData<Boolean>()

    var selectedCombo: VipComboModel? = null
        private set
    private var renew = true
    val autoRenew get() = renew

    fun selectCombo(model: VipComboModel) {
        selectedCombo = model
    }

    fun setAutoRenew(autoRenew: Boolean) {
        renew = autoRenew
    }

    fun loadCombos() {
        viewModelScope.launch {
            repository.vipList(HashMap()).onSuccess { result ->
                val plans = result.list.orEmpty()
                listOf(combo1Data, combo2Data, combo3Data).forEachIndexed { i, data -> plans.getOrNull(i)?.let { data.value = it } }
            }.onFailure()
        }
    }

    fun loadMemberInfo() {
        viewModelScope.launch {
            repository.doCenterCenterInfo(HashMap()).onSuccess {
                val info = MemberInfo(it.isVip, it.isForeverVip, it.vipStartTime, it.vipExpireTime)
                DeviceInfoHolder.saveMemberInfo(info)
                memberInfoData.value = info
            }.onFailure()
        }
    }

    /** Auto-renewing purchase: an order paid through WeChat. */
    fun pay(combo: VipComboModel?, afterLogin: Boolean) {
        combo ?: return
        viewModelScope.launch {
            repository.buyVipWechat(hashMapOf<String, Any>("id" to combo.id)).onSuccess { wechatPayData.value = it }.onFailure()
            if (afterLogin) loadMemberInfo()
        }
    }

    /** One-off purchase: an order paid through Alipay; payResultData tells whether it was paid. */
    fun payFromLogin(activity: Activity, combo: VipComboModel?, afterLogin: Boolean) {
        combo ?: return
        viewModelScope.launch {
            repository.buyVipAli(hashMapOf<String, Any>("id" to combo.id)).onSuccess { order ->
                val result = withContext(Dispatchers.IO) { PayTask(activity).payV2(order.orderInfo ?: "", true) }
                payResultData.value = result["resultStatus"] == "9000"
            }.onFailure()
            if (afterLogin) loadMemberInfo()
        }
    }

    /** Logs in with the WeChat auth code; with [payAfterLogin] the chosen plan is bought right after. */
    fun loginWithWechat(code: String, activity: Activity, combo: VipComboModel?, autoRenew: Boolean, payAfterLogin: Boolean) {
        viewModelScope.launch {
            repository.doRegisterByWechat(hashMapOf<String, Any>("code" to code)).onSuccess {
                DeviceInfoHolder.saveLoginInfo(it)
                loginStateData.value = true
                if (payAfterLogin) if (autoRenew) pay(combo, true) else payFromLogin(activity, combo, true)
            }.onFailure()
        }
    }
}
