package com.dratelio.caiyaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView content of a {@link PullToRefreshLayout}: pulls down at its top, up at its bottom.
 */
public class PullableScrollView extends ScrollView implements Pullable {

    /** When true, pulling down never starts a refresh. */
    public boolean noPullDown;

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return !noPullDown && getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
    }
}
