// Stand-in for the THID liveness native library's per-frame result structure (vendor JNA Structure).
package com.dravelin.live.vl.sdk;

import com.sun.jna.Pointer;

public class THIDFaceLiveResult {
    public static class FaceRect { public int x, y, width, height; }
    public static class FaceInspector { public int faceType; public int faceNum; public FaceRect faceRect = new FaceRect(); }

    public FaceInspector faceInspector = new FaceInspector();
    public int liveState;
    public boolean actionIsPass;
    public Pointer data;
    public int width, height;
}
