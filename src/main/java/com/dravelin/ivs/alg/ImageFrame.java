/*
 * Holds one camera image as a serializable byte buffer with its size, orientation and mirror flag.
 * pushFrame stores an NV21 frame through setFrame with format 0 and then sets rotation. Both
 * setters are synchronized on the frame object, so two writers cannot interleave.
 */
package com.dravelin.ivs.alg;

import java.io.Serializable;

public class ImageFrame implements Serializable {
    public int width;

    public int height;

    public byte[] data;

    public int sign;

    public boolean mirrored;

    public int rotation;

    // NV21 camera frame; sign keeps the preview rotation.
    public synchronized void pushFrame(byte[] yuv, int width, int height, int rotation, int previewRotation,
                                       boolean mirrored) {
        setFrame(yuv, 0, width, height, previewRotation, mirrored);
        this.rotation = rotation;
    }

    // format 0: 1.5 bytes per pixel, 1: 3 bytes per pixel, 2: 2 bytes per pixel
    public synchronized void setFrame(byte[] rgb_data, int format, int width, int height, int sign,
                                      boolean mirrored) {

        if (format == 0) {
            // For example, 640x480 gives 640*480*3/2 = 460800 bytes.
            data = new byte[width * height * 3 / 2];
        } else if (format == 1) {
            data = new byte[width * height * 3];
        } else if (format == 2) {
            data = new byte[width * height * 2];
        }
        // Copies exactly data.length bytes, so rgb_data must hold at least that many. Any other
        // format reuses the previous buffer.
        System.arraycopy(rgb_data, 0, data, 0, data.length);

        this.width = width;
        this.height = height;
        this.sign = sign;
        this.mirrored = mirrored;
    }
}
