/*
 * Holds an upload reply's fields, all kept as strings, including errcode, each with a plain
 * getter.
 */
package com.draromex.banquan.bean;

public class UploadBean {
    public String errcode;
    public String errmsg;
    public String src;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getSrc() {
        return src;
    }
}
