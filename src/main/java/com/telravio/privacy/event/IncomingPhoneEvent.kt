/*
 * Carries a call's ringing state and number; the number defaults to empty.
 */
package com.telravio.privacy.event

import androidx.annotation.Keep

@Keep
data class IncomingPhoneEvent(
    val isRingingState: Boolean,
    val phoneNumber:String = ""
)
