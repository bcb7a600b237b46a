package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): the row below the chart with one
 * colour box and label per data set, drawn while enabled.
 */
public class Legend extends ComponentBase {
}
