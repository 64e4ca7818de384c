/*
 * Binds a numeric XY chart to a copy-on-write series list. Each update's single point per series,
 * the now value and an x-to-label map are passed to ChartUpdater.updateTimeXYChart.
 */
package de.zalronix.contexmonitoring.controller;

import de.zalronix.contexmonitoring.tools.ChartUpdater;
import de.zalronix.contexmonitoring.tools.JFXQueueClipper;

import java.awt.Point;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class XYTimeChartController extends AbstractChartController {

    final ObservableList<XYChart.Series<Number, Number>> oldListData = FXCollections.<XYChart.Series<Number, Number>>observableArrayList(new CopyOnWriteArrayList());
    @FXML
    XYChart<Number, Number> chart;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Binding and x-axis setup happen when JFXQueueClipper runs this Runnable, not during
        // initialize itself; tick labels and marks are shown here, unlike the hidden ones in
        // XYChartController.
        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                chart.setData(oldListData);
                NumberAxis xAxis = (NumberAxis) chart.getXAxis();
                xAxis.setTickLabelsVisible(true);
                xAxis.setTickMarkVisible(true);
            }
        });
    }

    public void setData(Map<String, Point> newData, int maxDataPoints, long now, HashMap<Number, String> mapXToTime) {
        // maxDataPoints fills two of the updater's parameters.
        ChartUpdater.updateTimeXYChart(chart, oldListData, newData, maxDataPoints, now, mapXToTime, maxDataPoints);
    }

    @Override
    protected Chart getChart() {
        return chart;
    }
}
