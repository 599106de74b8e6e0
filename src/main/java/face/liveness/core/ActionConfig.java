/*
 * Holds one step of a detection sequence: which action, how long it may take, and the pause before
 * it starts, in milliseconds.
 */
package face.liveness.core;

import com.dravelin.ivs.alg.Action;

public class ActionConfig {
    public Action action;
    public int timeoutMs = 8000;
    // 动作开始前的间歇时间
    public int intervalMs = 1000;

    public ActionConfig() {}

    public ActionConfig(Action action, int timeoutMs, int intervalMs) {
        this.action = action;
        this.timeoutMs = timeoutMs;
        this.intervalMs = intervalMs;
    }
}
