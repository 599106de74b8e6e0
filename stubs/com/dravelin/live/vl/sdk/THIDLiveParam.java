// Stand-in for the THID liveness native library's parameter structure (vendor JNA Structure).
package com.dravelin.live.vl.sdk;

public class THIDLiveParam {
    public int[] values;

    public THIDLiveParam(int roll, int yaw, int pitch, int tmMax, int tmBar, int intervalMin, int intervalMax, int startUpDelay, int frameInterval) {
        values = new int[]{roll, yaw, pitch, tmMax, tmBar, intervalMin, intervalMax, startUpDelay, frameInterval};
    }
}
