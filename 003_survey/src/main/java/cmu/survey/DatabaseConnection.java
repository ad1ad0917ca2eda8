/*
 * A JSP tag that opens a JDBC connection when its start tag runs and releases it at its end tag,
 * plus static helpers that build URLs from the current request and escape or filter strings bound
 * for SQL. Connections are kept in a static table keyed by database name, and a second table
 * counts how many tags are sharing each one. doStartTag calls doConnection, which either reuses a
 * pooled connection and raises its count or opens a new one chosen by the name's prefix. doEndTag
 * lowers the count and closes the connection at zero; both pooled steps hold the lock on
 * databasesOpen. reinit clears per-request state so the container can reuse the instance.
 */
package cmu.survey;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * Implements TryCatchFinally so that doFinally can still release a pooled connection when the tag
 * body throws.
 */
public class DatabaseConnection extends TagSupport implements TryCatchFinally
{

  ///////////////////////////////////////////////////////////////////
  /////////////////// Public Methods and Constants //////////////////
  ///////////////////////////////////////////////////////////////////

  public Connection getConnect() { return theConnect; }

  /**
   * Same as the two-argument form, using the page's own request.
   */
  public static final String getURL(PageContext pageContext) {
    return getURL(pageContext, (HttpServletRequest)pageContext.getRequest());
  }
  
  public static final String getURL(PageContext pageContext, HttpServletRequest theRequest) {
    String url = "";
    if(theRequest.getServerPort() == 443) {
		url += "https://" + theRequest.getServerName();
	} else if (theRequest.getAuthType() == null){
      if(theRequest.getServerPort() == 80) {
        url += "http://" + theRequest.getServerName();
      } else {
        url += "http://" + theRequest.getServerName() + ":" + theRequest.getServerPort();
      }
    } else {
		if(theRequest.getServerPort() == 443) {
			url += "https://" + theRequest.getServerName();
		} else {
			url += "https://" + theRequest.getServerName() + ":" + theRequest.getServerPort();
		}
	}
    return url;
  }
  public static final String getThisFullURL(PageContext pageContext) {
    HttpServletRequest theRequest = (HttpServletRequest) pageContext.getRequest();
    String url = getURL(pageContext, theRequest);
    url += theRequest.getContextPath();
    url += theRequest.getServletPath();
    return url;
  }
  
  public static final String getThisFolderURL(PageContext pageContext) {
		HttpServletRequest theRequest = (HttpServletRequest) pageContext.getRequest();
    String url = getURL(pageContext, theRequest);
    url += theRequest.getContextPath();
    String path = theRequest.getServletPath();
    // Keeps everything up to and including the last slash, so "/admin/edit.jsp" becomes "/admin/".
    // With no slash, lastIndexOf gives -1 and the path becomes "".
    path = path.substring(0, path.lastIndexOf("/")+1);
    url += path;
    return url;
  }
  
  public static final String getURLFileName(PageContext pageContext) {
    HttpServletRequest theRequest = (HttpServletRequest) pageContext.getRequest();
    String path = theRequest.getServletPath();
    // Keeps only the text after the last slash, so "/admin/edit.jsp" becomes "edit.jsp".
    path = path.substring(path.lastIndexOf("/")+1);
    return path;
  }
  
  /**
   * Replaces single quote, double quote, semicolon and equals sign with underscores, so "a=b"
   * returns "a_b". Whenever anything was replaced, the original and the result are both passed to
   * Maintenance.sendHackerError. A null input is returned unchanged.
   */
  public static final String cleanStringThatShouldHaveBeenClean(String sqlString, PageContext pageContext){
    if (sqlString==null) return sqlString;
    
    String newSQL = sqlString.replace( '\'','_');
    newSQL = newSQL.replace('\"','_');
    newSQL = newSQL.replace(';','_');
    newSQL = newSQL.replace('=','_');
    if (!sqlString.equals(newSQL)) {
      Maintenance.sendHackerError("We have a potential attack on the server.  A possibly malicious user sent in: '"+sqlString+" which was changed to " +
			"'"+newSQL+"'.", pageContext);
    }
    return newSQL;
  }

