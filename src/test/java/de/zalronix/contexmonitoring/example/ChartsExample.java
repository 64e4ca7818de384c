/*
 * Builds a Swing window that docks seven chart panels and feeds them sample data. The five panels
 * backed by FXML get their layout from classpath resources, while AreaPanel and ProcessFlowPanel
 * are built with no arguments. The panels are arranged by a chain of splits, in two rows. A Swing
 * Timer then fills them. Its first tick fills the four charts that are set only once, through
 * feedOnce. Every tick, eight in all, pushes one new point per series to the time, area and flow
 * panels, with each tick's timestamp one minute later than the last.
 */
package de.zalronix.contexmonitoring.example;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;

import de.zalronix.contexmonitoring.views.AreaPanel;
import de.zalronix.contexmonitoring.views.BarChartPanel;
import de.zalronix.contexmonitoring.views.DrillDownPieChartPanel;
import de.zalronix.contexmonitoring.views.ProcessFlowPanel;
import de.zalronix.contexmonitoring.views.StackedBarChartPanel;
import de.zalronix.contexmonitoring.views.XYChartPanel;
import de.zalronix.contexmonitoring.views.XYTimeChartPanel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Opens one window with every panel of the library, each showing sample data. */
public class ChartsExample {

    /**
     * The name is resolved against an absolute classpath folder, and getResource returns null when
     * no such file exists.
     */
    private static URL layout(String name) {
        return ChartsExample.class.getResource("/de/zalronix/contexmonitoring/views/systemresources/fxml/" + name);
    }

