package cmu.survey;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a superclass that contains many common things that the insert,
 * update, and delete servlets all need.
 */
public class DatabaseUpdate extends DatabaseList {

  protected String dbTable;

  protected String whereClause = null;
  protected java.util.Enumeration formFields;

  // Just in case someone needs to know which mode we're currently on.
  protected final static int dbInsert = 1;
  protected final static int dbUpdate = 2;
  protected final static int dbDelete = 3;
  protected int currentMode = 0;

  protected HttpServletRequest theRequest = null;

  protected void initAttributes() throws java.io.IOException {

    // connect to our database
    setupConnection();
    theRequest = (HttpServletRequest) pageContext.getRequest();

    dbTable = theRequest.getParameter("tableName");
    // The where clause is SQL, so it never comes from the request; GenericUpdate takes the
    // survey's where and binds the submitted key values.
    whereClause = null;

    formFields = theRequest.getParameterNames();

    String dbmode = theRequest.getParameter("databaseAction");
    if (dbmode != null) {
      currentMode = Integer.parseInt(dbmode.trim());
    }
  }

  // This returns 0, since we don't want to go through the body,
  // meaning that you just have to use the parameters.

  public int doStartTag() {

    try {

      initAttributes();

      if (dbTable == null || whereClause == null) {
        return (0);
      }

      databaseConnection.getMetaData();

      pageContext.setAttribute("dbMessage", returnMessage);

    } catch (Exception e) {
      Maintenance.sendBug(
          "cmu.survey.DatabaseUpdate.doStartTag() threw an error: " + e, e);
      System.out.println("DatabaseUpdate() has thrown an error: " + e);
    }
    return (0);
  }

  protected void cleanExecute(String SQLstring) throws java.io.IOException {
    if (whereClause != null && !whereClause.equals("EMPTY")
        && whereClause.length() > 0
        && !whereClause.equalsIgnoreCase("null")) {
      SQLstring += " WHERE " + whereClause;
    }

    doQuery(SQLstring);
  }

  protected static String nullEmpty(String theParameter) {
    if (theParameter == null) {
      return "null";
    }

    String newParameter = theParameter.trim();
    if (newParameter.equals("")) {
      return "null";
    } else {
      return newParameter;
    }
  }

  protected String fixSQLString(String aStringParam) {

    int aposPlace;

    aposPlace = aStringParam.indexOf("'");

    while (aposPlace != -1) {
      aStringParam = aStringParam.substring(0, aposPlace) + "''"
          + aStringParam.substring(aposPlace + 1);
      aposPlace = aStringParam.indexOf("'", aposPlace + 2);
    }
    return (aStringParam);
  }

  /**
   * Protects database from users typing in things like ' in an answer.
   * <br><br>
   * Similar to fixSQLString(), but static so that it can be called from
   * other classes.
   */
  public static final String fixSQLString2(String aStringParam) {

    String newSQL = "";

    if (aStringParam == null) {
      return aStringParam;
    }

    for (int index = 0; index < aStringParam.length(); index++) {

      // This protects keys (" ' \)
      String character = aStringParam.substring(index, index + 1);
      if (character.equals("\\")) {
        character = "\\\\";
      } else if (character.equals("'")) {
        character = "\\'";
      } else if (character.equals("\"")) {
        character = "\\\"";
      }

      newSQL += character;
    }

    return newSQL;
  }

  /**
   * This returns a string with slashes between the parameters.
   * <br><br>
   * Also, if theMonth is null, it means that there is no answer for the date
   * field, so null is returned.
   */
  public String assembleDate(String theMonth, String theDay, String theYear) {

    theMonth = theRequest.getParameter(theMonth);

    if (theMonth == null || theMonth.length() < 1) {
      return null;
    }

    if (theMonth.endsWith("\n")) {
      theMonth = theMonth.substring(0, theMonth.length() - 1);
    }

    return theMonth + "/" + theRequest.getParameter(theDay) + "/" +
        theRequest.getParameter(theYear);
  }

  /**
   * This returns a string in SQL date format: yyyy-mm-dd.
   */
  public String assembleDateSQL(String theMonth, String theDay, String theYear) {
    return theRequest.getParameter(theYear) + "-" +
        theRequest.getParameter(theMonth) + "-" +
        theRequest.getParameter(theDay);
  }

  public static final String[] monthArray = { null, "January", "February",
      "March", "April", "May", "June", "July", "August", "September", "October",
      "November", "December" };

  public static final String[] weekdayArray = { null, "Sunday", "Monday",
      "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

  public void reinit() {

    super.reinit();
    whereClause = null;
    dbTable = null;
    formFields = null;
    currentMode = 0;
  }

}
