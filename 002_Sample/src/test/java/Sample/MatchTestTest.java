/*
 * Runs MatchTest.main with System.out captured and reads the printed matrix: a header of column
 * names, then rows that each begin with a name. Checks the size of the matrix, and that for six
 * row names the highest score lies under the expected column.
 */
package Sample;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs MatchTest on the example ontologies (the working folder is examples/). */
public class MatchTestTest {

    @Test
    public void printsMatrixWhoseBestScoresAreTheMostAlikeNames() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            MatchTest.main(new String[0]);
        } finally {
            // Restored in finally, so a failure in main still gives the console back.
            System.setOut(console);
        }
        String[] lines = printed.toString("UTF-8").split("\\R");
        // Header names may contain single spaces, as "Time Zone" does, so the header is split on
        // runs of two or more spaces.
        String[] columns = lines[0].trim().split("\\s{2,}");
        assertEquals("Date", columns[0]);
        assertEquals(8, columns.length);
        assertEquals(10, lines.length);

        String[][] expectedBest = {{"day", "Day"}, {"month", "Month"}, {"year", "Year"},
            {"hours", "Hour"}, {"minutes", "Minute"}, {"timezone", "Time Zone"}};
        for (String[] pair : expectedBest) {
            String row = null;
            for (String line : lines)
                if (line.startsWith(pair[0] + " ")) row = line;
            // Cutting the row at the offset where the first header name begins drops the row name,
            // leaving one number per column.
            String[] cells = row.substring(lines[0].indexOf(columns[0])).trim().split("\\s+");
            int best = 0;
            // The strict greater-than keeps the earlier column on a tie.
            for (int i = 1; i < cells.length; i++)
                if (Double.parseDouble(cells[i]) > Double.parseDouble(cells[best])) best = i;
            assertEquals(pair[0], pair[1], columns[best]);
        }
    }
}
