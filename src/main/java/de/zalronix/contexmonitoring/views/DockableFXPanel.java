/*
 * Bridges FXML-defined JavaFX charts into dockable Swing panels. initFXPanel loads the FXML and
 * keeps its root and controller, then queues a task that wraps the root in a Scene with an
 * optional stylesheet and installs it on the JFXPanel. Subclasses call initFXPanel from their
 * constructors and later reach the chart through the controller field.
 */
package de.zalronix.contexmonitoring.views;

import com.vlsolutions.swing.docking.DockablePanel;

import de.zalronix.contexmonitoring.controller.AbstractChartController;
import de.zalronix.contexmonitoring.tools.JFXQueueClipper;

import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;

public class DockableFXPanel extends DockablePanel {

	private static final long serialVersionUID = 8597864778616787893L;

	protected JFXPanel fxPanel = new JFXPanel();
	protected AbstractChartController controller = null;
	protected Pane root = null;

	private final Logger logger = Logger.getLogger(DockableFXPanel.class);

	public DockableFXPanel() {

		// Keeps the JavaFX runtime running after its last window closes, since these scenes live
		// inside Swing windows.
		Platform.setImplicitExit(false);
	}

	protected void initFX(final URL fxml) {

		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(fxml);

		// try to Load FXML and assign controller
		try {
			root = loader.load();
		} catch (IOException e) {

			logger.error("Could not load FXML: " + fxml, e);
		}

		// Null when loading failed or the FXML names no controller, so subclass casts in setData
		// then have nothing to call.
		controller = loader.getController();
	}

	protected void initFXPanel(final URL fxml, final String file) {

		initFX(fxml);

		JFXQueueClipper.getInstance().push(new Runnable() {

			@Override
			public void run() {

				// create the new scene and add the style sheet
				Scene scene = new Scene(root);

				if (file != null) {
					scene.getStylesheets().add(file);
				}

				// set the scene to the fx panel
				fxPanel.setScene(scene);

			}
		});
	}

	public AbstractChartController getController() {

		return controller;
	}
}
