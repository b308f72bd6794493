// Stand-in for cameraview's AspectRatio (com.google.android.cameraview), part of the NBZxing scanner
// no registry here serves: a preview ratio x:y.
package com.google.android.cameraview;

public class AspectRatio {
    private final int x, y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) { return new AspectRatio(x, y); }

    public int getX() { return x; }

    public int getY() { return y; }
}
