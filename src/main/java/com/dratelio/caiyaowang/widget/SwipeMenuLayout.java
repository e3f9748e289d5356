/*
 * Lays out the content child at the row's full width, with the visible menu children after it past
 * the right edge. It opens the menu by scrolling the whole layout sideways. menuWidth, summed in
 * onMeasure, bounds that scroll. onInterceptTouchEvent claims a drag once it is mostly horizontal,
 * onTouchEvent then follows the finger, and lifting the finger animates scrollX to either
 * menuWidth or 0.
 */
package com.dratelio.caiyaowang.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row whose first child is the content, as wide as the row, and whose other children are
 * menu buttons laid out to its right. Swiping left slides the menu in; a swipe past half the
 * menu's width leaves it open, a shorter one closes it again.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    /**
     * Sum of the visible menu widths, which is the furthest scrollX can go; it is recomputed on
     * every measure.
     */
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean swiping;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Closes the menu at once, without animation (for a row that is being reused or removed). */
    public void quickClose() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // Menus take their own layout width, unbounded by the row, so wrap_content buttons
            // size to their text; their height is forced to the content's.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width), menuHeightSpec);
            menuWidth += menu.getMeasuredWidth();
        }
        // The height is always the content's, whatever height the parent offers.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content gets the row's measured width rather than its own, so the first menu
            // starts exactly at the row's right edge.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(x, 0, x + width, child.getMeasuredHeight());
            x += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // E.g. with a slop of 8, a move of 20 right and 5 down starts a swipe, while 20
                // down and 10 right never does and is left to the list.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    lastX = ev.getX();
                    // Keep the list from taking over the horizontal swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // scrollX grows as the finger moves left: lastX going from 300 to 280 with scrollX
                // 0 gives 20, and the clamp keeps it within 0 to menuWidth.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Animates through the View's scrollX property; with menuWidth 240, a release at
                // 130 opens the menu fully and one at 120 closes it, since it must be strictly
                // past half.
                ObjectAnimator.ofInt(this, "scrollX", getScrollX() > menuWidth / 2 ? menuWidth : 0)
                        .setDuration(200).start();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
