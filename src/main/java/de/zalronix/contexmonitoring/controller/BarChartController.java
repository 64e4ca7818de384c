/*
 * Drives a single-series bar chart from a map of category names to values. The value axis is
 * pinned when every value is zero and otherwise auto-ranges. The series list is attached to the
 * chart through JFXQueueClipper in initialize, and setData hands each later map to ChartUpdater
 * along with that same list.
 */
package de.zalronix.contexmonitoring.controller;

import de.zalronix.contexmonitoring.tools.ChartUpdater;
import de.zalronix.contexmonitoring.tools.JFXQueueClipper;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class BarChartController extends AbstractChartController {
        
   @FXML
   private BarChart<String, Number> chart;
    private final ObservableList<XYChart.Series<String, Number>> listSeries = FXCollections.observableArrayList();
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                listSeries.add(new XYChart.Series<String, Number>());
                chart.setData(listSeries);
            }
        });
    }  
    
    /**
     * Values are compared by intValue, so 0.4 counts as zero, and an empty map also leaves allZero
     * true.
     */
    public void setData(Map<String, Number> data) {
        //check if all dataValues = 0
        boolean allZero = true;
        for (Map.Entry<String, Number> entry : data.entrySet()) {
            if (0 != entry.getValue().intValue()) {
                allZero = false;
                break;
            }
        }
        
        NumberAxis yAxis = (NumberAxis) chart.getYAxis();        
        // With no nonzero value, auto-ranging is turned off and the upper bound is fixed at 100
        // instead of letting the axis fit all-zero data.
        if(allZero) {
            yAxis.setAutoRanging(false);
            yAxis.setUpperBound(100);
            yAxis.requestAxisLayout();
        } else {
            if(!yAxis.isAutoRanging()) {
                yAxis.setAutoRanging(true);
            }
        }

        ChartUpdater.updateBarChart(listSeries, data);
        
    }

    @Override
    protected Chart getChart() {
        return chart;
    }
}
