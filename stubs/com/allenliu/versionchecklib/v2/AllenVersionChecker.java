/*
 * Stand-in for the AllenVersionChecker library, which no registry here serves (see README): asks a URL for the
 * newest version, shows an update dialog and downloads the APK, through okhttp3.
 */
package com.allenliu.versionchecklib.v2;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;

public class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    public DownloadBuilder requestVersion() {
        return new DownloadBuilder();
    }
}
