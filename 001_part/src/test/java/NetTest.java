/*
 * Checks, by calling the trainer's static methods, the codes data loading returns, how rows are
 * normalised and restored, how monotony breaks are counted and how specimens sort. Each test that
 * loads data first passes GA.readCfg a config written into its own temporary folder, then loads
 * before it normalises, evaluates or counts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules training rests on: loading the data, normalising it, penalties and ordering. */
public class NetTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void loadDataReturnCodes() throws Exception {
        File root = dir.getRoot();
        GA.readCfg(TrainerFiles.write(root));
        TrainerFiles.write(new File(root, "four.dat"), "1 2 3 4\n5 6 7 8");
        TrainerFiles.write(new File(root, "one.dat"), "1 2 3");
        TrainerFiles.write(new File(root, "bad.dat"), "1 2 3\n4 x 6");
        String train = new File(root, "train.dat").getPath();
        // Expected codes: 1 when both files load, 10 when the column counts differ (four.dat has
        // four), 20 when a file has fewer than two lines, and 100 when a file is missing or holds
        // a value that is not a number.
        assertEquals(1, MLP.loadData(train, new File(root, "all.dat").getPath()));
        assertEquals(10, MLP.loadData(train, new File(root, "four.dat").getPath()));
        assertEquals(20, MLP.loadData(new File(root, "one.dat").getPath(), new File(root, "one.dat").getPath()));
        assertEquals(100, MLP.loadData(new File(root, "none.dat").getPath(), train));
        assertEquals(100, MLP.loadData(train, new File(root, "bad.dat").getPath()));
    }

    @Test
    public void normalizeThenDenormalizeGivesTheOutputBack() throws Exception {
        File root = dir.getRoot();
        GA.readCfg(TrainerFiles.write(root));
        // the output column spans 1 to 1000, so it is read in log scale
        TrainerFiles.write(new File(root, "log.dat"), "1 2 1\n2 3 1000\n3 4 20");
        String log = new File(root, "log.dat").getPath();
        assertEquals(1, MLP.loadData(log, log));
        for (double y : new double[] {1, 20, 1000}) {
            // normalize takes a whole row, inputs then output, so index 2 is the output;
            // denormalize takes the outputs alone.
            double n = MLP.normalize(new double[] {2, 3, y})[2];
            assertEquals(y, MLP.denormalize(new double[] {n})[0], y * 1e-7);
        }
        // Input 0 spans 1 to 3, so 2 gives (2 − 1)/(3 − 1) = 0.5, a linear reading.
        assertEquals(0.5, MLP.normalize(new double[] {2, 3, 20})[0], 1e-12);
    }

    @Test
    public void columnsThatCannotBeReadInLogScaleOrSpreadStayFinite() throws Exception {
        File root = dir.getRoot();
        GA.readCfg(TrainerFiles.write(root));
        // input 0 spans -1 to 100 with no zero; input 1 is always 5
        TrainerFiles.write(new File(root, "odd.dat"), "-1 5 2\n100 5 4\n50 5 3");
        String odd = new File(root, "odd.dat").getPath();
        assertEquals(1, MLP.loadData(odd, odd));
        // 100 is input 0's largest value, so it gives 1 despite the negative minimum; the constant
        // input 1 gives 0 instead of 0/0; 4 is the largest output, so it gives 1.
        assertArrayEquals(new double[] {1, 0, 1}, MLP.normalize(new double[] {100, 5, 4}), 1e-12);
        // A NaN error would fail both comparisons.
        double error = MLP.evalOfSpecimen(new double[13], 2, 0)[0];
        assertTrue("MSE " + error, error > 0 && error < 1);
    }

    @Test
    public void penaltiesCountPathsAgainstTheGivenMonotony() throws Exception {
        Properties p = TrainerFiles.write(dir.getRoot());
        p.setProperty("J", "1");
        p.setProperty("mc_0_1", "-1");
        GA.readCfg(p);
        MLP.loadData(p.getProperty("datafileT"), p.getProperty("datafileALL"));
        // both inputs raise the output, but input 1 is said to lower it
        MLP.wIJ = new double[][] {{1}, {1}, {0}};
        // Each path's sign is the product of its two weights: both inputs give 1·1 = +1, against
        // the −1 given for input 1.
        MLP.wJK = new double[][] {{1}, {0}};
        // one monotony break; with any break every given concavity relation counts as broken
        assertArrayEquals(new double[] {1, 1}, Phenomenology.calcPce(), 0);

        MLP.wIJ = new double[][] {{1}, {-1}, {0}};
        assertEquals(0, Phenomenology.calcPce()[0], 0);
        // Now input 0 gives 1·(−1) = −1 and input 1 gives (−1)·(−1) = +1, and the expected 2
        // counts both paths as contrary.
        MLP.wJK = new double[][] {{-1}, {0}};
        assertEquals(2, Phenomenology.calcPce()[0], 0);
    }

    @Test
    public void specimensSortByRisingCriteria() {
        Specimen[] pop = new Specimen[3];
        double[] criteria = {0.3, 0.1, 0.2};
        for (int i = 0; i < 3; i++) {
            pop[i] = new Specimen(new double[] {i});
            pop[i].setCriteria(criteria[i]);
        }
        Arrays.sort(pop);
        // Criteria 0.1, 0.2 and 0.3 belong to specimens 1, 2 and 0.
        assertArrayEquals(new double[] {1, 2, 0},
            new double[] {pop[0].getPhenAt(0), pop[1].getPhenAt(0), pop[2].getPhenAt(0)}, 0);
        assertEquals(0, pop[0].compareTo(new Specimen(pop[0])));
    }
}
