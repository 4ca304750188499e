/*
 * Wraps a single non-null VipType value in a data class.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep
import unnamed.VipType

@Keep
data class VipTypeBean(
    val typeEnum: VipType
)
