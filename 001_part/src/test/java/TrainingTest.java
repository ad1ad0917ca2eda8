/*
 * Runs the whole training through GA.run on the config TrainerFiles writes. It then checks what
 * the run leaves behind: res/evolution.ite, the weight and prediction files, and the points added
 * to the static Interfata.points. Several runs share one folder, so each check reads what the
 * latest run wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrainingTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void runWritesEvolutionWeightsAndPredictionsAndPlotsEachShownGeneration() throws Exception {
        Properties p = TrainerFiles.write(dir.getRoot());
        assertEquals("", Validation.testParam(p));

        // points is static, so points from earlier runs would spoil the count.
        Interfata.points.clear();
        GA.run(p);

        File res = new File(dir.getRoot(), "res");
        // generations 1, 5, 10, ... 30 are shown
        BufferedReader evolution = new BufferedReader(new FileReader(new File(res, "evolution.ite")));
        int lines = 0;
        String last = null;
        for (String line = evolution.readLine(); line != null; line = evolution.readLine()) {
            lines++;
            last = line;
        }
        evolution.close();
        // Generation 1 and each multiple of 5 up to 30 make seven lines.
        assertEquals(7, lines);
        assertTrue(last.startsWith("30\t"));
        assertEquals(7, Interfata.points.size());
        assertEquals(30.0, Interfata.points.get(6)[0], 0);
        // Each point holds the generation at index 0 and the AARE at index 2.
        double aare = Interfata.points.get(6)[2];
        assertTrue("AARE " + aare, aare > 0 && aare < 1);

        for (int generation = 10; generation <= 30; generation += 10) {
            assertTrue(new File(res, generation + "weight.w").isFile());
            BufferedReader prt = new BufferedReader(new FileReader(new File(res, generation + "pre.prt")));
            int rows = 0;
            while (prt.readLine() != null) rows++;
            prt.close();
            assertEquals(40, rows);
        }
    }

    /**
     * The timeout turns a run that never ends on an odd or single-specimen population into a
     * failure.
     */
    @Test(timeout = 20000)
    public void oddAndSingleSpecimenPopulationsTrain() throws Exception {
        Properties p = TrainerFiles.write(dir.getRoot());
        File evolution = new File(dir.getRoot(), "res/evolution.ite");
        p.setProperty("MAXPOP", "9");
        GA.run(p);
        assertTrue(new String(Files.readAllBytes(evolution.toPath())).contains("\n30\t"));
        // one specimen is converged at once, so the run ends after its first generation
        p.setProperty("MAXPOP", "1");
        GA.run(p);
        assertTrue(new String(Files.readAllBytes(evolution.toPath())).startsWith("1\t"));
        // A single line shows that the second run replaced the file rather than appending to it.
        assertEquals(1, Files.readAllLines(evolution.toPath()).size());
    }

    @Test
    public void aSecondRunCountsContraryPathsByItsOwnMonotony() throws Exception {
        Properties p = TrainerFiles.write(dir.getRoot());
        GA.run(p);
        // the second run says the output falls with input 0
        p.setProperty("mc_0_0", "-1");
        GA.run(p);
        // Thirteen weights of 1; the count of 3 holds only if the second run's mc_0_0 = −1
        // replaced what the first run read.
        double[] positive = new double[13];
        Arrays.fill(positive, 1);
        // all three paths from input 0 raise the output
        assertEquals(3, MLP.evalOfSpecimen(positive, 2, 0)[2], 0);
    }
}
