package cmu.survey;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/** Allows you to create a smart generic update.  If your
  updates are really simple, you should use this.
  Instead of using DatabaseUpdate, you use GenericUpdate  This will then
  get all the form variable names passed in, and format them into
  an update statement.  Any parameter named string_[fieldName] will
  generate an update to field [fieldName] with the value of that parameter.
  If you leave your where statment blank, you should really include a
  &lt;cmu:genericHidden&gt; statement that will set a field to the key
  of your record, so the user can pass it in when doing the update.
  Any parameter that isn't of the standard format number_, string_, etc.
  will cause an error, and send an E-Mail to the maintenance programmer.
  Submit buttons are ignored.  Parameters with no values are ignored.

  If there is a table name session variable ("tableName") it will take care of
  the table stuff, so you don't have to worry about that.
  You should add a &lt;cmu:genericHidden&gt; id statement somewhere,
  so that the form knows what query to do the updates for.

  <b>Note:</b> Field/table names containing spaces need brackets
  at the beginning and end.  So, a table/field named 'Spaces! Stuff!'
  becomes '[Spaces! Stuff!]'.

  If you are passing in the column name in the form as a String, and want
  single quotes to actually be shown to the database, you should
  <b>double-single quote</b> them!  (For example, "Joe''s Shop".)

  <h3>Example Code</h3>
   &lt;HTML&gt;<br>
   &lt;HEAD&gt;&lt;TITLE&gt;Generic Update&lt;/TITLE&gt;&lt;/HEAD&gt;<br>
   &lt;BODY&gt;<br>
   <br>
   &lt;<font color="red">cmu:setTable</font> value="Memos" /&gt;<br>
   &lt;<font color="red">cmu:selectFirstRecord</font> keyColumn="ID" /&gt;<br>
   &lt;<font color="red">cmu:genericHidden</font> column="ID"/&gt;<br>
   &lt;SPAN style="<font color="red">display:none</font>"&gt;<br>
   The hidden ID field will be auto-created by the &lt;cmu:genericHidden&gt; call.<br>
   You can place hidden fields in the span, and they will be saved as well.<br>
   But if you save something here, DO NOT NAME IT number_ or string_!!!<br>
   Instead, name is nothing_ or something_!<br>
   &lt;/SPAN&gt;<br>
   Memo Date: &lt;<font color="red">cmu:date</font> attribute="number_date" formName="dateForm" startYear="2000" endYear="2002" /&gt;<br>
   &lt;BR&gt;<br>
   Name: &lt;INPUT TYPE="text" NAME="string_Name"&gt;<br>
   &lt;BR&gt;<br>
   To: &lt;INPUT TYPE="text" NAME="string_To"&gt;<br>
   &lt;BR&gt;<br>
   Ranking: &lt;<font color="red">cmu:ranking</font> name="string_Ranking" fromValue="1" toValue="10" increment="1" default="5" selected="3" style="10pt" /&gt;<br>
   &lt;BR&gt;<br>
   &lt;INPUT TYPE="submit" NAME="submit" VALUE="Submit"&gt;<br>
   &lt;/BODY&gt;<br>
   &lt;/HTML&gt;<br>
   <br>
   Notes about this form:<br>
   1) You will notice we were able to get away without using generic hidden,
   and the setWhere action, because there is a tableName session variable
   which CMU-Survey initializes when using &lt;cmu:setTable /&gt;.
   All queries/updates by default use the currently selected table.<br>
   2) The date was named <b>number_date</b> and <b>formName="dateForm"</b>  The
   number_ lets the GenericUpdate know to treat the field as a number.<br>
   3) Even though the name was "date", the &lt;cmu:date&gt; statement automatically
   prefixes it with "number_".  NEVER use names like <i>string_date</i> when you
   are using date type, or any of the "special" fields, since they are usually
   handled by special code.  For more on how fields' names are formatted, see
   the &lt;cmu:date&gt; page.<br>
   4) The rating is passed in as a string_Ranking.  You could have things break
   if some JavaScript tried to sort it instead of a database, for example.
   (Is 5 less than 12?  /Yes/ for numbers, /NO/ for strings.)
 */
