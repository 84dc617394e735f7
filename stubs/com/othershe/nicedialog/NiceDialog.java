/* Stand-in for the NiceDialog library (see BaseNiceDialog). */
package com.othershe.nicedialog;

public class NiceDialog extends BaseNiceDialog {

    public static NiceDialog init() {
        return new NiceDialog();
    }
}
