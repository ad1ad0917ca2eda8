/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

import javax.swing.JComponent;

/** A chart component; subclasses say how they draw and check their properties. */
public abstract class Chart2D extends JComponent {

    /**
     * Checks that the chart's properties fit together.
     * @param debug print what is wrong to the error stream
     * @return true when the chart can be drawn
     */
    public abstract boolean validate(boolean debug);
}
