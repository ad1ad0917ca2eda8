/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

/** How many decimals the numbers along the numbers axis show. */
public class Chart2DProperties {

    int chartDataLabelsPrecision = 0;

    public void setChartDataLabelsPrecision(int precision) {
        chartDataLabelsPrecision = precision;
    }
}
