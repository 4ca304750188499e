/*
 * Formats a date by pattern in the Chinese locale, with a new formatter on each call.
 */
package com.cssq.base.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun toFormat(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)
