/*
 * Drives login.jsp, the members page it guards and the admin page over HTTP. The session cookie
 * kept by SurveySite's cookie handler carries a login to later requests. Every test therefore
 * starts from a reset database and a new session. logIn posts the login form with a redir target.
 * SurveySite does not follow redirects, so the tests check the 302 status and its Location header
 * themselves.
 */
package cmu.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

/** login.jsp, the page behind it (members.jsp) and the admin page. */
public class LoginIT {

    /**
     * This absolute URL is both the redir value sent and the Location expected back.
     */
    static final String MEMBERS = SurveySite.URL + "members.jsp";

    @Before
    public void setUp() throws Exception {
        SurveySite.resetDatabase();
        SurveySite.newSession();
    }

    static SurveySite.Page logIn(String user, String password, String redir) throws Exception {
        // The empty Action stands for a plain submit of the form.
        return SurveySite.post("login.jsp", "stringKey_UserID", user, "passwordKey_Password", password,
            "redir", redir, "Action", "");
    }

    @Test
    public void thePageBehindTheLoginSendsToItUntilTheUserLogsIn() throws Exception {
        SurveySite.Page page = SurveySite.get("members.jsp");
        assertEquals(302, page.status);
        // The redir value is the full absolute URL of the page that was asked for.
        assertEquals(SurveySite.URL + "login.jsp?redir=" + MEMBERS, page.location);

        // A wrong password is answered on the login page itself (200) with a message, and with no
        // redirect.
        page = logIn("admin", "wrong", MEMBERS);
        assertEquals(200, page.status);
        assertTrue(page.body.contains("<p id=\"dbMessage\">That login is incorrect.</p>"));

        page = logIn("admin", "admin", MEMBERS);
        assertEquals(302, page.status);
        assertEquals(MEMBERS, page.location);
        page = SurveySite.get("members.jsp");
        assertEquals(200, page.status);
        // Once logged in, the members form comes back filled with the user's own ID.
        assertTrue(page.body.contains("name=\"stringKey_UserID\" value=\"admin\""));
    }

    @Test
    public void aRedirToAnotherServerGoesToTheNextPageInstead() throws Exception {
        // A redir pointing at another host is not followed: the Location is the members page
        // instead.
        SurveySite.Page page = logIn("admin", "admin", "http://elsewhere.example/");
        assertEquals(302, page.status);
        assertEquals(MEMBERS, page.location);
    }

    @Test
    public void signingUpMakesTheUserAndGoesToTheNextPage() throws Exception {
        // The signup flag travels both in the query string and as a form field.
        SurveySite.Page page = SurveySite.post("login.jsp?ignore_signup=yes", "stringKey_UserID", "newbie",
            "passwordKey_Password", "pw", "ignore_signup", "yes", "Action", "");
        assertEquals(302, page.status);
        assertEquals(MEMBERS, page.location);
        // The new user's password is stored as it was typed.
        assertEquals("pw", SurveySite.sql("SELECT Password FROM tblguestuser WHERE UserID=?", "newbie"));
        assertEquals(200, SurveySite.get("members.jsp").status);
    }

    @Test
    public void membersUpdateTheirRecordButCannotDeleteItWithoutADeleteButton() throws Exception {
        // The empty redir and the returned page are ignored; only the session cookie from the
        // login matters.
        logIn("admin", "admin", "");
        SurveySite.Page page = SurveySite.post("members.jsp", "stringKey_UserID", "admin",
            "string_Email", "boss@example.org", "Action", "");
        assertTrue(page.body.contains("The record was updated."));
        // The page writes this script call with backslash-escaped quotes, hence the doubled
        // backslashes in the Java string.
        assertTrue(page.body.contains("flipTo(\\'submitImage\\'"));
        assertEquals("boss@example.org", SurveySite.sql("SELECT Email FROM tblguestuser WHERE UserID='admin'"));

        // Action=Delete from a form without a delete button leaves the record in place: the count
        // stays at 1.
        SurveySite.post("members.jsp", "stringKey_UserID", "admin", "string_Email", "x@y", "Action", "Delete");
        assertEquals("1", SurveySite.sql("SELECT COUNT(*) FROM tblguestuser WHERE UserID='admin'"));
    }

    @Test
    public void theAdminPageNeedsAnAdminAndShowsTheSiteDateAndEmails() throws Exception {
        SurveySite.Page page = SurveySite.get("admin.jsp");
        assertEquals(302, page.status);
        // Only the part after the last slash is compared, so an absolute or a relative Location
        // both pass.
        assertEquals("login.jsp?redir=admin.jsp", page.location.substring(page.location.lastIndexOf('/') + 1));

        page = logIn("admin", "admin", "admin.jsp");
        assertEquals("admin.jsp", page.location.substring(page.location.lastIndexOf('/') + 1));
        SurveySite.sql("UPDATE tblguestuser SET Email=? WHERE UserID=?", "boss@example.org", "admin");
        SurveySite.sql("INSERT INTO tblguestuser (UserID, Password) VALUES (?, ?)", "jane", "pw");
        page = SurveySite.get("admin.jsp");
        assertEquals(200, page.status);
        SimpleDateFormat siteTime = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        siteTime.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // With (?s) the dot also matches line breaks, so the whole body is replaced by just the
        // text of the date paragraph.
        String shown = page.body.replaceAll("(?s).*<p id=\"date\">([^<]*)</p>.*", "$1");
        // The shown time, read in New York time with the site's format, must lie within 120000 ms
        // (two minutes) of now, which allows for minute rounding and the request's delay.
        assertTrue(shown, Math.abs(siteTime.parse(shown).getTime() - new Date().getTime()) < 120000);
        assertTrue(page.body.contains("<p id=\"email\">boss@example.org</p>"));
        // without an address of their own, the site's default domain
        assertTrue(SurveySite.get("admin.jsp?user=jdoe").body.contains("<p id=\"email\">jdoe@localhost</p>"));

        // A new session drops the admin login, so jane, who is not an admin, is sent back to the
        // login page.
        SurveySite.newSession();
        logIn("jane", "pw", "");
        page = SurveySite.get("admin.jsp");
        assertEquals(302, page.status);
    }
}
