package com.dratelio.caiyaowang.widget;

/**
 * Content of a {@link PullToRefreshLayout} that decides itself when a pull may start.
 */
public interface Pullable {
    /** True when a pull down (refresh) may start, e.g. when scrolled to the top. */
    boolean canPullDown();

    /** True when a pull up (load more) may start, e.g. when scrolled to the bottom. */
    boolean canPullUp();
}
