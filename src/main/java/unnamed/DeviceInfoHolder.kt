package unnamed

import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.MMKVUtil
import com.google.gson.Gson
import com.telravio.privacy.event.AddAdStartFeed
import com.telravio.privacy.event.RemoveAdStartFeed
import com.telravio.privacy.repository.bean.LoginInfoModel
import com.telravio.privacy.repository.bean.MemberInfo
import org.greenrobot.eventbus.EventBus
import java.util.UUID

/** The scenes that pass the ad gate, each counted per day. */
enum class SceneType { PASS_WORD, PHOTO, OPEN_APP, ADD_APP }

/**
 * What the app knows of this device and its user, kept in MMKVUtil: device id, login and member info, the password,
 * the scenes used today, the 10-minute trial and which permissions were already asked for.
 */
object DeviceInfoHolder {
    private const val TRIAL_MILLIS = 10 * 60 * 1000L
    private val gson = Gson()

    /** End of the temporary (trial) membership, in ms; 0 when none was started. */
    var temporaryEndTime = 0L
        private set
    var hasShownFreeAd = false
        private set
    val currentTime: Long
        get() = System.currentTimeMillis()

    /** Reads the saved trial state (App start-up). */
    fun load() {
        temporaryEndTime = MMKVUtil.get("trial_end", 0L)
        hasShownFreeAd = MMKVUtil.get("free_ad_shown", false)
    }

    fun deviceId(): String = MMKVUtil.get("DEVICES_ID_UUID", "").ifEmpty {
        UUID.randomUUID().toString().also { MMKVUtil.save("DEVICES_ID_UUID", it) }
    }

    fun saveLoginInfo(info: LoginInfoModel) = MMKVUtil.save("login_info", gson.toJson(info))

    private fun loginInfo(): LoginInfoModel? = MMKVUtil.get("login_info", "").takeIf { it.isNotEmpty() }
        ?.let { gson.fromJson(it, LoginInfoModel::class.java) }

    fun token(): String = loginInfo()?.token ?: ""

    /** Logged in with an account; a tourist is not. */
    fun isLogin(): Boolean = loginInfo()?.let { it.token.isNotEmpty() && !it.tourist } ?: false

    fun getNickname(): String = if (isLogin()) loginInfo()?.nickname ?: "" else "登录/注册"

    fun getAvatarUrl(): String? = loginInfo()?.avatar?.takeIf { isLogin() }

    fun saveMemberInfo(info: MemberInfo) {
        MMKVUtil.save("member_info", gson.toJson(info))
        postAdState()
    }

    fun getMemberInfo(): MemberInfo? = MMKVUtil.get("member_info", "").takeIf { it.isNotEmpty() }
        ?.let { gson.fromJson(it, MemberInfo::class.java) }

    /** A member by purchase, as the server last reported. */
    val isMember: Boolean
        get() = getMemberInfo()?.vip == true

    fun isVip() = isMember

    fun isLifetimeVip() = getMemberInfo()?.vipForever == true

    fun getPassword(): String = MMKVUtil.get("password", "")

    fun setPassword(password: String) = MMKVUtil.save("password", password)

    fun recordScene(type: SceneType) = MMKVUtil.save("scene_$type", sceneLevel(type) + 1)

    /** How often the scene was used today. */
    fun sceneLevel(type: SceneType): Int = MMKVUtil.get("scene_$type", 0)

    fun clearScenes() = SceneType.values().forEach { MMKVUtil.delete("scene_$it") }

    fun isPermissionRequested(key: String): Boolean = MMKVUtil.get("permission_$key", false)

    fun markPermissionRequested(key: String) = MMKVUtil.save("permission_$key", true)

    fun shouldRefreshVip() = isLogin()

    /** A new install holds one 10-minute trial until it is consumed. */
    fun hasPendingTrial() = !MMKVUtil.get("trial_consumed", false)

    fun consumePendingTrial() = MMKVUtil.save("trial_consumed", true)

    fun startTrial() {
        temporaryEndTime = currentTime + TRIAL_MILLIS
        saveTrialState()
        postAdState()
    }

    /** Tells the pages to drop or bring back their feed ads when the ad-free state is not what they show. */
    private fun postAdState() {
        val adFree = ProjectConfig.config.isMemberADFree
        if (adFree != ProjectConfig.removeAdFeed) EventBus.getDefault().post(if (adFree) RemoveAdStartFeed() else AddAdStartFeed())
    }

    fun isTrialActive() = temporaryEndTime > currentTime

    fun markFreeAdShown() {
        hasShownFreeAd = true
    }

    fun saveTrialState() {
        MMKVUtil.save("trial_end", temporaryEndTime)
        MMKVUtil.save("free_ad_shown", hasShownFreeAd)
    }

    /** On each return to the main screen: a new day resets the daily scene counts. */
    fun refreshOnResume() = AdSceneHelper.checkDate()
}

/** The ad side of the user: token for requests, member and trial state, and the day change that resets the scenes. */
object AdSceneHelper {
    private val listeners = mutableListOf<(java.util.Date) -> Unit>()

    fun getToken() = DeviceInfoHolder.token()

    fun isVip() = DeviceInfoHolder.isMember

    fun isAdFree() = DeviceInfoHolder.isTrialActive()

    fun addDateListener(listener: (java.util.Date) -> Unit) {
        listeners += listener
    }

    /** Tells the listeners when the date differs from the one seen last. */
    fun checkDate() {
        val now = java.util.Date()
        val day = com.cssq.base.extension.toFormat(now, "yyyyMMdd")
        if (day != MMKVUtil.get("scene_day", "")) {
            MMKVUtil.save("scene_day", day)
            listeners.forEach { it(now) }
        }
    }

    fun refreshDailyState() = DeviceInfoHolder.clearScenes()
}
