/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

/** The legend: one text per data set, shown under the chart when it exists. */
public class LegendProperties {

    String[] legendLabelsTexts = new String[0];
    boolean legendExistence = true;

    public void setLegendLabelsTexts(String[] texts) {
        legendLabelsTexts = texts;
    }

    public void setLegendExistence(boolean exists) {
        legendExistence = exists;
    }
}
