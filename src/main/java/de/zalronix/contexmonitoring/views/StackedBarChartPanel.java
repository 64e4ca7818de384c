/*
 * Shows a stacked bar chart from caller-given FXML and CSS; setData hands the nested category map
 * to the StackedBarChartController's update method.
 */
package de.zalronix.contexmonitoring.views;

import de.zalronix.contexmonitoring.controller.StackedBarChartController;

import java.net.URL;
import java.util.Map;

public class StackedBarChartPanel extends ChartPanel {

	private static final long serialVersionUID = 88428341231281036L;

	public StackedBarChartPanel(URL fxml, String css) {
		super(fxml, css);
	}


	public void setData(Map<String, Map<String, Number>> map) {
		((StackedBarChartController) controller).update(map);
	}

}
