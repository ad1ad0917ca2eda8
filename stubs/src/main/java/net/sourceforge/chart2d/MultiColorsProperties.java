/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

import java.awt.Color;

/** The colours the data sets are drawn in, one a set in turn. */
public class MultiColorsProperties {

    Color[] colors = {Color.blue, Color.red, Color.green.darker(), Color.magenta, Color.orange};
}
