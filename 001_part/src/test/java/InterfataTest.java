/*
 * Opens the real main window once per test class, in a temporary folder holding the data from
 * TrainerFiles, then drives it as a user would: a settings round trip, a rejected setting,
 * starting and pausing twice, and About. The tests share one window, one Settings dialog and the
 * static points list, so each test that needs particular settings loads them itself through the
 * dialog before clicking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import net.sourceforge.chart2d.Chart2D;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window as a user drives it. */
public class InterfataTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    static Properties good;

    @BeforeClass
    public static void openMainWindow() throws Exception {
        Gui.needDisplay();
        // Valid settings and their data files; tests clone them before changing a key.
        good = TrainerFiles.write(dir.getRoot());
        // main returns at once, having only queued the build on the Swing thread, so setup waits
        // until the frame shows.
        Interfata.main(new String[0]);
        Gui.waitFor("the main window", new Callable<Boolean>() {
            public Boolean call() {
                return Interfata.f != null && Interfata.f.isShowing();
            }
        });
    }

    private static String load(final Properties p) throws Exception {
        // Writes the properties to a new temporary file and loads it through the dialog on the
        // Swing thread, returning null on success or the error message.
        final File cfg = TrainerFiles.save(p, dir.newFile());
        return Gui.onEdt(new Callable<String>() {
            public String call() {
                return Interfata.settings.load(cfg);
            }
        });
    }

    @Test
    public void mainWindowShowsTheChartAndClosingItEndsTheProgram() throws Exception {
        // The chart exists before any training, because the constructor draws one from zero
        // points.
        assertNotNull(Gui.find(Interfata.f, Chart2D.class, null));
        boolean exits = false;
        for (WindowListener l : Interfata.f.getWindowListeners())
            exits |= l instanceof ExitOnWindowClose;
        assertTrue(exits);
    }

    @Test
    public void settingsDisableTheMainWindowAndKeepEveryKey() throws Exception {
        Gui.click(Interfata.f, "Settings");
        assertTrue(Interfata.settings.isShowing());
        assertFalse(Interfata.f.isEnabled());

        assertNull(load(good));
        File saved = dir.newFile();
        assertNull(Interfata.settings.save(saved));
        Properties back = new Properties();
        FileInputStream in = new FileInputStream(saved);
        back.load(in);
        in.close();
        // The 23 keys loaded (15 fields, MON, CONC and six table cells for I = 2) come back
        // unchanged after the save, so none is lost or added.
        assertEquals(good, back);

        Gui.click(Interfata.settings, "Close");
        assertFalse(Interfata.settings.isShowing());
        assertTrue(Interfata.f.isEnabled());
    }

    @Test
    public void aBadSettingIsShownAndNothingStarts() throws Exception {
        Properties bad = (Properties) good.clone();
        // Weight Low must be below 0, so 0.5 makes Start show a warning instead of training.
        bad.setProperty("WLOW", "0.5");
        load(bad);
        Runga before = Interfata.training;
        // Clicked without waiting for the modal warning, which the next step polls for.
        Gui.click(Interfata.f, "Start");
        Gui.waitFor("the message", new Callable<Boolean>() {
            public Boolean call() {
                return Gui.optionPaneMessage() != null;
            }
        });
        assertEquals("Be sure that Weight Low<0 !", Gui.optionPaneMessage());
        Gui.closeOptionPanes();
        // The same Runga object as before means start returned before making a new one.
        assertTrue(before == Interfata.training);
    }

    @Test
    public void startTrainsAndDrawsPausePausesAndStartTrainsAgain() throws Exception {
        Properties p = (Properties) good.clone();
        // Far more sessions than the test lets the run reach, so the run is still going when Pause
        // is clicked.
        p.setProperty("SESSIONS", "1000000");
        load(p);
        // Runs twice, to show that Start works again once the paused run has ended.
        for (int run = 0; run < 2; run++) {
            Gui.click(Interfata.f, "Start");
            // This is the chart that start drew from the emptied list, so a different Chart2D
            // appearing later means addPoint has redrawn it with new points.
            final Chart2D first = Gui.find(Interfata.f, Chart2D.class, null);
            Gui.waitFor("points on the chart", new Callable<Boolean>() {
                public Boolean call() {
                    return Interfata.points.size() >= 3 && Gui.find(Interfata.f, Chart2D.class, null) != first;
                }
            });
            Gui.click(Interfata.f, "Pause");
            Interfata.training.join(60000);
            assertFalse(Interfata.training.isAlive());
            // A last generation below SESSIONS shows that the run stopped before reaching its end.
            double lastGeneration = Interfata.points.get(Interfata.points.size() - 1)[0];
            assertTrue(lastGeneration < 1000000);
        }
        assertTrue(new File(p.getProperty("rpath"), "evolution.ite").isFile());
    }

    @Test
    public void aboutOpens() throws Exception {
        Gui.click(Interfata.f, "About");
        Interfata.About about = null;
        for (Window w : Window.getWindows())
            if (w instanceof Interfata.About && w.isShowing()) about = (Interfata.About) w;
        assertNotNull(about);
        boolean noOp = false;
        for (WindowListener l : about.getWindowListeners())
            noOp |= l instanceof NoOpWindowClose;
        assertTrue(noOp);
        // Closing through WINDOW_CLOSING hides the dialog, since its close operation is
        // DISPOSE_ON_CLOSE.
        about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
        assertFalse(about.isShowing());
    }
}
