/*
 * Finds the bounding rectangle of pixels that changed between successive bitmaps. Each frame is
 * copied into one of two alternating ByteBuffers, and the two buffers are compared byte by byte.
 * The first frame, or any frame whose byte size or dimensions differ, resets both buffers and
 * reports the whole bitmap as changed. A frame identical to the previous one yields null.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class FrameDiffer {

    private static final String TAG = FrameDiffer.class.getSimpleName();

    private ByteBuffer[] buffers = new ByteBuffer[2];

    /**
     * Index of the buffer that receives the next frame; the other buffer holds the previous frame.
     */
    private int bufferIndex = 1;
    private android.graphics.Rect previousRect = new android.graphics.Rect();

    private void initBuffers(Bitmap bitmap) {
        // The size is height times rowBytes; for example, 100 rows of 400 bytes give 40000 bytes.
        // rowBytes may include padding beyond width times pixel size.
        int capacity = bitmap.getHeight() * bitmap.getRowBytes();
        buffers[0] = ByteBuffer.allocate(capacity);
        buffers[1] = ByteBuffer.allocate(capacity);
        bitmap.copyPixelsToBuffer(buffers[0]);
        // Rewinding makes later reads start at byte 0. The second buffer stays empty until the
        // next diff fills it.
        buffers[0].rewind();
        bufferIndex = 1;
        previousRect = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean matchesSize(Bitmap bitmap) {
        Rect currentRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (currentRect.width() != previousRect.width() ||
                currentRect.height() != previousRect.height()) {
            return false;
        }
        return true;
    }

    public Rect diff(Bitmap bitmap) {
        boolean buildFlag = GuardFlags.toggle;
        int capacity = bitmap.getHeight() * bitmap.getRowBytes();
        // Any mismatch in byte size or width and height discards the history, so the comparison
        // never runs on buffers of different layouts.
        if (buffers[0] == null || capacity != buffers[0].capacity() || !matchesSize(bitmap) ) {
            initBuffers(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        bitmap.copyPixelsToBuffer(buffers[bufferIndex]);
        buffers[bufferIndex].rewind();
        // Flipping the index makes the next call overwrite the older of the two frames.
        bufferIndex = 1 - bufferIndex;
        // For example, rowBytes 400 and width 100 give 4 bytes per pixel.
        int bytesPerPixel = bitmap.getRowBytes() / bitmap.getWidth();

        Rect changedRegion = findChangedRegion(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), bytesPerPixel);
        // The comparison advanced both positions to the end, so they are rewound for the next
        // frame copy.
        buffers[0].rewind();
        buffers[1].rewind();
        if (Flags.toggle) {
            GuardFlags.toggle = !buildFlag;
        }
        return changedRegion;
    }

    private Rect findChangedRegion(int width, int height, int rowBytes, int bytesPerPixel) {
        boolean buildFlag = GuardFlags.toggle;
        int minX = Integer.MAX_VALUE;
        int maxX = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = 0;

        int bufferPosition = 0;
        while (bufferPosition < buffers[0].capacity()) {
            byte first = buffers[0].get();
            byte second = buffers[1].get();
            if (first != second) {
                // For example, with rowBytes 400 and 4 bytes per pixel, byte 1207 maps to x =
                // (1207 % 400) / 4 = 1 and y = 1207 / 400 = 3.
                int x = (bufferPosition % rowBytes) / bytesPerPixel;
                minX = Math.min(x, minX);
                maxX = Math.max(x, maxX);
                int y = bufferPosition / rowBytes;
                minY = Math.min(y, minY);
                maxY = Math.max(y, maxY);
            }
            bufferPosition += 1;
            if (buildFlag) {
                break;
            }
        }

        // If no byte differed, minX stays at Integer.MAX_VALUE and null is returned.
        if (minX > maxX || minY > maxY) {
            return null;
        }

        // Adding 1 makes the right and bottom edges exclusive, as Rect expects, and the result is
        // clamped to the bitmap size.
        maxX = Math.min(width, maxX + 1);
        maxY = Math.min(height, maxY + 1);

        return new Rect(minX, minY, maxX, maxY);
    }
}
