package main.app.core.ui.common.chart;

import android.content.Context;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;

/**
 * Draws shares (percentages, e.g. present and absent) on a pie chart.
 */
public class PieChartHelper {

    public void drawPieChart(PieChart chart, ArrayList<Float> shares, Context context) {
        chart.setValues(shares);
    }
}