  // What to call this method?? Valid strings only??
  public String cleanStringBetter(String sqlString){
  	// Escapes character by character: a backslash becomes two, and a double quote gets a
  	// backslash. A single quote is doubled when databaseType is MS_ACCESS and backslash-escaped
  	// otherwise, so "O'Neil" gives "O''Neil" or "O\'Neil". Before doConnection has run,
  	// databaseType is 0, so the backslash form is used. A null input gives "".
  	String newSQL = "";
    if (sqlString==null) return newSQL;
  	for (int i=0; i<sqlString.length(); i++) {
  		String character = sqlString.substring(i,i+1);
  		if (character.equals("\\"))
  			character = "\\\\";
  		else if (character.equals("'"))
  			if (this.getDatabaseType() == this.MS_ACCESS)
  			  character = "''";
  			else
  			  character = "\\'";
  		else if (character.equals("\""))
  			character = "\\\"";
  		newSQL += character;
  	}
  	return newSQL;
  }

  /**
   * Static form of cleanStringBetter: it always backslash-escapes single quotes, whatever the
   * database type, and also returns "" for null.
   */
  public static final String cleanString(String sqlString) {
    String newSQL = "";
    if (sqlString == null)
      return newSQL;
    for (int i = 0; i < sqlString.length(); i++) {
      String character = sqlString.substring(i, i + 1);
      if (character.equals("\\"))
        character = "\\\\";
      else if (character.equals("'"))
        character = "\\'";
      else if (character.equals("\""))
        character = "\\\"";
      newSQL += character;
    }
    return newSQL;
  }

  /**
   * A field name passes only if escaping leaves it unchanged and it holds no space. Otherwise a
   * RuntimeException is thrown. For null, the escaped "" differs from the input, so null also
   * throws.
   */
  public void checkSQLFieldValid(String sqlFieldName) {
		String sqlFieldNameClean = this.cleanStringBetter(sqlFieldName);
		if (!sqlFieldNameClean.equals(sqlFieldName) || sqlFieldName.indexOf(" ")!=-1) {
			throw new RuntimeException("Bad SQL field name passed in -- a SQL field name should not have any apostrophes or spaces." +
					"  The bad string is: \"" + sqlFieldName + "\"");
		}
	}
	
	/**
	 * Returns true only when the session holds a currentUserID and an isAdmin of exactly "1".
	 * Otherwise it redirects to login.jsp with redir set to the current file name and returns
	 * false, so callers should stop rendering on false. Any Throwable during the checks or the
	 * redirect is reported, and false is returned.
	 */
	public static final boolean checkIsAdminAndRedirectIfFalse(HttpServletRequest req, HttpServletResponse res) {
		try {
			String userID = (String) req.getSession().getAttribute("currentUserID");
			String isAdmin = (String) req.getSession().getAttribute("isAdmin");
			if (userID!=null && isAdmin != null && isAdmin.equals("1"))
				return true;
			else {
			  String path = req.getServletPath();
			  String path2 = path.substring(path.lastIndexOf("/")+1);
			  res.sendRedirect("login.jsp?redir=" + path2);
			}
		} catch (Throwable e) {
		  Maintenance.sendBug("Note!  We couldn't redirect the user...  Bad! User="+req.getSession().getAttribute("currentUserID")+"\n", e);
		}
		return false;
	}

  ///////////////////////////////////////////////////////////////////
  ////////////////////////// Main Private Data //////////////////////
  ///////////////////////////////////////////////////////////////////

  // The database to connect to; supported forms start with "jdbc:mysql://",
  // "msaccess:", "jdbc:odbc://" or "class=<driver>:database=<url>".
  String DEFAULT_DATABASE_NAME_PART_1 = "jdbc:mysql://";
  String DEFAULT_DATABASE_NAME_PART_2 = ":3306/courts?user=root";
  /**
   * While this is null or empty, doConnection does nothing and no connection is opened.
   */
  String databaseName = null;

