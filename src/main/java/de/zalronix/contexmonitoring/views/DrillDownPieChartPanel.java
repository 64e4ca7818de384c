/*
 * Shows a drill-down pie chart from caller-given FXML and CSS; setData passes the nested value
 * maps and the clear flag unchanged to the DrillDownPieChartController.
 */
package de.zalronix.contexmonitoring.views;

import de.zalronix.contexmonitoring.controller.DrillDownPieChartController;

import java.net.URL;
import java.util.Map;

public class DrillDownPieChartPanel extends ChartPanel {

	private static final long serialVersionUID = -5878622121997478174L;

	public DrillDownPieChartPanel(URL fxml, String css) {
		super(fxml, css);
	}

	public void setData(Map<Map<String, Number>, Map<String, Number>> data, boolean clear) {

		((DrillDownPieChartController) controller).setData(data, clear);
	}
}
