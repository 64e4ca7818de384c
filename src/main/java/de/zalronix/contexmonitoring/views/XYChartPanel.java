/*
 * Shows an XY chart from caller-given FXML and CSS and forwards the point lists per series, the
 * point limit and the labels to its XYChartController.
 */
package de.zalronix.contexmonitoring.views;

import de.zalronix.contexmonitoring.controller.XYChartController;

import java.awt.Point;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class XYChartPanel extends ChartPanel {

	private static final long serialVersionUID = 5378610382224271052L;

	public XYChartPanel(URL fxml, String css) {
		super(fxml, css);
	}

	public void setData(Map<String, List<Point>> newData, int maxDataPoints, String[] labels) {

		((XYChartController) controller).setData(newData, maxDataPoints, labels);

	}

}