  public String getDatabaseName() { return databaseName; }
  public void setDatabaseName(String s) { databaseName = s; }
  public int getDatabaseType() { return databaseType; }
  public HttpSession getSession() { return session; }
  /**
   * Optional: when left null, doConnection fills it from pageContext.
   */
  HttpServletRequest theRequest = null;
  public void setHttpServletRequest(HttpServletRequest req) { theRequest = req; }

  public void setPageContext(PageContext thePageContext) {
    this.pageContext = thePageContext;
  }

  /**
   * Chooses between Maintenance.sendBug and Maintenance.printSaveErrorMessageString in
   * saveErrorMessage.
   */
  boolean sendErrorMessages = true;
  public void setSendErrorMessages(boolean emailTheErrorMessages) { sendErrorMessages = emailTheErrorMessages; }

  Throwable lastExceptionThrown = null;
  /** Interface to let other possible JSP pages that include the database connection know what happened
   * if there was a doConnection error or something... **/
  public Throwable getLastExceptionThrown() { return lastExceptionThrown; }
  public void setLastExceptionThrownToNull() { lastExceptionThrown = null; }

  /**
   * Records the Throwable, even a null one, as the last exception before reporting it.
   */
  protected void saveErrorMessage(String error, Throwable e) {
    lastExceptionThrown = e;
    if (sendErrorMessages) { // Send email...
      Maintenance.sendBug(error, e);
    } else {
      Maintenance.printSaveErrorMessageString(error, e);
    }
  }
  /**
   * Acts only when sendErrorMessages is true, and then stores null as the last exception. When it
   * is false, nothing is stored or printed.
   */
  protected void saveErrorMessage(String error) {
    if (sendErrorMessages) { // Send email...
      this.saveErrorMessage(error, null);
    }
  }

  /**
   * Each tag's current connection, which can be shared with other tags through databasesOpen.
   */
  Connection theConnect = null;
  /**
   * One of 0, MYSQL, MS_ACCESS or ODBC, set by doConnection and read by cleanStringBetter.
   */
  int databaseType = 0; // O is unknown
  public int MYSQL     = 1;
  public int MS_ACCESS = 2;
  public int ODBC      = 3;
  protected JspWriter out;
  protected HttpSession session;

  /**
   * Static, so shared by every tag in the JVM: name to Connection here, name to Integer share
   * count in databasesOpenNumber. The two tables are kept in step under the lock on databasesOpen.
   */
  static Hashtable databasesOpen = new Hashtable();
  static Hashtable databasesOpenNumber = new Hashtable();

