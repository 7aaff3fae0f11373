/*
 * Stand-in for the BottomBar library's listener (com.roughike.bottombar), which no registry here
 * serves. See BottomBar.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
