/*
 * Shows a bar chart from caller-given FXML and CSS and hands each category-to-value map straight
 * to the loaded controller, which must be a BarChartController.
 */
package de.zalronix.contexmonitoring.views;

import de.zalronix.contexmonitoring.controller.BarChartController;

import java.net.URL;
import java.util.Map;

public class BarChartPanel extends ChartPanel {

    private static final long serialVersionUID = -301475518715656174L;

    public BarChartPanel(URL fxml, String css) {
        super(fxml, css);
    }

    public void setData(Map<String, Number> map) {
        ((BarChartController) controller).setData(map);
    }

}
