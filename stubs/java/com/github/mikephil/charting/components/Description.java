package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): the text drawn in the chart's
 * bottom-right corner while enabled.
 */
public class Description extends ComponentBase {

    private final String text = "Description Label";

    public String getText() {
        return text;
    }
}