public class GenericUpdate extends DatabaseUpdate {
   Vector stringNames, stringValues,
     numberNames, numberValues, numberKeyNames, numberKeyValues,
     stringKeyNames, stringKeyValues;
   Survey survey;

   /** Overrides to handle Survey specially */
   public String cleanStringValue(String s) {
      if (survey != null)
	 return survey.cleanStringBetter(s);
      else
	 return DatabaseConnection.cleanString(s);
   }
   
   String whereOfKeys = null;
   boolean saveChangesToDB = true, changedDBLastUpdate = false;
   String lastMessage;
    
   public void setLastMessage(String s) {
      if (lastMessage == null)
	 lastMessage = "";
      else
	 lastMessage=lastMessage+" ... ";
      lastMessage=lastMessage+s;
      pageContext.setAttribute("dbMessage", lastMessage);
   }

   public String getLastMessage() {
      return lastMessage;
   }
   
   /** Check if we did update the DB during the last update operation.
       Note: Could be false if now no changes (if insert and update blanks) 
       or if saveChangesToDB is set to false. */
   public boolean getChangedDBLastUpdate() {
      return changedDBLastUpdate;
   }
    
   /** Should we save our changes to the database?  (Note: You still
     have full access to all the data programmatically if you return
     false.)  By default, this is 'true'.
    */
   public void setSaveChangesToDB(boolean b) {
      saveChangesToDB = b;
   }
    
   /** Get the where of keys (i.e., what the key values will be). */
   public String getWhereOfKeys() {
      return whereOfKeys;
   }
    
   int lastThingDone = -1;
   public static final int NOTHING=-1, UPDATE=1, INSERT=2, DELETE=3;
    
