package com.draromex.banquan.base;

import com.draromex.banquan.interfac.BackHandledInterface;

/**
 * The fragment that is visible hands itself to its activity, which passes back presses to it first.
 */
public abstract class BackHandledFragment extends BaseFragment {

    // true when the fragment used the back press
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
