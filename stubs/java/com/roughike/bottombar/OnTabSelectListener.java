/*
 * Stand-in for the BottomBar library's listener (com.roughike:bottombar), which no registry here serves.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}
