/*
 * Lets each chart controller tag its chart's title with a parenthesized suffix; subclasses supply
 * the chart through getChart. The edit runs inside a Runnable pushed to JFXQueueClipper, not at
 * call time.
 */
package de.zalronix.contexmonitoring.controller;

import de.zalronix.contexmonitoring.tools.JFXQueueClipper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.fxml.Initializable;
import javafx.scene.chart.Chart;

public abstract class AbstractChartController implements Initializable {

    /**
     * add a postfix to the title
     */
    public void addTitlePostFix(final String titlePostFix) {
        if(getChart() == null) {
            return;
        }
        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                String title = getChart().getTitle();
                Pattern p = Pattern.compile("\\(.+\\)");
                Matcher mat = p.matcher(title);
                // The greedy match runs from the first "(" to the last ")": "CPU (old)" with
                // suffix "new" gives "CPU (new)", and "CPU" gives "CPU (new)".
                if (mat.find()) {
                    title = title.replace(mat.group(), "(" + titlePostFix + ")");
                } else {
                    title += " (" + titlePostFix + ")";
                }
                getChart().setTitle(title);
            }
        });

    }
    
        
    protected abstract Chart getChart();
    
}
