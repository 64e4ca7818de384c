/*
 * Base for chart panels that load caller-given FXML and optional CSS and stretch the resulting
 * JavaFX panel over the whole Swing area.
 */
package de.zalronix.contexmonitoring.views;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

public class ChartPanel extends DockableFXPanel {

	private static final long serialVersionUID = 4747779670516287895L;

	public ChartPanel(URL fxml, String css) {
		initUI(fxml, css);
	}

	private void initUI(URL fxml, String css) {

		GridBagConstraints cons = new GridBagConstraints();

		setLayout(new GridBagLayout());

		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 1.0;
		cons.weighty = 1.0;

		// Weights of 1.0 plus BOTH fill let the single grid cell, and so the chart, grow and
		// shrink with the panel.
		cons.fill = GridBagConstraints.BOTH;

		initFXPanel(fxml, css);

		add(fxPanel, cons);
	}
}
