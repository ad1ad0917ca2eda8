/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

/** The two axes: the labels axis along the bottom and the numbers axis on the left. */
public class GraphChart2DProperties {

    String[] labelsAxisLabelsTexts = new String[0];
    String labelsAxisTitleText = "";
    String numbersAxisTitleText = "";
    boolean chartDatasetCustomizeGreatestValue = false;
    float chartDatasetCustomGreatestValue;
    boolean chartDatasetCustomizeLeastValue = false;
    float chartDatasetCustomLeastValue;
    int labelsAxisTicksAlignment = 0;

    public void setLabelsAxisLabelsTexts(String[] texts) {
        labelsAxisLabelsTexts = texts;
    }

    public void setLabelsAxisTitleText(String text) {
        labelsAxisTitleText = text;
    }

    public void setNumbersAxisTitleText(String text) {
        numbersAxisTitleText = text;
    }

    public void setChartDatasetCustomizeGreatestValue(boolean customize) {
        chartDatasetCustomizeGreatestValue = customize;
    }

    public void setChartDatasetCustomGreatestValue(float value) {
        chartDatasetCustomGreatestValue = value;
    }

    public void setChartDatasetCustomizeLeastValue(boolean customize) {
        chartDatasetCustomizeLeastValue = customize;
    }

    public void setChartDatasetCustomLeastValue(float value) {
        chartDatasetCustomLeastValue = value;
    }

    /** 0 puts the ticks between the labels, any other value under them. */
    public void setLabelsAxisTicksAlignment(int alignment) {
        labelsAxisTicksAlignment = alignment;
    }
}
