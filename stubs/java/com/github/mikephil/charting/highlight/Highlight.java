package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): the selected point — its x, y and
 * the index of its data set in the chart data.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public boolean equalTo(Highlight other) {
        return other != null && other.dataSetIndex == dataSetIndex && other.x == x && other.y == y;
    }

    @Override
    public String toString() {
        return "Highlight{x=" + x + ", y=" + y + ", dataSetIndex=" + dataSetIndex + "}";
    }
}
