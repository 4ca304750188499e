package com.cssq.base.config

import android.app.Application
import android.content.pm.PackageManager

/** The installed app's version name and its distribution channel (manifest meta-data CHANNEL). */
object AppInfo {
    var versionName = ""
        private set
    var channel = "001"

    fun init(app: Application) {
        versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // aapt keeps a numeric value such as 001 as the integer 1; channels are three digits
        channel = meta?.get("CHANNEL")?.toString()?.padStart(3, '0') ?: channel
    }
}
