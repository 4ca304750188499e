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
        channel = meta?.get("CHANNEL")?.toString() ?: channel
    }
}
