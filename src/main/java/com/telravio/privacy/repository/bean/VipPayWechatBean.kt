/*
 * A WeChat payment order with every field nullable; `package` is backquoted because package is a
 * Kotlin keyword.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class VipPayWechatBean(
    val appid: String?,
    val noncestr: String?,
    val `package`: String?,
    val partnerid: String?,
    val prepayid: String?,
    val sign: String?,
    val timestamp: String?,
    val orderNo: String?
)
