/*
 * Test helpers that find components by type and button text, run code on the Swing event thread,
 * poll a condition there, and click buttons without blocking when a click opens a modal dialog.
 * The GUI tests call needDisplay first, so on a headless machine they are skipped rather than
 * failed.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;

/** Finds and drives the windows of the program on a real display (Xvfb in CI). */
class Gui {

    static void needDisplay() {
        // Marks the test as skipped, not failed, when AWT reports no display.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    }

    /**
     * Checks the condition on the Swing thread every 50 ms and fails, naming what was awaited,
     * once 60 seconds have passed.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!onEdt(condition)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static <T> T onEdt(final Callable<T> call) throws Exception {
        // One-element arrays carry the result and the exception out of the anonymous Runnable; an
        // exception from call is thrown again on the calling thread.
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** Clicks later on the Swing thread, since a click may open a modal dialog. */
    static void click(Container in, final String text) throws Exception {
        final AbstractButton button = find(in, AbstractButton.class, text);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // The empty task is queued after the click, so once it has run the click's handler has run
        // too; a modal dialog opened by the click runs its own event loop, which still serves this
        // task, so the caller is not blocked.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    static <T extends Component> T find(Container in, Class<T> type, String text) {
        // Searches depth first over child components in order: with null text the first component
        // of the type matches, otherwise only a button whose text equals the given text.
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && (text == null
                    || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The message of the option pane showing now, or null. */
    static String optionPaneMessage() {
        for (Window w : Window.getWindows()) {
            // Looks only in showing windows, so dialogs that are closed but not yet collected are
            // not reported.
            JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, null) : null;
            if (pane != null) return String.valueOf(pane.getMessage());
        }
        return null;
    }

    static void closeOptionPanes() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && find(w, JOptionPane.class, null) != null) w.dispose();
                return null;
            }
        });
    }
}
