/*
 * Embeds a fixed area-chart FXML scene, with no stylesheet, in a dockable Swing panel and relays
 * time-series updates unchanged to the scene's controller, which must be an XYTimeChartController.
 */
package de.zalronix.contexmonitoring.views;

import de.zalronix.contexmonitoring.controller.XYTimeChartController;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

public class AreaPanel extends DockableFXPanel {

    public AreaPanel() {
        initFXPanel(AreaPanel.class.getResource("systemresources/fxml/AreaChart.fxml"), null);
        add(fxPanel);
    }

    public void setData(Map<String, Point> newData, int maxDataPoints, long now, HashMap<Number, String> mapXToTime) {

        ((XYTimeChartController) controller).setData(newData, maxDataPoints, now, mapXToTime);
    }
}
