/*
 * Embeds a fixed process-flow FXML scene in a dockable panel and forwards a value map and a point
 * map together, with the point limit, current time and number-to-label map, to its
 * CombinedBarLineChartController.
 */
package de.zalronix.contexmonitoring.views;

import de.zalronix.contexmonitoring.controller.CombinedBarLineChartController;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessFlowPanel extends DockableFXPanel {

	private static int i = 0;

	private static final Logger logger = LoggerFactory.getLogger(ProcessFlowPanel.class);

	public ProcessFlowPanel() {
		initUI();
	}

	private void initUI() {

		GridBagConstraints cons = new GridBagConstraints();

		setLayout(new GridBagLayout());

		// The panel holds only this component, so cell (1,1) still fills it; the weights and BOTH
		// fill make it stretch with the panel.
		cons.gridx = 1;
		cons.gridy = 1;
		cons.weightx = 1.0;
		cons.weighty = 1.0;

		cons.fill = GridBagConstraints.BOTH;

		try {

			final URL fxml = new URL(ProcessFlowPanel.class.getResource("systemresources/fxml/ProcessFlow.fxml").toExternalForm());
			super.initFXPanel(fxml, null);

		} catch (MalformedURLException e) {

			logger.error("Could not load FXML!", e);
		}

		// Runs even after a URL error, leaving an empty JFXPanel in place.
		add(this.fxPanel, cons);
	}

	public void setData(Map<String, Number> barchartData, Map<String, Point> areachartData, int maxDataPoints, long now, HashMap<Number, String> mapXToTime) {

		((CombinedBarLineChartController) controller).setTimeData(barchartData, areachartData, maxDataPoints, now, mapXToTime);
	}

}
