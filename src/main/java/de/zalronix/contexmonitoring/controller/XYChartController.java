/*
 * Binds a numeric XY chart to a copy-on-write series list. Each batch of point lists per series is
 * passed to ChartUpdater together with labels and a point limit. The binding and axis setup run
 * directly in initialize, not through JFXQueueClipper.
 */
package de.zalronix.contexmonitoring.controller;

import de.zalronix.contexmonitoring.tools.ChartUpdater;

import java.awt.Point;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class XYChartController extends AbstractChartController {

    final ObservableList<XYChart.Series<Number, Number>> oldListData = FXCollections.<XYChart.Series<Number, Number>>observableArrayList(new CopyOnWriteArrayList());
    @FXML
    private XYChart<Number, Number> chart;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        chart.setData(oldListData);
        chart.setVerticalGridLinesVisible(true);
        // The x axis is cast to NumberAxis, so the chart must be declared with a numeric x axis or
        // initialize fails with ClassCastException.
        NumberAxis xAxis = (NumberAxis) chart.getXAxis();
        // hide x axis tick labels and marks
        xAxis.setTickLabelsVisible(false);
        xAxis.setTickMarkVisible(false);
        xAxis.setUpperBound(24);
    }

    public void setData(Map<String, List<Point>> newData, int maxDataPoints, String[] labels) {
        // Argument order differs: maxDataPoints is second here but last in the ChartUpdater call.
        ChartUpdater.updateXYChart(chart, oldListData, newData, labels, maxDataPoints);
    }

    @Override
    protected Chart getChart() {
        return chart;
    }
}
