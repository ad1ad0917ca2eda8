package cmu.survey;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * The Survey tag is the starting main tag for HTML pages.  This tag encloses all QuestionInputs.
 *
 * Main attributes are<ul>
 *  <li><b>table</b>: The table
 *   <li><b>where</b>: The where criteria to choose which records to display/add to
 * </ul><p>
 *
 * A more complete detailing of all attributes of this tag, including non-standard attributes, is in its
 * superclass: <A href="DatabaseConnection.html">DatabaseConnection</A><p>
 *
 *<hr>
 * In doStartTag() the submitted form is saved to the database (through
 * GenericUpdate), the login is checked if this is a login page or a page
 * that needs a login, and the start of the form is printed.  doEndTag()
 * prints the submit and delete buttons and closes the form.
 */

public class Survey extends DatabaseConnection {

    /**
     * The name of the table in which to add this query
     * @serial yes
     */
    String table;

    public String getTable() { return table; }
    public void setTable(String tableName) { table = tableName; }

    /**
     * The where clause
     * that tells how to retrieve the values for the query.
     * @serial yes
     */
    String where;

    /**
     * True once setWhere() has been called, even if it was set to
     * an empty string (which is nulled out).
     * @serial yes
     */
    boolean whereWasSetByUser = false;

    public String getWhere() { return where; }

    public void setWhere(String newWhere) {
        where=newWhere;
        whereWasSetByUser=true;
        if ( where!=null && where.length()==0 )
            where=null;
    }

    /**
     * If true, values will be retrieved from the db before
     * user enters them in.  Forced to false if there is no database name,
     * or on login pages without a where clause unless the user set it.
     * @serial yes
     */
    boolean retrieveValuesFromDB=true;
    public  boolean  getRetrieveValuesFromDB() { return retrieveValuesFromDB; }
    /**
     * If set, this overrules all other rules in deciding whether or not
     * to retrieve values from the database.
     */
    boolean userHasSetRetrieveValuesFromDB=false;
    public  void     setRetrieveValuesFromDB(boolean retrieveBoolean) { retrieveValuesFromDB=retrieveBoolean; userHasSetRetrieveValuesFromDB=true;}

    /**
     * If true, when this page is loaded, it is considered a login
     * page which an end-user can type in to log in.  At that time, we
     * want to test to (1) see if they changed any records, and (2) test to
     * see if the querying of them returns non-empty (as it should for a
     * valid login).
     * @serial yes
     */
    boolean isLoginPage=false;
    /**
     * If set, the table that a user enters the password
     * into to log in.  Defaults to table.
     * @serial yes
     */
    String tableToVerifyLoginTo;
    public boolean  getIsLoginPage() { return isLoginPage; }
    public void     setIsLoginPage(boolean thisPageIsALogin) { isLoginPage=thisPageIsALogin; }
    public String   getTableToVerifyLoginTo() { return tableToVerifyLoginTo; }
    public void     setTableToVerifyLoginTo( String tableWithLogins) { tableToVerifyLoginTo=tableWithLogins; }

    /**
     * If not null, then if this page is ever opened and someone is not
     * logged in, the page goes to this file.  Generally
     * setIsLoginPage() should be false if this is set.  Only be set
     * if isLoginPage==false
     * @serial yes
     */
    String pageToLoginTo=null;
    /**
     * The variable that specifies what field in the database needs to be filled
     * in after a login.  Its value is stored in the session of the viewer.
     * @see #setUserIDField
     */
    String userIDField;
    /**
     * The string representation of the next page to send the user when
     * they first log in.
     * @serial yes
     */
    String nextPage;
    public String getPageToLoginTo() { return pageToLoginTo; }
    /**
     * If set, this is the integer or string field in each user's
     * record that stores their userID.  This ID is stored in
     * each user's session.
     *
     * @see #userIDField
     * @param userID  The name of the field in the database that must be set
     *                for a user to log in.
     */
     public void setUserIDField(String userID) { this.userIDField=userID;}
    /**
     * Returns the userID field.  Otherwise null.
     * @see #userIDField
     * @return  The name of the field in the database that must be set
     *                for a user to log in, or null if user IDs are not stored.
     */
     public String getUserIDField() { return this.userIDField;}

