package cmu.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MaintenanceTest {

    @Rule
    public GreenMailRule mail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void bugReportsAreSavedAndEmailedOnceARecipientIsSet() throws Exception {
        File debugging = dir.newFile();
        Maintenance.setDebuggingOutputFile(debugging);
        Maintenance.setSmtpServer("localhost");

        // With no recipient, sendBug still returns null and saves the report with a note saying
        // why it was not sent.
        Maintenance.setEmailToSendBugsTo(null);
        assertNull(Maintenance.sendBug("first bug"));
        Maintenance.setEmailToSendBugsTo("developer@localhost");
        assertNull(Maintenance.sendBug("second bug"));
        // The stream is flushed so the reports are in the file before it is read back.
        Maintenance.errorOutputStream.flush();

        String saved = new String(Files.readAllBytes(debugging.toPath()), "UTF-8");
        assertTrue(saved.contains("first bug"));
        assertTrue(saved.contains("because there is no email set for sending bug reports to"));
        assertTrue(saved.contains("second bug"));
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        // Exactly one message arrives, the second report; the first bug was never mailed.
        assertEquals(1, mail.getReceivedMessages().length);
        assertEquals("Bug!", mail.getReceivedMessages()[0].getSubject());
        assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("second bug"));
    }
}
