package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

/** A tourist has a token but no account. */
@Keep
data class LoginInfoModel(
    val token: String,
    val nickname: String?,
    val avatar: String?,
    val mobile: String?,
    val tourist: Boolean
)
