package com.cszshide.great.wxapi

import android.app.Activity
import android.os.Bundle
import com.telravio.privacy.event.WeChatAuthEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import unnamed.ThirdPartyLogin

/**
 * WeChat answers a login by starting this screen. The SDK reads the answer from the intent and hands it to
 * [onResp], which posts it as a WeChatAuthEvent (type 1 login, type 3 pay) and closes the screen.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!WXAPIFactory.createWXAPI(this, ThirdPartyLogin.APP_ID, false).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        when (resp) {
            is SendAuth.Resp -> EventBus.getDefault().post(WeChatAuthEvent(1, resp.errCode, resp.code ?: ""))
            is PayResp -> EventBus.getDefault().post(WeChatAuthEvent(3, resp.errCode, ""))
        }
        finish()
    }
}
