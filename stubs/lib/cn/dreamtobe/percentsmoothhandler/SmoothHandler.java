// Stand-in for cn.dreamtobe.percentsmoothhandler.SmoothHandler of PercentSmoothHandler
// (cn.dreamtobe.percentsmoothhandler), which no registry here serves: moves a target's percent to a
// goal in equal steps, one a frame, on the main thread. A percent set from outside stops the move.
// Only the members the app calls.
package cn.dreamtobe.percentsmoothhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SmoothHandler extends Handler {

    private static final long FRAME_MILLIS = 16;
    private static final long DEFAULT_DURATION_MILLIS = 300;

    private final WeakReference<ISmoothTarget> targetRef;
    private float current;
    private float aim;
    private float step;
    private boolean stepping;

    public SmoothHandler(WeakReference<ISmoothTarget> targetRef) {
        super(Looper.getMainLooper());
        this.targetRef = targetRef;
    }

    /** The target tells each percent it takes; one that is not a step of the move ends the move. */
    public void commitPercent(float percent) {
        if (!stepping) {
            removeMessages(0);
        }
    }

    public void loopSmooth(float percent) {
        loopSmooth(percent, DEFAULT_DURATION_MILLIS);
    }

    /** Moves from the target's percent to percent over durationMillis. */
    public void loopSmooth(float percent, long durationMillis) {
        ISmoothTarget target = targetRef.get();
        if (target == null) {
            return;
        }
        removeMessages(0);
        current = target.getPercent();
        aim = percent;
        step = (aim - current) / Math.max(1, durationMillis / FRAME_MILLIS);
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        ISmoothTarget target = targetRef.get();
        if (target == null) {
            return;
        }
        current += step;
        boolean done = step >= 0 ? current >= aim : current <= aim;
        if (done) {
            current = aim;
        }
        stepping = true;
        target.setPercent(current);
        stepping = false;
        if (!done) {
            sendEmptyMessageDelayed(0, FRAME_MILLIS);
        }
    }
}
