// Small stand-in for the MPAndroidChart library's Description: keeps the chart's description
// style.
package com.github.mikephil.charting.components;

public class Description {

    private String mText = "Description Label";
    private int mTextColor;
    private float mTextSize;

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
