package com.dratelio.caiyaowang.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

/**
 * Pull down to refresh, pull up to load more. Its layout gives it three children in this order:
 * the header (layout refresh_head), the content, and the footer (layout load_more, whose root is
 * loadmore_view). The content may pull when it is a {@link Pullable} that says so, or otherwise
 * when it can't scroll any further that way. Pulling up only works while loadmoreView is visible;
 * callers hide it once no page is left.
 */
public class PullToRefreshLayout extends ViewGroup {

    /** Results passed to refreshFinish and loadmoreFinish. */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 2;

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** How long a result stays on screen before the header or footer slides away. */
    private static final int SHOW_RESULT_MS = 1000;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** The footer's load-more view (loadmore_view); hidden by callers when no next page exists. */
    public View loadmoreView;
    private View refreshView;
    private View pullableView;
    private View footerView;
    private View pullIcon, refreshingIcon, pullupIcon, loadingIcon;
    private TextView stateText, refreshTimeText, loadStateText;

    private OnRefreshListener listener;
    private int state = INIT;
    /** How far the content is moved: above 0 while pulled down, below 0 while pulled up. */
    private float offset;
    private float lastY;
    private boolean dragging;
    private boolean pullingDown;
    private final int touchSlop;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshView = getChildAt(0);
        pullableView = getChildAt(1);
        footerView = getChildAt(2);
        loadmoreView = footerView;
        pullIcon = refreshView.findViewById(R.id.pull_icon);
        refreshingIcon = refreshView.findViewById(R.id.refreshing_icon);
        stateText = (TextView) refreshView.findViewById(R.id.state_tv);
        refreshTimeText = (TextView) refreshView.findViewById(R.id.refresh_time);
        pullupIcon = footerView.findViewById(R.id.pullup_icon);
        loadingIcon = footerView.findViewById(R.id.loading_icon);
        loadStateText = (TextView) footerView.findViewById(R.id.loadstate_tv);
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows when the list was last refreshed, under the header's state text. */
    public void setRefreshTime(String time) {
        refreshTimeText.setText(time);
    }

    /** Ends a refresh: shows the result, then slides the header away. */
    public void refreshFinish(int result) {
        refreshingIcon.setVisibility(View.GONE);
        stateText.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /** Ends a load: shows the result (NO_MORE when no page is left), then slides the footer away. */
    public void loadmoreFinish(int result) {
        loadingIcon.setVisibility(View.GONE);
        loadStateText.setText(result == SUCCEED ? "加载成功" : result == NO_MORE ? "没有更多数据了" : "加载失败");
        finish();
    }

    private void finish() {
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == DONE) {
                    animateTo(0);
                }
            }
        }, SHOW_RESULT_MS);
    }

    private void changeState(int newState) {
        state = newState;
        pullIcon.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
        pullIcon.setRotation(newState == RELEASE_TO_REFRESH ? 180 : 0);
        refreshingIcon.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        stateText.setText(newState == RELEASE_TO_REFRESH ? "释放立即刷新" : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
        pullupIcon.setVisibility(newState == LOADING ? View.GONE : View.VISIBLE);
        pullupIcon.setRotation(newState == RELEASE_TO_LOAD ? 180 : 0);
        loadingIcon.setVisibility(newState == LOADING ? View.VISIBLE : View.GONE);
        loadStateText.setText(newState == RELEASE_TO_LOAD ? "释放立即加载" : newState == LOADING ? "正在加载..." : "上拉加载更多");
    }

    private boolean canPullDown() {
        if (pullableView instanceof Pullable) {
            return ((Pullable) pullableView).canPullDown();
        }
        return !pullableView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (loadmoreView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (pullableView instanceof Pullable) {
            return ((Pullable) pullableView).canPullUp();
        }
        return !pullableView.canScrollVertically(1);
    }

    /** Starts a drag once the finger has moved past the slop in a direction the content allows. */
    private void tryStartDrag(float y) {
        float dy = y - lastY;
        if (dragging || state != INIT || Math.abs(dy) < touchSlop) {
            return;
        }
        if (dy > 0 ? canPullDown() : canPullUp()) {
            dragging = true;
            pullingDown = dy > 0;
            lastY = y;
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                tryStartDrag(ev.getY());
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    tryStartDrag(ev.getY());
                    break;
                }
                // Half the finger's distance, so the pull feels resisted.
                offset += (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                offset = pullingDown ? Math.max(0, offset) : Math.min(0, offset);
                if (pullingDown) {
                    changeState(offset >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                } else {
                    changeState(-offset >= footerView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                }
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            changeState(REFRESHING);
            animateTo(refreshView.getMeasuredHeight());
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            changeState(LOADING);
            animateTo(-footerView.getMeasuredHeight());
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            animateTo(0);
        }
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                requestLayout();
                if (offset == 0 && state == DONE) {
                    changeState(INIT);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = (int) offset;
        int contentBottom = top + pullableView.getMeasuredHeight();
        refreshView.layout(0, top - refreshView.getMeasuredHeight(), width, top);
        pullableView.layout(0, top, width, contentBottom);
        footerView.layout(0, contentBottom, width, contentBottom + footerView.getMeasuredHeight());
    }
}
