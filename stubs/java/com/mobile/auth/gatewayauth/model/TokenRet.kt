// Stand-in for the operator one-click login SDK's token result (com.mobile.auth.gatewayauth), which can't be had here.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(val code: String?, val token: String?, val msg: String?) {
    fun toJson(): String = JSONObject().put("code", code).put("token", token).put("msg", msg).toString()

    companion object {
        fun fromJson(json: String): TokenRet? = runCatching {
            JSONObject(json).run { TokenRet(optString("code"), optString("token"), optString("msg")) }
        }.getOrNull()
    }
}
