package com.cssq.base.config

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.util.Utils

/** The application's Config, the open activities and the feed-ad switch, shared by the base screens. */
object ProjectConfig {
    lateinit var config: Config
        private set

    /** Every screen of the app that is created and not yet destroyed, oldest first. */
    val activityList = mutableListOf<Activity>()

    /** True while the user has removed the feed ads (RemoveAdStartFeed), false again after AddAdStartFeed. */
    var removeAdFeed = false

    fun init(app: Application) {
        Utils.app = app
        config = app as Config
        AppInfo.init(app)
        activityList.clear()
        app.registerActivityLifecycleCallbacks(ScreenTracker())
    }

    /** Keeps activityList, and calls fromBack() on the screen that comes up when the app returns from the background. */
    private class ScreenTracker : Application.ActivityLifecycleCallbacks {
        private var started = 0
        private var inBackground = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityList.add(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            if (started++ == 0 && inBackground) {
                inBackground = false
                (activity as? AdBaseActivity<*, *>)?.fromBack()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (--started == 0 && !activity.isChangingConfigurations) inBackground = true
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityList.remove(activity)
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
