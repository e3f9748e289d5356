// Stand-in for cn.dreamtobe.percentsmoothhandler.ISmoothTarget of PercentSmoothHandler
// (cn.dreamtobe.percentsmoothhandler), which no registry here serves: a view whose percent
// SmoothHandler moves. Only the members the app uses.
package cn.dreamtobe.percentsmoothhandler;

public interface ISmoothTarget {
    float getPercent();

    void setPercent(float percent);

    void setSmoothPercent(float percent);

    void setSmoothPercent(float percent, long durationMillis);
}