  // The pool of open connections is shared by every tag, so it is used under its own lock.
  public void doConnection() { synchronized (databasesOpen) {
    // Lets callers skip setHttpServletRequest when the tag has a page context.
    if (theRequest == null && this.pageContext != null) {
      theRequest = (HttpServletRequest) this.pageContext.getRequest();
		}
    // Sets the bug sender address once, from the server name of the first request that reaches
    // here.
    if (Maintenance.getEmailToSendBugFrom() == null && theRequest != null) {
      Maintenance.setEmailToSendBugFrom("A_Bug@"+theRequest.getServerName());
    }

    if (this.databaseName == null || this.databaseName.length() < 1) return;

    // Reuse path: a pooled connection that is still open is shared and its count raised, so
    // doEndTag will not close it while others use it.
    if (databasesOpen.containsKey(this.databaseName)) {
      this.theConnect = (Connection) databasesOpen.get(this.databaseName);
      System.out.println("DatabaseConnection.doConnection(): pulled old databaseConnection out for "+this.databaseName);
      try {
        // A closed pooled entry is dropped here and a new connection is opened below, which
        // overwrites both table entries and resets the count to 1.
        if (this.theConnect.isClosed()) {
          this.theConnect = null;
          System.out.println("DatabaseConnection.doConnection():    and it was closed already!!!");
        } else {
          // Raises the share count, e.g. from 2 to 3.
          databasesOpenNumber.put(this.databaseName,
              new Integer(
                  ((Integer)databasesOpenNumber.get(this.databaseName)) // Need cast to open.. returns Object
                  .intValue()+1)
          );
          databaseType = this.databaseName.startsWith("jdbc:mysql://") ? this.MYSQL
              : this.databaseName.startsWith("msaccess:") ? this.MS_ACCESS : this.ODBC;
          return;
        }
      }
      catch (Exception e) {
      	// If isClosed fails, the error is recorded and execution falls through to open a new
      	// connection.
      	saveErrorMessage("", e);
      }
    }

    // The prefix picks the driver. A name matching none of the four forms is reported and left
    // without a connection.
    if (this.databaseName.startsWith("jdbc:mysql://")) {
      try {
        // Loading the driver class lets it register with DriverManager before getConnection.
        Class.forName("org.gjt.mm.mysql.Driver");
        this.theConnect = DriverManager.getConnection(this.databaseName);
        databaseType = this.MYSQL;
      }
      catch (SQLException sqle) {
        String errorMessage = "The database that was requested was not accessible.\nPlease try another database name, using <survey:survey databaseName='[some-database]'>\n   The current '[some-database]' is '"+this.databaseName+"'\n" +
           "   If using MySQL, [some-database] should be in the form of " +
           "'jdbc:mysql://host.name.com:3306/databaseName?user=root&password=pass'" +
           "In cmu.survey.DatabaseConnection.doConnection():\n"+
                             "We got a set of SQLException:\n";
        // Walks the chain of SQLExceptions through getNextException and appends state, message and
        // code for each.
        SQLException next = sqle;
        while (next != null) {
          errorMessage += "SQL Error #1: \n";
          errorMessage += "  SQLState: " + next.getSQLState() + "\n";
          errorMessage += "  Message: " + next.getMessage() + "\n";
          errorMessage += "  Error Code: " + next.getErrorCode() + "\n";
          next = next.getNextException();
        }
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, sqle);
      }
      catch (ClassNotFoundException cnf) {
        String errorMessage = "In cmu.survey.DatabaseConnection.doConnection():\n" +
                              "Class was not found: "+cnf;
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, cnf);
      }
    } else if (this.databaseName.startsWith("msaccess:")) {
      try {
        Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        // Drops the nine-character "msaccess:" prefix, so "msaccess:C:/data/s.mdb" gives
        // "...DBQ=C:/data/s.mdb".
        String url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + this.databaseName.substring(9);
        System.out.println("Connecting with MS Access at URL: "+url);
        this.theConnect = DriverManager.getConnection(url);
        databaseType = this.MS_ACCESS;
      }
      catch (SQLException sqle) {
        String errorMessage = "In cmu.survey.DatabaseConnection.doConnection():\n";
          errorMessage += " with databaseName="+this.databaseName+"\n";
        errorMessage += "We got a set of SQLException:\n";
        SQLException next = sqle;
        while (next != null) {
          errorMessage += "SQL Error #1: \n";
          errorMessage += "  SQLState: " + next.getSQLState() + "\n";
          errorMessage += "  Message: " + next.getMessage() + "\n";
          errorMessage += "  Error Code: " + next.getErrorCode() + "\n";
          next = next.getNextException();
        }
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, sqle);
      }
      catch (ClassNotFoundException cnf) {
        String errorMessage = "In cmu.survey.DatabaseConnection.doConnection():\n" +
                              "Class was not found: "+cnf;
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, cnf);
      }
    } else if (this.databaseName.startsWith("jdbc:odbc://")) {
      try {
        Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        this.theConnect = DriverManager.getConnection(this.databaseName);
        databaseType = this.ODBC;
      }
      catch (SQLException sqle) {
        String errorMessage = "The database that was requested was not accessible.\nPlease try another database name, using <survey:survey databaseName='[some-database]'>\n   The current '[some-database]' is '"+this.databaseName+"'\n" +
           "   If using MySQL, [some-database] should be in the form of " +
           "'jdbc:mysql://host.name.com:3306/databaseName?user=root'" +
           "In cmu.survey.DatabaseConnection.doConnection():\n"+
                             "We got a set of SQLException:\n";
        SQLException next = sqle;
        while (next != null) {
          errorMessage += "SQL Error #1: \n";
          errorMessage += "  SQLState: " + next.getSQLState() + "\n";
          errorMessage += "  Message: " + next.getMessage() + "\n";
          errorMessage += "  Error Code: " + next.getErrorCode() + "\n";
          next = next.getNextException();
        }
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, sqle);
      }
      catch (ClassNotFoundException cnf) {
        String errorMessage = "In cmu.survey.DatabaseConnection.doConnection():\n" +
                              "Class was not found: "+cnf;
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, cnf);
      }
    } else if (this.databaseName.startsWith("class=")) {
      // Form: "class=<driver class>:database=<jdbc url>"
      try {
	  	  // For "class=com.x.Driver:database=jdbc:..." the colon after the class name is found,
	  	  // giving "com.x.Driver". The JDBC URL is the text after the next "=", i.e. "jdbc:...".
	  	  // Without that colon, substring throws an unchecked exception that neither catch below
	  	  // handles, so it reaches the caller.
	  	  int indexCo = this.databaseName.indexOf(":",8);
		  String cl = this.databaseName.substring(6, indexCo);
		  Class.forName(cl);
        this.theConnect = DriverManager.getConnection(
        this.databaseName.substring(this.databaseName.indexOf("=", indexCo) + 1));
        // Recorded as ODBC, so cleanStringBetter escapes quotes with backslashes for these
        // connections.
        databaseType = this.ODBC;
      }
      catch (SQLException sqle) {
        String errorMessage = "The database that was requested was not accessible.\nPlease try another database name, using <survey:survey databaseName='[some-database]'>\n   The current '[some-database]' is '"+this.databaseName+"'\n" +
           "   If using MySQL, [some-database] should be in the form of " +
           "'class=org.gjt.mm.mysql.Driver:database=jdbc:mysql://host.name.com:3306/databaseName?user=root&password=pass'" +
           "In cmu.survey.DatabaseConnection.doConnection():\n"+
                             "We got a set of SQLException:\n";
        SQLException next = sqle;
        while (next != null) {
          errorMessage += "SQL Error #1: \n";
          errorMessage += "  SQLState: " + next.getSQLState() + "\n";
          errorMessage += "  Message: " + next.getMessage() + "\n";
          errorMessage += "  Error Code: " + next.getErrorCode() + "\n";
          next = next.getNextException();
        }
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, sqle);
      }
      catch (ClassNotFoundException cnf) {
        String errorMessage = "In cmu.survey.DatabaseConnection.doConnection():\n" +
                              "Class was not found: "+cnf;
        System.out.println(errorMessage);
        saveErrorMessage(errorMessage, cnf);
      }
    } else {
      // Unsupported prefixes return before the registration step, so theConnect stays as it was.
      System.out.println("Database type was requested that isn't supported: "+this.databaseName);
      saveErrorMessage("A database type was requested that is not supported.  The database type was: '"+this.databaseName+"'.\n" +
          "  They should start with 'msaccess:' and end with '.mdb' or start with jdbc:mysql://\n");
      return;
    }


    // Only a newly opened connection reaches here. It is set to autocommit and registered with a
    // count of 1. If setAutoCommit fails, the error is recorded and the connection is not added to
    // the tables.
    if (this.theConnect != null) {
      try {
        this.theConnect.setAutoCommit(true);
        databasesOpen.put(this.databaseName, this.theConnect);
        databasesOpenNumber.put(this.databaseName, new Integer(1));
      }
      catch ( java.sql.SQLException ee ) {
      	saveErrorMessage("", ee);
      }

    } else {
      // Reached when every open attempt above failed.
      Maintenance.sendBug("We reached the end of doConnection and there's no theConnect!");
    }
  } }

  // This method is called when the tag
  // is first encountered
  public int doStartTag()
  {
    // EVAL_BODY_INCLUDE is returned even when connecting failed, so body code should check
    // getConnect() for null or read getLastExceptionThrown().
    try {
      doConnection();
      if (this.pageContext!=null) {
        // out and session are captured only when a page context exists. Otherwise getSession()
        // returns null.
        out = pageContext.getOut();
        session = pageContext.getSession();
      }
    }catch (Exception e) { Maintenance.sendBug(e); }

    // Show the body
    return EVAL_BODY_INCLUDE;
  }

  // This method is called when the tag
  // is last encountered
  public int doEndTag() { synchronized (databasesOpen) {
    // Holds the same lock as doConnection, so a count cannot change between being read and being
    // updated.
    try {
      if (theConnect != null) {
        // Any SQLException here jumps to the catch and skips the count update, leaving the pooled
        // entry untouched.
        theConnect.getMetaData();
        Integer openCount = (Integer) databasesOpenNumber.get(this.databaseName);
        // A missing count is treated as 0, so the connection is closed rather than left open.
        int numOpen = openCount == null ? 0 : openCount.intValue();
        // At count 1 or less, the entry is removed and the connection closed. At count 3, only the
        // count drops, to 2, and the connection stays open for the other tags.
        if (numOpen <= 1) {
          databasesOpen.remove(this.databaseName);
          databasesOpenNumber.remove(this.databaseName);
          theConnect.close();
          this.theConnect = null;
        } else {
          databasesOpenNumber.put(this.databaseName, new Integer(numOpen-1));
        }
      }
    }
    catch (SQLException sqle2) {
      SQLException sqle = sqle2;
      String errorMessage = "In cmu.survey.DatabaseConnection.doStartTag():\n";
      while (sqle != null) {
        errorMessage += "SQLState: " + sqle.getSQLState() + "\n";
        errorMessage += "Message: " + sqle.getMessage() + "\n";
        errorMessage += "Error Code: " + sqle.getErrorCode() + "\n";
        // Reports once per chained exception, each time with the message built so far.
        saveErrorMessage(errorMessage, sqle);
        sqle = sqle.getNextException();
      }
      System.out.println(errorMessage);
    }
    // Runs even after a failure, so this instance no longer refers to the shared connection.
    reinit();
    return EVAL_PAGE;
  } }

  /**
   * Reports any exception thrown inside the tag.
   */
  public void doCatch(Throwable throwable) {
    // Only reports. Because the Throwable is not rethrown, the JSP container treats it as handled.
    Maintenance.sendBug("In DatabaseConnection.doCatch() ***Note: doCatch is getting called!", throwable);
  }
  /**
   * We do some cleanup.. never know if the tag has an object status even
   * if it fails.
   */
  public void doFinally() {
    Maintenance.debugOutput("************ DatabaseConnection.doFinally() called ****************\n -- Something changed and now DatabaseConnection.doFinally is being called!  (It only gets called sporadically and we're not sure why)");
    if (theConnect != null) { // the body threw, so doEndTag() did not release the connection
      // A helper instance carrying just the name and connection lets doEndTag do the
      // count-and-close step. After a normal doEndTag, reinit has already nulled theConnect, so
      // this branch is skipped and the count is not lowered twice.
      DatabaseConnection release = new DatabaseConnection();
      release.databaseName = databaseName;
      release.theConnect = theConnect;
      release.doEndTag();
    }
    // Clears this instance as well, since the helper's doEndTag only reset the helper.
    reinit();
  }

  /**
   * Clears per-request fields only. pageContext, sendErrorMessages and lastExceptionThrown keep
   * their values.
   */
  public void reinit() {
    databaseName  = null;
    out = null;
    this.session  = null;
    theRequest = null;
    theConnect = null;
    databaseType = 0;
  }
}
