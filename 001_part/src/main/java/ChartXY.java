/*
 * Opens a window with a JFreeChart line chart of a two-point XY series drawn in blue. The chart
 * sits in a panel whose preferred size is 500 by 270. main builds the frame, packs it and shows
 * it.
 */
import com.jrefinery.chart.ChartFactory;
import com.jrefinery.chart.ChartPanel;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.data.XYSeries;
import com.jrefinery.data.XYSeriesCollection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;

import javax.swing.JFrame;

public class ChartXY extends JFrame {

  public ChartXY(String title) {
    super(title);
    XYSeries series = new XYSeries("cool");
    series.add(1.0,500.2);
    series.add(5.0,694.1);

    JFreeChart chart = ChartFactory.createXYChart(
        "XY Series Demo",
        "X",
        "Y",
        new XYSeriesCollection(series),
        true);

    chart.getPlot().setSeriesPaint(
      new Paint[] { Color.blue });
    ChartPanel panel = new ChartPanel(chart);
    panel.setPreferredSize(new Dimension(500, 270));
    setContentPane(panel);
  }

  public static void main(String[] args) {
    ChartXY chart = new ChartXY("cool");
    // pack sizes the frame from the panel's preferred size set in the constructor, so it has to
    // come after construction and before setVisible.
    chart.pack();
    chart.setVisible(true);
  }
}
