/*
 * Submits survey.jsp as a browser would and checks the saved row, the page messages, the form
 * shown again, deletion and visit counting. It also checks the served scripts and images, and the
 * results email, which a GreenMail SMTP server catches. Each test starts from a reset database in
 * a new session; answer loads the form for an id and then posts every field, and row reads back
 * the columns it filled, one query each.
 */
package cmu.survey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** survey.jsp: answering, saving, showing again, deleting, counting, timing and emailing. */
public class SurveyFormIT {

    /** The SMTP host web.xml names: this machine, on the SMTP port. */
    @Rule
    public GreenMailRule mail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @Before
    public void setUp() throws Exception {
        SurveySite.resetDatabase();
        SurveySite.newSession();
    }

    /** What a browser with scripts on sends for survey id. */
    static SurveySite.Page answer(String id, String name) throws Exception {
        SurveySite.get("survey.jsp?id=" + id);
        // Each field name carries a type prefix before the column; created is sent as
        // AUTO-GENERATE-DATETIME, and an empty Action saves rather than deletes.
        return SurveySite.post("survey.jsp", "number_timeSpent", "12", "numberKey_id", id,
            "datetime_created", "AUTO-GENERATE-DATETIME", "number_name_timeSpent", "3",
            "string_name", name, "string_comments", "Hi <there>", "password_secret", "pw1",
            "number_likes", "1", "number_color", "2", "number_rating", "3", "number_sport", "2",
            "number_size", "1", "timezone_zone", "4", "Action", "");
    }

    static String[] row(String id) throws Exception {
        String[] columns = {"name", "comments", "secret", "likes", "color", "rating", "sport", "size", "zone",
            "timeSpent", "name_timeSpent"};
        String[] values = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
            values[i] = SurveySite.sql("SELECT " + columns[i] + " FROM tblsurvey WHERE id=?", id);
        return values;
    }

    @Test
    public void aSubmittedFormIsSavedAnnouncedAndEmailed() throws Exception {
        // The apostrophe in the name must survive saving.
        SurveySite.Page page = answer("7", "Ann O'Neil");

        assertTrue(page.body.contains("<p id=\"dbMessage\">The new record was added.</p>"));
        // Comments are stored with their angle brackets as typed, and zone 4 is stored as PST.
        assertArrayEquals(new String[] {"Ann O'Neil", "Hi <there>", "pw1", "1", "2", "3", "2", "1", "PST", "12", "3"},
            row("7"));
        assertNotNull(SurveySite.sql("SELECT created FROM tblsurvey WHERE id=7"));

        // Waits up to ten seconds for one message.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("Survey results", sent.getSubject());
        assertEquals("survey-results@localhost", sent.getAllRecipients()[0].toString());
        // The body pairs a column with its value, separated by a tab.
        assertTrue(GreenMailUtil.getBody(sent).contains("name\tAnn O"));
    }

    @Test
    public void aFormSubmittedAfterALoginIsSavedWithItsTime() throws Exception {
        // login.jsp leaves its connection open, so the survey takes it from the pool
        LoginIT.logIn("admin", "admin", "");
        answer("81", "Ann");
        assertNotNull(SurveySite.sql("SELECT created FROM tblsurvey WHERE id=81"));
    }

    @Test
    public void savedAnswersAreShownAgainAndASecondSubmitUpdates() throws Exception {
        answer("7", "Ann");
        String form = SurveySite.get("survey.jsp?id=7").body;
        // Saved values come back: the comment escaped inside its textarea, the checkbox shown
        // filled and the chosen options marked SELECTED.
        assertTrue(form.contains("name=\"string_name\" value=\"Ann\""));
        assertTrue(form.contains("name=\"string_comments\" class=\"styleform\"  onClick"));
        assertTrue(form.contains(">Hi &lt;there&gt;</textarea>"));
        // the stored password is never sent back
        assertFalse(form.contains("pw1"));
        // The password field shows a fixed placeholder instead of the stored value.
        assertTrue(form.contains("name=\"password_secret\" value=\"sEcuRePaSs8&amp;)(_SoUsersCantSeeIt\""));
        assertTrue(form.contains("name=\"number_likes\" value=\"1\""));
        assertTrue(form.contains("images/CheckboxFilled.gif\" name=\"likes\""));
        assertTrue(form.contains("name=\"number_color\" value=\"2\""));
        assertTrue(form.contains("<select name=\"number_sport\"> <option value=\"1\">Surfing</option>"));
        assertTrue(form.contains("<option value=\"2\" SELECTED >Sailing</option>"));
        assertTrue(form.contains("<option value=\"1\" SELECTED >Small</option>"));
        // the zone is shown as its place in the list: PST is the fourth
        assertTrue(form.contains("name=\"timezone_zone\" value=\"4\""));
        assertTrue(form.contains("<input type=\"radio\" name=\"timezone_zone\" value=\"4\">PST ("));

        // Posting the placeholder as the password keeps pw1, and a created time that is given is
        // stored as it stands.
        SurveySite.Page page = SurveySite.post("survey.jsp", "numberKey_id", "7", "string_name", "Bob",
            "password_secret", PasswordQuestion.DefaultPasswordValue, "number_color", "3",
            "datetime_created", "2024-01-05 10:00:00", "Action", "");
        assertTrue(page.body.contains("<p id=\"dbMessage\">The record was updated.</p>"));
        // Indexes 0, 2 and 4 of row are name, secret and color.
        assertArrayEquals(new String[] {"Bob", "pw1", "3"},
            new String[] {row("7")[0], row("7")[2], row("7")[4]});
        assertEquals("1", SurveySite.sql("SELECT COUNT(*) FROM tblsurvey WHERE created='2024-01-05 10:00:00'"));
    }