    /**
     * On a login page, stores the where clause in the session.  If no
     * where was set, the where stored at login is used instead.
     */
     void             adjustWhereClause() {
          if (getIsLoginPage()) {
               if (where!=null && where.length()>0) {
                   pageContext.getSession().setAttribute(getLoginPageString("LoginWhere"), where);
               }
          }

          String possibleWhere=(String) pageContext.getSession().getAttribute(getLoginPageString("LoginWhere") );
          if (possibleWhere!=null && possibleWhere.length()>0)
              if (where==null && !whereWasSetByUser)
                  where=possibleWhere;
     }
     /**
      * Makes sure that a page is not both a login page and pointing to
      * another login page, and that no login settings are used on a page
      * that has nothing to do with logging in.
      */
     void             verifyLoginVarsAreConsistentlySet() {
          if (isLoginPage)
               if (pageToLoginTo!=null)
                   throw new RuntimeException(
                      "This page cannot both be a login page (isLoginPage=true)"
                      +" and have another page to login to (pageToLoginTo="
                      +pageToLoginTo+")"
                      );
          if (!isLoginPage)
          {
               if (createUsersAtLogin)
                   throw new RuntimeException(
                      "You're setting createUsersAtLogin but we're not logging"
                      +" in on this page!  Thus, users cannot be created when"
                      +" they log in as they never log in here."
                      +" (isLoginPage=false and createUsersAtLogin=true)"
                      );
               if (pageToLoginTo==null)
               {
                     if (tableToVerifyLoginTo!=null)
                         throw new RuntimeException(
                      "You're setting a tableToVerifyLoginTo, but we're not logging"
                      +" in on this page!  Thus, you shouldn't set a table to"
                      +" log in to when they log in as they never log in here."
                      +" (isLoginPage=false and tableToVerifyLoginTo="
                      +tableToVerifyLoginTo+" and tableToVerifyLoginTo="
                      +tableToVerifyLoginTo+")"
                      );
                     else if (userIDField != null)
                         throw new RuntimeException(
                      "You're setting a userIDField, but we're not logging"
                      +" in on this page!  Thus, you shouldn't set a field in the"
                      +" database that is the UserID, if no one ever logs in here."
                      +" (isLoginPage=false, pageToLoginTo=null, and userIDField="
                      +userIDField+")"
                      );
               }
          }
     }
    /**
     * The page to go to if the user is not logged in.
     * This is for non-login pages.
     * @see #pageToLoginTo
     */
    public void     setPageToLoginTo(String pageToRedirectToWhenUserIsNotLoggedIn) {  pageToLoginTo=pageToRedirectToWhenUserIsNotLoggedIn; }

    /**
     * The string representation of the next page to send the user when
     * they first log in.
     */
    public String getNextPage() { return nextPage; }
    public void     setNextPage(String nextPageInSurvey) { nextPage=nextPageInSurvey; }

    /**
     * A boolean that keeps track of if we record how long people take on
     * the page.  Default is false.
     * @serial yes
     */
    boolean timeResponses=false;
    /**
     * When timeResponses is set, a hidden field named "number" followed by
     * this appendix is added to the form to keep track of how long they
     * are on a page.
     */
    String timeResponsesAppendix="_timeSpent";
     /**
      * An SQL field to increment everytime the page is visited.
      * @serial yes
      */
     String countTimesVisitingPageField;
     /**
      * The address to email the results to.
      * @serial yes
      */
    String emailResultsTo;
    String emailResultsSubjectLine;

    public boolean getTimeResponses() {return timeResponses;}
    public void     setCountTimesVisitingPageField( String fieldToCountIn)
    {
         checkSQLFieldValid(fieldToCountIn);
         countTimesVisitingPageField=fieldToCountIn;
    }
    public void    setEmailResultsTo(String emailAddress)
    {
        emailResultsTo=emailAddress;
    }
    public String    getEmailResultsTo()
    {
        return emailResultsTo;
    }
    public void    setEmailResultsSubjectLine(String subj)
    {
        emailResultsSubjectLine=subj;
    }
    public String    getEmailResultsSubjectLine()
    {
        return emailResultsSubjectLine;
    }
    public void     setTimeResponses(boolean timeResponsesBoolean)
    {  timeResponses=timeResponsesBoolean; }

    /**
     * Makes sure never to open a new record when the user saves a record.
     * @serial yes
     */
     boolean neverMakeNewRecord = false;
     /**
      * Create a new user account in the DB if this is a login page.
      * Used for automatic signups!
      */
      boolean createUsersAtLogin=false;
    public boolean getCreateUsersAtLogin() {return createUsersAtLogin;}
     public void    setCreateUsersAtLogin(boolean bool)
          {createUsersAtLogin=bool;}
    public boolean getNeverMakeNewRecord() {return neverMakeNewRecord;}
    public void     setNeverMakeNewRecord(boolean updateDatabase)
          {neverMakeNewRecord=updateDatabase;}
     /**
      * Show a default submit button at the bottom of each form?
      * Default is true.
      *
      * @see #submitImage
      * @see #submitImageRollover
      * @see #submitImageDown
      * @see #showSubmitButtonOnlyIfNoJavaScript
      * @serial yes
      */
      boolean showSubmitButton=true;
      public boolean getShowSubmitButton() { return showSubmitButton; }
      public void    setShowSubmitButton(boolean showButtonAtBottom)
      { showSubmitButton= showButtonAtBottom; }
    /**
      * Show a default submit button at the bottom of each form only if
      * they have JavaScript turned off?  If true, only the NOSCRIPT button
      * is printed.  Default is false.
      * @see #submitImage
      * @see #submitImageRollover
      * @see #submitImageDown
      * @see #showSubmitButton
      * @serial yes
      */
      boolean showSubmitButtonOnlyIfNoJavaScript=false;
      public boolean getShowSubmitButtonOnlyIfNoJavaScript() { return showSubmitButtonOnlyIfNoJavaScript; }
      public void    setShowSubmitButtonOnlyIfNoJavaScript(boolean showButtonAtBottom)
      { showSubmitButtonOnlyIfNoJavaScript= showButtonAtBottom; }

