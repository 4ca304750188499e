// Stand-in for the operator one-click login SDK (com.mobile.auth.gatewayauth), which can't be had here: there is no
// operator network on this machine, so every token request answers through onTokenFailed.
package com.mobile.auth.gatewayauth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mobile.auth.gatewayauth.model.TokenRet

class PhoneNumberAuthHelper private constructor(private val listener: TokenResultListener) {
    fun checkEnvAvailable(serviceType: Int) {}

    fun getLoginToken(context: Context, timeout: Int) {
        Handler(Looper.getMainLooper()).post { listener.onTokenFailed(TokenRet("600008", "", "无法连接运营商网关").toJson()) }
    }

    fun quitLoginPage() {}

    companion object {
        const val SERVICE_TYPE_LOGIN = 2

        fun getInstance(context: Context, listener: TokenResultListener) = PhoneNumberAuthHelper(listener)
    }
}
