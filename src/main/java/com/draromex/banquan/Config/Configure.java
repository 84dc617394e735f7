/*
 * Holds app-wide static settings: server base URLs, the WeChat app id, the user-agent tag, a web
 * flag, a jump URL, the version-check endpoint and a debug switch.
 */
package com.draromex.banquan.Config;

public class Configure {

    public static String MAIN_WEB_UPLOAD_URL = "https://www.upload-portal.example";
    public static String MAIN_WEB_URL = "https://www.app-portal.example";

    public final static String WXAPP_ID = "YOUR_WECHAT_APP_ID";     //微信id
    public final static String USERAGAENT = "qybq2023_android_20210128";

    public static int webFlag = 0;
    public static String JUMPURL = "http://legacy-portal.example/";
    /**
     * Built once when the class initializes, so later changes to MAIN_WEB_URL do not reach this
     * value.
     */
    public final static String CHECK_VERSION_URL = MAIN_WEB_URL + "/apinew/checkver";
    public static boolean isDebug = false;                         //是否是测试环境 默认是线上环境
}
