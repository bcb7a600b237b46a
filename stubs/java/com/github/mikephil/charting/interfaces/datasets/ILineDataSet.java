package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): what LineChart reads from a line's
 * data set.
 */
public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** Recomputes the min and max below from the entries. */
    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    boolean isDrawCirclesEnabled();

    LineDataSet.Mode getMode();

    void setValueFormatter(ValueFormatter formatter);

    /** Formats the value texts drawn above the points; null prints the number. */
    ValueFormatter getValueFormatter();
}
