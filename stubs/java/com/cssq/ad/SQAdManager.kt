// Stand-in for the ad SDK (com.cssq.ad), which can't be had here: no ad network is reached. A feed ad is a plain
// labelled view in its container; an interstitial reports shown, then closed; a reward video reports shown,
// rewarded, then closed. Callbacks run on the main thread after the caller returns, as an SDK's would.
package com.cssq.ad

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object SQAdManager {
    private val main = Handler(Looper.getMainLooper())
    private var config: Map<String, String> = emptyMap()
    var certPath: String? = null
        private set

    /** Ad SDK set-up with the app's ad config (key, ad unit ids); [onReady] once the SDK can serve. */
    fun init(app: Application, adConfig: Map<String, String>, onReady: () -> Unit) {
        config = adConfig
        main.post(onReady)
    }

    fun isInitialized() = config.isNotEmpty()

    fun setCertPath(path: String) {
        certPath = path
    }

    /** This stand-in serves every ad type, not only the splash ad. */
    fun isOnlySplashAd() = false

    /** The platform's slogan for the app: none is configured here. */
    fun getSlogan(): String = config["slogan"] ?: ""

    /** The platform black-lists no user here. */
    fun isBlackUser() = false

    /** The platform's switch for the 10-minute member trial; off unless a test turns it on. */
    var trialEnabled = false

    fun showFeed(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
        container.addView(TextView(activity).apply {
            text = "广告 " + (config["feed"] ?: "")
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#EEEEEE"))
            setTextColor(Color.DKGRAY)
            setPadding(0, 24, 0, 24)
        })
    }

    fun showInterstitial(activity: Activity, onShow: () -> Unit, onClose: () -> Unit, onFailed: () -> Unit) {
        main.post { if (activity.isFinishing) onFailed() else { onShow(); onClose() } }
    }

    fun showRewardVideo(activity: Activity, onShow: () -> Unit, onReward: () -> Unit, onClose: () -> Unit, onFailed: () -> Unit) {
        main.post { if (activity.isFinishing) onFailed() else { onShow(); onReward(); onClose() } }
    }
}
