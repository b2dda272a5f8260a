package app.core.main.ui.common.chart;

import android.app.Activity;

import co.valmera.app.data.model.student.dashboard.StudentBatchTest;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

/**
 * Plots a student's tests on a line chart, one point a test: the score as a percentage of its
 * maximum marks.
 */
public class PerformanceChartHelper {
    private final LineChart chart;

    public PerformanceChartHelper(Activity activity, LineChart chart) {
        this.chart = chart;
    }

    public void plotTests(ArrayList<StudentBatchTest> tests) {
        ArrayList<Float> points = new ArrayList<>();
        for (StudentBatchTest test : tests) {
            if (test.getScoredMarks() != null && test.getMaxMarks() > 0) {
                points.add(test.getScoredMarks() / test.getMaxMarks() * 100f);
            }
        }
        chart.setValues(points);
    }

    public void clearChart() {
        chart.clear();
    }
}
