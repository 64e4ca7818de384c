/*
 * Binds a stacked bar chart to a copy-on-write series list and refreshes it through ChartUpdater,
 * which also receives the category axis. Before each refresh the value axis is pinned when there
 * is nothing to show and is otherwise set back to auto-ranging.
 */
package de.zalronix.contexmonitoring.controller;

import de.zalronix.contexmonitoring.tools.ChartUpdater;
import de.zalronix.contexmonitoring.tools.JFXQueueClipper;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;

public class StackedBarChartController extends AbstractChartController {

    @FXML
    private StackedBarChart<String, Number> chart;
    @FXML
    private CategoryAxis categoryAxis;
    private final ObservableList<XYChart.Series<String, Number>> oldListSeries = FXCollections.<XYChart.Series<String, Number>>observableList(new CopyOnWriteArrayList<XYChart.Series<String, Number>>());

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        JFXQueueClipper.getInstance().push(new Runnable() {
            @Override
            public void run() {
                chart.setData(oldListSeries);
            }
        });
    }

    public void update(Map<String, Map<String, Number>> data) {
        NumberAxis yAxis = (NumberAxis) chart.getYAxis();
        // Nothing to show means an empty map or a null first key from the map's iterator; either
        // way the upper bound is fixed at 0.
        if (data.isEmpty() || data.keySet().iterator().next() == null) {
            yAxis.setAutoRanging(false);
            yAxis.setUpperBound(0);
            yAxis.requestAxisLayout();
        } else {
            // Auto-ranging is switched back on only when it was off, undoing the pinned state left
            // by an earlier empty update.
            if (!yAxis.isAutoRanging()) {
                yAxis.setAutoRanging(true);
            }
        }
        ChartUpdater.updateStackedBarChartData(categoryAxis, oldListSeries, data);
    }

    @Override
    protected Chart getChart() {
        return chart;
    }
}
