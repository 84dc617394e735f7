/*
 * Fields of a version check reply: a numeric version, a message and a URL, each with a getter.
 */
package com.draromex.banquan.bean;

public class VersionCheckResult {
    public int ver;
    public String message;
    public String url;

    public int getVer() {
        return ver;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