    /**
      * Show a default delete button at the bottom of each form?
      * Default is false; it is set to true when a delete image is set
      * (see <b>deleteImage</b>), unless the user has set it.
      *
      * @see #deleteImage
      * @see #deleteImageRollover
      * @see #deleteImageDown
      * @serial yes
      */
      boolean showDeleteButton=false;
      /**
       * if set, will not set showDeleteButton true even if
       * <b>deleteImage</b> is set.  If not set, showDeleteButton is
       * automatically set to true if deleteImage is set.
       */
      boolean userHasSetShowDeleteButton=false;
      public boolean getShowDeleteButton() { return showDeleteButton; }
      public void    setShowDeleteButton(boolean showADeleteButtonAtBottom)
      { showDeleteButton= showADeleteButtonAtBottom; userHasSetShowDeleteButton=true;}

      /**
       * The URL of the image that doubles as a "submit" button.
       * @serial yes
       */
       String submitImage;
      /**
       * The URL of the image that is the state the image changes to when
       * moused over in <b>submitImage</b>.
       * @serial yes
       */
       String submitImageRollover;
      /**
       * This is the state the image changes to when clicked on
       * in <b>submitImage</b>.
       * @serial yes
       */
       String submitImageDown;

      /**
       * The URL of the image that doubles as a "delete" button.
       * @serial yes
       */
       String deleteImage;
      /**
       * The URL of the image that is the state the image changes to when
       * moused over in <b>deleteImage</b>.
       * @serial yes
       */
       String deleteImageRollover;
      /**
       * This is the state the image changes to when clicked on
       * in <b>deleteImage</b>.
       * @serial yes
       */
       String deleteImageDown;

      public String getSubmitImage() { return submitImage; }
      public void   setSubmitImage(String submitImageName) { submitImage=submitImageName; }
      public String getSubmitImageRollover() { return submitImageRollover; }
      public void   setSubmitImageRollover(String submitImageRolloverName) { submitImageRollover=submitImageRolloverName; }
      public String getSubmitImageDown() { return submitImageDown; }
      public void   setSubmitImageDown(String submitImageDownName) { submitImageDown=submitImageDownName; }
      public String getDeleteImage() { return deleteImage; }
      public void   setDeleteImage(String deleteImageName)
      {
           deleteImage=deleteImageName;
           if (!userHasSetShowDeleteButton)
                setShowDeleteButton(true);
      }
      public String getDeleteImageRollover() { return deleteImageRollover; }
      public void   setDeleteImageRollover(String deleteImageRolloverName) { deleteImageRollover=deleteImageRolloverName; }
      public String getDeleteImageDown() { return deleteImageDown; }
      public void   setDeleteImageDown(String deleteImageDownName) { deleteImageDown=deleteImageDownName; }

    /*
     * Keeps the width of the output page less than a certain size.
     * Default is 600 pixels.
     */
     static int pageWidthDefault=600;
    int                   pageWidth=pageWidthDefault;
    public int     getPageWidth() { return pageWidth; }
    public void           setPageWidth(int width) { pageWidth=width; }

    /**
     * The percent of the page width that is dedicated to the question.
     * Default is -1.
     */
    int  percentQuestion=-1;
    public int     getPercentQuestion() { return percentQuestion; }
    public void    setPercentQuestion(int percentOfWidthForQuestion) { percentQuestion=percentOfWidthForQuestion; }

    /**
     * The starting font size that each phrase is set at.  Default is 3.
     */
     static int fontSizeDefault=3;
    int    fontSize=fontSizeDefault;
    public int       getFontSize() { return fontSize; }

