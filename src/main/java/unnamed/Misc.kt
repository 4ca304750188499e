package unnamed

import android.content.Context
import com.cssq.base.util.ToastUtil
import com.telravio.privacy.repository.bean.MultiItemBean
import com.telravio.privacy.event.WeChatAuthEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/** The rows of the photo lists: a date title (itemType 3) or a photo (itemType 1). */
typealias PhoneBackupItem = MultiItemBean
typealias MediaItem = MultiItemBean

enum class MoreSheetType { RENAME, REMOVE }

enum class VipType { MONTH, YEAR, FOREVER }

/** The 4-digit keypad's listener: a slot changed, or all four were confirmed. */
interface TextInputListener {
    fun onTextInputChanged(keyText: String, digitCount: Int)
    fun onTextInputCompleted(value: String)
}

typealias OnTextInputListener = TextInputListener

object CodeValidator {
    /** An SMS code is six digits. */
    fun isValid(code: String) = code.matches(Regex("\\d{6}"))
}

/**
 * WeChat login and pay through the WeChat SDK. Without WeChat on the phone the user is told so, and the request ends
 * at once as a failed WeChatAuthEvent (type 1 login with no code, type 3 pay), as WeChat's own answer would.
 */
class ThirdPartyLogin(context: Context) {
    private val api = WXAPIFactory.createWXAPI(context, APP_ID, true).apply { registerApp(APP_ID) }

    fun login(state: String) {
        val sent = checkInstalled() && api.sendReq(SendAuth.Req().also { it.scope = "snsapi_userinfo"; it.state = state })
        if (!sent) EventBus.getDefault().post(WeChatAuthEvent(1, BaseResp.ErrCode.ERR_COMM, ""))
    }

    fun pay(req: PayReq) {
        if (!(checkInstalled() && api.sendReq(req))) EventBus.getDefault().post(WeChatAuthEvent(3, BaseResp.ErrCode.ERR_COMM, ""))
    }

    private fun checkInstalled(): Boolean = api.isWXAppInstalled.also { if (!it) ToastUtil.showShort("您还未安装微信客户端") }

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
