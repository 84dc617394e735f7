/*
 * Lets a BackHandledFragment register itself with its activity as the receiver of back presses.
 */
package com.draromex.banquan.interfac;

import com.draromex.banquan.base.BackHandledFragment;

public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
