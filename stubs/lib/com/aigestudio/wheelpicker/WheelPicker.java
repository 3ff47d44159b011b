// Small stand-in for the WheelPicker library: a platform NumberPicker showing the texts of a list,
// turned by the user to choose one item.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {

    private List mData = new ArrayList();

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List getData() {
        return mData;
    }

    // The texts are copied now, so a list changed later shows only after the next setData. The
    // chosen position stays, or moves to the last item when the new list is shorter.
    public void setData(List data) {
        mData = data;
        String[] texts = new String[data.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
