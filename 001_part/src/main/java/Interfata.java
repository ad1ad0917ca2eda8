/*
 * Builds the Swing main window of a training program: a chart of AARE per shown generation, with
 * Settings, Start, Pause and About buttons below it. Start reads the Properties from the Settings
 * dialog and checks them with Validation.testParam. If no message comes back, it starts a Runga on
 * a thread of its own. That thread passes points to addPoint, which stores them in the shared
 * synchronized list and queues showChart on the Swing thread to redraw from a snapshot. The
 * Settings dialog is made once and kept, so its fields hold their values between openings; it also
 * loads and saves them as a properties file.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import net.sourceforge.chart2d.Dataset;

/** Fereastra principala: graficul antrenarii, setarile, pornirea, pauza si About.
 */
public class Interfata
{
    /** The main frame. */
    static JFrame f;

    /** The settings that Start trains with. */
    static Settings settings;

    /** The training started last. */
    static Runga training;

    /** The points {generation, criteria, AARE, penalty} of the training started last. */
    static final List<double[]> points = Collections.synchronizedList(new ArrayList<double[]>());

    /**
     * Stays null until the constructor runs, and showChart returns early while it is null, so
     * points added with no window open (as by a training run from a test) are only stored.
     */
    private static JPanel chartPanel;