   void doUpdate() throws IOException {
      HttpSession theSession;
      String badParamsFound = "";
      stringNames = new Vector();
      stringValues = new Vector();
      numberNames = new Vector();
      numberValues = new Vector();
      numberKeyNames = new Vector();
      numberKeyValues = new Vector();
      stringKeyNames = new Vector();
      stringKeyValues = new Vector();

      theSession = null;
      theSession = pageContext.getSession();
      if (survey == null && theConnection instanceof Survey) {
	 survey = (Survey) theConnection;
      }

      String tableName = null;
      /* The survey's table is preferred; otherwise fall back on the
	 "tableName" session variable. */
      if (survey != null && tableName == null)
	 tableName = survey.getTable();
      if (tableName == null) {
	 Object tableNameObject = theSession.getAttribute("tableName");
	 if (DatabaseList.debug)
	    Maintenance.debugOutput("GenericUpdate.tableNameObject="+tableNameObject);
			
	 if (tableNameObject == null) {
	    returnMessage = null;
	    changedDBLastUpdate = false;
	 } else
	    tableName = tableNameObject.toString();
      }
        
      Enumeration e = theRequest.getParameterNames();
      boolean foundSubmit = false;
      int thingToDo = NOTHING;
      String emailBody = "Survey Results:\n";
      emailBody=emailBody+"Name\tValue\n";
      while (e.hasMoreElements()) {
	 String paramName;
	 String paramValue;
            
	 paramName = (String) e.nextElement();
	 paramValue = cleanStringValue(theRequest.getParameter(paramName));
	 if (DatabaseList.debug) {
	    Maintenance.debugOutput("  Param: "+paramName+"='"+paramValue+"'");
	 }

	 if (survey != null && survey.getEmailResultsTo() != null && survey.getEmailResultsTo().length() > 0) {
	    String newParamName = paramName;
	    int index = newParamName.indexOf("_");
	    if (index>0) { //i.e., starts with number_, string_, etc.
	       newParamName=paramName.substring(index+1);
	       emailBody=emailBody+newParamName+"\t"+paramValue+"\n";
	    }
	 }
            
	 if (paramValue.length() == 0 && (survey == null || !survey.getRetrieveValuesFromDB() || paramName.startsWith("number") || paramName.startsWith("date") || survey.getIsLoginPage())) {
	    if (DatabaseList.debug) {
	       Maintenance.debugOutput("  Filtering out '"+paramName+"'");
	    }
	    continue;
	 }
            
	 if (paramName.startsWith("string_")) { //do primary string data
	    stringNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(7), pageContext));
	    stringValues.add(paramValue);
	 } else if (paramName.startsWith("number_")) {
                //do primary number data
	    numberNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(7), pageContext));
	    numberValues.add(paramValue);
	 } else if (paramName.startsWith("numberKey_")) {
	    numberKeyNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(10), pageContext));
	    numberKeyValues.add(paramValue);
	 } else if (paramName.startsWith("stringKey_")) {
	    stringKeyNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(10), pageContext));
	    stringKeyValues.add(paramValue);
	 } else if (paramName.startsWith("datetime_")) {
	    numberNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(9), pageContext));
	    if (paramValue.equalsIgnoreCase("AUTO-GENERATE-DATETIME"))
	       paramValue = mysqlDTF.format(new Date());
	    numberValues.add(paramValue);
	 } else if (paramName.startsWith("timezone_")) {
	    stringNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(9), pageContext));
	    paramValue = TimeZoneQuestion.convertHTTPRequestStringToSQL(paramValue);
	    stringValues.add(paramValue);
	 } else if (paramName.startsWith("timezoneKey_")) {
	    stringKeyNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(12), pageContext));
	    paramValue = TimeZoneQuestion.convertHTTPRequestStringToSQL(paramValue);
	    stringKeyValues.add(paramValue);
	 } else if (paramName.startsWith("password_")) {
                /* A password field that still holds the placeholder value
		   was left unchanged, so it is not saved. */
	    if (paramValue.equals(PasswordQuestion.DefaultPasswordValue))
	       continue;

	    stringNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(9), pageContext));
	    stringValues.add(paramValue);
	 } else if (paramName.startsWith("passwordKey_")) {
                /* See comment above... */
	    if (paramValue.equals(PasswordQuestion.DefaultPasswordValue))
	       continue;

	    stringKeyNames.add(Survey.cleanStringThatShouldHaveBeenClean(paramName.substring(12), pageContext));
	    stringKeyValues.add(paramValue);
	 } else if (paramName.startsWith("submit")) {
	    foundSubmit = true;
            
	    if (paramName.equalsIgnoreCase("submitDelete")) {
	       if (survey == null || !survey.getShowDeleteButton())
		  Maintenance.sendHackerError("The user tried to add a 'delete' into the form when there was no button on the page to delete!  The user may have been trying to hack into the system and delete records!  \ntable="+tableName, pageContext);
	       else
		  thingToDo = DELETE;
	    }
	 } else if (paramName.equalsIgnoreCase("Action")) {
	    foundSubmit = true;
            
	    if (paramValue.equalsIgnoreCase("Delete") ||
		paramValue.indexOf("delete")>-1) {
	       if (survey != null && survey.getShowDeleteButton()) {
		  thingToDo = DELETE;
	       } else
		  Maintenance.sendHackerError("The user tried to add a 'delete' into the form when there was no button on the page to delete!  The user may have been trying to hack into the system and delete records!  \ntable="+tableName, pageContext);
	    }
	 } else if (!paramName.equals("redir") &&
		    !paramName.startsWith("ignore_"))
	    badParamsFound += "There was a type sent to cmu.survey.GenericUpdate.doUpdate() which was not a standard type.  We couldn't parse it: \n"+
	       " Name: "+paramName+"\n Value: "+paramValue+"\n"+
	       "Was not one of the following types: \n"+
	       "    number_[fieldName]   (used for saving numbers in the database field '[fieldName]')\n"+
	       "    string_[fieldName]   (used for saving strings in the database field '[fieldName]')\n"+
	       "    numberKey_[fieldName]   (used for numbers that are keys/unique IDs in the database field '[fieldName]')\n"+
	       "    stringKey_[fieldName]   (used for numbers that are keys/unique IDs in the database field '[fieldName]')\n"+
	       "    submit     (the submit button should be named submit)\n";
      } //while e.hasMoreElements
        
      /* If I found the submit button and there were bad parms on the page, 
	 I should send an E-Mail, because it's quite likely that the trouble
	 isn't with the programmer, but with the guy who didn't know 
	 to normalize it or whatever.  However, if he didn't find any submit button,
	 everything is irrelevant anyway, because this code doesn't help him or hurt him
	 whatsoever.  But by reporting that, probably means I'd get 10,000 E-Mails a day when people
	 embed multiple forms or whatever, or want something typed where it's not part of
	 a generic update, or whatever.  So just don't worry about it if they don't have
	 named 'submit'. */
      if (foundSubmit && badParamsFound.length()>0) {
	 Maintenance.sendBug(badParamsFound);
	 setLastMessage("Some of your data has not been saved.  An error occurred, which was reported to the administrator for urgent notice.  Try again in a few days.");
      }
        
      /* Now that we have all our values, do the update. */
      if (stringNames.size() == 0 && numberNames.size()==0 &&
	  numberKeyNames.size()==0 && stringKeyNames.size()==0) {
	 if (DatabaseList.debug)
	    Maintenance.debugOutput("  GenericUpdate.doUpdate(): There's nothing to update.");
	 changedDBLastUpdate = false;
	 return;
      }
        
      if (survey != null && survey.getEmailResultsTo() != null && survey.getEmailResultsTo().length()>0) {
	 Maintenance.sendMail(survey.getEmailResultsTo(),
			      new String[]{survey.getEmailResultsTo()},
			      survey.getEmailResultsSubjectLine()==null?"Survey Results":survey.getEmailResultsSubjectLine(), emailBody);
	 
	 Maintenance.debugOutput("Sent out form with survey results to "+
				 survey.getEmailResultsTo());
      }
        
      if (theConnection.getDatabaseName() == null ||
	  theConnection.getDatabaseName().length() < 1)
      { //do PDA stuff
	 /* Without a database name, no SQL is sent. */
	 changedDBLastUpdate = true;
	 return;
      }
      if (tableName == null)
	 return;
        
      /* Should we just do a where count?  We don't want to have to do
	 the expensive query all the time when we can do this, but it's so
	 ugly... if there aren't keys, do we really want to just check for any
	 record? */
      if (whereClause == null || whereClause.equals("") || whereClause.equals("EMPTY"))
	 if (survey != null && survey.getWhere() != null)
	    whereClause = survey.getWhere();
	 else
	    whereClause="";
            
      /* Check if we need a key statement.  The number keys' values are bound
	 to the ? marks of whereClause, in the order of whereParameters. */
      Vector whereParameters = new Vector();
      if (stringKeyNames.size()>0 || numberKeyNames.size()>0) {
	 whereClause=whereClause+" ";
	 whereOfKeys=" ";
	 if (stringKeyNames.size()>0 || numberKeyNames.size()>0) {
	    for (int i=0;i<stringKeyNames.size();i++) {
	       String name = stringKeyNames.get(i).toString();
	       String toAdd = name+"=";
	       boolean addToWhere = false;
	       if (whereClause.indexOf(toAdd) == -1) {
		  /* If the where clause doesn't already set the key's value, force it to.
		     Otherwise, the survey author would have to set the hidden key twice */
		  if (whereClause.length()>2 && !whereClause.endsWith("AND "))
		     whereClause = whereClause+" AND ";
		  whereClause += toAdd+"'";
		  addToWhere = true;
	       }
	       
	       if (whereOfKeys.length()>2 && !whereOfKeys.endsWith("AND "))
		  whereOfKeys = whereOfKeys+" AND ";
	       whereOfKeys = whereOfKeys+toAdd+"'";
	       
	       String value=stringKeyValues.get(i).toString();
	       /* If I couldn't find it, maybe I wasn't smart and decided
		  to use cmu:textField, which doesn't set the stringKey_ key
		  at all.  Let's go hunt for it himself. */
	       if (value.equals("")) {
		  for (int j=0;j<stringNames.size() && value.equals("");j++) { //look for same thing
		     if (stringNames.get(j).toString().equals(name))
			value = stringValues.get(j).toString();
		  }
	       }
	       
	       if (addToWhere)
		  whereClause += value+"'";
	       whereOfKeys += value+"'";
		    
	       theSession.setAttribute("stringKey_"+name, value);
	    }
	    for (int i=0;i<numberKeyNames.size();i++) {
	       String toAdd = numberKeyNames.get(i)+"=";
	       boolean addToWhere = false;
	       if (whereClause.indexOf(toAdd) == -1) {
		  if (whereClause.length()>2 && !whereClause.endsWith("AND "))
		     whereClause = whereClause+" AND ";
		  whereClause += toAdd;
		  addToWhere = true;
	       }
	       
	       if (whereOfKeys.length()>2 && !whereOfKeys.endsWith("AND "))
		  whereOfKeys = whereOfKeys+" AND ";
	       whereOfKeys = whereOfKeys+toAdd;
		    
	       String name = numberKeyNames.get(i).toString();
	       String value = numberKeyValues.get(i).toString();
	       /* If cmu:genericHiddenKey didn't do it, cmu:textField
		  will, let's see if we can find it from the number_ fields... */
	       if (value.equals("")) {
		  for (int j=0;j<numberNames.size() && value.equals("");j++) { //look for same thing
		     //If I am falling back on a another field, it it might
		     //not be set (it could be null).  Make sure the field
		     //I just found (default to it) isn't null...
		     if (numberNames.get(j).toString().equals(name) && 
			 !numberValues.get(j).toString().equalsIgnoreCase("null"))
			value = numberValues.get(j).toString();
		  }
	       }
	       
	       if (addToWhere) {
		  whereClause += "?";
		  whereParameters.add(numberParameter(value));
	       }
	       whereOfKeys += "'"+value+"'";
		    
	       theSession.setAttribute("numberKey_"+numberKeyNames.get(i).toString(), numberKeyValues.get(i).toString());
	    }
	 }
      }

      /* "whereOfKeys" holds only the keys (as if there were no where clause),
	 so the survey author has access to the raw keys in case he wants to do his own session variables. */
      
      if (DatabaseList.debug)
	 Maintenance.debugOutput(" Planning: Before evaluating heuristics, thingToDo="+thingToDo);

      /* Decide between insert and update by checking whether a record
	 matches the where clause. */
      if (thingToDo == NOTHING) {
	 if (survey != null && survey.getNeverMakeNewRecord()) {
	    thingToDo = UPDATE;
	 } else if (whereClause.equals("")) {
	    //no keys, so we don't know if they're trying to edit or create a new
	    //record.  Do what we think the survey authors would expect...
	    thingToDo = INSERT;
	 } else {
	    if (DatabaseList.debug)
	       Maintenance.debugOutput("Checking to see if record exists: ");
	    queryParameters = whereParameters;
	    doQuery("SELECT * FROM "+tableName+" WHERE "+whereClause);
	    if (!moveToNextRecord()) {
	       //empty, so doesn't exist...
	       if (DatabaseList.debug)
		  Maintenance.debugOutput("  There are no records matching these keys, so this will be an insert.");
	       thingToDo = INSERT;
	    } else
	       //matches, so they must want to update
	       thingToDo = UPDATE;
	 }
      }
        
      if (DatabaseList.debug)
	 Maintenance.debugOutput(" Planning: After evaluating heuristics, thingToDo="+thingToDo);
        
      if (stringNames.size() == 0 && numberNames.size() == 0 &&
	  thingToDo == UPDATE) {
	 //this was just setup of keys
	 if (DatabaseList.debug)
	    Maintenance.debugOutput("  There's already a match of these keys in the database, and there's no non-key values to update.  Skipping insert/update.");
	 changedDBLastUpdate = false;
	 return;
      }
        
      if (!saveChangesToDB) {
	 if (DatabaseList.debug)
	    Maintenance.debugOutput("  Returning because changes to the database are not allowed..");
	 changedDBLastUpdate = false;
	 return;
      }
        
      String query = null;
      /* The number values are bound to the query's ? marks, in this order. */
      Vector parameters = new Vector();
      if (thingToDo == INSERT) {
	 whereClause=null;
	 query="INSERT INTO "+tableName+"(";
	 for (int i=0;i<stringNames.size();i++) {
	    if (stringValues.get(i).toString().length()>0)
	       query = query+stringNames.get(i)+", ";
	 }
	 for (int i=0;i<numberNames.size();i++)
	    query = query+numberNames.get(i)+", ";
	 for (int i=0;i<stringKeyNames.size();i++)
	    query = query+stringKeyNames.get(i)+", ";
	 for (int i=0;i<numberKeyNames.size();i++)
	    query = query+numberKeyNames.get(i)+", ";
	 query = query.substring(0, query.length()-2);
	 query=query+") VALUES(";
	 for (int i=0;i<stringValues.size();i++) {
	    if (stringValues.get(i).toString().length()>0)
	       query = query+"'"+stringValues.get(i)+"', ";
	 }
	 for (int i=0;i<numberValues.size();i++) {
	    query = query+"?, ";
	    parameters.add(numberParameter(numberValues.get(i)));
	 }
	 for (int i=0;i<stringKeyValues.size();i++)
	    query = query+"'"+stringKeyValues.get(i)+"', ";
	 for (int i=0;i<numberKeyValues.size();i++) {
	    query = query+"?, ";
	    parameters.add(numberParameter(numberKeyValues.get(i)));
	 }
	 query = query.substring(0, query.length()-2);
	 query=query+")";
      } else if (thingToDo == UPDATE) {
	 query = "UPDATE "+tableName+" SET ";
	 for (int i=0;i<stringNames.size();i++)
	    if (stringValues.get(i).toString().length()>0)
	       query = query+stringNames.get(i)+"='"+stringValues.get(i)+"', ";
	    else
	       query = query+stringNames.get(i)+"=' ', ";
	 for (int i=0;i<stringKeyNames.size();i++)
	    if (stringKeyValues.get(i).toString().length()>0)
	       query = query+stringKeyNames.get(i)+"='"+stringKeyValues.get(i)+"', ";
	    else
	       query = query+stringKeyNames.get(i)+"=' ', ";
	 for (int i=0;i<numberNames.size();i++) {
	    query = query+numberNames.get(i)+"=?, ";
	    parameters.add(numberParameter(numberValues.get(i)));
	 }
	 query = query.substring(0, query.length()-2);
	 parameters.addAll(whereParameters);
      } else if (thingToDo == DELETE) {
	 queryParameters = whereParameters;
	 cleanExecute("SELECT * FROM "+tableName);
	 parameters.addAll(whereParameters);
	 int records = 0;
	 while (moveToNextRecord())
	    records++;
	    
	 if (records==1)
	    query = "DELETE FROM "+tableName;
	 else if (records>1) {
	    Maintenance.sendBug("Survey author made an error:  He set it to delete when there was more than one record that was deleted at a time.  The delete did not occur!  Query: "+query+"\nWhere: "+whereClause+"\nwhereOfKeys="+whereOfKeys+"\nNumber of Records="+records);
	    setLastMessage("This record was not deleted because the programmer made an error.  The programmer has been notified.");
	 }
      }
        
      if (DatabaseList.debug)
	 Maintenance.debugOutput("  GenericUpdate.doUpdate(): Query: "+query+" (WHERE "+whereClause+")");
        
      if (query != null) {
	 queryParameters = parameters;
	 cleanExecute(query);
	 changedDBLastUpdate = true;
	 if (thingToDo == DELETE)
	    setLastMessage("The record was deleted.");
	 else if (thingToDo == UPDATE)
	    setLastMessage("The record was updated.");
	 else if (thingToDo == INSERT)
	    setLastMessage("The new record was added.");
      }
   }
    
   /** This gets called to initialize the tag; however, initSurvey() is
     done before this is called, so you need to call 'setupConnection'
     before calling any of your functions, or the survey is <b>DEAD</b>
     to you and the world.  This sets the current survey as the one being used.
   */
   public void setupConnection(Survey surveySetup)
   {
      super.setupConnection(surveySetup);
      survey = surveySetup;
   }
   
   /** A number field's value as a statement parameter; "null" stands for SQL NULL. */
   static Object numberParameter(Object value) {
      return value.toString().equalsIgnoreCase("null") ? null : value;
   }

   public int doStartTag() {
      try {
	 initAttributes();
	 if (DatabaseList.debug)
	    Maintenance.debugOutput("GenericUpdate.doStartTag()");
	 doUpdate();
	 if (returnMessage != null)
	    setLastMessage(returnMessage);
      } catch (Exception e) {
	 String errorMessage = "cmu.survey.GenericUpdate.doStartTag() has thrown an error: "+e;
	 Maintenance.sendBug(errorMessage, e);
	 setLastMessage("Error: "+e);
      }
      return SKIP_BODY;
   }
    
   public void reinit() {
      super.reinit();
      whereOfKeys=null;
      saveChangesToDB = true;
      changedDBLastUpdate = false;
      lastMessage = null;
   }
}
