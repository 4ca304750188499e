// Stand-in for the operator one-click login SDK (com.mobile.auth.gatewayauth), which can't be had here.
package com.mobile.auth.gatewayauth

interface TokenResultListener {
    fun onTokenSuccess(result: String?)
    fun onTokenFailed(error: String?)
}
