/*
 * Drives a bar chart and a line chart that share one value-axis ceiling. Each update first scans
 * the incoming line points to raise biggestYValue, then sets that ceiling on both value axes so
 * bars and line use one scale. It then hands the bar data and the line data to ChartUpdater, each
 * with the list its chart was bound to in initialize. setTimeData feeds one point per series plus
 * time values, while setData feeds a list of points per series with labels.
 */
package de.zalronix.contexmonitoring.controller;

import de.zalronix.contexmonitoring.tools.ChartUpdater;
import de.zalronix.contexmonitoring.views.ProcessFlowPanel;

import java.awt.Point;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.Chart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.StackPane;

public class CombinedBarLineChartController extends AbstractChartController {

     @FXML
    private StackPane stackpane; 
    @FXML
    private BarChart<String, Number> barChart;
    @FXML
    private LineChart<Number, Number> lineChart;

    /**
     * Ceiling for both value axes; it starts at 10 and only grows, never shrinking when later
     * values fall.
     */
    private int biggestYValue = 10;
    /**
     * Line series list bound to lineChart in initialize and passed to ChartUpdater on every
     * update; it is backed by a CopyOnWriteArrayList.
     */
    final ObservableList<XYChart.Series<Number, Number>> oldAreaData = FXCollections.<XYChart.Series<Number, Number>>observableArrayList(new CopyOnWriteArrayList());
    private final ObservableList<XYChart.Series<String, Number>> oldBarChartData = FXCollections.observableArrayList();
    private HashMap<Number, String> mapXToLabel = new HashMap<Number, String>();
   
    /**
     * The bar chart is the one whose title addTitlePostFix edits.
     */
    @Override
    protected Chart getChart() {
        return barChart;
    }

    public void setTimeData(Map<String, Number> barchartData, Map<String, Point> areachartData, int maxDataPoints, long now, HashMap<Number, String> mapXToTime) {  
        
        //now set max value for yaxis
        Collection<Point> collection = areachartData.values();
        double val;
        for (Point point : collection) {
            val = point.getY();
            // A point above the ceiling lifts it to the rounded value plus 10: y = 42.3 gives 52,
            // and a later y = 50 stays below 52, so nothing changes.
            if (val > biggestYValue) {
                biggestYValue = (int) Math.round(val) + 10;
            }
        }

        NumberAxis yAxisLine = (NumberAxis) lineChart.getYAxis();
        NumberAxis yAxisBar = (NumberAxis) barChart.getYAxis();
        
        yAxisLine.setUpperBound(biggestYValue);
        yAxisBar.setUpperBound(biggestYValue);
        
        ChartUpdater.updateBarChart(oldBarChartData, barchartData);
        
        // maxDataPoints fills two of the updater's parameters.
        ChartUpdater.updateTimeXYChart(lineChart, oldAreaData, areachartData, maxDataPoints, now, mapXToTime, maxDataPoints);


    }
    
    public void setData(Map<String, Number> barchartData, Map<String, List<Point>> areachartData, String[] labels, int maxDataPoints) {
                
        //now set max value for yaxis
        Set<String> keys = areachartData.keySet();
        double val;
        for (String key : keys) {
            List<Point> list = areachartData.get(key);
            for (Point point : list) {
                val = point.getY();
                if (val > biggestYValue) {
                    biggestYValue = (int) Math.round(val) + 10;
                }
            }
        }

        NumberAxis yAxisLine = (NumberAxis) lineChart.getYAxis();
        NumberAxis yAxisBar = (NumberAxis) barChart.getYAxis();
        
        yAxisLine.setUpperBound(biggestYValue);
        yAxisBar.setUpperBound(biggestYValue);
        
        ChartUpdater.updateBarChart(oldBarChartData, barchartData);
        
        ChartUpdater.updateXYChart(lineChart, oldAreaData, areachartData, labels, maxDataPoints);


    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Binding runs directly in initialize, not through JFXQueueClipper; the bar chart starts
        // with one empty series and the line chart with none.
        oldBarChartData.add(new XYChart.Series<String, Number>());
        barChart.setData(oldBarChartData);
        
        lineChart.setData(oldAreaData);
        
        // The path is relative, so getResource resolves it against ProcessFlowPanel's package; the
        // sheet is added to the line chart only.
        String combinedChartCSS = ProcessFlowPanel.class.getResource("systemresources/css/combinedChart.css").toExternalForm();
        lineChart.getStylesheets().add(combinedChartCSS);
        
    }
    
}
