/*
 * Writes one generated 40-line data set as both the training file and the all data file, makes a
 * results folder, and returns settings that ValidationTest shows Validation.testParam accepts.
 * Other tests clone these settings and change single keys. Also writes a text file as UTF-8 and
 * stores a properties file.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/** Writes a small data set and the settings to train on it. */
class TrainerFiles {

    /**
     * Two inputs and one output that grows with both, 40 lines; writes train.dat, all.dat and a
     * results folder into dir and returns settings for them.
     */
    static Properties write(File dir) throws IOException {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // 7 and 13 share no factor with 40, so as i runs from 0 to 39, a and b each take every
            // value 1.0, 1.1 … 4.9 exactly once, in different orders; i = 1 gives a = 1.7 and b =
            // 2.3.
            double a = 1 + (i * 7 % 40) / 10.0;
            double b = 1 + (i * 13 % 40) / 10.0;
            if (i > 0) data.append('\n');
            // Inputs are separated by a space and the output by a tab, with no newline after the
            // last line; for i = 1 the output is 3.4 + 2.645 = 6.045.
            data.append(a).append(' ').append(b).append('\t').append(2 * a + 0.5 * b * b);
        }
        write(new File(dir, "train.dat"), data.toString());
        write(new File(dir, "all.dat"), data.toString());
        new File(dir, "res").mkdirs();

        Properties p = new Properties();
        p.setProperty("datafileT", new File(dir, "train.dat").getPath());
        p.setProperty("datafileALL", new File(dir, "all.dat").getPath());
        p.setProperty("rpath", new File(dir, "res").getPath());
        // Thirty generations, showing every 5th and saving every 10th, which TrainingTest counts
        // on.
        p.setProperty("SESSIONS", "30");
        p.setProperty("EPOCHS2SHOW", "5");
        p.setProperty("EPOCHS2SAVE", "10");
        p.setProperty("I", "2");
        p.setProperty("J", "3");
        p.setProperty("K", "1");
        p.setProperty("MON", "true");
        p.setProperty("outindex", "1");
        p.setProperty("CONC", "true");
        // Both inputs raise the output (monotony 1); the output is linear in a and quadratic in b,
        // and the table gives concavity 0 for input 0 and 1 for input 1, tested at the point (3,
        // 3).
        p.setProperty("mc_0_0", "1");
        p.setProperty("mc_0_1", "1");
        p.setProperty("mc_1_0", "0");
        p.setProperty("mc_1_1", "1");
        p.setProperty("point_0", "3");
        p.setProperty("point_1", "3");
        p.setProperty("MAXPOP", "10");
        p.setProperty("CROSSPROB", "0.5");
        p.setProperty("MUTPROB", "0.03");
        p.setProperty("WLOW", "-1");
        p.setProperty("WHIGH", "1");
        return p;
    }

    static void write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    static File save(Properties p, File file) throws IOException {
        // Stores the properties with no comment and returns the file, so the call can feed
        // straight into a load.
        OutputStream out = new FileOutputStream(file);
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
        return file;
    }
}
