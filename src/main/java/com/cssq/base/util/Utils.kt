/*
 * Holds the Application; ProjectConfig.init sets it, and earlier reads throw.
 */
package com.cssq.base.util

import android.app.Application

object Utils {
    lateinit var app: Application
}