    /**
     * The color that the top of the output table is (behind the text
     * at the top of the form).  Default is #6699ff.
     * Use #000000
     * for black, #FFFFFF for white, #FF0000 for red and so on.
     */
    static String headerBackgroundColorDefault="#6699ff";
    String headerBackgroundColor=headerBackgroundColorDefault;
    /**
     * The color one airpocket of the output table is.  Default is #eeeeee (smoke)
     * Use #000000
     * for black, #FFFFFF for white, #FF0000 for red and so on.
     */
    static String backgroundColor1Default="#eeeeee";
    String backgroundColor1=backgroundColor1Default;
     /**
     * The alternate color the other airpocket of the output table is.
     * Default is #dcdcdc (light gray)
     * Use #000000
     * for black, #FFFFFF for white, #FF0000 for red and so on.
     */
    static String backgroundColor2Default="#dcdcdc";
    String backgroundColor2=backgroundColor2Default;
     /**
      * During processing, a place to place the clear color the table starts
      * with.  Default is #FFFFFF (white).
      * This is only used internally.
     * Use #000000
     * for black, #FFFFFF for white, #FF0000 for red and so on.
     */
    static String clearBackgroundColorDefault="#FFFFFF";
    String clearBackgroundColor=clearBackgroundColorDefault;
     /**
      * During processing, a place to place the currentBackgroundColor (clear, background1,
      * background2, or header) the table starts with.  Default is #FFFFFF (white).
      * This is only used internally.
     * Use #000000
     * for black, #FFFFFF for white, #FF0000 for red and so on.
     */
    String currentBackgroundColor=clearBackgroundColor;
    String submitButtonText="Submit";

    /**
     * Print the message of the generic update when the form is submitted?
     * One situation to turn this on in is while debugging.
     * Default is false.
     */
     boolean showAMessageAboutSubmission=false;

     /*
      * The ID of the logged-in user, printed as a hidden key field
      * in the form.
      */
     String userIDValue;

     public void setShowAMessageAboutSubmission( boolean showTheOutputGenericUpdateGenerates )
               { showAMessageAboutSubmission=showTheOutputGenericUpdateGenerates; }
     public boolean getShowAMessageAboutSubmission( )
               { return showAMessageAboutSubmission; }

     /**
      * <b>Process: </b>This method takes a string and fixes
      * it so that it will work with database input--it replaces apostrophes
      * with a backslash and an apostrophe.<p>
     *
     * <b>Assumes: </b> Nothing.<p>
     *
     * <b>Changes: </b> Nothing.<p>
     * @param sqlString  The string to make prepare for database input
     * @return The fixed string for database input, or an empty string if null
     */
    public static final String cleanStringValueForApostrophesOnly(String sqlString)
    {
           String newSQL="";
          if (sqlString==null) return newSQL;
           for ( int i=0; i<sqlString.length(); i++)
           {
                String character=sqlString.substring(i,i+1);
                if ( character.equals("\'") )
                  character="\\\'";
                newSQL+=character;
           }
          return newSQL;
    }

    /**
     * Returns the JavaScript to run on submit.
     */
    public String getSubmitInJavaScript()
    {
        String javaScript="";
        if (getTimeResponses())
            javaScript+="set_elapsed_time(\\'document.form1.number_timeSpent\\');";
        javaScript+="doSubmit();";
        return javaScript;
    }
    public String getDeleteInJavaScript()
    {
        String javaScript="";
        if (getTimeResponses())
            javaScript+="set_elapsed_time(\\'document.form1.number_timeSpent\\');";
        javaScript+="confirmDeleteAndSubmit();";
        return javaScript;
    }

     /**
      * Returns the page name appended to the attribute (joined with ": "),
      * for use in storing user-specific data in a session.  This
      * makes it so that each page can have thier own session attributes
      * (if this must be the case for a particular use).  This is done using
      * the JSP page.
      * You can pass in whatever parts of what you want to add to the
      * page name.
      * @param attributeName What you want the attribute to be called to just
      * reference the page.
      * @return The new name of the attribute stored.
      *
      */
    public static String getSessionPageString(PageContext pageContext, String attributeName)
    {
        String pageString=null;
         ServletRequest request=pageContext.getRequest();
         if (request!=null)
         {
              if (request instanceof HttpServletRequest){
                pageString = ((HttpServletRequest )request).getRequestURI();
              }
         }
        if (pageString!=null)
            pageString+=": "+attributeName;
        return pageString;
    }
    /**
      * Returns the page name appended to the attribute (joined with ": "),
      * for use in storing user-specific data in a session.  This
      * makes it so that each page can have thier own session attributes
      * (if this must be the case for a particular use).  This is done using
      * the JSP page
      * @param attributeName What you want the attribute to be called to just
      * reference the page.
      * Uses pageContext.
      * @return The new name of the attribute stored.
      */
     public String getSessionPageString( String attributeName)
     {
              return getSessionPageString(pageContext, attributeName);
     }
     /**
      * true if where isn't set yet, probably.
      */
     boolean isWhereEmpty()
     {
          return (where==null || where.length()==0 || where.equals("EMPTY"));
     }
      /**
       * Returns the session attribute name for the login page: this page
       * if it is a login page, otherwise the page to log in to.  If there
       * is none, we complain and return null.
       * Uses pageContext.
       */
     public String getLoginPageString(String attributeName)
     {
          String pageString=null;
         ServletRequest request=pageContext.getRequest();
         if (request!=null)
         {
              if (request instanceof HttpServletRequest){
                pageString =  ((HttpServletRequest )request).getRequestURI();
              }
         }
          if (!isLoginPage) {
               if (pageToLoginTo==null ) {
                    Maintenance.sendBug("Survey.getLoginPageString is getting"+
                        " called when this isn't a login page and there is no"+
                        " page to log in to.  Programmer, be more carefull"+
                        " when calling getLoginPageString()!"
                        );
                    return null;
               }
               else {
                    pageString=pageString.substring(0,pageString.lastIndexOf("/")+1)+pageToLoginTo;
               }

          }
          if (pageString!=null)
              pageString+=": Login"+attributeName;
          return pageString;

     }

