/*
 * Drives the "mine" screen's account actions by launching MineRepository calls in viewModelScope:
 * one-click login, two reads of center info, logout and account deletion. Each call chains
 * onSuccessSuspend with handleResult or handleResultWithFailure, so success work runs inside the
 * launched coroutine and results reach observers through LiveData. getInfo saves member data to
 * DeviceInfoHolder and publishes the full bean, while getVipInfo only publishes a MemberInfo.
 * Logout and unregister both end by registering a tourist and saving that result as login info.
 */
package com.telravio.privacy.ui.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseViewModel
import com.cssq.base.util.LogUtil
import com.cssq.base.util.ToastUtil
import com.telravio.privacy.repository.bean.CenterInfoBean
import com.telravio.privacy.repository.bean.MemberInfo
import kotlinx.coroutines.launch
import unnamed.DeviceInfoHolder
import unnamed.MineRepository
import unnamed.handleResult
import unnamed.handleResultWithFailure
import unnamed.onSuccessSuspend

open class MineFragmentViewModel : BaseViewModel<MineRepository>() {

    private var _memberInfoData = MutableLiveData<MemberInfo>()
    /**
     * Exposed as MutableLiveData, so observers can write it too; only getVipInfo fills it, getInfo
     * does not.
     */
    val memberInfo: MutableLiveData<MemberInfo> get() = _memberInfoData

    private val _centerInfo = MutableLiveData<CenterInfoBean>()
    /**
     * Set only by getInfo, with the whole response bean.
     */
    val centerInfo: LiveData<CenterInfoBean> = _centerInfo

    private val _logoutResult = MutableLiveData<Boolean>()
    /**
     * Only ever set to true, by logout; a failed logout posts nothing here.
     */
    val logoutState: MutableLiveData<Boolean> get() = _logoutResult

    private val _unregisterResult = MutableLiveData<Boolean>()
    /**
     * True only when deletion and the following tourist registration both succeed; false if either
     * step fails.
     */
    val unregisterState: MutableLiveData<Boolean> get() = _unregisterResult

    fun doOneClickLogin(accessToken: String) {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>(
                "AccessToken" to accessToken
            )

            // The login response replaces whatever login info DeviceInfoHolder held.
            repository.doMobileCodeLogin(params).onSuccessSuspend {
                // 保存登录信息到本地
                DeviceInfoHolder.saveLoginInfo(it)
                ToastUtil.showShort("登录成功")
            }.handleResult()
        }
    }

    /**
     * 获取vip信息
     */
    fun getInfo() {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>()
            repository.doCenterCenterInfo(params).onSuccessSuspend {
                // Copies isVip, isForeverVip, vipStartTime and vipExpireTime into MemberInfo; this
                // path saves it but leaves memberInfo LiveData untouched.
                val memberInfo = MemberInfo(
                    vip = it.isVip,
                    vipForever = it.isForeverVip,
                    vipStartTime = it.vipStartTime,
                    vipEndTime = it.vipExpireTime
                )
                DeviceInfoHolder.saveMemberInfo(memberInfo)

                // 设置完整的CenterInfoBean数据
                _centerInfo.value = it
            }.handleResult()
        }
    }

    /**
     * 获取vip信息仅做更新用
     */
    fun getVipInfo() {
        viewModelScope.launch {
            val params = hashMapOf<String, Any>()
            repository.doCenterCenterInfo(params).onSuccessSuspend {
                val memberInfo = MemberInfo(
                    vip = it.isVip,
                    vipForever = it.isForeverVip,
                    vipStartTime = it.vipStartTime,
                    vipEndTime = it.vipExpireTime
                )
                // Unlike getInfo, nothing is saved to DeviceInfoHolder here; only observers see
                // the update.
                _memberInfoData.value = memberInfo
            }.handleResult()
        }
    }

    /**
     * 退出登陆
     */
    fun logout() {
        viewModelScope.launch {
            repository.doRegisterTourist().onSuccessSuspend {
                LogUtil.i("退出结果=$it")
                // The tourist registration result becomes the stored login info after logout.
                DeviceInfoHolder.saveLoginInfo(it)
                // 标记退出完成
                _logoutResult.value = true
            }.handleResult()
        }
    }

    /**
     * 注销
     */
    fun unregister() {
        viewModelScope.launch {
            // Tourist registration is nested in the success branch, so it never runs if deletion
            // fails; both failure branches show the same toast and post false, so observers cannot
            // tell which step failed.
            repository.unregister(hashMapOf()).onSuccessSuspend {
                // 注销成功后再退出登录，保存新的登录信息
                repository.doRegisterTourist().onSuccessSuspend {
                    DeviceInfoHolder.saveLoginInfo(it)
                    ToastUtil.showShort("注销成功")
                    // 标记注销成功
                    _unregisterResult.value = true
                }.handleResultWithFailure {
                    ToastUtil.showShort("注销失败")
                    _unregisterResult.value = false
                }
            }.handleResultWithFailure {
                ToastUtil.showShort("注销失败")
                _unregisterResult.value = false
            }
        }
    }
}
