/*
 * Holds the VIP plan list, which may itself be null.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class VipComboResult(
    val list: List<VipComboModel>?
)
