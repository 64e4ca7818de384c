/*
 * Shows a pie chart whose slices ChartUpdater rebuilds from a map of outer maps to inner maps,
 * with a second slice list held for drill-down. On a full update it first rewinds the pie chart's
 * private default color index and then delegates; partial updates skip the rewind.
 */
package de.zalronix.contexmonitoring.controller;

import de.zalronix.contexmonitoring.tools.ChartUpdater;
import de.zalronix.contexmonitoring.tools.JFXQueueClipper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.Chart;
import javafx.scene.chart.PieChart;

public class DrillDownPieChartController extends AbstractChartController {

    @FXML
    private PieChart chart;
    /**
     * Slice list bound to the chart in initialize; listDrillDownData is never bound here and is
     * only passed to ChartUpdater.
     */
    ObservableList<PieChart.Data> listData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> listDrillDownData = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        JFXQueueClipper.getInstance().push(new Runnable() {
            @Override
            public void run() {
                chart.setData(listData);
            }
        });

    }  
    
    public void setData(Map<Map<String, Number>, Map<String, Number>> dataMap, boolean fullUpdate) {
              if(fullUpdate) {
            // reset the default color index of the pie chart via reflection
            try {
                // Writing 0 makes slices added afterwards start again at the first default color.
                Field refField = PieChart.class.getDeclaredField("defaultColorIndex");
                refField.setAccessible(true);
                refField.setInt(chart, 0);

            } catch (NoSuchFieldException ex) {
                Logger.getLogger(DrillDownPieChartController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SecurityException ex) {
                Logger.getLogger(DrillDownPieChartController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(DrillDownPieChartController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(DrillDownPieChartController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        ChartUpdater.updateDrillDownPieChart(dataMap, listData, listDrillDownData, chart, fullUpdate);

    }

    @Override
    protected Chart getChart() {
        return chart;
    }
}
