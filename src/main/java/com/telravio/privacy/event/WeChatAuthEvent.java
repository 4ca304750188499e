package com.telravio.privacy.event;

import androidx.annotation.Keep;

/**
 * A WeChat answer: type 1 login (code is the auth code, empty when login failed), type 3 pay (errCode 0 = paid).
 * Java getters, so Kotlin may read them as properties or call them.
 */
@Keep
public class WeChatAuthEvent {
    private final int type;
    private final int errCode;
    private final String code;

    public WeChatAuthEvent(int type, int errCode, String code) {
        this.type = type;
        this.errCode = errCode;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }
}
