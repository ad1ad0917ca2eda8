/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart with a labels axis along the bottom and a numbers axis on the left. Each data set is a
 * line (or bars) through its categories, the first item of each, between the least and greatest
 * values shown.
 */
public class LBChart2D extends Chart2D {

    private Object2DProperties object2D = new Object2DProperties();
    private Chart2DProperties chart2D = new Chart2DProperties();
    private LegendProperties legend = new LegendProperties();
    private GraphChart2DProperties graphChart2D = new GraphChart2DProperties();
    private final List<GraphProperties> graphs = new ArrayList<GraphProperties>();
    private final List<Dataset> datasets = new ArrayList<Dataset>();
    private final List<MultiColorsProperties> colors = new ArrayList<MultiColorsProperties>();

    public void setObject2DProperties(Object2DProperties properties) {
        object2D = properties;
    }

    public void setChart2DProperties(Chart2DProperties properties) {
        chart2D = properties;
    }

    public void setLegendProperties(LegendProperties properties) {
        legend = properties;
    }

    public void setGraphChart2DProperties(GraphChart2DProperties properties) {
        graphChart2D = properties;
    }

    public void addGraphProperties(GraphProperties properties) {
        graphs.add(properties);
    }

    public void addDataset(Dataset dataset) {
        datasets.add(dataset);
    }

    public void addMultiColorsProperties(MultiColorsProperties properties) {
        colors.add(properties);
    }

    /**
     * This stub checks only that each dataset has its own graph and colours properties, that there
     * is one label per category and that the least value is not above the greatest, whereas
     * Chart2D's own validate also checks the settings held in its properties objects.
     */
    public boolean validate(boolean debug) {
        String problem = null;
        if (datasets.isEmpty() || graphs.size() != datasets.size() || colors.size() != datasets.size()) {
            problem = "each dataset needs its own graph and colours properties";
        } else if (graphChart2D.labelsAxisLabelsTexts.length != datasets.get(0).getNumCats()) {
            problem = "one label is needed for each category of the dataset";
        } else if (least() > greatest()) {
            problem = "the least value is greater than the greatest value";
        }
        if (problem != null && debug) {
            System.err.println("LBChart2D: " + problem);
        }
        return problem == null;
    }

    private float least() {
        return graphChart2D.chartDatasetCustomizeLeastValue ? graphChart2D.chartDatasetCustomLeastValue : dataRange()[0];
    }

    private float greatest() {
        return graphChart2D.chartDatasetCustomizeGreatestValue ? graphChart2D.chartDatasetCustomGreatestValue : dataRange()[1];
    }

    /** The least and greatest value of the data; 0 and 1 when there is none. */
    private float[] dataRange() {
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Dataset d : datasets)
            for (int s = 0; s < d.getNumSets(); s++)
                for (int c = 0; c < d.getNumCats(); c++) {
                    range[0] = Math.min(range[0], d.get(s, c, 0));
                    range[1] = Math.max(range[1], d.get(s, c, 0));
                }
        return range[0] > range[1] ? new float[] {0, 1} : range;
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.white);
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setColor(Color.black);
        FontMetrics fm = g2.getFontMetrics();
        int line = fm.getHeight();

        String title = object2D.objectTitleText;
        g2.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, line);

        float least = least();
        float greatest = greatest();
        if (greatest == least) greatest = least + 1;
        String format = "%." + chart2D.chartDataLabelsPrecision + "f";
        int numberWidth = Math.max(fm.stringWidth(String.format(format, least)), fm.stringWidth(String.format(format, greatest)));

        boolean showLegend = legend.legendExistence && legend.legendLabelsTexts.length > 0;
        int left = line + numberWidth + 10;
        int top = 2 * line;
        int right = getWidth() - 10;
        int bottom = getHeight() - 2 * line - 10 - (showLegend ? line : 0);
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0) return;

        // numbers axis: title turned up the left edge, five intervals between least and greatest
        Graphics2D turned = (Graphics2D) g2.create();
        turned.rotate(-Math.PI / 2);
        turned.drawString(graphChart2D.numbersAxisTitleText,
            -(top + (height + fm.stringWidth(graphChart2D.numbersAxisTitleText)) / 2), line - 2);
        turned.dispose();
        for (int i = 0; i <= 5; i++) {
            int y = bottom - i * height / 5;
            String text = String.format(format, least + i * (greatest - least) / 5);
            g2.drawString(text, left - 5 - fm.stringWidth(text), y + fm.getAscent() / 2);
            g2.drawLine(left - 3, y, left, y);
        }
        g2.drawLine(left, top, left, bottom);
        g2.drawLine(left, bottom, right, bottom);
        if (graphs.get(0).graphOutlineComponentsExistence) {
            g2.drawRect(left, top, width, height);
        }

        // labels axis: every label that has room, and the axis title under them
        String[] labels = graphChart2D.labelsAxisLabelsTexts;
        double slot = labels.length == 0 ? width : (double) width / labels.length;
        int widest = 1;
        for (String label : labels) widest = Math.max(widest, fm.stringWidth(label) + 4);
        int every = Math.max(1, (int) Math.ceil(widest / slot));
        boolean centred = graphs.get(0).graphAllowComponentAlignment;
        for (int c = 0; c < labels.length; c += every) {
            int x = (int) (left + (c + (centred ? 0.5 : 0)) * slot);
            g2.drawString(labels[c], x - fm.stringWidth(labels[c]) / 2, bottom + line);
            int tick = graphChart2D.labelsAxisTicksAlignment == 0 ? (int) (left + c * slot) : x;
            g2.drawLine(tick, bottom, tick, bottom + 3);
        }
        String axisTitle = graphChart2D.labelsAxisTitleText;
        g2.drawString(axisTitle, left + (width - fm.stringWidth(axisTitle)) / 2, bottom + 2 * line + 4);

        // the data, clipped to the least and greatest values
        int colour = 0;
        for (int d = 0; d < datasets.size(); d++) {
            Dataset dataset = datasets.get(d);
            GraphProperties graph = graphs.get(d);
            Color[] palette = colors.get(d).colors;
            for (int s = 0; s < dataset.getNumSets(); s++, colour++) {
                g2.setColor(palette[colour % palette.length]);
                int lastX = 0, lastY = 0;
                for (int c = 0; c < dataset.getNumCats(); c++) {
                    float value = Math.max(least, Math.min(greatest, dataset.get(s, c, 0)));
                    int x = (int) (left + (c + (centred ? 0.5 : 0)) * slot);
                    int y = bottom - Math.round((value - least) / (greatest - least) * height);
                    if (graph.graphBarsExistence) g2.fillRect(x - (int) (slot / 4), y, Math.max(1, (int) (slot / 2)), bottom - y);
                    if (graph.graphLinesExistence && c > 0) g2.drawLine(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                }
                if (showLegend && s < legend.legendLabelsTexts.length) {
                    g2.drawString(legend.legendLabelsTexts[s], left + colour * width / 4, getHeight() - 5);
                }
            }
        }
    }
}
