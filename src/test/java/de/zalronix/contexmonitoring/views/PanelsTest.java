/*
 * Integration tests for each chart panel, using three threads. Each panel is built on the event
 * dispatch thread through onEdt and placed in a real JFrame by show, which polls until the JavaFX
 * chart has a width and, on a number axis, tick marks. setData is then called on the event
 * dispatch thread, and drain waits on a latch pushed through JFXQueueClipper. Chart state is read
 * on the JavaFX thread through fx. Frames are collected in the frames field and disposed after
 * each test. The two time-based tests feed eight one-minute points into a five-point window and
 * expect only the last five to remain.
 */
package de.zalronix.contexmonitoring.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.contexmonitoring.tools.JFXQueueClipper;

import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Each panel built as a caller builds it, shown in a window, fed through setData and read back. */
class PanelsTest {

    /**
     * Filled by show and emptied by closeFrames. Under JUnit 5's default lifecycle, each test
     * method gets a new instance and therefore a fresh list.
     */
    private final List<JFrame> frames = new ArrayList<JFrame>();

    @AfterEach
    void closeFrames() throws Exception {
        // Frames are disposed on the event dispatch thread, where they were created.
        onEdt(() -> frames.forEach(JFrame::dispose));
    }

    @Test
    void barChartShowsOneBarPerKey() throws Exception {
        BarChartPanel panel = onEdt(() -> new BarChartPanel(layout("BarChart.fxml"), null));
        XYChart<String, Number> chart = show(panel, "#chart");
        // drain waits for the queued JavaFX updates before fx reads the chart's first series.
        onEdt(() -> panel.setData(map("cpu", 40, "mem", 75, "disk", 20)));
        drain();
        assertEquals(map("cpu", 40, "mem", 75, "disk", 20), fx(() -> values(chart.getData().get(0))));
    }

    @Test
    void stackedBarChartPutsSharedCategoriesOnceOnTheAxis() throws Exception {
        StackedBarChartPanel panel = onEdt(() -> new StackedBarChartPanel(layout("StackedBarChart.fxml"), null));
        XYChart<String, Number> chart = show(panel, "#chart");
        Map<String, Map<String, Number>> data = new LinkedHashMap<String, Map<String, Number>>();
        data.put("ok", map("mon", 3, "tue", 5));
        data.put("failed", map("mon", 1, "tue", 2));
        onEdt(() -> panel.setData(data));
        drain();
        // The categories are copied into an ArrayList so that equals compares them against
        // List.of. "mon" and "tue" appear once even though both series use them.
        assertEquals(List.of("mon", "tue"), fx(() -> new ArrayList<String>(((CategoryAxis) chart.getXAxis()).getCategories())));
        assertEquals(2, fx(() -> chart.getData().size()));
        for (XYChart.Series<String, Number> series : chart.getData()) {
            // Each series name is used as the key for finding its expected values in the input
            // map.
            assertEquals(data.get(series.getName()), fx(() -> values(series)));
        }
    }

    @Test
    void pieChartDrillsDownOnClickAndReturnsOnClickOfADrillDownSlice() throws Exception {
        DrillDownPieChartPanel panel = onEdt(() -> new DrillDownPieChartPanel(layout("DrillDownPieChart.fxml"), null));
        PieChart chart = show(panel, "#chart");
        Map<Map<String, Number>, Map<String, Number>> data = new LinkedHashMap<Map<String, Number>, Map<String, Number>>();
        data.put(map("web", 60), map("http", 45, "https", 15));
        data.put(map("batch", 40), map("import", 30, "export", 10));
        onEdt(() -> panel.setData(data, true));
        drain();
        // slices casts each pie value to int, so 60.0 compares equal to the Integer 60 in the
        // expected map.
        assertEquals(map("web", 60, "batch", 40), fx(() -> slices(chart)));

        // Clicking the top-level "web" slice replaces the data with its drill-down slices.
        click(chart.getData().get(0).getNode());
        assertEquals(map("http", 45, "https", 15), fx(() -> slices(chart)));

        // Clicking any drill-down slice, here "http", restores the top level.
        click(chart.getData().get(0).getNode());
        assertEquals(map("web", 60, "batch", 40), fx(() -> slices(chart)));

        // another slice shows its own drill-down only, and leads back as well
        click(chart.getData().get(1).getNode());
        assertEquals(map("import", 30, "export", 10), fx(() -> slices(chart)));
        click(chart.getData().get(0).getNode());
        assertEquals(map("web", 60, "batch", 40), fx(() -> slices(chart)));
    }

