/*
 * An event carrying a single Int position; @Keep preserves it under shrinking.
 */
package com.telravio.privacy.event

import androidx.annotation.Keep

@Keep
class PageSelectEvent(val position: Int)
