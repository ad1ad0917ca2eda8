/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

/** What the graph draws for its data: lines between the points, bars, or both. */
public class GraphProperties {

    boolean graphBarsExistence = true;
    boolean graphLinesExistence = false;
    boolean graphOutlineComponentsExistence = false;
    boolean graphAllowComponentAlignment = false;

    public void setGraphBarsExistence(boolean exists) {
        graphBarsExistence = exists;
    }

    public void setGraphLinesExistence(boolean exists) {
        graphLinesExistence = exists;
    }

    /** Outlines the graph's area. */
    public void setGraphOutlineComponentsExistence(boolean exists) {
        graphOutlineComponentsExistence = exists;
    }

    /** Puts each point at the centre of its label's slot rather than at the slot's start. */
    public void setGraphAllowComponentAlignment(boolean allow) {
        graphAllowComponentAlignment = allow;
    }
}
