package com.cssq.base.util

import android.util.Log

object LogUtil {
    /** Set by LogInitializer: logs are written only in debuggable builds. */
    var enabled = false

    fun d(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    fun i(msg: String) {
        if (enabled) Log.i("LogUtil", msg)
    }
}
