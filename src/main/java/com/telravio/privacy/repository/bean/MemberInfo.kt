package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

/** The member state saved from the server's center info; vipExpireTime is vipEndTime under the readers' name. */
@Keep
data class MemberInfo(
    val vip: Boolean,
    val vipForever: Boolean,
    val vipStartTime: String?,
    val vipEndTime: String?
) {
    val vipExpireTime: String?
        get() = vipEndTime
}
