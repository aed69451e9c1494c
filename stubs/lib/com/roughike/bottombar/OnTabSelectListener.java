/*
 * Stand-in for roughike BottomBar's OnTabSelectListener: hears which tab became selected.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {

    /** The tab with this id (its id attribute in the tabs XML) is now selected. */
    void onTabSelected(@IdRes int tabId);
}
