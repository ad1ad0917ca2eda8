/*
 * Checks that ChartXY.main leaves a showing ChartXY frame whose content pane is at least 500
 * pixels wide, and skips the test when there is no display.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import org.junit.Test;

public class ChartXYTest {

    @Test
    public void mainShowsTheChartWindow() throws Exception {
        Gui.needDisplay();
        ChartXY.main(new String[0]);
        ChartXY shown = null;
        for (Frame frame : Frame.getFrames())
            if (frame instanceof ChartXY && frame.isShowing()) shown = (ChartXY) frame;
        assertTrue(shown != null && shown.getContentPane().getWidth() >= 500);
    }
}
