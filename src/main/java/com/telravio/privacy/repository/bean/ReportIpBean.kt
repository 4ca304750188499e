/*
 * Holds an optional business id, IP address and IP city, all defaulting to null.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class ReportIpBean(
    val businessId: String? = null,
    val ip: String? = null,
    val ipCity: String? = null
)