    @Test
    public void aSavedTitleWithAnApostropheIsWrittenIntoTheScripts() throws Exception {
        SurveySite.post("survey.jsp", "numberKey_id", "7", "string_mood", "Can't say", "Action", "");
        String form = SurveySite.get("survey.jsp?id=7").body;
        // The title is escaped three ways: &#39; in the HTML link; inside the ClickRadio call
        // written within another script string, \' around the values and &#92;&#39; for the
        // apostrophe; and \' in the plain script check.
        assertTrue(form.contains(">Can&#39;t say</a>"));
        assertTrue(form.contains("ClickRadio(\\'string\\',\\'mood\\',\\'Can&#92;&#39;t say\\');"));
        assertTrue(form.contains(".value=='Can\\'t say') ClickRadio('string','mood','Can\\'t say');"));
        // without scripts the title is sent, as with them
        assertTrue(form.contains("type=\"radio\" name=\"string_mood\" value=\"Can&#39;t say\">"));
    }

    @Test
    public void deleteRemovesOnlyTheRecordOfTheForm() throws Exception {
        answer("7", "Ann");
        answer("8", "Bob");
        assertTrue(SurveySite.get("survey.jsp?id=7").body.contains("confirmDeleteAndSubmit()"));

        // Action Delete removes record 7 only; record 8 stays, so one row is left.
        SurveySite.Page page = SurveySite.post("survey.jsp", "numberKey_id", "7", "string_name", "Ann", "Action", "Delete");
        assertTrue(page.body.contains("The record was deleted."));
        assertEquals("1", SurveySite.sql("SELECT COUNT(*) FROM tblsurvey"));
        // the button of browsers without scripts
        SurveySite.post("survey.jsp", "numberKey_id", "8", "string_name", "Bob", "submitDelete", "Delete", "Action", "");
        assertEquals("0", SurveySite.sql("SELECT COUNT(*) FROM tblsurvey"));
    }

    @Test
    public void eachVisitIsCounted() throws Exception {
        answer("7", "Ann");
        // The count after answering is the base, and each of the two form loads must add exactly
        // one.
        int visits = Integer.parseInt(SurveySite.sql("SELECT visits FROM tblsurvey WHERE id=7"));
        SurveySite.get("survey.jsp?id=7");
        SurveySite.get("survey.jsp?id=7");
        assertEquals(String.valueOf(visits + 2), SurveySite.sql("SELECT visits FROM tblsurvey WHERE id=7"));
    }

    @Test
    public void theScriptsAndImagesThePagesCallAreServed() throws Exception {
        // The two pages are joined so that the overlib call can be found in either one.
        String form = SurveySite.get("survey.jsp?id=7").body + SurveySite.get("members.jsp").body;
        String scripts = SurveySite.get("survey.js").body;
        for (String function : new String[] {"doSubmit", "confirmDeleteAndSubmit", "ClickCheckbox", "ClickRadio",
                "ClearRadio", "getAnObject", "set_elapsed_time", "checkInputForNumbersOnly", "flipTo"})
            assertTrue(function, scripts.contains("function " + function + "("));
        assertTrue(form.contains("overlib('Your <b>first</b> name is enough.', STICKY"));
        assertTrue(SurveySite.get("overlib.js").body.contains("function overlib(text)"));
        String previous = "";
        // Each image must answer 200, start with the GIF8 header and differ from the image before
        // it, so two neighbours served with the same bytes would fail.
        for (String image : new String[] {"blank", "CheckboxEmpty", "CheckboxFilled", "RadioButtonEmpty", "RadioButtonFilled"}) {
            SurveySite.Page gif = SurveySite.get("images/" + image + ".gif");
            assertEquals(image, 200, gif.status);
            assertTrue(image, gif.body.startsWith("GIF8") && !gif.body.equals(previous));
            previous = gif.body;
        }
    }
}
