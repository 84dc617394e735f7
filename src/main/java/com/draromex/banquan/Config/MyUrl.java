/*
 * Signature-image upload endpoints, each joined to the upload base URL once, when this class
 * initializes.
 */
package com.draromex.banquan.Config;

/**
 * 接口地址
 */
public class MyUrl {

    public static String uploadSignFile = Configure.MAIN_WEB_UPLOAD_URL + "/ajax/appupsign";                 //上传签名图片路径
    public static String saveSign = Configure.MAIN_WEB_UPLOAD_URL + "/ajax/appsavesignimg";                 //保存签名图片

}