     /**
      * Tells us if the where stored at login finds a record in the
      * login table.  Also stores the user ID in the session if
      * userIDField is set.
      */
     boolean verifyLogin()
     {
           String loginWhere=(String)
                pageContext.getSession().getAttribute(getLoginPageString("LoginWhere") );
           if (loginWhere==null) return false;

           boolean loginRight=false;
           String loginTable=tableToVerifyLoginTo;
           if (loginTable==null) loginTable=table;
           DatabaseList databaseList = new DatabaseList();
           databaseList.setParent( this);
           databaseList.setPageContext(pageContext);
           databaseList.setupConnection(this);
           try {
                  databaseList.doQuery("SELECT * FROM "+loginTable+" WHERE "
                       +loginWhere );
                  if (databaseList.moveToNextRecord()) {
                      loginRight=true;
                          if (userIDField!=null) {
                               userIDValue=databaseList.getField(userIDField);
                              pageContext.getSession().setAttribute(getLoginPageString("UserID"), userIDValue );
                          }

                  }
           }
           catch (Exception ex) {
                Maintenance.sendBug(ex);
           }
           return loginRight;
     }

          /**
           * The questions of this form, in the order they were added.
           * Stored in the session at the end of the form.
           */
     Vector questionsAndInfo=new Vector();
     public void addQuestionInfoToHistory(QuestionInfo questionInfo)
     {
          questionsAndInfo.add(questionInfo);
     }
     public QuestionInfo getLastQuestionInHistory()
     {
          if (questionsAndInfo.size()>0)
               return (QuestionInfo) questionsAndInfo.get(questionsAndInfo.size()-1);
          else
               return null;
     }


