/*
 * An order info string and an order number, both nullable.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class VipPayZfbBean(
    val orderInfo: String?,
    val orderNo: String?
)