    /**
     * Builds the window on the Swing event thread, since Swing components are meant to be created
     * and changed only there.
     */
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Interfata();
            }
        });
    }

    Interfata()
    {
        f = new JFrame("MONMLP - Network Training");
        // Closing the frame does nothing by itself; the ExitOnWindowClose listener added next is
        // what reacts to the close box.
        f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        f.addWindowListener(new ExitOnWindowClose(this));
        // Made once here and reused by every Settings click and every Start, so values typed into
        // it persist after the dialog is hidden.
        settings = new Settings();

        chartPanel = new JPanel(new BorderLayout());
        // Draws a chart before any training, from the empty points list, so the window opens with
        // a chart in its centre.
        showChart();

        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(button("Settings", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is not modal, so the main frame is disabled to keep Start and Pause
                // out of reach while settings are edited; InterfataTest expects the frame to be
                // enabled again once Settings closes.
                f.setEnabled(false);
                settings.setVisible(true);
            }
        }));
        buttons.add(button("Start", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start();
            }
        }));
        buttons.add(button("Pause", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GA.setPause(true);
            }
        }));
        buttons.add(button("About", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new non-modal About dialog is made on each click, so several can be open at
                // once.
                new About().setVisible(true);
            }
        }));

        f.getContentPane().add(chartPanel, BorderLayout.CENTER);
        f.getContentPane().add(buttons, BorderLayout.SOUTH);
        f.setSize(640, 420);
        f.setVisible(true);
    }

    private static JButton button(String text, ActionListener action)
    {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    /** Validates the settings, then trains on them on a thread of its own. */
    static void start()
    {
        // Start does nothing while the last training thread is still alive; once that thread has
        // ended a new run may start, as InterfataTest does twice in a row.
        if (training != null && training.isAlive())
            return;
        Properties p = settings.properties();
        // An empty string means the checks passed; any other text is shown as a warning and
        // nothing starts, so training still refers to the previous run.
        String msg = Validation.testParam(p);
        if (msg.length() > 0) {
            JOptionPane.showMessageDialog(f, msg, "Settings", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The old run's points are dropped and the chart is redrawn empty before the new thread
        // exists, so no point the new run adds can be wiped by this clear.
        points.clear();
        showChart();
        GA.setPause(false);
        // properties() builds a new Properties object on each call, so later edits in the dialog
        // do not change the object this run was given.
        training = new Runga(p);
        training.start();
    }

    /** Called by GA from the training thread at each shown generation. */
    public static void addPoint(double[] d)
    {
        // Copies the array, so the caller may reuse or change its own array after this returns
        // without altering the stored point.
        points.add(d.clone());
        // This runs on the training thread, so the redraw is queued on the Swing thread rather
        // than touching components here; each queued redraw shows the points stored by the time it
        // runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showChart();
            }
        });
    }

    /** Draws the AARE, in percent, of every point so far. */
    private static void showChart()
    {
        if (chartPanel == null)
            return;
        // Copies the synchronized list into an array in one locked call, so points added meanwhile
        // by the training thread cannot disturb the loop below.
        double[][] shown = points.toArray(new double[0][]);
        String[] labels = new String[shown.length];
        Dataset dataset = new Dataset(1, shown.length, 1);
        for (int i = 0; i < shown.length; i++) {
            // Each point becomes one category: the label is the generation cut to a whole number
            // and the value is AARE times 100, so a point {30, c, 0.042, p} gives label "30" and
            // value 4.2.
            labels[i] = String.valueOf((int) shown[i][0]);
            dataset.set(0, i, 0, (float) (100 * shown[i][2]));
        }
        // The old chart is replaced by a new component from Graphics.getChart2D rather than
        // updated, so each redraw yields a different Chart2D, which InterfataTest uses to see that
        // points arrived; revalidate and repaint lay out and draw it.
        chartPanel.removeAll();
        chartPanel.add(Graphics.getChart2D(labels, dataset), BorderLayout.CENTER);
        chartPanel.revalidate();
        chartPanel.repaint();
    }

    /** Fereastra About. */
    static class About extends JDialog
    {
        About()
        {
            // Owned by the main frame and not modal, so the frame stays usable while About shows;
            // it is disposed on close, since each click makes a new one.
            super(f, "About", false);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            addWindowListener(new NoOpWindowClose(this));
            getContentPane().add(new JLabel("<html><center>MONMLP, Version 4.0<br>"
                + "A multilayer perceptron trained by a genetic algorithm,<br>"
                + "with monotony and concavity information.</center></html>", JLabel.CENTER));
            setSize(380, 140);
            setLocationRelativeTo(f);
        }
    }

    /** Fereastra de editare a setarilor: every key GA.readCfg reads, kept as a .cfg file. */
    static class Settings extends JDialog
    {
        /** The keys with one value each, their labels and their first values. */
        private static final String[][] KEYS = {
            {"datafileT", "Training file", ""},
            {"datafileALL", "All data file", ""},
            {"rpath", "Results path", ""},
            {"SESSIONS", "SESSIONS", "50000"},
            {"EPOCHS2SHOW", "Epochs to show", "100"},
            {"EPOCHS2SAVE", "Epochs to save", "5000"},
            {"I", "Inputs (I)", "2"},
            {"J", "Hidden units (J)", "1"},
            {"K", "Outputs (K)", "1"},
            {"outindex", "Output index", "1"},
            {"MAXPOP", "Population size", "20"},
            {"CROSSPROB", "Crossover porba.", "0.5"},
            {"MUTPROB", "Mutation porba.", "0.03"},
            {"WLOW", "Weight Low", "-1.0"},
            {"WHIGH", "Weight High", "1.0"},
        };

        /**
         * Maps each key of KEYS (rows of key, label and first text) to its field; the linked map
         * keeps KEYS order for the form, for properties() and for load().
         */
        private final Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
        private final JCheckBox mon = new JCheckBox("Monotony (MON)", true);
        private final JCheckBox conc = new JCheckBox("Concavity (CONC)", true);
        /** Row 0 monotony, row 1 concavity, one column per input: -1, 0 or 1. */
        private final DefaultTableModel monConc = new DefaultTableModel(2, 0);
        /** The point the concavity is tested at, one value per input. */
        private final DefaultTableModel point = new DefaultTableModel(1, 0);

        Settings()
        {
            super(f, "Settings", false);
            // Hidden rather than disposed on close, so the one Settings object keeps its values;
            // EnableOnWindowClose is the listener that reacts to closing.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            addWindowListener(new EnableOnWindowClose(this));

            // Two columns of label and field, with as many rows as needed.
            JPanel form = new JPanel(new GridLayout(0, 2, 4, 2));
            for (int i = 0; i < KEYS.length; i++) {
                JTextField field = new JTextField(KEYS[i][2], 20);
                field.setName(KEYS[i][0]);
                fields.put(KEYS[i][0], field);
                form.add(new JLabel(KEYS[i][1]));
                form.add(field);
            }
            form.add(mon);
            form.add(conc);
            // Any edit of the Inputs field resizes both tables, one character at a time; text that
            // is not yet a whole number, such as an empty field while retyping, leaves them as
            // they are.
            fields.get("I").getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { fitTablesToI(); }
                public void removeUpdate(DocumentEvent e) { fitTablesToI(); }
                public void changedUpdate(DocumentEvent e) { fitTablesToI(); }
            });
            // Sizes the tables once for the first value of I, 2, since no edit has fired yet.
            fitTablesToI();

            JPanel tables = new JPanel(new GridLayout(0, 1));
            tables.add(titled("Mon&Conc Information table (row 1 monotony, row 2 concavity: -1, 0 or 1)",
                new JTable(monConc)));
            tables.add(titled("Point to test the concavity at (one value per input)", new JTable(point)));

            JPanel buttons = new JPanel(new FlowLayout());
            buttons.add(button("Load...", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser(".");
                    if (chooser.showOpenDialog(Settings.this) == JFileChooser.APPROVE_OPTION)
                        report(load(chooser.getSelectedFile()));
                }
            }));
            buttons.add(button("Save...", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser(".");
                    if (chooser.showSaveDialog(Settings.this) == JFileChooser.APPROVE_OPTION)
                        report(save(chooser.getSelectedFile()));
                }
            }));
            buttons.add(button("Close", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Closes through the same WINDOW_CLOSING event as the title bar's close box,
                    // so both the hide and the window listener run.
                    dispatchEvent(new WindowEvent(Settings.this, WindowEvent.WINDOW_CLOSING));
                }
            }));

            getContentPane().add(form, BorderLayout.NORTH);
            getContentPane().add(tables, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            // pack sizes the dialog from the form and the tables as they stand now, with two
            // columns each.
            pack();
            setLocationRelativeTo(f);
        }

        private static JComponent titled(String title, JTable table)
        {
            // Commits a cell that is being edited when focus leaves the table, so a value typed
            // into a cell is kept when Save or Close is clicked next.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            // Leaves room for one row more than the table holds: three row heights for the two-row
            // table and two for the one-row table.
            table.setPreferredScrollableViewportSize(
                new Dimension(400, table.getRowHeight() * (table.getRowCount() + 1)));
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel(title), BorderLayout.NORTH);
            panel.add(new JScrollPane(table), BorderLayout.CENTER);
            return panel;
        }

        private void report(String problem)
        {
            // null means the load or save worked, so no message is shown.
            if (problem != null)
                JOptionPane.showMessageDialog(this, problem, "Settings", JOptionPane.ERROR_MESSAGE);
        }

        /** Gives both tables one column per input while I holds a whole number. */
        private void fitTablesToI()
        {
            int inputs;
            try {
                inputs = Integer.parseInt(fields.get("I").getText().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // Negative numbers leave the tables unchanged; 0 empties both.
            if (inputs < 0)
                return;
            // setColumnCount keeps the cells of the columns that remain and drops the rest, so
            // going from 3 inputs to 1 drops columns 1 and 2, and going from 2 to 3 adds an empty
            // column 2.
            monConc.setColumnCount(inputs);
            point.setColumnCount(inputs);
            for (int j = 0; j < inputs; j++) {
                for (int row = 0; row < 2; row++)
                    if (monConc.getValueAt(row, j) == null)
                        monConc.setValueAt("0", row, j);
                if (point.getValueAt(0, j) == null)
                    point.setValueAt("0", 0, j);
            }
        }

        /** The settings as GA.readCfg reads them. */
        Properties properties()
        {
            Properties p = new Properties();
            // Every value is trimmed, so spaces typed around a number do not reach Validation or
            // the training.
            for (Map.Entry<String, JTextField> e : fields.entrySet())
                p.setProperty(e.getKey(), e.getValue().getText().trim());
            p.setProperty("MON", String.valueOf(mon.isSelected()));
            p.setProperty("CONC", String.valueOf(conc.isSelected()));
            // One key per column and row: mc_0_j holds the monotony and mc_1_j the concavity of
            // input j, and point_j its test point; with I = 2 this adds mc_0_0, mc_0_1, mc_1_0,
            // mc_1_1, point_0 and point_1.
            for (int j = 0; j < monConc.getColumnCount(); j++) {
                p.setProperty("mc_0_" + j, String.valueOf(monConc.getValueAt(0, j)).trim());
                p.setProperty("mc_1_" + j, String.valueOf(monConc.getValueAt(1, j)).trim());
                p.setProperty("point_" + j, String.valueOf(point.getValueAt(0, j)).trim());
            }
            return p;
        }

        /** Shows the settings of a .cfg file; returns what went wrong, or null. */
        String load(File file)
        {
            Properties p = new Properties();
            // On a read failure the method returns before any field changes, so the form keeps its
            // former values.
            try {
                InputStream in = new FileInputStream(file);
                try {
                    p.load(in);
                } finally {
                    // Closed in finally, so the file is released even when reading throws.
                    in.close();
                }
            } catch (IOException e) {
                return "Could not read " + file + ": " + e.getMessage();
            }
            for (Map.Entry<String, JTextField> e : fields.entrySet())
                e.getValue().setText(p.getProperty(e.getKey(), ""));
            // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
            // unchecks the box.
            mon.setSelected(Boolean.valueOf(p.getProperty("MON")).booleanValue());
            conc.setSelected(Boolean.valueOf(p.getProperty("CONC")).booleanValue());
            // Table cells missing from the file become "0".
            for (int j = 0; j < monConc.getColumnCount(); j++) {
                monConc.setValueAt(p.getProperty("mc_0_" + j, "0"), 0, j);
                monConc.setValueAt(p.getProperty("mc_1_" + j, "0"), 1, j);
                point.setValueAt(p.getProperty("point_" + j, "0"), 0, j);
            }
            return null;
        }

        /** Writes the settings to a .cfg file; returns what went wrong, or null. */
        String save(File file)
        {
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // store writes the comment and a time stamp as comment lines, which
                    // Properties.load skips, followed by every key of properties().
                    properties().store(out, "MONMLP settings");
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // The message names the file and the I/O error's text; report shows it to the
                // user.
                return "Could not write " + file + ": " + e.getMessage();
            }
            return null;
        }
    }
}
