package unnamed

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.cssq.ad.SQAdManager
import com.cssq.base.config.AppInfo
import com.cssq.base.config.Config
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.LogUtil
import com.cssq.base.util.MMKVUtil

/** The ad unit ids the application hands the ad SDK. */
interface AppEventListener {
    fun rewardADMap(): String
    fun splashADMap(): String
    fun interactionADMap(): String
    fun feedADMap(): String
    fun fullVideoADMap(): String
    fun pangolinId(): String
}

/** The earliest set-up, from attachBaseContext: the key-value storage. */
object ContextInitializer {
    fun init(base: Context) = MMKVUtil.init(base)
}

/** Logs, and DoKit's utilities that the screens use, are set up for this app; logs only in debuggable builds. */
object LogInitializer {
    fun init(app: Application) {
        com.didichuxing.doraemonkit.util.Utils.init(app)
        LogUtil.enabled = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}

/** The app's own figures: launches and the first launch time. */
object StatsInitializer {
    fun init(app: Application) {
        if (MMKVUtil.get("first_launch_time", 0L) == 0L) MMKVUtil.save("first_launch_time", System.currentTimeMillis())
        MMKVUtil.save("launch_count", MMKVUtil.get("launch_count", 0) + 1)
        LogUtil.i("launch ${MMKVUtil.get("launch_count", 0)} of ${app.packageName}")
    }
}

/** Start-up of the project's parts that need the Config: saved state, then the ad SDK. */
object ProjectInitializer {
    fun init(app: Application, config: Config) {
        DeviceInfoHolder.load()
        SQAdManager.init(app, config.getAdConfig(app)) { config.setIsInitialized() }
    }
}

/** The ad SDK's credentials and readiness, for the application's Config. */
class LifecycleHelper {
    fun getAdKey() = "YOUR_AD_KEY"

    fun getAdSecret() = "YOUR_AD_SECRET"

    fun isAdReady() = SQAdManager.isInitialized()

    fun getAdConfig(context: Context): Map<String, String> {
        val units = context.applicationContext as AppEventListener
        return mapOf(
            "key" to getAdKey(), "secret" to getAdSecret(), "channel" to AppInfo.channel,
            "reward" to units.rewardADMap(), "splash" to units.splashADMap(), "interaction" to units.interactionADMap(),
            "feed" to units.feedADMap(), "fullVideo" to units.fullVideoADMap(), "pangolin" to units.pangolinId()
        )
    }
}

/** The app side of the ads: member state and what the ad platform says. */
object AdManager {
    fun isAdFree() = ProjectConfig.config.isMemberADFree

    fun getSlogan() = SQAdManager.getSlogan()

    fun isBlackAd() = SQAdManager.isBlackUser()

    fun setCertPath(path: String) = SQAdManager.setCertPath(path)

    fun isTrialEnabled() = SQAdManager.trialEnabled
}

/** Whether declining the strict privacy dialog closes only the current screen: it closes the whole app. */
object ExitPolicy {
    fun shouldFinishCurrentOnly() = false
}
