// Stand-in for MPAndroidChart's line chart (a chart renderer, not served here): it keeps the
// points it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private final List<Float> values = new ArrayList<>();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<Float> points) {
        values.clear();
        values.addAll(points);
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
