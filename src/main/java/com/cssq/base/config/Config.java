package com.cssq.base.config;

import java.util.HashMap;

/**
 * What the base library asks of the application (App implements it). A Java interface, so that Kotlin callers may
 * read the boolean members both as properties (config.isMemberADFree) and as calls (config.isMemberADFree()).
 */
public interface Config {
    String getToken();

    String getAppClient();

    String getProjectId();

    String getVersion();

    String getChannel();

    boolean showWechat();

    boolean adIsInitialized();

    void setIsInitialized();

    String getAdKey();

    String getAdSecret();

    boolean isAdReady();

    java.util.Map<String, String> getAdConfig(android.content.Context context);

    boolean isMember();

    boolean isMemberADFree();

    boolean isBlackAd();

    boolean isShowAdIcon();

    HashMap<String, Object> beforeRequest(HashMap<String, Object> params, String url);

    String beforeResponse(String result);

    HashMap<String, Object> requestCommonParams(HashMap<String, Object> params);
}
