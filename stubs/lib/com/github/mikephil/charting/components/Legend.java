// Small stand-in for the MPAndroidChart library's Legend: keeps the legend's style.
package com.github.mikephil.charting.components;

/**
 * Setters only store style values that nothing here reads back, unlike MPAndroidChart's Legend,
 * which lays out and draws the legend with them.
 */
public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_LEFT
    }

    public enum LegendForm {
        CIRCLE
    }

    private LegendPosition mPosition;
    private float mTextSize;
    private LegendForm mForm;
    private float mFormSize;
    private float mFormLineWidth;
    private int mTextColor;

    public void setPosition(LegendPosition newValue) {
        mPosition = newValue;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setForm(LegendForm shape) {
        mForm = shape;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setFormLineWidth(float size) {
        mFormLineWidth = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
