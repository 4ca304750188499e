package com.cssq.base.config

import android.app.Activity
import android.app.Application
import com.cssq.base.util.Utils

/** The application's Config, the open activities and the feed-ad switch, shared by the base screens. */
object ProjectConfig {
    lateinit var config: Config
        private set

    /** Every activity of the base screens that is created and not yet destroyed, oldest first. */
    val activityList = mutableListOf<Activity>()

    /** True while the user has removed the feed ads (RemoveAdStartFeed), false again after AddAdStartFeed. */
    var removeAdFeed = false

    fun init(app: Application) {
        Utils.app = app
        config = app as Config
        AppInfo.init(app)
    }
}
