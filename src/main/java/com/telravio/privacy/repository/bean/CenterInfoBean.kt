/*
 * A member center record: its text fields are nullable, and its two VIP flags are non-null
 * Booleans.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class CenterInfoBean(
    val nickname: String?,
    val avatar: String?,
    val mobile: String?,
    val isVip: Boolean,
    val isForeverVip: Boolean,
    val vipStartTime: String?,
    val vipExpireTime: String?
)
