/*
 * Builds a fixed HelloCharts line chart in the constructor from one or two integer series.
 * setupChart first turns labels into x-axis values and then builds one line per series. It then
 * turns off automatic viewport calculation, sets up interaction, and fixes the visible range to
 * 0..maxX by 0..maxY. Point j of a series and label j share x = j.
 */
package com.torlanex.android.zuoyejun.widgets;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class LineChart extends LineChartView {
    private LineChartData chartData;
    private Context context;
    private List<PointValue> points;
    private List<Integer> firstSeries;
    private List<Integer> secondSeries;

    private boolean showAxes = true;
    private boolean showAxisNames = true;

    private int maxY;
    private int maxX;

    private int lineColor;
    private boolean hasLines = true;
    private boolean hasPoints = false;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean filled = false;
    private boolean hasLabels = false;
    private boolean cubic = true;
    private boolean labelsOnlyForSelected = false;

    private List<AxisValue> axisLabels = new ArrayList<>();
    /**
     * Holds one label per x position. It must not be null, because setupChart reads its length.
     */
    String[] labels;


    public LineChart(Context context, List<Integer> firstSeries, List<Integer> secondSeries, int maxY, int maxX, String[] labels) {
        super(context);

        this.labels = labels;
        this.context = context;
        this.firstSeries = firstSeries;
        this.secondSeries = secondSeries;
        this.maxY = maxY;
        this.maxX = maxX;
        // Every field must be assigned before this call, because setupChart reads them.
        setupChart();
    }

    private void setupChart() {
        // The labels are built before populateData attaches the list to the x axis.
        getAxisXLables();
        populateData();
        // Automatic calculation is off so the fixed range set by setViewport is kept.
        setViewportCalculationEnabled(false);
        configureInteraction();
        setViewport();
    }

    private void populateData() {
        // A null second series gives one line. firstSeries must not be null.
        int numOfLines = secondSeries != null ? 2 : 1;
        List<Line> lines = new ArrayList<>();

        for (int i = 0; i < numOfLines; ++i) {
            points = new ArrayList<>();
            points.clear();
            if (i == 0) {
                for (int j = 0; j < firstSeries.size(); j++) {
                    points.add(new PointValue(j, firstSeries.get(j)));
                    // lineColor is reassigned on every point. For an empty series it keeps its
                    // earlier value, which is 0 for the first line.
                    lineColor = ChartUtils.COLORS[0];
                }
            } else if (i == 1) {
                for (int j = 0; j < secondSeries.size(); j++) {
                    points.add(new PointValue(j, secondSeries.get(j)));
                    lineColor = ChartUtils.COLORS[1];
                }
            }

            // Each line takes the style fields above: cubic curves, no points, no labels, not
            // filled.
            Line line = new Line(points);
            line.setColor(lineColor);
            line.setShape(shape);
            line.setCubic(cubic);
            line.setFilled(filled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(labelsOnlyForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            lines.add(line);
        }

        chartData = new LineChartData(lines);

        if (showAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            axisX.setMaxLabelChars(7);
            axisX.setValues(axisLabels);

            if (showAxisNames) {
                // Both axis names are blank strings, so no name text is visible.
                axisX.setName("");
                axisY.setName("  ");
            }
            chartData.setAxisXBottom(axisX);
            chartData.setAxisYLeft(axisY);
        } else {
            chartData.setAxisXBottom(null);
            chartData.setAxisYLeft(null);
        }

        chartData.setBaseValue(Float.NEGATIVE_INFINITY);
        setLineChartData(chartData);
    }

    private void setViewport() {
        // Copies the maximum viewport and overwrites all four edges. For example, maxX 6 and maxY
        // 100 show x from 0 to 6 and y from 0 to 100, and points outside that range are not
        // visible.
        final Viewport v = new Viewport(getMaximumViewport());
        v.bottom = 0;
        v.top = maxY;
        v.left = 0;
        v.right = maxX;
        setMaximumViewport(v);
        // The current viewport equals the maximum, so the whole range is shown at once.
        setCurrentViewport(v);
    }

    private void configureInteraction() {
        // Touch is turned off, so the zoom and scroll settings below do not act while it stays
        // off.
        setInteractive(false);
        setZoomType(ZoomType.HORIZONTAL);
        setMaxZoom(2);    // Zoom max is 2 times
        setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL);
        setLineChartData(chartData);
    }

    private void getAxisXLables() {
        // Label i is placed at x = i, matching point index j in populateData. Labels past maxX
        // fall outside the viewport.
        for (int i = 0; i < labels.length; i++) {
            axisLabels.add(new AxisValue(i).setLabel(labels[i]));
        }
    }
}
