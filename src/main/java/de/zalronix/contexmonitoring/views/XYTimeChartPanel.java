/*
 * Relays the same time-series data as the area panel, but loads caller-given FXML and CSS and
 * stretches the chart through ChartPanel's layout; the XYTimeChartController receives everything
 * unchanged.
 */
package de.zalronix.contexmonitoring.views;

import de.zalronix.contexmonitoring.controller.XYTimeChartController;

import java.awt.Point;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class XYTimeChartPanel extends ChartPanel {

	private static final long serialVersionUID = 4753028278687624621L;

	public XYTimeChartPanel(URL fxml, String css) {

		super(fxml, css);
	}

	public void setData(Map<String, Point> newData, int maxDataPoints, long now, HashMap<Number, String> mapXToTime) {

		((XYTimeChartController) this.controller).setData(newData, maxDataPoints, now, mapXToTime);
	}
}
