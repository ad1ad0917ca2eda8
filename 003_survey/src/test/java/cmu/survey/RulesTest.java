/*
 * Exercises tag classes directly, with no page or request. It checks which login settings may go
 * together, how field types take or refuse a type, and how a pooled DatabaseList finds its
 * connection again. It also covers date conversion under several threads and the refusal of unsafe
 * field names.
 */
package cmu.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Rules of the tags that need no page. */
public class RulesTest {

    /**
     * Passes only if the check throws a RuntimeException whose message contains the phrase; the
     * AssertionError from fail is not a RuntimeException, so a setting that is accepted still
     * fails the test.
     */
    private static void assertRefused(Survey survey, String because) {
        try {
            survey.verifyLoginVarsAreConsistentlySet();
            fail("accepted: " + because);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(because));
        }
    }

    @Test
    public void loginSettingsMustFitThePage() {
        Survey survey = new Survey();
        survey.setIsLoginPage(true);
        survey.setPageToLoginTo("login.jsp");
        // A login page may not also name a page to log in to.
        assertRefused(survey, "cannot both be a login page");

        // Each of the next three settings is refused when it is set alone, and the message quotes
        // the setting.
        survey = new Survey();
        survey.setCreateUsersAtLogin(true);
        assertRefused(survey, "createUsersAtLogin=true");

        survey = new Survey();
        survey.setTableToVerifyLoginTo("tblguestuser");
        assertRefused(survey, "tableToVerifyLoginTo=tblguestuser");

        survey = new Survey();
        survey.setUserIDField("UserID");
        assertRefused(survey, "userIDField=UserID");

        // This pair is accepted, so no exception is thrown.
        survey = new Survey();
        survey.setPageToLoginTo("login.jsp");
        survey.setUserIDField("UserID");
        survey.verifyLoginVarsAreConsistentlySet();
    }

    @Test
    public void fieldTypes() {
        TextQuestion text = new TextQuestion();
        text.setType("numberKey");
        // An unknown type is ignored, so numberKey stays.
        text.setType("nonsense");
        assertEquals("numberKey", text.getType());
        assertTrue(text.getTypeIsNumeric());

        PasswordQuestion password = new PasswordQuestion();
        // A password question stays passwordKey whatever type is set.
        password.setType("stringKey");
        assertEquals("passwordKey", password.getType());
        password.setType("number");
        assertEquals("passwordKey", password.getType());
    }

    @Test
    public void aPooledTagLooksItsConnectionUpAgain() {
        DatabaseList list = new DatabaseList();
        list.setParent(new DatabaseConnection());
        list.setupConnection();
        // After doEndTag the tag may be reused, and setupConnection must then take the new
        // parent's connection rather than keep the first one.
        list.doEndTag();
        DatabaseConnection next = new DatabaseConnection();
        list.setParent(next);
        list.setupConnection();
        assertSame(next, list.theConnection);
    }

    @Test
    public void datesAreReadRightByManyRequestsAtOnce() throws Exception {
        final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        Thread[] requests = new Thread[4];
        for (int t = 0; t < requests.length; t++) {
            final int day = t + 1;
            requests[t] = new Thread() {
                public void run() {
                    DatabaseList list = new DatabaseList();
                    list.setSendErrorMessages(false);
                    for (int i = 0; i < 2000; i++) {
                        // Each thread turns its own day from MM/DD/YYYY into YYYY-MM-DD 2000
                        // times; any result that differs, such as another thread's day, is
                        // recorded.
                        String date = list.formatDateSQLFromHTML("03/0" + day + "/2024");
                        if (!date.equals("2024-03-0" + day)) wrong.add(date);
                    }
                }
            };
            requests[t].start();
        }
        for (Thread request : requests) request.join();
        assertEquals(Collections.emptyList(), wrong);
    }

    @Test
    public void fieldNamesWithQuotesOrSpacesAreRefused() {
        Survey survey = new Survey();
        survey.setCountTimesVisitingPageField("visits");
        // One name holds spaces and an SQL clause, the other a quote.
        for (String bad : new String[] {"visits=0 WHERE 1", "vis'its"}) {
            try {
                survey.setCountTimesVisitingPageField(bad);
                fail(bad);
            } catch (RuntimeException e) {
                assertTrue(e.getMessage().startsWith("Bad SQL field name"));
            }
        }
    }
}
