package de.zalronix.contexmonitoring.tools;

import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Arc;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool class, to update chart data in background.
 */
public class ChartUpdater {

    /** date format used for the time labels of the x-axis */
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    private static Map<Node, Text> mapNodeToText = new HashMap<Node, Text>();

    private static final Logger logger = LoggerFactory.getLogger(ChartUpdater.class);

    protected static void displayLabelForData(final XYChart.Data<String, Number> data) {
        displayLabel(data.getNode(), data.getYValue());
    }

    protected static void displayLabelForData(final PieChart.Data data) {
        displayLabel(data.getNode(), data.getPieValue());
    }

    /**
     * Shows the value as a text on the node, in the node's parent: in the middle of a bar, half way
     * out along the middle of a pie slice. The text of a node is created once and kept in
     * mapNodeToText; later calls only change its value.
     */
    private static void displayLabel(final Node node, final Number value) {
        Text text = mapNodeToText.get(node);
        if (text == null) {
            final Text newText = new Text();
            newText.setTextOrigin(VPos.CENTER);
            // clicks go through to the node, e.g. for the drill-down of a pie slice
            newText.setMouseTransparent(true);

            final InvalidationListener placeText = new InvalidationListener() {

                @Override
                public void invalidated(final Observable observable) {
                    final Bounds bounds = node.getBoundsInParent();
                    double x = bounds.getCenterX();
                    double y = bounds.getCenterY();
                    // a pie slice is a region shaped by an arc around its layout position
                    if (node instanceof Region && ((Region) node).getShape() instanceof Arc) {
                        final Arc arc = (Arc) ((Region) node).getShape();
                        final double angle = Math.toRadians(arc.getStartAngle() + arc.getLength() / 2);
                        x = node.getLayoutX() + arc.getRadiusX() / 2 * Math.cos(angle);
                        y = node.getLayoutY() - arc.getRadiusY() / 2 * Math.sin(angle);
                    }
                    newText.setLayoutX(x - newText.getLayoutBounds().getWidth() / 2);
                    newText.setLayoutY(y);
                }
            };
            node.boundsInParentProperty().addListener(placeText);
            newText.layoutBoundsProperty().addListener(placeText);
            // the pie chart lays out its slices' arcs, which the slices' bounds don't follow
            node.getParent().needsLayoutProperty().addListener(new ChangeListener<Boolean>() {

                @Override
                public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
                        final Boolean needsLayout) {
                    if (!needsLayout) {
                        placeText.invalidated(observable);
                    }
                }
            });
            placeText.invalidated(null);

            // the text stays beside the node and shows while the node is in the chart, e.g. while
            // the top-level slices are shown rather than the drill-down ones
            newText.visibleProperty().bind(node.parentProperty().isNotNull());
            childrenOf(node.getParent()).add(newText);

            mapNodeToText.put(node, newText);
            text = newText;
        }
        text.setText(String.valueOf(value));
    }

    /** Bars lie in the plot's Group, pie slices in the chart's Pane. */
    private static ObservableList<Node> childrenOf(final Parent parent) {
        if (parent instanceof Group) {
            return ((Group) parent).getChildren();
        }
        return ((Pane) parent).getChildren();
    }

    /**
     * Offloads update call to JFX thread.
     * 
     * @param oldData
     *            Series to be updated.
     * @param newData
     *            Data from the service mapping the strings to the values.
     */
    public static void updateBarChart(final ObservableList<XYChart.Series<String, Number>> oldData,
            final Map<String, Number> newData) {
        // Updates run later on the JFX thread, so the chart has not changed yet when this method
        // returns. Updates pushed from one thread run in push order.
        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                updateBarChartInternal(oldData, newData);
            }
        });
    }

    /**
     * needs to run on JFX thread.
     * 
     * @param oldData
     *            Series to be updated.
     * @param newData
     *            Data from the service mapping the strings to the values.
     */
    private static void updateBarChartInternal(final ObservableList<XYChart.Series<String, Number>> oldData,
            final Map<String, Number> newData) {

        logger.trace("ChartUpdater.updateBarChartInternal()");

        // Only the first series is updated. The list must hold at least one series, otherwise
        // get(0) throws IndexOutOfBoundsException.
        final XYChart.Series<String, Number> series = oldData.get(0);
        final ObservableList<XYChart.Data<String, Number>> listData = series.getData();

        final Set<String> keySet = newData.keySet();

        if (keySet == null || keySet.size() <= 0) {
            series.getData().clear();
        }

        // Bars are matched by x value. A known key updates its bar in place and the labelled
        // continue moves on to the next key. An unknown key appends a bar. Bars whose key is
        // absent from newData keep their last value.
        loop: for (final String name : keySet) {
            boolean exists = false;
            for (final XYChart.Data<String, Number> data : listData) {
                if (data.getXValue().equals(name)) {
                    data.setYValue(newData.get(name));
                    Tooltip.install(data.getNode(), new Tooltip(data.getYValue().toString()));
                    displayLabelForData(data);
                    exists = true;
                    continue loop;
                }
            }

            if (!exists) {
                final XYChart.Data<String, Number> data = new XYChart.Data<String, Number>(name, newData.get(name));
                series.getData().add(data);
                displayLabelForData(data);
            }
        }

        // Bars are narrowed when there are only one or two. A single bar is drawn at 20% of its
        // width, and two bars at half width. With three or more, no scale is set here.
        double scale = 1d;
        if (series.getData().size() == 2) {
            scale = 0.5d;
        } else if (series.getData().size() == 1) {
            scale = 0.2d;
        }
        if (scale != 1d) {
            for (final XYChart.Data<String, Number> dataObject : series.getData()) {
                dataObject.getNode().setScaleX(scale);
            }
        }
    }

    /**
     * Offloads update call to JFX thread.
     * 
     * @param categoryAxis
     *            axis whose categories are set.
     * @param oldListSeries
     *            Series to be updated.
     * @param map
     *            Data from the service mapping the strings to the parameters belonging to it.
     */
    public static void updateStackedBarChartData(final CategoryAxis categoryAxis,
            final ObservableList<XYChart.Series<String, Number>> oldListSeries,
            final Map<String, Map<String, Number>> map) {
        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                updateStackedBarChartDataInternal(categoryAxis, oldListSeries, map);
            }
        });
    }

    /**
     * needs to run on JFX thread.
     * 
     * @param categoryAxis
     *            axis whose categories are set.
     * @param oldListSeries
     *            Series to be updated.
     * @param map
     *            Data from the service mapping the strings to the parameters belonging to it.
     */
    @SuppressWarnings("unchecked")
    private static void updateStackedBarChartDataInternal(final CategoryAxis categoryAxis,
            final ObservableList<XYChart.Series<String, Number>> oldListSeries,
            final Map<String, Map<String, Number>> map) {

        logger.trace("ChartUpdater.updateStackedBarChartDataInternal()");

        // Built fresh from map on each call, then merged into oldListSeries so that existing
        // series and data objects are updated in place.
        final ObservableList<XYChart.Series<String, Number>> newListSeries = FXCollections
                .observableList(new CopyOnWriteArrayList<XYChart.Series<String, Number>>());

        final List<String> categories = new ArrayList<String>();

        final Set<String> keySet = map.keySet();

        if (keySet == null || keySet.size() <= 0) {
            oldListSeries.clear();
        }

        // one series per key
        for (final String seriesName : keySet) {
            final XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
            series.setName(seriesName);

            final Set<String> keySetData = map.get(seriesName).keySet();
            for (final String parameter : keySetData) {
                // A parameter shared by several series goes on the axis once.
                if (!categories.contains(parameter)) {
                    categories.add(parameter);
                }
                final Number count = map.get(seriesName).get(parameter);
                final XYChart.Data<String, Number> data = new XYChart.Data<String, Number>(parameter, count);
                series.getData().add(data);

            }
            newListSeries.add(series);
        }

        // The axis categories are replaced on every call, before the merge below.
        categoryAxis.setCategories(FXCollections.observableArrayList(categories));

        // if old series is empty, we can simply add all the data
        if (oldListSeries.size() <= 0 && newListSeries != null && newListSeries.size() > 0) {
            // The new series objects themselves go into the chart list.
            oldListSeries.addAll(newListSeries);
            for (final XYChart.Series<String, Number> series : newListSeries) {
                final ObservableList<XYChart.Data<String, Number>> data = series.getData();
                for (final XYChart.Data<String, Number> dataObject : data) {
                    displayLabelForData(dataObject);
                }
            }
            return;
        }

        // Array snapshots are used because oldListSeries gains series inside the loop. Iterating
        // the observable list while adding to it would throw ConcurrentModificationException.
        // Series added during this call are not in arrayOldSeries, so the scaling below does not
        // touch them.
        final Object[] arrayOldSeries = oldListSeries.toArray();
        final Object[] arrayNewSeries = newListSeries.toArray();

        // we have to update values one by one.
        for (int i = 0; i < arrayNewSeries.length; i++) {
            final XYChart.Series<String, Number> nextSeriesNew = (XYChart.Series<String, Number>) arrayNewSeries[i];
            boolean containsSeries = false;
            for (int j = 0; j < arrayOldSeries.length; j++) {
                final XYChart.Series<String, Number> nextSeriesOld = (XYChart.Series<String, Number>) arrayOldSeries[j];
                // Series are matched by name. Old series and data items whose key no longer
                // appears in map are kept unchanged.
                if (nextSeriesNew.getName().equals(nextSeriesOld.getName())) {
                    containsSeries = true;
                    final Object[] arrayOldData = nextSeriesOld.getData().toArray();
                    final Object[] arrayNewData = nextSeriesNew.getData().toArray();
                    // we need to find the element with the same xValue.
                    for (int k = 0; k < arrayNewData.length; k++) {
                        final XYChart.Data<String, Number> nextNew = (XYChart.Data<String, Number>) arrayNewData[k];
                        boolean containsData = false;
                        for (int l = 0; l < arrayOldData.length; l++) {
                            final XYChart.Data<String, Number> nextOld = (XYChart.Data<String, Number>) arrayOldData[l];
                            // Data items are matched by x value. A new item with no matching x is
                            // appended to the old series.
                            if (nextOld.getXValue().equals(nextNew.getXValue())) {
                                containsData = true;
                                nextOld.setYValue(nextNew.getYValue());
                                Tooltip.install(nextOld.getNode(), new Tooltip(nextOld.getYValue().toString()));
                                displayLabelForData(nextOld);
                                break;
                            }
                        }
                        if (!containsData) {
                            nextSeriesOld.getData().add(nextNew);
                            displayLabelForData(nextNew);
                            Tooltip.install(nextNew.getNode(), new Tooltip(nextNew.getYValue().toString()));

                        }
                    }
                    // Names are taken as unique, so the search stops at the first match.
                    break;
                }
            }
            if (!containsSeries) {
                oldListSeries.add(nextSeriesNew);
            }
        }

        double scale = 1d;
        // Bar width follows the tick marks of the category axis from its last layout. Two ticks
        // give half width and one tick gives 20%.
        if (categoryAxis.getTickMarks().size() == 2) {
            scale = 0.5d;
        } else if (categoryAxis.getTickMarks().size() == 1) {
            scale = 0.2d;
        }

        if (scale != 1d) {
            for (int j = 0; j < arrayOldSeries.length; j++) {
                final XYChart.Series<String, Number> nextSeriesOld = (XYChart.Series<String, Number>) arrayOldSeries[j];
                final ObservableList<XYChart.Data<String, Number>> data = nextSeriesOld.getData();
                final Object[] arrayOldData = data.toArray();
                for (int k = 0; k < arrayOldData.length; k++) {
                    ((XYChart.Data<String, Number>) arrayOldData[k]).getNode().setScaleX(scale);
                }
            }
        }
    }

    /**
     * Offloads update call to JFX thread.
     * 
     * @param data
     *            Map mapping the top level values to their drill down values.
     * @param listData
     *            Data of the top level pie chart.
     * @param listDrillDownData
     *            Data of the drill down pie chart.
     * @param chart
     *            The pie chart.
     * @param clear
     *            Indicates whether the existing data has to be cleared.
     */
    public static void updateDrillDownPieChart(final Map<Map<String, Number>, Map<String, Number>> data,
            final ObservableList<PieChart.Data> listData, final ObservableList<PieChart.Data> listDrillDownData,
            final PieChart chart, final boolean clear) {
        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                updateDrillDownPieChartInternal(data, listData, listDrillDownData, chart, clear);
            }
        });
    }

    /**
     * needs to run on JFX thread.
     * 
     * @param data
     *            Map mapping the top level values to their drill down values.
     * @param listData
     *            Data of the top level pie chart.
     * @param listDrillDownData
     *            Data of the drill down pie chart.
     * @param chart
     *            The pie chart.
     * @param clear
     *            Indicates whether the existing data has to be cleared.
     */
    private static void updateDrillDownPieChartInternal(final Map<Map<String, Number>, Map<String, Number>> data,
            final ObservableList<PieChart.Data> listData, final ObservableList<PieChart.Data> listDrillDownData,
            final PieChart chart, final boolean clear) {

        logger.trace("ChartUpdater.updateDrillDownPieChartInternal()");

        // A clear request, or null or empty data, empties the top-level list so that the rebuild
        // branch below runs; null data leaves it empty.
        if (data == null || data.size() <= 0 || clear) {
            listData.clear();
            if (data == null) {
                return;
            }
        }

        // Rebuild branch: only slices created here get a tooltip and a click handler for the
        // drill-down. data must not be null on this path.
        if (listData.size() <= 0) {
            final Set<Map<String, Number>> keySet = data.keySet();
            for (final Map<String, Number> map : keySet) {
                final Set<String> names = map.keySet();

                if (names == null || names.size() <= 0) {
                    listData.clear();
                }

                for (final String name : names) {
                    // Pie values must be Integer instances, because the cast throws
                    // ClassCastException for any other Number type. The same holds for every pie
                    // value in this class.
                    final PieChart.Data newData = new PieChart.Data(name, ((Integer) map.get(name)).intValue());
                    listData.add(newData);
                    Tooltip.install(newData.getNode(), new Tooltip(String.valueOf(newData.getPieValue())));
                    displayLabelForData(newData);

                    // register a callback for setting the drill down data
                    newData.getNode().setOnMouseClicked(new EventHandler<MouseEvent>() {

                        @Override
                        public void handle(final MouseEvent event) {
                            // The drill-down map is looked up at click time, with the top-level
                            // map as the key. If a key map is changed after it was put into data,
                            // its hashCode changes, the lookup finds nothing and the click does
                            // nothing.
                            final Map<String, Number> drillDownMap = data.get(map);
                            if (drillDownMap != null) {
                                setDrillDownData(listData, drillDownMap, listDrillDownData, chart);
                            }
                        }
                    });
                }
            }
            return;
        }

        // Update branch: slices are matched by name and their value is set in place. New names are
        // appended without a tooltip or click handler. Slices whose name is gone stay in the list.
        final Set<Map<String, Number>> keySet = data.keySet();
        for (final Map<String, Number> map : keySet) {
            final Set<String> names = map.keySet();

            if (names == null || names.size() <= 0) {
                listData.clear();
            }

            loop: for (final String name : names) {
                boolean exists = false;
                for (final PieChart.Data dataOld : listData) {
                    if (dataOld.getName().equals(name)) {
                        exists = true;
                        dataOld.setPieValue(((Integer) map.get(name)).intValue());
                        displayLabelForData(dataOld);
                        Tooltip.install(dataOld.getNode(), new Tooltip(String.valueOf(dataOld.getPieValue())));
                        continue loop;
                    } else {
                        exists = false;
                    }
                }
                if (!exists) {
                    listData.add(new PieChart.Data(name, ((Integer) map.get(name)).intValue()));
                }
            }
        }
    }

    /**
     * Shows the drill-down list on the chart and fills it from map. The same list is reused for
     * every top-level slice. Names left over from a previously shown slice are removed first; the
     * entries left are updated by name.
     */
    private static void setDrillDownData(final ObservableList<PieChart.Data> listData, final Map<String, Number> map,
            final ObservableList<PieChart.Data> listDrillDownData, final PieChart chart) {

        final Set<String> drillDownNames = map.keySet();
        for (final PieChart.Data dataOld : new ArrayList<PieChart.Data>(listDrillDownData)) {
            if (!drillDownNames.contains(dataOld.getName())) {
                listDrillDownData.remove(dataOld);
            }
        }
        // The chart is switched before filling. The list is observable, so slices added below
        // appear on the chart.
        chart.setData(listDrillDownData);
        if (listDrillDownData.size() <= 0) {
            for (final String name : drillDownNames) {
                final PieChart.Data newData = new PieChart.Data(name, ((Integer) map.get(name)).intValue());
                listDrillDownData.add(newData);
                
                // register a callback for resetting the drill down data
                newData.getNode().setOnMouseClicked(new EventHandler<MouseEvent>() {

                    @Override
                    public void handle(final MouseEvent event) {
                        // A click on any drill-down slice returns the chart to the top-level list.
                        chart.setData(listData);
                    }
                });
            }
            return;
        }

        // there is already some data available --> update
        loop: for (final String name : drillDownNames) {
            boolean exists = false;
            for (final PieChart.Data dataOld : listDrillDownData) {
                if (dataOld.getName().equals(name)) {
                    exists = true;
                    dataOld.setPieValue(((Integer) map.get(name)).intValue());
                    displayLabelForData(dataOld);
                    Tooltip.install(dataOld.getNode(), new Tooltip(String.valueOf(dataOld.getPieValue())));
                    continue loop;
                } else {
                    exists = false;
                }
            }
            if (!exists) {
                listDrillDownData.add(new PieChart.Data(name, ((Integer) map.get(name)).intValue()));
            }
        }

        chart.setData(listDrillDownData);
    }

    /**
     * Offloads update call to JFX thread.
     * 
     * @param chart
     *            Chart to be updated.
     * @param oldListData
     *            Series to be updated.
     * @param newData
     *            Data from the service mapping the series names to the new data point.
     * @param maxData
     *            Maximum number of data points per series.
     * @param now
     *            The time of the new data points.
     * @param mapXToTime
     *            Correlation between X values and time.
     * @param maxDataPoints
     *            Number of x positions; the upper bound of the x-axis is maxDataPoints-1.
     */
    public static void updateTimeXYChart(final XYChart<Number, Number> chart,
            final ObservableList<XYChart.Series<Number, Number>> oldListData, final Map<String, Point> newData,
            final int maxData, final long now, final HashMap<Number, String> mapXToTime, final int maxDataPoints) {

        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                updateTimeXYChartInternal(chart, oldListData, newData, maxData, now, mapXToTime, maxDataPoints);
            }
        });
    }

    /**
     * needs to run on JFX thread.
     * 
     * @param chart
     *            Chart to be updated.
     * @param oldListData
     *            Series to be updated.
     * @param newData
     *            Data from the service mapping the series names to the new data point.
     * @param maxData
     *            Maximum number of data points per series.
     * @param now
     *            The time of the new data points.
     * @param mapXToTime
     *            Correlation between X values and time.
     * @param maxDataPoints
     *            Number of x positions; the upper bound of the x-axis is maxDataPoints-1.
     */
    private static void updateTimeXYChartInternal(final XYChart<Number, Number> chart,
            final ObservableList<XYChart.Series<Number, Number>> oldListData, final Map<String, Point> newData,
            final int maxData, final long now, final HashMap<Number, String> mapXToTime, final int maxDataPoints) {

        logger.trace("ChartUpdater.updateTimeXYChartInternal()");

        // The x-axis must be a NumberAxis, otherwise the cast throws ClassCastException.
        final NumberAxis xAxis = (NumberAxis) chart.getXAxis();
        final ObservableList<Axis.TickMark<Number>> tickMarks = xAxis.getTickMarks(); // get references to ticks
        final int minorTickCount = xAxis.getMinorTickCount(); // get minor tick count -> get the indices of the major
                                                              // ticks

        final ObservableList<XYChart.Series<Number, Number>> areaChartData = FXCollections
                .observableArrayList(new CopyOnWriteArrayList<XYChart.Series<Number, Number>>());
        final Set<String> keySetSeries = newData.keySet();

        // The axis is fixed to 0..maxDataPoints-1 instead of following the data, e.g. 0..59 for 60
        // points.
        xAxis.setUpperBound(maxDataPoints - 1);
        xAxis.setLowerBound(0);

        // remove the old labels form the ticks
        for (final Axis.TickMark<Number> tickMark : tickMarks) {
            // Labels are blanked first. setMajorTickLabels at the end writes them again from
            // mapXToTime.
            tickMark.setLabel(" ");
        }

        // format the time of the new data points
        final String formattedNow = dateFormat.format(new Date(now));

        // convert the map to charts series
        for (final String seriesName : keySetSeries) {
            final XYChart.Series<Number, Number> newSeries = new XYChart.Series<Number, Number>();
            final ObservableList<XYChart.Data<Number, Number>> listData = FXCollections
                    .observableArrayList(new CopyOnWriteArrayList<XYChart.Data<Number, Number>>());
            newSeries.setName(seriesName);

            // Each series gets exactly one new point per call.
            final Point point = newData.get(seriesName);
            final XYChart.Data<Number, Number> data = new XYChart.Data<Number, Number>(point.x, point.y);
            listData.add(data);

            newSeries.setData(listData);
            areaChartData.add(newSeries);
        }

        // if we did not have an series so far we can just add the new one
        if (oldListData.size() <= 0) {
            oldListData.addAll(areaChartData);

            // On the first call the time is stored under x=0, whatever point.x is.
            mapXToTime.put(0, formattedNow);

            return;
        }

        // the shift reads the times from before this update, so every series shifts the map alike
        final HashMap<Number, String> oldMapXToTime = new HashMap<Number, String>(mapXToTime);

        // we already have a chart -> we need to add up using x-values
        for (final XYChart.Series<Number, Number> seriesNew : areaChartData) {
            boolean exists = false;
            for (final XYChart.Series<Number, Number> seriesOld : oldListData) {

                // The exists flag stops a second old series with the same name from receiving the
                // point as well.
                if (!exists && seriesOld.getName().equals(seriesNew.getName())) {

                    // get the values so that we can update them one by one
                    final ObservableList<XYChart.Data<Number, Number>> dataOld = seriesOld.getData();
                    final ObservableList<XYChart.Data<Number, Number>> dataNew = seriesNew.getData();

                    // Sliding window, and the axis needs at least one tick mark here. Once a
                    // series holds maxData points, the oldest point is dropped and the rest move
                    // one step left. With maxData 5: x 0..4 before, x=0 is removed, 1..4 become
                    // 0..3, and the new point is added afterwards at x=4, so the shift does not
                    // move it.
                    if (seriesOld.getData().size() >= maxData) {

                        // if there are too many old datapoints, we need to cut the one at x=0 every time and decrement
                        // all x-values

                        // we only have one new point
                        for (final XYChart.Data<Number, Number> data : dataNew) {

                            // the new point has to be at the far right
                            // x-values are alway [0, maxData-1]
                            data.setXValue(maxData - 1);
                            Tooltip.install(data.getNode(), new Tooltip(String.valueOf(data.getYValue())));

                            // set the time in the new data node
                            final Axis.TickMark<Number> tickMark = tickMarks.get(tickMarks.size() - 1);
                            tickMark.setLabel(formattedNow);

                            // same for the map
                            mapXToTime.put(data.getXValue(), formattedNow);
                        }

                        // update the map - move all x-values by one point to the left - remove the first element (x==0)
                        // The oldest point is removed before the shift so that x=0 is free when
                        // x=1 moves onto it.
                        seriesOld.getData().remove(0);

                        // same for the map
                        for (final XYChart.Data<Number, Number> data : dataOld) {
                            final Integer oldX = data.getXValue().intValue();
                            final String value = oldMapXToTime.get(oldX);
                            final Integer newX = data.getXValue().intValue() - 1;
                            data.setXValue(newX);
                            mapXToTime.put(newX, value);
                        }

                    } else {

                        // our x-value equals the index
                        final XYChart.Data<Number, Number> data = dataNew.get(0);
                        // Below maxData there is no shift. The point keeps the x given by the
                        // caller, and the time is recorded under that x.
                        Tooltip.install(data.getNode(), new Tooltip(String.valueOf(data.getYValue())));
                        mapXToTime.put(data.getXValue(), formattedNow);

                    }

                    // finally add the new point
                    dataOld.addAll(dataNew);

                    exists = true;
                }
            }
            if (!exists) {
                oldListData.add(seriesNew);
            }
        }

        // Reached only when at least one series existed before this call.
        setMajorTickLabels(mapXToTime, tickMarks, minorTickCount);
    }

    /** For each tick, re-draw the description. */
    private static void setMajorTickLabels(final HashMap<Number, String> mapXToTime,
            final ObservableList<Axis.TickMark<Number>> tickMarks, final int minorTickCount) {
        for (int i = 0; i < tickMarks.size(); i++) {
            int xToGet = 0;

            // minor tick count 4 -> major tick NO. 1 should be at position 4 in the map.
            if (i > 0) {
                xToGet = minorTickCount * i;
            }
            // Keys are looked up as Integer, so times must be stored under Integer keys; a Double
            // 4.0 would not match 4. Tick 0 reads x=0. An x with no stored time gives a null
            // label.
            final String time = mapXToTime.get(xToGet);

            // update the next tick
            final Axis.TickMark<Number> tickMark = tickMarks.get(i);
            tickMark.setTextVisible(true);
            tickMark.setLabel(time);
        }
    }

    /**
     * Offloads update call to JFX thread.
     * 
     * @param chart
     *            Chart to be updated.
     * @param oldListData
     *            Series to be updated.
     * @param newData
     *            Data from the service mapping the series names to their data points.
     * @param labels
     *            Numbers of the x-Values {0, ..., maxDataPoints-1}. These labels are used in the chart.
     * @param maxDataPoints
     *            Maximum number of datapoints to display.
     */
    public static void updateXYChart(final XYChart<Number, Number> chart,
            final ObservableList<XYChart.Series<Number, Number>> oldListData,
            final Map<String, List<Point>> newData, final String[] labels,
            final int maxDataPoints) {

        JFXQueueClipper.getInstance().push(new Runnable() {

            @Override
            public void run() {
                updateXYChartInternal(chart, oldListData, newData, labels, maxDataPoints);
            }
        });
    }

    /**
     * needs to run on JFX thread.
     * 
     * @param chart
     *            Chart to be updated.
     * @param oldListData
     *            Series to be updated.
     * @param newData
     *            Data from the service mapping the series names to their data points.
     * @param labels
     *            Numbers of the x-Values {0, ..., maxDataPoints-1}. These labels are used in the chart.
     * @param maxDataPoints
     *            Maximum number of datapoints to display.
     */
    private static void updateXYChartInternal(final XYChart<Number, Number> chart,
            final ObservableList<XYChart.Series<Number, Number>> oldListData,
            final Map<String, List<Point>> newData, final String[] labels,
            final int maxDataPoints) {

        final NumberAxis xAxis = (NumberAxis) chart.getXAxis();

        // set the bounds and make the tick labels visible again
        xAxis.setUpperBound(maxDataPoints - 1);
        xAxis.setLowerBound(0);
        if (!xAxis.isTickLabelsVisible()) {
            xAxis.setTickLabelsVisible(true);
            xAxis.setTickMarkVisible(true);
        }

        logger.trace("ChartUpdater.updateXYChartInternal()");

        final ObservableList<XYChart.Series<Number, Number>> areaChartData = FXCollections
                .observableArrayList(new CopyOnWriteArrayList<XYChart.Series<Number, Number>>());
        final Set<String> keySetSeries = newData.keySet();

        final ObservableList<Axis.TickMark<Number>> tickMarks = xAxis.getTickMarks(); // get references to ticks
        final int minorTickCount = xAxis.getMinorTickCount(); // get minor tick count -> get the indices of the major
                                                              // ticks

        // set the labels for the major tick marks, except the first one
        for (int i = 0; i < tickMarks.size(); i++) {
            // minor tick count 4 -> major tick NO. 1 should be at position 4 in the labels.
            if (i > 0) {
                final Axis.TickMark<Number> tickMark = tickMarks.get(i);
                // A tick with no label in the array, such as the upper bound, keeps its own.
                // Tick 0 keeps its label.
                if (i * minorTickCount < labels.length) {
                    tickMark.setLabel(labels[i * minorTickCount]);
                }
            }
        }

        // convert the map to charts series
        for (final String seriesName : keySetSeries) {
            final XYChart.Series<Number, Number> newSeries = new XYChart.Series<Number, Number>();
            final ObservableList<XYChart.Data<Number, Number>> listData = FXCollections
                    .observableArrayList(new CopyOnWriteArrayList<XYChart.Data<Number, Number>>());
            newSeries.setName(seriesName);

            final Collection<Point> points = newData.get(seriesName);

            // Every series name in newData must map to a non-null list.
            for (final Point point : points) {
                final XYChart.Data<Number, Number> data = new XYChart.Data<Number, Number>(point.x, point.y);
                listData.add(data);
            }

            newSeries.setData(listData);
            areaChartData.add(newSeries);
        }

        // if we did not have an series so far we can just add the new one
        if (oldListData.size() <= 0) {
            oldListData.addAll(areaChartData);
            return;
        }

        // we already have a chart -> we need to add up using x-values
        for (final XYChart.Series<Number, Number> seriesNew : areaChartData) {
            boolean exists = false;
            for (final XYChart.Series<Number, Number> seriesOld : oldListData) {

                // Unlike the time chart, every old series with this name is updated.
                if (seriesOld.getName().equals(seriesNew.getName())) {

                    // get the data point lists so that we can update them one by one
                    final ObservableList<XYChart.Data<Number, Number>> listDataOld = seriesOld.getData();
                    final ObservableList<XYChart.Data<Number, Number>> listDataNew = seriesNew.getData();

                    // Only y values at x values that already exist are updated. Points with an
                    // unseen x are dropped, so the old series keeps its length.
                    for (final XYChart.Data<Number, Number> newDataItem : listDataNew) {

                        // update the old data point with the same x-value
                        for (final XYChart.Data<Number, Number> oldDataItem : listDataOld) {
                            if (oldDataItem.getXValue().equals(newDataItem.getXValue())) {
                                oldDataItem.setYValue(newDataItem.getYValue());
                                Tooltip.install(oldDataItem.getNode(), new Tooltip(String.valueOf(oldDataItem.getYValue())));
                                break;

                            }
      
                        }
                    }

                    exists = true;
                }
            }
            if (!exists) {
                oldListData.add(seriesNew);
            }
        }

    }

}
