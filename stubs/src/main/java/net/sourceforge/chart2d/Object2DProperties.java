/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

/** The chart's title. */
public class Object2DProperties {

    String objectTitleText = "";

    public void setObjectTitleText(String text) {
        objectTitleText = text;
    }
}
