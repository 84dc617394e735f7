/* Stand-in for the social sign-in and share SDK's PlatformConfig, a service not rebuilt here (see README): it keeps the WeChat id. */
package com.tsy.sdk.social;

public class PlatformConfig {
    public static String weixinId;

    public static void setWeixin(String appId) {
        weixinId = appId;
    }
}
