package com.lb.library.translucent;

/** A layout that draws its own status and navigation bar backgrounds behind translucent bars. */
public interface TranslucentBar {
    void setStatusBarColor(int color);

    void setNavigationBarColor(int color);
}
