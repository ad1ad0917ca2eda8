/*
 * Drives list.jsp, TableField's query helpers and update.jsp against a test database. Before each
 * test the database is reset and seeded with rows 5 (likes 0) and 6 (likes 1), and a new session
 * is opened. Output is compared as exact HTML or strings, so order and spacing matter.
 */
package cmu.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** list.jsp, TableField's helpers and the genericUpdate tag of update.jsp. */
public class ListsIT {

    @Before
    public void setUp() throws Exception {
        SurveySite.resetDatabase();
        SurveySite.newSession();
        SurveySite.sql("INSERT INTO tblsurvey (id, name, likes) VALUES (5, 'Zed', 0), (6, 'Amy', 1)");
    }

    @Test
    public void theListPageShowsLinksSelectedOptionsAndSortedNames() throws Exception {
        String page = SurveySite.get("list.jsp").body;
        // The links follow id order.
        assertTrue(page.contains("<li><a href=\"survey.jsp?id=5 \">Zed</a></li><li><a href=\"survey.jsp?id=6 \">Amy</a></li>"));
        assertTrue(page.contains("<option value=\"5\">Zed</option><option value=\"6\" selected >Amy</option>"));
        // This list is sorted by name, not by id, so the two names swap places.
        assertTrue(page.contains("<div id=\"names\">Amy<br>Zed<br></div>"));
        assertTrue(page.contains("<p id=\"saved\"><a href=\"survey.jsp?id=5 \">Zed</a>, <a href=\"survey.jsp?id=6 \">Amy</a></p>"));
    }

    @Test
    public void tableFieldHelpers() throws Exception {
        String db = SurveySite.DATABASE;
        // The arguments are table, field, where clause and database, then the text put before and
        // after each value; only row 6 has likes=1.
        assertEquals("[Amy]", TableField.getTableField("tblsurvey", "name", "likes=1", db, "[", "]"));
        // The values come back ordered by name, each followed by the separator.
        assertEquals("Amy|Zed|", TableField.getTableField("tblsurvey", "name", null, "name", db, null, "|"));
        assertEquals("", TableField.getTableField("tblsurvey", "name", "EMPTY", db));
        // Each row gives one single-column vector.
        assertEquals(Arrays.asList(new Vector<String>(Arrays.asList("Amy")), new Vector<String>(Arrays.asList("Zed"))),
            TableField.getPlainTableFieldsVectorOfVectors("tblsurvey", "name", null, "name", db));
        assertEquals(Arrays.asList("Zed"), TableField.getPlainTableFieldsVector("tblsurvey", "name", "id=5", db));
        // The columns of the matching row come back flattened, as strings.
        assertEquals(Arrays.asList("6", "Amy"), TableField.doQueryGetVector("SELECT id, name FROM tblsurvey WHERE likes=1", db));
        // each helper closes the connection it opened
        assertFalse(DatabaseConnection.databasesOpen.containsKey(db));
    }

    @Test
    public void genericUpdateAloneSavesIntoTheSessionTable() throws Exception {
        // numberKey_id makes id the key: the first post with 9 adds a row, and the second post
        // with 9 updates it.
        SurveySite.Page page = SurveySite.post("update.jsp", "numberKey_id", "9", "string_name", "Kim", "submit", "Save");
        assertTrue(page.body.contains("<p id=\"dbMessage\">The new record was added.</p>"));
        page = SurveySite.post("update.jsp", "numberKey_id", "9", "string_name", "Lee", "submit", "Save");
        assertTrue(page.body.contains("<p id=\"dbMessage\">The record was updated.</p>"));
        assertEquals("Lee", SurveySite.sql("SELECT name FROM tblsurvey WHERE id=9"));

        // the where clause is the page's, never the request's
        SurveySite.post("update.jsp", "numberKey_id", "10", "string_name", "Max", "queryWhere", "id=5", "submit", "Save");
        // Row 5 keeping its name shows that the posted id=5 changed nothing.
        assertEquals("Max", SurveySite.sql("SELECT name FROM tblsurvey WHERE id=10"));
        assertEquals("Zed", SurveySite.sql("SELECT name FROM tblsurvey WHERE id=5"));
    }
}
