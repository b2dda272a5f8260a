package co.valmera.app.ui.common.chart;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws counts as the shares (percentages) of a pie chart; names label the slices in order.
 */
public class PieChartRenderer {

    public void drawChart(PieChart chart, List<Integer> values, List<String> names) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        List<Float> shares = new ArrayList<>();
        for (int value : values) {
            shares.add(total == 0 ? 0f : value * 100f / total);
        }
        chart.setValues(shares);
        chart.setContentDescription(String.join(", ", names));
    }
}
