/* Stand-in for the AllenVersionChecker library (see AllenVersionChecker): told when the update is declined. */
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