     // these methods has the responses recorded in the database
    public int doStartTag()
    {
         super.doStartTag();
         try {
                String loginRedir=null;
                verifyLoginVarsAreConsistentlySet();
              if (databaseName == null || databaseName.length() == 0  )
                  setRetrieveValuesFromDB(false);
              if (pageContext==null)
              {
                   Maintenance.sendBug(
                     "Survey.doStartTag() was somehow called from a place"
                     +" where pageContext is not automatically set -- outside"
                     +" of a JSP tag, probably.  It shouldnt' be called from"
                     +" here, we can't do much like this.  (If you want to call"
                     +" it, you'll have to modify Survey to support this)."
                     );
                     return Tag.EVAL_BODY_INCLUDE;
              }
               //first we need to save the data typed into the db
              GenericUpdate saveResults=saveFormToDatabase();

              //on a login page, adds the where of the submitted keys to where
              if (isLoginPage)
              {
                  if ( saveResults.getWhereOfKeys()!=null ) {
                      if (where!=null)
                          where+=" AND "+saveResults.getWhereOfKeys();
                      else
                          where=saveResults.getWhereOfKeys();
                  }
                  if (where==null || where.length()<1) where=null;
              }

              if (saveResults.getChangedDBLastUpdate() && nextPage!=null) {
                    if (DatabaseList.debug) Maintenance.debugOutput("Survey: data saved.  Next Page: "+nextPage);
                    if (getIsLoginPage() && where!=null && where.length()>0)
                        pageContext.getSession().setAttribute(getLoginPageString("LoginWhere"), where);
                    ( (HttpServletResponse) pageContext.getResponse()).sendRedirect(nextPage);
                    return Tag.SKIP_BODY;
              }
              else {

                   String resultFromGenericUpdate = saveResults.getLastMessage();
                   if (resultFromGenericUpdate != null && resultFromGenericUpdate.length() > 0)
                       if (this.showAMessageAboutSubmission)
                            out.print("<table><tr><td colspan=\"2\" bgcolor=\"#FFFF80\">" + resultFromGenericUpdate + "</td></tr></table>");
               }

               //this is a login page or a page that needs a login
               if (getIsLoginPage() || pageToLoginTo!=null)
               {

                    boolean loginRight=false;

                    adjustWhereClause();

                    //the page to go to after logging in: the request's
                    //  "redir", then the one stored in the session, then nextPage
                     loginRedir=((HttpServletRequest )pageContext.getRequest()).getParameter("redir");
                     if (loginRedir!=null && !isRedirectToThisServer((HttpServletRequest )pageContext.getRequest(), loginRedir))
                         loginRedir=null;
                     if (loginRedir==null || loginRedir.length()<1)
                     {
                         loginRedir= (String) pageContext.getSession().getAttribute("LoginRedir");
                         if (loginRedir==null || loginRedir.length()<1)
                            loginRedir=nextPage;
                     }

                    loginRight=verifyLogin();

                    if (!loginRight && pageToLoginTo!=null && pageToLoginTo.length()>0 ) {
                           String redir="";
                         if (pageToLoginTo.indexOf("://")>-1) { //if http or ftp
                           redir=pageToLoginTo+"?redir="+getThisFullURL(pageContext);
                         }
                         else {
                                  System.out.println("folderurl "+getThisFolderURL(pageContext) );
                                 redir=getThisFolderURL(pageContext)+pageToLoginTo+"?redir="+getThisFullURL(pageContext);
                              }
                        ( (HttpServletResponse) pageContext.getResponse()).sendRedirect(redir);
                        return Tag.SKIP_BODY;
                  }

                    //If we're on the login page and logging in happened when
                    //  we tried to, we're redirected to the next page.
                    if (getIsLoginPage() && loginRight && loginRedir!=null && loginRedir.length()>0 ) {
                         ( (HttpServletResponse) pageContext.getResponse()).sendRedirect(loginRedir);
                           pageContext.getSession().setAttribute("LoginRedir", null);
                        return Tag.SKIP_BODY;
                    }
                    if (! loginRight) {
                          //only a login that was tried, or kept, can be incorrect
                          if (where!=null)
                              pageContext.setAttribute("dbMessage", "That login is incorrect." );
                           //keeps the failed attempts; too many of them are reported as possible hacking
                         if (where!=null)
                          {
                                String loginAttempts=(String)pageContext.getSession().getAttribute("LoginAttempts");
                                boolean first=false;
                                if (loginAttempts==null) {
                                   first=true;
                                     loginAttempts="";
                                }
                                loginAttempts+="\n  "+(new Date())+"   Where="+where;

                                if (!first && loginAttempts!=null && loginAttempts.length()>300)
                                     Maintenance.sendHackerError("Possible hacking attempt!  The user has tried many, many times to get in:\n"+loginAttempts, pageContext);
                             pageContext.getSession().setAttribute("LoginAttempts", loginAttempts);
                          }
                          if (loginRedir!=null)
                             pageContext.getSession().setAttribute("LoginRedir", loginRedir);

                    }

                    //without a where there is nothing to retrieve, unless the user said otherwise
                    if (!userHasSetRetrieveValuesFromDB &&  (where==null || where.length()<1))
                    {

                         retrieveValuesFromDB=false;
                    }

               } //is login page


               saveNumberOfTimesUserHasVisitedPage();

                 printStartForm(loginRedir);


         }
        catch (Throwable e)
         {  Maintenance.sendBug(e);
            //the checks above did not finish, so the questions are not shown
            return Tag.SKIP_BODY;  }
         return Tag.EVAL_BODY_INCLUDE;
    }//dostarttag

     /**
      * True if the target is a relative address or an http(s) address on
      * the host this request was sent to.
      */
     private static boolean isRedirectToThisServer(HttpServletRequest request, String target) {
          try {
               URI uri = new URI(target);
               if (uri.getScheme()==null && uri.getRawAuthority()==null)
                    return true;
               String scheme = uri.getScheme();
               String host = uri.getHost();
               return scheme!=null
                    && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                    && host!=null && host.equalsIgnoreCase(request.getServerName());
          }
          catch (URISyntaxException ex) {
               return false;
          }
     }