    /**
     * Arguments alternate key, value, key, value, so map("cpu", 40, "mem", 75) gives {cpu=40,
     * mem=75}. LinkedHashMap keeps that order for the charts. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1, and a key that is not a String throws
     * ClassCastException.
     */
    private static Map<String, Number> map(Object... keysAndValues) {
        Map<String, Number> map = new LinkedHashMap<String, Number>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (Number) keysAndValues[i + 1]);
        }
        return map;
    }

    public static void main(String[] args) {
        // Swing components must be built on the event dispatch thread, so the window is built
        // there rather than on the main thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                show();
            }
        });
    }

    private static void show() {
        final BarChartPanel bar = new BarChartPanel(layout("BarChart.fxml"), null);
        final StackedBarChartPanel stacked = new StackedBarChartPanel(layout("StackedBarChart.fxml"), null);
        final DrillDownPieChartPanel pie = new DrillDownPieChartPanel(layout("DrillDownPieChart.fxml"), null);
        final XYChartPanel xy = new XYChartPanel(layout("XYChart.fxml"), null);
        final XYTimeChartPanel time = new XYTimeChartPanel(layout("XYTimeChart.fxml"), null);
        final AreaPanel area = new AreaPanel();
        final ProcessFlowPanel flow = new ProcessFlowPanel();
        // Each of the three time-based panels gets its own map, and that same instance is passed
        // to it on every tick.
        final HashMap<Number, String> timeLabels = new HashMap<Number, String>();
        final HashMap<Number, String> areaLabels = new HashMap<Number, String>();
        final HashMap<Number, String> flowLabels = new HashMap<Number, String>();

        bar.setDockKey(new DockKey("bar", "Bar chart"));
        stacked.setDockKey(new DockKey("stacked", "Stacked bar chart"));
        pie.setDockKey(new DockKey("pie", "Drill-down pie chart"));
        xy.setDockKey(new DockKey("xy", "XY chart"));
        time.setDockKey(new DockKey("time", "Time chart"));
        area.setDockKey(new DockKey("area", "Area chart"));
        flow.setDockKey(new DockKey("flow", "Process flow"));

        // Every split uses as its base a panel that an earlier line has already placed. The top
        // row becomes bar | stacked | pie, and the bottom row becomes xy | time | area | flow.
        DockingDesktop desktop = new DockingDesktop();
        desktop.addDockable(bar);
        desktop.split(bar, xy, DockingConstants.SPLIT_BOTTOM, 0.5);
        desktop.split(bar, stacked, DockingConstants.SPLIT_RIGHT, 0.33);
        desktop.split(stacked, pie, DockingConstants.SPLIT_RIGHT, 0.5);
        desktop.split(xy, time, DockingConstants.SPLIT_RIGHT, 0.25);
        desktop.split(time, area, DockingConstants.SPLIT_RIGHT, 0.33);
        desktop.split(area, flow, DockingConstants.SPLIT_RIGHT, 0.5);

        JFrame frame = new JFrame("Charts example");
        // EXIT_ON_CLOSE ends the JVM, which also stops the timer if it is still running.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(desktop);
        frame.setSize(1400, 800);
        frame.setVisible(true);

        // the data comes once the charts are laid out, so that the axis labels are set on their ticks
        Timer feed = new Timer(1000, null);
        // A Swing Timer fires on the event dispatch thread, so every setData call here runs on the
        // same thread that built the panels.
        feed.addActionListener(new ActionListener() {

            // Counts the ticks and also serves as the x coordinate of every new point, so it is
            // state kept across calls.
            private int x = 0;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (x == 0) {
                    feedOnce(bar, stacked, pie, xy);
                }
                // Each tick's timestamp is pushed x minutes ahead, so the eight ticks span seven
                // minutes of chart time even though they arrive a second apart. For example, x = 3
                // gives the current time plus 180000 ms.
                long now = System.currentTimeMillis() + x * 60000L;
                Map<String, Point> points = new HashMap<String, Point>();
                // The values vary without any randomness. For x = 2, requests is 20 + 74 % 50 = 44
                // and errors is 26 % 10 = 6.
                points.put("requests", new Point(x, 20 + (x * 37) % 50));
                points.put("errors", new Point(x, (x * 13) % 10));
                time.setData(points, 6, now, timeLabels);
                area.setData(points, 6, now, areaLabels);
                // For x = 7 the bars are queued 17, running 23 and done 35.
                flow.setData(map("queued", 10 + x, "running", 30 - x, "done", 5 * x), points, 6, now, flowLabels);
                // The pre-increment stops the timer after the tick with x = 7, so the listener
                // runs exactly eight times.
                if (++x == 8) {
                    feed.stop();
                }
            }
        });
        feed.start();
    }

    private static void feedOnce(BarChartPanel bar, StackedBarChartPanel stacked, DrillDownPieChartPanel pie,
            XYChartPanel xy) {
        bar.setData(map("cpu", 40, "mem", 75, "disk", 20));

        // The outer key names a stack series and the inner map gives category to value.
        // LinkedHashMap keeps the series in insertion order.
        Map<String, Map<String, Number>> stackedData = new LinkedHashMap<String, Map<String, Number>>();
        stackedData.put("ok", map("mon", 3, "tue", 5, "wed", 4));
        stackedData.put("failed", map("mon", 1, "tue", 2, "wed", 0));
        stacked.setData(stackedData);

        // Each key is a one-entry map for a top-level slice, and its value holds the slices shown
        // when that slice is drilled into.
        Map<Map<String, Number>, Map<String, Number>> pieData = new LinkedHashMap<Map<String, Number>, Map<String, Number>>();
        pieData.put(map("web", 60), map("http", 45, "https", 15));
        pieData.put(map("batch", 40), map("import", 30, "export", 10));
        pie.setData(pieData, true);

        // This builds 25 labels, 0h to 24h, and one point per hour. The y value is 50 +
        // 40·sin(h/4), truncated to int: h = 0 gives 50, and h = 6 gives 89.
        String[] hours = new String[25];
        List<Point> today = new ArrayList<Point>();
        for (int h = 0; h < hours.length; h++) {
            hours[h] = h + "h";
            today.add(new Point(h, (int) (50 + 40 * Math.sin(h / 4.0))));
        }
        Map<String, List<Point>> xyData = new HashMap<String, List<Point>>();
        xyData.put("load", today);
        // A flat two-point line at y = 90 that spans the whole x range, 0 to 24.
        xyData.put("limit", Arrays.asList(new Point(0, 90), new Point(24, 90)));
        xy.setData(xyData, hours.length, hours);
    }
}
