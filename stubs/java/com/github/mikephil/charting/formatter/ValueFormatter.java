package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): turns a value (an axis position or
 * an entry's y) into the text drawn for it.
 */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
