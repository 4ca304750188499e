// Stand-in for the Alipay payment (com.alipay.sdk.app), a billing service that can't be had here: every payment
// answers unpaid (resultStatus 6001, cancelled); nothing here can mark an order paid.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "memo" to "支付未完成", "result" to "")
}
