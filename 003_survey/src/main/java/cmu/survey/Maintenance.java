/*
 * Builds bug reports from a message, an exception's stack trace and a rolling buffer of recent
 * debug output, then prints them to stderr, appends them to a log file and, when recipients are
 * set, emails them over SMTP. Its settings, the cached sender address, the lazily opened log
 * stream and the output buffer are static fields shared by every call. debugOutput fills the
 * buffer and printSaveErrorMessageString drains it into each report. Every sendBug overload ends
 * in the three-argument sendBug, which calls sendMail, and sendBugGetMessage wraps sendBug to
 * produce the text shown to the user.
 */
package cmu.survey;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class Maintenance {
	
	// REGISTER PROGRAM NAME AND EMAILS
	static protected String[] EmailsToSendBugsTo = null;
	static protected String labelOfProgram;
	static protected String emailToSendBugFrom;
	public static void setLabelOfProgram(String label) {
		labelOfProgram = label;
	}
	public static void setEmailToSendBugsTo(String email) {
		// A null email clears the recipients, which makes sendBug return before emailing;
		// otherwise the list holds just this one address.
		if(email==null) EmailsToSendBugsTo = null;
		else EmailsToSendBugsTo = new String[] { email };
	}
	
	static protected String smtpServer = "smtp.mailhost.example";
	static protected String debuggingOutputFileName = "DebuggingOutputForWebapp.txt";
	static protected File debuggingOutputFile = null;
	public static void setDebuggingOutputFile(String fileName) {
		// Clearing the cached stream makes the next saveDebugOutputToFile open this name, and the
		// File is cleared because a File would take precedence over the name.
		debuggingOutputFile = null;
		errorOutputStream = null;
		debuggingOutputFileName = fileName;
	}
	public static void setDebuggingOutputFile(File file) {
		// Same reset as above; a File set here is checked first by saveDebugOutputToFile.
		debuggingOutputFileName = null;
		errorOutputStream = null;
		debuggingOutputFile = file;
	}

	public static void setSmtpServer(String server) {
		smtpServer = server;
	}
	
	// EMAIL METHOD:
	public static Exception sendMail(String from, String[] to, String subject, String body) {
		// Failures come back as a return value: null on success, or the MessagingException, which
		// also covers addresses that fail to parse. Session.getDefaultInstance creates the default
		// session once and reuses it, so these properties, including a later smtpServer change,
		// apply only on the first call.
		Properties properties = new Properties();
		properties.put("mail.smtp.host", smtpServer);
		Session session = Session.getDefaultInstance(properties, null);
		try {
			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			InternetAddress[] address = new InternetAddress[to.length];
			for(int i=0; i<to.length; i++) {
				address[i] = new InternetAddress(to[i]);
			}
			message.setRecipients(Message.RecipientType.TO, address);
			message.setSubject(subject);
			message.setSentDate(new Date());
			message.setText(body);
			Transport.send(message);
			return null;
		} catch (MessagingException ex) {
			return ex;
		}
	}
	
	// SEND BUG EMAIL
	public static Exception sendBug(String errorMessage, Throwable exception) {
		return sendBug(errorMessage, "Bug!", exception);
	}
	public static String exceptionToString(Throwable exception) {
		String errorMessage = "";
		// A null exception is concatenated as "null" here, before it is replaced below.
		errorMessage+="Throwable: '"+exception+"'\n";
		errorMessage+="-------------------"+"\n";
		//Write the error information
		if (exception == null) {
			// The placeholder Throwable is created here, so its trace shows the path that led to
			// this method.
			exception = new Throwable("[NOTE: This is a fake exception to get the stack trace]");
		}
		// The trace is printed into memory and read back line by line so that every line ends with
		// a single newline.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(outputStream);
		exception.printStackTrace(printStream);
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(outputStream.toByteArray());
		InputStreamReader inputReader = new InputStreamReader(byteInputStream);
		BufferedReader bufferedReader = new BufferedReader(inputReader);
		errorMessage+="### Throwable trail: ###\n";
		try {
			for(String line = bufferedReader.readLine();line!=null;line = bufferedReader.readLine()){
				errorMessage+=line+"\n";
			}
		} catch (IOException e) {
		}
		errorMessage+="### End exception trail ###\n";

		//Everybody knows java.lang.Throwable, what about java.sql.SQLException, look for a next SQLException
		if (exception instanceof SQLException) {
			SQLException sqlE = (SQLException)exception;
			errorMessage+=("ErrorCode: "+sqlE.getErrorCode()+"\n");
			errorMessage+=("SQLState: "+sqlE.getSQLState()+"\n");
			if (sqlE.getNextException() != null) {
				errorMessage+="\n"+exceptionToString(sqlE.getNextException());
			}
		}
		return errorMessage;
	}
	public static String printSaveErrorMessageString(String errorMessage, Throwable exception) {
		String toReturn = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
		toReturn += "DATE: "+new Date()+"   [sendBug(message, exception)]"+"\n";
		toReturn += errorMessage+"\n";
		toReturn += exceptionToString(exception);
		toReturn += "-------------------"+"\n";
		toReturn += "Last "+numberOfCharactersToSave+" characters of debugging output:\n";
		toReturn += latestOutput+"\n";
		// The buffer is emptied once it is copied, so each piece of debug output appears in at
		// most one report. The heading states the cap, though the buffer may be shorter.
		latestOutput = "";
		toReturn += "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";

		if(PRINT_ERROR_MESSAGES) System.err.println(toReturn);
		if(SAVE_ERROR_MESSAGES_TO_FILE) saveDebugOutputToFile(toReturn);

		return toReturn;
	}
	public static Exception sendBug(String errorMessage, String subject, Throwable exception) {
		// email
		if(labelOfProgram!=null) {
			errorMessage="Program: "+labelOfProgram+"\n"+errorMessage;
		} else {
			errorMessage="Program: unknown\n"+errorMessage;
		}

		// Printing and saving happen before the recipient check, so a report is logged even when
		// it cannot be emailed.
		errorMessage = printSaveErrorMessageString(errorMessage, exception);
		
		if(EmailsToSendBugsTo==null || EmailsToSendBugsTo.length==0){
			// This notice goes through the same path as a second report with a placeholder trace,
			// and it finds the output buffer already emptied.
			printSaveErrorMessageString("The bug is not getting emailed, because there is no email set for sending bug reports to.  To set it, call cmu.survey.Maintenance.setEmailToSendBugsTo(String email).", null);
			return null;
		}
		// SEND EMAILS
		if(EMAIL_ERROR_MESSAGES) {
			// SET THE FROM EMAIL:
			if(emailToSendBugFrom==null) {
				try {
					String hostName = InetAddress.getLocalHost().getHostName();
					if(hostName.indexOf(".")>0 && (hostName.length()-hostName.indexOf("."))>1) {
						emailToSendBugFrom = "A_Bug@" + hostName;
					} else {
						emailToSendBugFrom = "A_Bug_" + hostName + "@" + "bugreports.example";
					}
				} catch(UnknownHostException ee) {}
				// If the local host lookup failed, the SMTP host name is used instead. The result
				// is kept in the static field, so this detection runs only on the first emailed
				// report.
				if(emailToSendBugFrom==null) {
					emailToSendBugFrom = "A_Bug@"+smtpServer;
					System.out.println("!!! We could not send mail from the regular address. :(");
				}
				System.out.println("Registered email as: " + emailToSendBugFrom);
			}
			
			// ACTUALLY SEND THE EMAIL
			Exception e = sendMail(emailToSendBugFrom, EmailsToSendBugsTo, subject, errorMessage);
			if(e!=null) System.out.println("We got an exception in sending: "+e);
			return e;
		}
		return null;
	}
	public static Exception sendBug(Object errorMessage) {
			// A non-Throwable message gets a placeholder Throwable so the report still carries a
			// stack trace; errorMessage must not be null because toString is called on it.
			if(errorMessage instanceof Throwable) {
			return sendBug(errorMessage.toString(), (Throwable) errorMessage);
		}
		Throwable exception = new Throwable("[NOTE: This is a fake exception to get the stack trace]");
		return sendBug(errorMessage.toString(), exception);
	}
	public static Exception sendBug(Throwable exception){
		return sendBug("", exception);
	}
	public static Exception sendHackerError(String message, PageContext pageContext){
		HttpServletRequest theRequest=null;
		// Without a page context the remote host is reported as unknown.
		if(pageContext!=null) theRequest = (HttpServletRequest) pageContext.getRequest();
		String error = "Possible hacking attempt!\n";
		if(theRequest!=null) {
			error+="Host: "+theRequest.getRemoteHost()+"\n";
		} else {
			error+="Host: unknown."+"\n";
		}
		error+=message+"\n";
		return sendBug(error+"\nBug! Hack attempt.");
	}
		
		
	// HOW TO DEAL WITH ERRORS
		public static boolean SHOW_ERROR_MESSAGES = false;	// whether to show error messages (so the user sees it)
		public static boolean EMAIL_ERROR_MESSAGES = true;
		public static boolean PRINT_ERROR_MESSAGES = true;
		public static boolean SAVE_ERROR_MESSAGES_TO_FILE = true;
		
		public static PrintStream errorOutputStream;
		
	// BUG EMAILS AND RECORDING OUTPUT
	static int numberOfCharactersToSave=6000;
	static String latestOutput = "";
	public static void debugOutput(String output) {
		if(PRINT_ERROR_MESSAGES) System.out.println(output);
		if(SAVE_ERROR_MESSAGES_TO_FILE) saveDebugOutputToFile(output);
		latestOutput+=output+"\n";
		// Only the tail is kept: with the cap at 6000, a 5990-character buffer plus a 20-character
		// line and its newline reaches 6011, so the oldest 11 characters are dropped.
		if(latestOutput.length()>numberOfCharactersToSave) {
			latestOutput = latestOutput.substring(latestOutput.length()-numberOfCharactersToSave);
		}
	}
	public static void saveDebugOutputToFile(String output){
		// The file is opened lazily in append mode; if opening fails the stream stays null, the
		// output is dropped and the next call tries again.
		if(errorOutputStream==null) {
			try{
				if(debuggingOutputFile!=null) {
					errorOutputStream = new PrintStream(new FileOutputStream(debuggingOutputFile, true));
				} else if(debuggingOutputFileName!=null) {
					errorOutputStream = new PrintStream(new FileOutputStream(debuggingOutputFileName, true));
				}
			} catch(IOException e){}
		}
		if(errorOutputStream!=null) errorOutputStream.println(output);
	}
	
	// RETURNS THE MESSAGE WHICH IS OUTPUTTED IN WEB UI
	public static String sendBugGetMessage(String errorMessage, Throwable exception) {
		Throwable ex = null;
		// When emailing is off, sendBug is not called at all, so nothing is printed or saved by it
		// and ex stays null.
		if(EMAIL_ERROR_MESSAGES) {
			ex = sendBug(errorMessage, exception);
		}
		String toReturn="";
		// ex is also null when sendBug found no recipients. Cases: no failure and messages hidden
		// gives the generic notice, an email failure gives the message with or without the failure
		// detail, and no failure with messages shown gives the raw message after an HTML line
		// break.
		if(ex == null && !SHOW_ERROR_MESSAGES) {
			toReturn = "An error has occurred, and it was reported to the system administrator in an urgent email.  It will be fixed as soon as possible.";
		} else if(ex != null){
			if(SHOW_ERROR_MESSAGES) {
				toReturn = "[This error could not be sent because we got an error in emailing: "+ex.toString()+"]"+"\n The error was: "+ errorMessage.toString();
			} else {
				toReturn = "An error occurred, which could not be automatically sent to the administrator (sorry!).  The error was: "+errorMessage.toString();
			}
		} else {
			toReturn = "[SHOWING ERROR MESSAGES (change this in cmu.survey.Maintenance)]<br>\n"+errorMessage.toString();
		}
		System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		System.err.println("DATE: "+new Date()+"   [sendBugGetMessage()]");
		System.err.println(toReturn);
		System.err.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		return toReturn;
	}
	public static String sendBugGetMessage(Object errorMessage) {
		// Same placeholder handling as the single-argument sendBug.
		if(errorMessage instanceof Throwable) {
			return sendBugGetMessage(errorMessage.toString(), (Throwable) errorMessage);
		}
		Throwable exception = new Throwable("[NOTE: This is a fake exception to get the stack trace]");
		return sendBugGetMessage(errorMessage.toString(), exception);
	}
		public static void setEmailToSendBugFrom(String email) {
				// Setting a sender here skips the hostname-based detection in sendBug.
				emailToSendBugFrom = email;
		}
		public static String getEmailToSendBugFrom() {
				return emailToSendBugFrom;
		}

}
