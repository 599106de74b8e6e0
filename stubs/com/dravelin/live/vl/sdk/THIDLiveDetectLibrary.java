// Stand-in for the THID liveness native library (vendor .so over JNA): licence calls always refuse,
// YUV helpers convert in Java, frame detection is a plain brightness/motion stand-in.
package com.dravelin.live.vl.sdk;

import com.sun.jna.Memory;
import com.sun.jna.ptr.IntByReference;

public class THIDLiveDetectLibrary {
    public static final THIDLiveDetectLibrary INSTANCE = new THIDLiveDetectLibrary();

    public boolean initialized;
    public THIDLiveParam param;
    public byte[] previous;

    /** No licence is ever accepted: 1 (ERROR_LIC_NULL) without one, 3 (ERROR_LIC_ERROR) otherwise. */
    public int init(String modelDir, String license, String platform, int date, String logPath) {
        return licenceCode(license);
    }

    public int checkLicExpire(String license, IntByReference leftDays) {
        return licenceCode(license);
    }

    private static int licenceCode(String license) {
        return license == null || license.trim().isEmpty() ? 1 : 3;
    }

    public void uninit() { initialized = false; previous = null; }

    public void reset() { previous = null; }

    public void setLiveParam(THIDLiveParam param) { this.param = param; }

    /**
     * A face is counted when the mean brightness lies in 40..220; an action passes on motion against
     * the previous frame (Still: no motion), and a passed Still reports the frame as live.
     */
    public int liveDetectFrame(byte[] rgb, int w, int h, int action, THIDFaceLiveResult out) {
        long sum = 0, diff = 0;
        for (int i = 0; i < rgb.length; i++) {
            sum += rgb[i] & 0xff;
            if (previous != null && previous.length == rgb.length) diff += Math.abs((rgb[i] & 0xff) - (previous[i] & 0xff));
        }
        boolean hasPrevious = previous != null && previous.length == rgb.length;
        previous = rgb.clone();
        int mean = rgb.length == 0 ? 0 : (int) (sum / rgb.length);
        boolean face = mean >= 40 && mean <= 220;
        out.faceInspector.faceNum = face ? 1 : 0;
        out.faceInspector.faceType = face ? 1 : 0;
        out.faceInspector.faceRect.x = w / 4;
        out.faceInspector.faceRect.y = h / 4;
        out.faceInspector.faceRect.width = face ? w / 2 : 0;
        out.faceInspector.faceRect.height = face ? h / 2 : 0;
        // Motion is the mean absolute difference per byte against the previous frame of the same
        // length, standing in for the vendor's face analysis: if every byte moved by 10, motion is
        // 10, which passes actions 2 to 5 (above 8) but fails Still (action 1, below 2); the first
        // frame, or one of a new size, gives -1 and passes nothing.
        int motion = hasPrevious && rgb.length > 0 ? (int) (diff / rgb.length) : -1;
        out.actionIsPass = face && motion >= 0 && (action == 1 ? motion < 2 : action >= 2 && action <= 5 && motion > 8);
        out.liveState = 0;
        if (out.actionIsPass && action == 1) {
            out.liveState = 1;
            out.width = w;
            out.height = h;
            out.data = new Memory(Math.max(1, rgb.length));
            out.data.write(0, rgb, 0, rgb.length);
        }
        return 0;
    }

    public void yuv2argb(byte[] yuv, int[] argb, int w, int h) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int[] c = pixel(yuv, w, h, i, j);
                argb[j * w + i] = 0xff000000 | (c[0] << 16) | (c[1] << 8) | c[2];
            }
        }
    }

    public void yuv420sp2rgb(byte[] yuv, byte[] rgb, int w, int h) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int[] c = pixel(yuv, w, h, i, j);
                int o = (j * w + i) * 3;
                rgb[o] = (byte) c[0];
                rgb[o + 1] = (byte) c[1];
                rgb[o + 2] = (byte) c[2];
            }
        }
    }

    /** NV21: Y plane, then interleaved V/U at half resolution. */
    private static int[] pixel(byte[] yuv, int w, int h, int i, int j) {
        int y = Math.max(0, (yuv[j * w + i] & 0xff) - 16);
        int uv = w * h + (j >> 1) * w + (i & ~1);
        int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
        int y1192 = 1192 * y;
        int r = clamp((y1192 + 1634 * v) >> 10), g = clamp((y1192 - 833 * v - 400 * u) >> 10), b = clamp((y1192 + 2066 * u) >> 10);
        return new int[]{r, g, b};
    }

    private static int clamp(int c) { return c < 0 ? 0 : Math.min(255, c); }

    /** Rotates by 180 degrees in place. */
    public void yuv420spFlip(byte[] yuv, int w, int h) {
        reverse(yuv, 0, w * h, 1);
        reverse(yuv, w * h, w * h / 2, 2);
    }

    private static void reverse(byte[] a, int from, int len, int unit) {
        for (int i = 0, j = len - unit; i < j; i += unit, j -= unit) {
            for (int k = 0; k < unit; k++) {
                byte t = a[from + i + k];
                a[from + i + k] = a[from + j + k];
                a[from + j + k] = t;
            }
        }
    }

    /** Rotates clockwise by 90 or 270 degrees in place (result h wide, w tall), then mirrors if asked. */
    public void yuv420spRotate(byte[] yuv, int w, int h, int degree, int mirror) {
        byte[] src = yuv.clone();
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int[] d = target(i, j, w, h, degree, mirror);
                yuv[d[1] * h + d[0]] = src[j * w + i];
            }
        }
        for (int j = 0; j < h / 2; j++) {
            for (int i = 0; i < w / 2; i++) {
                int[] d = target(i, j, w / 2, h / 2, degree, mirror);
                int s = w * h + j * w + i * 2, t = w * h + d[1] * h + d[0] * 2;
                yuv[t] = src[s];
                yuv[t + 1] = src[s + 1];
            }
        }
    }

    private static int[] target(int i, int j, int w, int h, int degree, int mirror) {
        int x = degree == 90 ? h - 1 - j : j, y = degree == 90 ? i : w - 1 - i;
        if (mirror != 0) x = h - 1 - x;
        return new int[]{x, y};
    }
}
