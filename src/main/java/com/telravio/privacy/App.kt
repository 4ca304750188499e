/*
 * Application class that boots the app and serves as its global Config and AppEventListener. The
 * init block registers refresh header and footer creators during construction. onCreate then
 * publishes the instance and runs the log, project, stats and network initializers, sets the ad
 * certificate path and adds a date listener, in that order. Ad, token, membership and client
 * values are served on demand. The request hooks add common parameters before calls and decrypt
 * responses after them.
 */
package com.telravio.privacy

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import androidx.multidex.MultiDex
import com.bumptech.glide.Glide
import com.cssq.ad.SQAdManager
import com.cssq.base.config.AppInfo
import com.cssq.base.config.Config
import com.cssq.base.config.ProjectConfig
import com.cszshide.great.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.AdManager
import unnamed.AdSceneHelper
import unnamed.AppEventListener
import unnamed.ContextInitializer
import unnamed.LifecycleHelper
import unnamed.LogInitializer
import unnamed.NetworkInitializer
import unnamed.ProjectInitializer
import unnamed.RefreshFooterView
import unnamed.RefreshHeaderView
import unnamed.ResponseCipher
import unnamed.StatsInitializer
import java.util.Date
import java.util.HashMap
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

class App :Application(), Config, AppEventListener{


    private val lifecycleHelper = LifecycleHelper()
    companion object AppHolder {
        // Delegates.notNull makes any read of instance before onCreate assigns it throw
        // IllegalStateException.
        private val instanceDelegate: ReadWriteProperty<Any, App> = Delegates.notNull()
        var instance: App by instanceDelegate
    }

    override fun rewardADMap() :String = "YOUR_REWARD_AD_ID"

    override fun splashADMap() :String = "YOUR_SPLASH_AD_ID"

    override fun interactionADMap() :String = "YOUR_INTERACTION_AD_ID"

    override fun feedADMap() = "YOUR_FEED_AD_ID"

    override fun fullVideoADMap() = ""

    override fun getToken(): String = AdSceneHelper.getToken()
    override fun getAppClient(): String = "100005"
    override fun getProjectId(): String = "16"
    override fun getVersion(): String = AppInfo.versionName
    override fun showWechat() :Boolean =true
    override fun adIsInitialized() :Boolean = adInitialized

    override fun getAdKey() = lifecycleHelper.getAdKey()

    override fun getAdConfig(context: Context) = lifecycleHelper.getAdConfig(context)

    override fun isAdReady() = lifecycleHelper.isAdReady()

    override fun getAdSecret() = lifecycleHelper.getAdSecret()


    override fun pangolinId() = "YOUR_PANGOLIN_APP_ID"

    override fun getChannel() :String = AppInfo.channel

    override fun isMember(): Boolean = AdSceneHelper.isVip()

    override fun isMemberADFree(): Boolean = AdSceneHelper.isVip() || AdSceneHelper.isAdFree()

    /**
     * AdManager is only asked once ProjectConfig reports ads initialized; until then the answer is
     * false.
     */
    override fun isBlackAd(): Boolean = if (ProjectConfig.config.adIsInitialized()) AdManager.isBlackAd() else false

    /**
     * The icon shows only when isBlackAd is false, SQAdManager is not in splash-only mode, and the
     * user is neither a member nor ad-free.
     */
    override fun isShowAdIcon(): Boolean  = !isBlackAd() && !SQAdManager.isOnlySplashAd() && !isMemberADFree()


    /**
     * Stays false until setIsInitialized is called, and adIsInitialized reports it.
     */
    private var adInitialized = false

    /**
     * 接口调用前的拦截方法
     * @param params HashMap<String, Any>
     * @param url String
     * @return HashMap<String, Any>
     */
    override fun beforeRequest(
        params: HashMap<String, Any>,
        url: String
    ): HashMap<String, Any> {
        // The caller's map changes too, because model is written before the copy; the returned map
        // is a separate shallow copy of every entry.
        params["model"] = Build.MODEL
        val requestParams = HashMap<String, Any>()
        for (entry in params.entries) {
            requestParams[entry.key] = entry.value
        }
        return requestParams
    }

    /**
     * 接口调用后的拦截方法
     * @param result String
     * @return String
     */
    override fun beforeResponse(result: String): String = ResponseCipher.decrypt(
        result, "REPLACE_WITH_KEY"
    )

    /**
     * 这是个增强方法
     * 这个方法有添加公用的参数
     * @param params HashMap<String, Any>
     * @return HashMap<String, Any>
     */
    override fun requestCommonParams(params: HashMap<String, Any>): HashMap<String, Any> {
        // Writes into and returns the same map, overwriting any values already under these keys;
        // the token is read on every call, so a changed token is picked up.
        params["Authorization"] = AdSceneHelper.getToken()
        params["version"] = AppInfo.versionName
        params["channel"] = AppInfo.channel
        params["AppClient"] = getAppClient()
        params["ProjectId"] = getProjectId()
        return params
    }

    override fun setIsInitialized() {
        adInitialized = true
    }


    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        // Pins font scale to 1.0 so the system font size setting does not enlarge text; the update
        // runs only when the scale differs.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onCreate() {

        super.onCreate()
        // Set before the initializers run, so code they trigger can read App.instance.
        AppHolder.instance =this

        LogInitializer.init(this)
        ProjectConfig.init(this)
        ProjectInitializer.init(this,this)
        StatsInitializer.init(this)
        NetworkInitializer.init(this)
        AdManager.setCertPath(getCertFileName())
        // The callback ignores the date it receives and only refreshes AdSceneHelper's daily
        // state.
        AdSceneHelper.addDateListener(DateCallback)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after the base context is attached and before onCreate; ContextInitializer gets the
        // base context, not the Application.
        MultiDex.install(this)
        ContextInitializer.init(base)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // A hidden UI clears Glide's whole memory cache, and every level is also passed on to
        // Glide's trimMemory.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
    }

    private fun getCertFileName(): String = "com.cszshide.great.cert.pem"


    private object DateCallback : (Date) -> Unit {
        override fun invoke(date: Date) {
            AdSceneHelper.refreshDailyState()
        }
    }

    /**
     * Runs at construction, before attachBaseContext and onCreate, so these static creators exist
     * before any SmartRefreshLayout is built and become every layout's default header and footer.
     */
    init {
        //设置项目全局默认的头部
        SmartRefreshLayout.setDefaultRefreshHeaderCreator {context, layout ->
            layout.setPrimaryColorsId(R.color.color_F5F5F5, android.R.color.white)
            RefreshHeaderView(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            RefreshFooterView(context)
                .setTextSize(20F)
        }
    }



}
