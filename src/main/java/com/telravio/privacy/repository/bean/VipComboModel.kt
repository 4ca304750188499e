/*
 * One VIP plan with an id, title, price and fake_price; the texts are nullable.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class VipComboModel(
    val id: Int,
    val title: String?,
    val price: String?,
    val fake_price: String?
)
