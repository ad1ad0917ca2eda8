/*
 * Tests TimeZoneQuestion without a server. The first test captures System.out while main runs and
 * restores it in a finally block. It then expects one line per zone, each with the current 12-hour
 * time. The second test checks that a 1-based place in the list converts to the zone ID, which is
 * the shown text before " (".
 */
package cmu.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;

public class TimeZoneQuestionTest {

    @Test
    public void mainPrintsEveryZoneWithItsCurrentTime() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush and UTF-8 keep all printed text readable from the byte buffer afterwards.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            TimeZoneQuestion.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // \R splits on any kind of line break.
        String[] lines = printed.toString("UTF-8").split("\\R");
        assertEquals(TimeZoneQuestion.timeZoneIDStrings.size(), lines.length);
        assertTrue(lines[0], lines[0].matches("EST \\(\\d{1,2}:\\d\\d [ap]m\\)"));
        assertTrue(lines[3], lines[3].startsWith("PST ("));
    }

    @Test
    public void theChosenPlaceInTheListIsStoredAsThatZonesID() {
        Vector shown = TimeZoneQuestion.getTimeZoneStrings();
        assertEquals("EST", TimeZoneQuestion.convertHTTPRequestStringToSQL("1"));
        assertEquals("PST", TimeZoneQuestion.convertHTTPRequestStringToSQL("4"));
        String last = (String) shown.get(shown.size() - 1);
        // The last shown entry, cut at " (", must equal the conversion of its place, which is the
        // list's size.
        assertEquals(last.substring(0, last.indexOf(" (")),
            TimeZoneQuestion.convertHTTPRequestStringToSQL(String.valueOf(shown.size())));
    }
}