     void saveNumberOfTimesUserHasVisitedPage() {
          if (countTimesVisitingPageField!=null
              && countTimesVisitingPageField.length()>0)
          {
               DatabaseList query = new DatabaseList();
               query.setParent(this);
               query.setPageContext(pageContext);
               query.setupConnection(this);
               if (!isWhereEmpty())
               {
                    query.doQuery("UPDATE "+table+" SET "+countTimesVisitingPageField
                         +"="+countTimesVisitingPageField+"+1"
                         +" WHERE "+where);
               }

          }
     }
     GenericUpdate saveFormToDatabase(){

           GenericUpdate genericUpdate=new GenericUpdate();
           genericUpdate.setParent(this);
           genericUpdate.setPageContext(pageContext);
           genericUpdate.setupConnection(this);

           if (getIsLoginPage() && !createUsersAtLogin)
           {
                genericUpdate.setSaveChangesToDB(false);
           }

           genericUpdate.doStartTag();
           return genericUpdate;
    }
    void printStartForm (String loginRedir)
    {
       try {
          String output="\n<form name=\"form1\" action=\"";
          output+= DatabaseConnection.getURLFileName(pageContext);
          output+="\" method=\"post\">\n";
          if (timeResponses)
            output+="<input type=\"hidden\" name=\"number"
            +timeResponsesAppendix+"\" value=\"0\">";
          if (loginRedir != nextPage && loginRedir!=null)
            output+="<input type=\"hidden\" name=\"redir\" value=\""
            +loginRedir.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;")+"\">";

          out.print(output);
          out.print("<table border=\"0\" width=\""+pageWidth+"\" cellpadding=\"0\"><tr><td>");

          if (userIDField!=null && userIDValue!=null)
            {
                HiddenQuestion hidden=new HiddenQuestion(this);
                    hidden.setDbField(userIDField);
                    hidden.setValue(userIDValue);
                    boolean isStr=false;
                    try
                    {
                        Double.parseDouble(userIDValue);
                    }
                    catch (NumberFormatException numError)
                    {
                        isStr=true;
                    }
                    if (isStr)
                        hidden.setType("stringKey");
                    else
                        hidden.setType("numberKey");

                    hidden.doStartTag();
            }
        }
        catch(Throwable e)
         {  Maintenance.sendBug(e); }



    }
    public int doEndTag() {

         try {
               if (pageContext!=null) {
                     if (showSubmitButton)
                     {
                         if (submitImage!=null)
                         {
                              String submitImageHTML="<img name=\"submitImage\" src=\""+submitImage+"\" alt=\""+submitButtonText+"\" border=\"0\""
                                   +(submitImageRollover==null?"":" onMouseOver=\"flipTo(\\'submitImage\\', \\'"+submitImageRollover+"\\');\""
                                     +" onMouseOut=\"flipTo(\\'submitImage\\', \\'"+submitImage+"\\');\""
                                   )
                                   +(submitImageDown==null?"":" onMouseDown=\"flipTo(\\'submitImage\\', \\'"+submitImageDown+"\\');\""
                                     +" onMouseUp=\"flipTo(\\'submitImage\\', \\'"+(submitImageRollover==null? submitImage : submitImageRollover)+"\\');\""
                                   )
                                   +">";


                             if (submitImageRollover!=null || submitImageDown!=null) {
                                    out.print("\n<script language=\"javascript\">\n"
                                              +"<!--\n"
                                              +(submitImageRollover==null?"" :"var submitRollover = new Image();\n"
                                              +"submitRollover.src = \""+submitImageRollover+"\";\n")
                                              +(submitImageDown==null?"" :"var submitImageDown = new Image();\n"
                                              +"submitImageDown.src = \""+submitImageDown+"\";\n")
                                              +"// -->\n"
                                              +"</script>\n"
                                       );
                             }
                             if (!showSubmitButtonOnlyIfNoJavaScript)
                             {
                                 out.print("\n<script language=\"JavaScript\">\n"
                                           +"<!-- \n"
                                           +"document.write('<a href=\"javascript:"+getSubmitInJavaScript()+"\">"
                                           +submitImageHTML
                                           +"</a>"
                                           );
                                 out.print("');\n"
                                           +"// -->\n"
                                           +"</script>\n"
                                           );
                             }
                        }
                        else
                        {

                              if (!showSubmitButtonOnlyIfNoJavaScript)
                                  out.print("\n<script language=\"JavaScript\">\n"
                                     +"<!-- \n"
                                     +"document.write('<input type=\"button\" value=\""+submitButtonText+"\" id=submit1 name=submit1 onClick=\""+getSubmitInJavaScript()+"\">');\n"
                                     +"// -->\n"
                                     +"</script>\n"
                                     );
                        }
                             out.print("<NOSCRIPT>\n"
                                       +"<input type=\"submit\" value=\""+submitButtonText+"\" id=submit1 name=submit1>\n"
                                       +"</NOSCRIPT>\n"
                                       );
                     }

                    //prints out the delete button
               if (showDeleteButton && where != null) {
                   if (deleteImage != null) {
                    String deleteImageHTML = "<img name=\"deleteImage\" src=\"" +
                        deleteImage +
                        "\" alt=\"" + "Delete" + "\" border=\"0\"" +
                        (deleteImageRollover == null ? "" :
                         " onMouseOver=\"flipTo(\\'deleteImage\\', \\'" +
                         deleteImageRollover + "\\');\"" +
                     " onMouseOut=\"flipTo(\\'deleteImage\\', \\'" + deleteImage +
                     "\\');\"") +
                      (deleteImageDown == null ? "" :
                       " onMouseDown=\"flipTo(\\'deleteImage\\', \\'" + deleteImageDown +
                       "\\');\"" +
                       " onMouseUp=\"flipTo(\\'deleteImage\\', \\'" +
                       (deleteImageRollover == null ? deleteImage : deleteImageRollover) +
                       "\\');\"") + ">";

                    if (deleteImageRollover != null || deleteImageDown != null) {
                        out.print("\n<script language=\"javascript\">\n" +
                         "<!--\n" +
                         (deleteImageRollover == null ? "" :
                          "var deleteRollover = new Image();\n" +
                        "deleteRollover.src = \"" + deleteImageRollover + "\";\n") +
                        (deleteImageDown == null ? "" : "var deleteImageDown = new Image();\n" + "deleteImageDown.src = \"" + deleteImageDown + "\";\n") + "// -->\n" + "</script>\n");
                    }
                    out.print("\n<script language=\"JavaScript\">\n" +
                            "<!-- \n" +
                            "document.write('<a onClick=\"" +
                            getDeleteInJavaScript()
                            + "\">" + deleteImageHTML + "</a>");
                    out.print("');\n"+
                              "// -->\n" +
                              "</script>\n"
                    );
                }
                else {
                    out.print("\n<script language=\"JavaScript\">\n" +
                             "<!-- \n" +
                             "document.write('");
                    out.print("<input type=\"button\" value=\"Delete\" id=\"submitDelete\" name=\"submitDelete\" onClick=\""
                              +
                            getDeleteInJavaScript() + "\">");
                    out.print("');\n"+
                              "// -->\n" +
                              "</script>\n"  );

                }
                    out.print("<NOSCRIPT>\n" +
                              "  <input type=\"submit\" value=\"Delete\" id=\"submitDelete\" name=\"submitDelete\">\n" +
                              "</NOSCRIPT>\n" );
               }

                    out.print("<input type=\"hidden\" name=\"Action\" value=\"\">");
                //closes the table the last question left open, then the outer table
                    QuestionInfo lastQuestion=getLastQuestionInHistory();
                    if (lastQuestion!=null && lastQuestion.unclosedTable)
                       out.print("</td></tr></table>");

                    out.print("</td></tr></table>");

                   out.print("\n</form>\n");
                   pageContext.getSession().setAttribute(getSessionPageString("DBFields"), questionsAndInfo);
         }
        }
        catch (Throwable e)
         {  Maintenance.sendBug(e);  }
        return super.doEndTag();
     }

