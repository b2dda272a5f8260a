// Stand-in for MPAndroidChart's pie chart (a chart renderer, not served here): it keeps the
// shares it is given, as percentages, and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final List<Float> values = new ArrayList<>();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<Float> shares) {
        values.clear();
        values.addAll(shares);
        invalidate();
    }

    public List<Float> getValues() {
        return values;
    }

    public void clear() {
        values.clear();
        invalidate();
    }
}
