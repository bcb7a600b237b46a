package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): one point (x, y) of a data set.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry{x=" + x + ", y=" + y + "}";
    }
}
