/*
 * Builds the training-progress line chart with the Chart2D library. The property objects are
 * filled in and attached, together with the given dataset, to one LBChart2D, which is then
 * validated and returned. The labels become the Generation axis labels, and the values are drawn
 * on a fixed 0 to 100 scale titled Global AARE (%).
 */
import java.awt.Dimension;

import net.sourceforge.chart2d.Chart2D;
import net.sourceforge.chart2d.Chart2DProperties;
import net.sourceforge.chart2d.Dataset;
import net.sourceforge.chart2d.GraphChart2DProperties;
import net.sourceforge.chart2d.GraphProperties;
import net.sourceforge.chart2d.LBChart2D;
import net.sourceforge.chart2d.LegendProperties;
import net.sourceforge.chart2d.MultiColorsProperties;
import net.sourceforge.chart2d.Object2DProperties;

/** Clasa din care se construieste graficul evolutiei
*/
public class Graphics {

    public static Chart2D getChart2D(String[] labels, Dataset dataset){

        // Object2D
        Object2DProperties object2DProperties = new Object2DProperties();
        object2DProperties.setObjectTitleText("Network Training Process");

        // Chart2D
        Chart2DProperties chart2DProperties = new Chart2DProperties();
        // Data labels are shown with no decimal places.
        chart2DProperties.setChartDataLabelsPrecision(0);


        // Legend
        LegendProperties legendProperties = new LegendProperties();
        // The legend is switched off, but a single empty label is still supplied.
        legendProperties.setLegendLabelsTexts(new String[]{""});
        legendProperties.setLegendExistence(false);

        // GraphChart2D
        GraphChart2DProperties graphChart2DProperties = new GraphChart2DProperties();
        graphChart2DProperties.setLabelsAxisLabelsTexts(labels);
        graphChart2DProperties.setLabelsAxisTitleText("Generation");
        graphChart2DProperties.setNumbersAxisTitleText("Global AARE (%)");
        // The numbers axis is pinned to the range 0 to 100 instead of following the dataset's own
        // least and greatest values.
        graphChart2DProperties.setChartDatasetCustomizeGreatestValue(true);
        graphChart2DProperties.setChartDatasetCustomGreatestValue(100);
        graphChart2DProperties.setChartDatasetCustomizeLeastValue(true);
        graphChart2DProperties.setChartDatasetCustomLeastValue(0);
        graphChart2DProperties.setLabelsAxisTicksAlignment(0);


        // Graph
        GraphProperties graphProperties = new GraphProperties();
        graphProperties.setGraphBarsExistence(false);
        graphProperties.setGraphLinesExistence(true);
        graphProperties.setGraphOutlineComponentsExistence(true);
        graphProperties.setGraphAllowComponentAlignment(true);

        // MultiColors
        MultiColorsProperties multiColorsProperties = new MultiColorsProperties();


         // LBChart2D
        LBChart2D lbChart2D = new LBChart2D();
        lbChart2D.setObject2DProperties(object2DProperties);
        lbChart2D.setChart2DProperties(chart2DProperties);
        lbChart2D.setLegendProperties(legendProperties);
        lbChart2D.setGraphChart2DProperties(graphChart2DProperties);
        lbChart2D.addGraphProperties(graphProperties);
        lbChart2D.addDataset(dataset);
        lbChart2D.addMultiColorsProperties(multiColorsProperties);


        // Validation runs first with false and is run again with true only when that first check
        // fails.
        if(!lbChart2D.validate(false)) lbChart2D.validate(true);

        // The minimum and maximum sizes are both set to 375 by 270, so layouts that respect these
        // bounds keep the chart at exactly that size.
        lbChart2D.setMaximumSize (new Dimension (375,270));
        lbChart2D.setMinimumSize (new Dimension (375,270));
        return lbChart2D;

    }
}