    @Test
    void barsAndPieSlicesShowTheirNewestValueInOneLabel() throws Exception {
        BarChartPanel bars = onEdt(() -> new BarChartPanel(layout("BarChart.fxml"), null));
        XYChart<String, Number> barChart = show(bars, "#chart");
        onEdt(() -> bars.setData(map("cpu", 40, "mem", 75, "disk", 20)));
        Map<String, Number> newest = map("cpu", 45, "mem", 70, "disk", 25);
        onEdt(() -> bars.setData(newest));

        DrillDownPieChartPanel pie = onEdt(() -> new DrillDownPieChartPanel(layout("DrillDownPieChart.fxml"), null));
        PieChart pieChart = show(pie, "#chart");
        // A single key holds both top-level slices, and its drill-down map is empty.
        onEdt(() -> pie.setData(Map.of(map("web", 60, "batch", 40), map()), true));
        Map<String, Number> newestSlices = map("web", 70, "batch", 30);
        onEdt(() -> pie.setData(Map.of(newestSlices, map()), false));
        drain();

        // Labels can change after layout passes, so the test polls rather than reading once.
        // List.of with a single element demands exactly one Text per node, so no label from the
        // first value may remain. Pie values are doubles, so 70 is expected to appear as "70.0",
        // while bar labels use the Integer's toString, such as "45".
        until(() -> {
            for (XYChart.Data<String, Number> bar : barChart.getData().get(0).getData()) {
                if (!labelsOn(bar.getNode()).equals(List.of(newest.get(bar.getXValue()).toString()))) {
                    return false;
                }
            }
            for (PieChart.Data slice : pieChart.getData()) {
                if (!labelsOn(slice.getNode()).equals(List.of(newestSlices.get(slice.getName()) + ".0"))) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    void xyChartShowsSeriesAndLabelsEveryMajorTickThatHasOne() throws Exception {
        XYChartPanel panel = onEdt(() -> new XYChartPanel(layout("XYChart.fxml"), null));
        XYChart<Number, Number> chart = show(panel, "#chart");
        // Builds 25 labels, 0h to 24h, with points (h, 2h).
        String[] labels = new String[25];
        List<Point> points = new ArrayList<Point>();
        for (int h = 0; h < labels.length; h++) {
            labels[h] = h + "h";
            points.add(new Point(h, h * 2));
        }
        // the labels go on the ticks that the axis has, so they are read before it lays out again
        Map<Number, String> tickLabels = readRightAfter(() -> panel.setData(Map.of("load", points), labels.length, labels), () -> {
            Map<Number, String> map = new HashMap<Number, String>();
            for (Axis.TickMark<Number> tick : chart.getXAxis().getTickMarks()) {
                // Tick values are stored as int keys so that get(x) with an int literal finds
                // them.
                map.put(tick.getValue().intValue(), tick.getLabel());
            }
            return map;
        });
        assertEquals(points, fx(() -> points(chart.getData().get(0))));
        // Only the ticks at 5, 10, 15 and 20 are checked. A missing tick yields null from get and
        // fails the assertion.
        for (int x = 5; x <= 20; x += 5) {
            assertEquals(x + "h", tickLabels.get(x));
        }
    }

    @Test
    void timeChartSlidesItsWindowAndMapsEachXToTheTimeOfItsPoint() throws Exception {
        XYTimeChartPanel panel = onEdt(() -> new XYTimeChartPanel(layout("XYTimeChart.fxml"), null));
        XYChart<Number, Number> chart = show(panel, "#chart");
        // Eight points go into a window of 5. The points x = 3 to 7, at 22:16 to 22:20, remain and
        // are renumbered 0 to 4. For example, the last point (7, 70) ends up as (4, 70), labelled
        // 22:20.
        HashMap<Number, String> mapXToTime = feedEightMinutes(List.of("requests"),
                (points, now, map) -> panel.setData(points, 5, now, map));

        assertEquals(expectedTimes(), mapXToTime);
        assertEquals(expectedWindow(), fx(() -> points(chart.getData().get(0))));
    }

    @Test
    void areaPanelLoadsItsOwnLayoutAndSlidesEverySeriesAlike() throws Exception {
        AreaPanel panel = onEdt(() -> new AreaPanel());
        XYChart<Number, Number> chart = show(panel, "#chart");
        HashMap<Number, String> mapXToTime = feedEightMinutes(List.of("requests", "errors"),
                (points, now, map) -> panel.setData(points, 5, now, map));

        assertEquals(expectedTimes(), mapXToTime);
        // Both series receive identical points, so each must hold the same five-point window.
        assertEquals(2, fx(() -> chart.getData().size()));
        for (XYChart.Series<Number, Number> series : chart.getData()) {
            assertEquals(expectedWindow(), fx(() -> points(series)));
        }
    }

    @Test
    void processFlowShowsBarsAndLineOnOneYScale() throws Exception {
        ProcessFlowPanel panel = onEdt(() -> new ProcessFlowPanel());
        XYChart<String, Number> barChart = show(panel, "#barChart");
        XYChart<Number, Number> lineChart = lookup(panel, "#lineChart");
        HashMap<Number, String> mapXToTime = new HashMap<Number, String>();
        // The second call comes one minute later, with new bar values and a second line point.
        onEdt(() -> panel.setData(map("queued", 10, "running", 30), Map.of("flow", new Point(0, 47)), 5, 0, mapXToTime));
        onEdt(() -> panel.setData(map("queued", 12, "running", 28), Map.of("flow", new Point(1, 52)), 5, 60000, mapXToTime));
        drain();

        assertEquals(map("queued", 12, "running", 28), fx(() -> values(barChart.getData().get(0))));
        assertEquals(List.of(new Point(0, 47), new Point(1, 52)), fx(() -> points(lineChart.getData().get(0))));
        // Both y axes must report the same upper bound, which means bars and line share one scale.
        assertEquals(57.0, ((NumberAxis) barChart.getYAxis()).getUpperBound());
        assertEquals(57.0, ((NumberAxis) lineChart.getYAxis()).getUpperBound());
    }

    @Test
    void titlePostFixIsAppendedOnceAndThenReplaced() throws Exception {
        BarChartPanel panel = onEdt(() -> new BarChartPanel(layout("BarChart.fxml"), null));
        Chart chart = show(panel, "#chart");
        // The second call must replace the "(cpu)" suffix, not append another one after it.
        panel.getController().addTitlePostFix("cpu");
        drain();
        assertEquals("Bar Chart (cpu)", fx(chart::getTitle));
        panel.getController().addTitlePostFix("mem");
        drain();
        assertEquals("Bar Chart (mem)", fx(chart::getTitle));
    }

    // ---- the time charts' input: one point a minute from 22:13 to 22:20, with maxData 5

    private interface TimeFeed {
        /**
         * Lets a single loop drive panels whose setData methods differ only in their other
         * arguments, which the lambdas fix, such as the window size 5.
         */
        void setData(Map<String, Point> points, long now, HashMap<Number, String> mapXToTime);
    }

    private static HashMap<Number, String> feedEightMinutes(List<String> series, TimeFeed feed) throws Exception {
        HashMap<Number, String> mapXToTime = new HashMap<Number, String>();
        // Parsing only "HH:mm" gives 22:13 on the epoch day, in the default time zone.
        long start = new SimpleDateFormat("HH:mm").parse("22:13").getTime();
        // Every series gets the same point (x, 10x). Each step's now is one minute later, and the
        // same mapXToTime is reused across all eight calls.
        for (int x = 0; x < 8; x++) {
            Map<String, Point> points = new LinkedHashMap<String, Point>();
            for (String name : series) {
                points.put(name, new Point(x, 10 * x));
            }
            long now = start + x * 60000L;
            onEdt(() -> feed.setData(points, now, mapXToTime));
        }
        drain();
        return mapXToTime;
    }

    private static Map<Number, String> expectedTimes() {
        return Map.of(0, "22:16", 1, "22:17", 2, "22:18", 3, "22:19", 4, "22:20");
    }

    private static List<Point> expectedWindow() {
        return List.of(new Point(0, 30), new Point(1, 40), new Point(2, 50), new Point(3, 60), new Point(4, 70));
    }

    // ---- helpers

    private static java.net.URL layout(String name) {
        // The name is relative, so it resolves against PanelsTest's own package folder,
        // de/zalronix/contexmonitoring/views.
        return PanelsTest.class.getResource("systemresources/fxml/" + name);
    }

    private static Map<String, Number> map(Object... keysAndValues) {
        Map<String, Number> map = new LinkedHashMap<String, Number>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (Number) keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Number> values(XYChart.Series<String, Number> series) {
        Map<String, Number> map = new LinkedHashMap<String, Number>();
        for (XYChart.Data<String, Number> data : series.getData()) {
            map.put(data.getXValue(), data.getYValue());
        }
        return map;
    }

    /**
     * Coordinates are truncated to int so that a list of Point can be compared with equals.
     */
    private static List<Point> points(XYChart.Series<Number, Number> series) {
        List<Point> list = new ArrayList<Point>();
        for (XYChart.Data<Number, Number> data : series.getData()) {
            list.add(new Point(data.getXValue().intValue(), data.getYValue().intValue()));
        }
        return list;
    }

    private static Map<String, Number> slices(PieChart chart) {
        Map<String, Number> map = new LinkedHashMap<String, Number>();
        for (PieChart.Data data : chart.getData()) {
            map.put(data.getName(), (int) data.getPieValue());
        }
        return map;
    }

    /** The texts beside the node whose centre lies on it: on a bar, or on a pie slice's arc. */
    private static List<String> labelsOn(Node node) {
        List<String> labels = new ArrayList<String>();
        // Only sibling nodes are considered. Each sibling's centre is converted into the node's
        // local coordinates before the containment test.
        for (Node child : node.getParent().getChildrenUnmodifiable()) {
            Bounds bounds = child.getBoundsInParent();
            Point2D centre = node.parentToLocal(bounds.getCenterX(), bounds.getCenterY());
            // A pie slice is a Region shaped as an arc and is tested against that arc. A bar has
            // no shape, so its own bounds are used.
            Shape arc = ((Region) node).getShape();
            if (child instanceof Text && (arc == null ? node.contains(centre) : arc.contains(centre))) {
                labels.add(((Text) child).getText());
            }
        }
        return labels;
    }

    private static void click(Node node) throws Exception {
        // The event is fired through fx, so click returns only after the handlers have run on the
        // JavaFX thread. The arguments give one primary-button click, with the primary button down
        // and the pointer still since the press.
        fx(() -> {
            Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /** Shows the panel in a window and returns its chart once the chart is laid out. */
    private <T> T show(DockableFXPanel panel, String id) throws Exception {
        onEdt(() -> {
            JFrame frame = new JFrame();
            frame.getContentPane().add(panel);
            frame.setSize(800, 600);
            frame.setVisible(true);
            frames.add(frame);
        });
        // Polls until the FX scene exists and the chart has a non-zero width, meaning it has been
        // laid out at least once.
        until(() -> panel.fxPanel.getScene() != null && panel.fxPanel.getScene().lookup(id).getLayoutBounds().getWidth() > 0);
        Chart chart = lookup(panel, id);
        // the time and XY updates label the ticks that the number axis has
        if (chart instanceof XYChart && ((XYChart<?, ?>) chart).getXAxis() instanceof NumberAxis) {
            // Tick labels can be placed only once the number axis has tick marks.
            until(() -> !((XYChart<?, ?>) chart).getXAxis().getTickMarks().isEmpty());
        }
        return lookup(panel, id);
    }

    @SuppressWarnings("unchecked")
    private static <T> T lookup(DockableFXPanel panel, String id) throws Exception {
        // The unchecked cast surfaces as a ClassCastException in the caller's assignment if the id
        // names a node of another type.
        return (T) fx(() -> panel.fxPanel.getScene().lookup(id));
    }

    /** Waits until every update pushed so far has run on the JavaFX thread. */
    private static void drain() throws Exception {
        // The latch is pushed behind every earlier push, so by push order it counts down only
        // after they have all run.
        CountDownLatch latch = new CountDownLatch(1);
        JFXQueueClipper.getInstance().push(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /** Runs the update and reads the chart in one pass of the JavaFX queue, before the next layout. */
    private static <T> T readRightAfter(Runnable update, Callable<T> read) throws Exception {
        // The read is pushed from inside the update's own runnable, so it runs after anything that
        // update pushed. get waits up to 10 seconds.
        FutureTask<T> task = new FutureTask<T>(read);
        JFXQueueClipper.getInstance().push(() -> {
            update.run();
            JFXQueueClipper.getInstance().push(task);
        });
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Evaluates the condition on the JavaFX thread every 50 ms and fails with "timed out"
        // after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !fx(condition); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }

    private static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        // task.get rethrows anything the callable throws, wrapped in an ExecutionException, and
        // throws TimeoutException after 10 seconds.
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        // invokeAndWait blocks until the task has run, so get returns at once. invokeAndWait
        // throws an Error if it is called from the event dispatch thread itself.
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static void onEdt(Runnable run) throws Exception {
        SwingUtilities.invokeAndWait(run);
    }
}