    public void reinit() {
        super.reinit();
        table = null;
        where=null;
        whereWasSetByUser=false;
        nextPage=null;
        emailResultsTo=null;
        emailResultsSubjectLine=null;
        tableToVerifyLoginTo=null;
        pageToLoginTo=null;
        isLoginPage=false;
        createUsersAtLogin=false;
        userIDField=null;
        userIDValue=null;
        retrieveValuesFromDB=true;
        timeResponses=false;
        timeResponsesAppendix="_timeSpent";
        countTimesVisitingPageField=null;
        neverMakeNewRecord=false;
        userHasSetRetrieveValuesFromDB=false;

        submitButtonText="Submit";
        submitImageDown=null;
        submitImageRollover=null;
        submitImage=null;
        deleteImageDown=null;
        deleteImageRollover=null;
        deleteImage=null;

        showSubmitButton=true;
        showSubmitButtonOnlyIfNoJavaScript=false;
        showDeleteButton=false;
        userHasSetShowDeleteButton=false;
        showAMessageAboutSubmission=false;
        fontSize=fontSizeDefault;
        percentQuestion=-1;
        pageWidth=pageWidthDefault;

        headerBackgroundColor=headerBackgroundColorDefault;
        backgroundColor1=backgroundColor1Default;
        backgroundColor2=backgroundColor2Default;
        clearBackgroundColor=clearBackgroundColorDefault;
        currentBackgroundColor=clearBackgroundColor;

        questionsAndInfo=new Vector();
    }
     public String getHeaderBackgroundColor()    {  return headerBackgroundColor ;  }
     public String getBackgroundColor1()    {  return backgroundColor1 ;  }
     public String getBackgroundColor2()    {  return backgroundColor2 ;  }
     public String getClearBackgroundColor()    {  return clearBackgroundColor ;  }
     public String getCurrentBackgroundColor()    {  return currentBackgroundColor ;  }
     public void setHeaderBackgroundColor( String color)    {   headerBackgroundColor=color ;  }
     public void setBackgroundColor1( String color)    {   backgroundColor1=color ;  }
     public void setBackgroundColor2( String color)    {   backgroundColor2=color ;  }
     public void setClearBackgroundColor( String color)    {   clearBackgroundColor=color ;  }
     public void setCurrentBackgroundColor( String color)    {   currentBackgroundColor=color ;  }

     public String getSubmitButtonText()    {  return submitButtonText ;  }
     public void setSubmitButtonText( String submitText)    {   submitButtonText=submitText ;  }
    

 }
