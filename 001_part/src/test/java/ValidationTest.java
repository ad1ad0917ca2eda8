/*
 * Gives Validation.testParam copies of a good config, each with one setting broken, and expects
 * the message for that setting; the good config itself must give the empty string. Each case
 * clones the good config, so a broken setting never reaches the next case.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidationTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void eachKindOfBadSettingHasItsMessage() throws Exception {
        Properties good = TrainerFiles.write(dir.getRoot());
        // three.dat has four columns, so its column count differs from the training file's;
        // one.dat has a single line.
        TrainerFiles.write(new File(dir.getRoot(), "three.dat"), "1 2 3 4\n5 6 7 8");
        TrainerFiles.write(new File(dir.getRoot(), "one.dat"), "1 2 3");
        // Each row is a key, a bad value and the expected message; 31 exceeds the sessions, and
        // "many" cannot be read as a number.
        String[][] cases = {
            {"datafileT", "", "You should specify a training file!"},
            {"datafileALL", "", "You should specify a all data file!"},
            {"datafileALL", new File(dir.getRoot(), "three.dat").getPath(),
                "The training and all data files have not the same number of columns!"},
            {"datafileT", new File(dir.getRoot(), "one.dat").getPath(),
                "The training and all data files are corupted or have not at least two lines!"},
            {"datafileT", new File(dir.getRoot(), "missing.dat").getPath(),
                "The training or all data files are not in the MONMLP format or are corupted!"},
            {"rpath", "", "You should specify a results path!"},
            {"EPOCHS2SHOW", "31", "Be sure that 1<=Epochs to show<=SESSIONS !"},
            {"EPOCHS2SAVE", "0", "Be sure that 1<=Epochs to save<=SESSIONS !"},
            {"CROSSPROB", "1.5", "Be sure that 0<Crossover porba.<1"},
            {"MUTPROB", "-0.1", "Be sure that 0<Mutation porba.<1 !"},
            {"WLOW", "0", "Be sure that Weight Low<0 !"},
            {"WHIGH", "-1", "Be sure that Weight High>0 !"},
            {"mc_1_1", "2", "Be sure that in Mon&Conc Information table, are only -1 or 0 or 1 values !"},
            {"SESSIONS", "many", "Error when reading from the cfg file"},
        };
        for (String[] c : cases) {
            Properties p = (Properties) good.clone();
            p.setProperty(c[0], c[1]);
            // The key and value label the failing case.
            assertEquals(c[0] + "=" + c[1], c[2], Validation.testParam(p));
        }
        assertEquals("", Validation.testParam(good));
    }
}
