/* Stand-in for the AllenVersionChecker library (see AllenVersionChecker). */
package com.allenliu.versionchecklib.core.http;

public enum HttpRequestMethod {
    GET
}
