/*
 * A JSP tag handler that runs a SQL query through the connection of an enclosing connection tag
 * and renders its rows as plain text, links or HTML option elements, with helpers that turn
 * entered dates and times into SQL literals. On doStartTag it finds the connection, runs
 * databaseQuery and prints one line per row for the named fields; doEndTag and doFinally then call
 * reinit() so a reused instance starts empty. Row values pass through getField(), which caches
 * each value for the current row until the cursor moves. A second, auxiliary result set marks
 * which options are selected and also serves the time zone and e-mail lookups, so those calls
 * replace it. Most errors are reported through saveErrorMessage() rather than thrown, and the
 * static date formats are shared by every instance.
 */
package cmu.survey;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class DatabaseList extends TagSupport implements TryCatchFinally {

    /**
     * Rows of the main query; its statement is held in select, so close() ends both.
     */
    public ResultSet resultSet; 
    /**
     * Rows of the auxiliary query, also replaced by getCalendar() and getUsersEmail(); the
     * previous statement is closed before each replacement.
     */
    public ResultSet auxResultSet;
    /**
     * Page writer taken from pageContext by setupConnection(); the print methods write to it.
     */
    public JspWriter out = null;
    /**
     * JDBC connection used by the auxiliary and e-mail queries, while doQuery() asks theConnection
     * for its connection directly.
     */
    protected Connection databaseConnection;
    /**
     * Message of the most recent date or time formatting error; reinit() clears it.
     */
    public String returnMessage=null;
    /**
     * Statement behind resultSet, kept open while its rows are read and closed by close() or the
     * next doQuery().
     */
    public Statement select; 
    /** Values bound in order to the ? marks of the next doQuery(); it clears them. */
    Vector queryParameters;

    /**
     * These formats are shared by every instance and thread, so each formats, parses or changes
     * for one thread at a time. getCalendar() can change their time zone for all of them.
     */
    public static final SimpleDateFormat mysqlTF = new SharedDateFormat("HH:mm:ss");
    public static final SimpleDateFormat mysqlDF = new SharedDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat mysqlDTF = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat msAccessDTF = new SharedDateFormat("M/d/yyyy h:mm:ss a");
    public static final SimpleDateFormat msAccessDF = new SharedDateFormat("M/d/yyyy");
    public static final SimpleDateFormat userViewableDTF = new SharedDateFormat("M/d/yyyy h:mm:ss a");

    /** A SimpleDateFormat that formats, parses and changes its zone for one thread at a time. */
    static class SharedDateFormat extends SimpleDateFormat
    {
        SharedDateFormat(String pattern) { super(pattern); }
        /**
         * DateFormat.format(Date) and parse(String) both route through these overloads, so locking
         * them also covers the one-argument calls.
         */
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) { return super.format(date, toAppendTo, pos); }
        public synchronized Date parse(String text, ParsePosition pos) { return super.parse(text, pos); }
        public synchronized void setTimeZone(TimeZone zone) { super.setTimeZone(zone); }
    }

    /**
     * When true, errors go to Maintenance.sendBug(); when false, they are only printed locally.
     */
    boolean sendErrorMessagesOnQueries = true;
    /**
     * Set only by the two-argument saveErrorMessage(), so errors reported without a throwable
     * leave the earlier value in place.
     */
    Throwable lastExceptionThrown = null;

    public void setSendErrorMessages(boolean emailTheErrorMessages)
    {
        sendErrorMessagesOnQueries = emailTheErrorMessages;
    }

    public boolean getSendErrorMessages()
    {
        return sendErrorMessagesOnQueries;
    }

    public Throwable getLastExceptionThrown()
    {
        return lastExceptionThrown;
    }

    /** This function returns a date formatted as a string based on the value that was received.
        For MySQL, the string will be surrounded by single quotes, but for MS Access the string will be inside a CDate().
        **/
    public String formatDateSQL(Date theDate)
    {
        // Stays empty if the database type is neither MySQL nor MS Access, or if formatting
        // throws.
        String returnDate = new String();
        
        try
        {
            // A missing theConnection throws here; the catch reports it and the empty result is
            // returned.
            if (theConnection.getDatabaseType() == theConnection.MYSQL)
            {
                returnDate = "'" + mysqlDF.format(theDate) + "'";
            }
            else if (theConnection.getDatabaseType() == theConnection.MS_ACCESS)
            {
                returnDate = "CDate('" + msAccessDF.format(theDate) + "')";
            }
        }
        catch (Throwable e)
        {
            returnMessage = "An error has occured when processing the DateTime " + theDate;
            saveErrorMessage(returnMessage, e);
        }
        
        return(returnDate);
    }

    /**
     * Parses text in the caller's format and rewrites it as an unquoted yyyy-MM-dd date. For
     * example, formatDateSQLFromHTML passes dateFormatAmerican, so MM/dd/yyyy input comes out in
     * MySQL order. On a parse error the empty starting value is returned.
     */
    public String formatDateMySQL(String currentString, DateFormat currentFormat)
    {
        String returnDate = new String();
        
        try
        {
            Date theDate = currentFormat.parse(currentString);
            
            // Look for two digit years and correct for them.
            if(theDate.getYear()+1900<1000 && theDate.getYear()+1900!=0 && currentFormat instanceof SimpleDateFormat) {
                SimpleDateFormat newFormat = (SimpleDateFormat) currentFormat.clone();
                // getYear() counts from 1900. The pattern is changed on a copy, so a shared static
                // such as dateFormatAmerican keeps its own.
                if(newFormat.toPattern().equals("MM/dd/yyyy")){
                    newFormat.applyPattern("MM/dd/yy");
                    theDate = newFormat.parse(currentString);
                }
            }
            // The pattern has no space, so indexOf(" ") below gives -1 and substring(0) keeps the
            // whole string.
            returnDate = mysqlDF.format(theDate);
        }
        catch (ParseException pe)
        {
            returnMessage = "There was an error parsing the time: " + currentString;
            saveErrorMessage(returnMessage, pe);
            System.out.println(returnMessage);
        }
        catch (Throwable e)
        {
            returnMessage = "An error has occured when processing the time " + currentString;
            saveErrorMessage(returnMessage, e);
            System.out.println(returnMessage);
        }

        if (returnDate != null)
        {
            returnDate = returnDate.substring(returnDate.indexOf(" ") + 1);
            return(returnDate);
        }
        else
        {
            return(null);
        }
    }

    /**
     * Same parse and two-digit-year handling as formatDateMySQL, but the output is an unquoted
     * HH:mm:ss time. For example, "2:30 PM" read with timeFormatAmerican becomes "14:30:00".
     */
    public String formatTimeMySQL(String currentString, DateFormat currentFormat)
    {
        String returnDate = new String();
        
        try
        {
            Date theDate = currentFormat.parse(currentString);
            
            // Look for two digit years and correct for them.
            if(theDate.getYear()+1900<1000 && theDate.getYear()+1900!=0 && currentFormat instanceof SimpleDateFormat) {
                SimpleDateFormat newFormat = (SimpleDateFormat) currentFormat.clone();
                if(newFormat.toPattern().equals("MM/dd/yyyy")){
                    newFormat.applyPattern("MM/dd/yy");
                    theDate = newFormat.parse(currentString);
					saveErrorMessage("Don't delete this section in DatabaseUpdate.formatTimeMySQL (part 2) -- it still gets used!");
                }
            }
            // HH:mm:ss holds no space either, so the substring step after the catch blocks leaves
            // the value unchanged.
            returnDate = mysqlTF.format(theDate);
        }
        catch (ParseException pe)
        {
            returnMessage = "There was an error parsing the time: " + currentString;
            saveErrorMessage(returnMessage, pe);
            System.out.println(returnMessage);
        }
        catch (Throwable e)
        {
            returnMessage = "An error has occured when processing the time " + currentString;
            saveErrorMessage(returnMessage, e);
            System.out.println(returnMessage);
        }

        if (returnDate != null)
        {
            returnDate = returnDate.substring(returnDate.indexOf(" ") + 1);
            return(returnDate);
        }
        else
        {
            return(null);
        }
        
        
    }

    /** This function returns a date/time formatted as a string based on the value that was received.
        For MySQL, the string will be surrounded by single quotes, but for MS Access the string will be inside a CDate().
        **/
    public String formatDateTimeSQL(Date theDate)
    {
        String returnDate = new String();
        
        try
        {
            if (theConnection.getDatabaseType() == theConnection.MYSQL)
            {
                returnDate = "'" + mysqlDTF.format(theDate) + "'";
            }
            else if (theConnection.getDatabaseType() == theConnection.MS_ACCESS)
            {
                // MS Access takes date literals through CDate() around a quoted string in M/d/yyyy
                // h:mm:ss a form, where MySQL gets a bare quoted literal.
                returnDate = "CDate('" + msAccessDTF.format(theDate) + "')";
            }
        }
        catch (Throwable e)
        {
            returnMessage = "An error has occured when processing the DateTime " + theDate;
            saveErrorMessage(returnMessage, e);
        }
        
        return(returnDate);
    }

    /**
     * Parses text in the caller's format, fixes two-digit years as in formatDateMySQL, then hands
     * the Date to the overload above, so the result is quoted or wrapped for the connected
     * database.
     */
    public String formatDateTimeSQL(String currentString, DateFormat currentFormat)
    {
        String returnDate = new String();
        
        try
        {
            Date theDate = currentFormat.parse(currentString);
            
            // Look for two digit years and correct for them.
            if(theDate.getYear()+1900<1000 && theDate.getYear()+1900!=0 && currentFormat instanceof SimpleDateFormat) {
                SimpleDateFormat newFormat = (SimpleDateFormat) currentFormat.clone();
                if(newFormat.toPattern().equals("MM/dd/yyyy")){
                    newFormat.applyPattern("MM/dd/yy");
                    theDate = newFormat.parse(currentString);
                }
            }
            returnDate = formatDateTimeSQL(theDate);
        }
        catch (ParseException pe)
        {
            returnMessage = "There was an error parsing the time: " + currentString;
            saveErrorMessage(returnMessage, pe);
            System.out.println(returnMessage);
        }
        catch (Throwable e)
        {
            returnMessage = "An error has occured when processing the time " + currentString;
            saveErrorMessage(returnMessage, e);
            System.out.println(returnMessage);
        }

        return(returnDate);
    }

    /**
     * Reads MM/dd/yyyy text as entered in an HTML form and returns it as an unquoted MySQL date.
     */
    public String formatDateSQLFromHTML(String currentString)
    {
        return(formatDateMySQL(currentString, dateFormatAmerican));
    }

    /**
     * Uses the given connection object instead of searching for an enclosing tag. The writer is
     * taken only when the tag runs inside a page.
     */
    public void setupConnection(DatabaseConnection theNewConnection)
    {
        theConnection = theNewConnection;
        
        try
        {
            if (pageContext != null) out = pageContext.getOut();
            databaseConnection = theNewConnection.getConnect();
        }
        catch(Exception ex)
        {
            String errorMessage = "Exception thrown getting list from database: " + ex;
            System.out.println(errorMessage);
	    ex.printStackTrace();
            saveErrorMessage(errorMessage, ex);
        }
    }
    
    public void setupConnection()
    {
        try
        {
            if (pageContext != null) out = pageContext.getOut();
            
            // The ancestor lookup runs only when nothing is set yet. An already known
            // theConnection is reused, and only its JDBC connection is fetched.
            if (theConnection == null || databaseConnection == null)
            {
                if (theConnection == null) theConnection =
                    (DatabaseConnection)TagSupport.findAncestorWithClass(this, DatabaseConnection.class);

                if (theConnection == null)
                {
                    saveErrorMessage("When using a database tag, you must put it inside a <court:DatabaseConnection> tag or inside a <survey:Survey> tag to connect to the database and specify which database to connect to!");
                }
                else
                {
                    databaseConnection = theConnection.getConnect();
                }
            }
        }
        catch(Exception ex)
        {
            String errorMessage = "Exception thrown getting list from database: " + ex;
            ex.printStackTrace();
            saveErrorMessage(errorMessage, ex);
        }
    }

    public void doQuery()
    {
        doQuery(databaseQuery);
    }
    
    /**
     * Runs any SQL statement as a prepared statement and binds the values queued in
     * queryParameters in order. A query that returns rows leaves them in resultSet. An update sets
     * resultSet to null and closes its statement at once. Failures are reported through
     * saveErrorMessage(), not thrown.
     */
    public void doQuery(String aDatabaseQuery)
    {
        try
        {
            if (debug) Maintenance.debugOutput("DatabaseList.doQuery(" + aDatabaseQuery + "):");
            databaseQuery = aDatabaseQuery;

            // The queued values are taken and the field cleared before preparing, so they are used
            // by this call only, even if preparing fails.
            Vector parameters = queryParameters;
            queryParameters = null;
            PreparedStatement statement = theConnection.getConnect().prepareStatement(databaseQuery);
            boolean hasResultSet;
            try {
                for (int i = 0; parameters != null && i < parameters.size(); i++)
                    statement.setObject(i + 1, parameters.get(i));
                hasResultSet = statement.execute();
            } catch (SQLException sqle) {
                statement.close();
                throw sqle;
            }
            SQLWarning warn = statement.getWarnings();
        
            // Database warnings are reported but do not stop the query.
            if (warn != null) Maintenance.sendBug(warn);
        
            if (!hasResultSet)
            {
                resultSet = null;
        
                Maintenance.debugOutput("DatabaseList.doQuery(): Number of records updated: " + statement.getUpdateCount());
        
                statement.close();
                // This is a database update and No data was returned.
                return;
            }
        
            resultSet = statement.getResultSet();
        
            // The new result set is read first and the old statement closed afterwards, so close()
            // ends the previous query's statement and not the one just run.
            close();
            select = statement;
        }
        catch (SQLException sqle)
        {
            // The report includes the SQL error code, the connection, the current statement and
            // whether the connection is closed. The isClosed() call gets its own try so a second
            // failure is still reported.
            String errorMessageAux =
                "<br>There has been a database error.  Please report the following error to the system administrator to have it fixed:<br>SQL error code \"" + sqle.getErrorCode() + "\"\n" + "databaseConnection=" + databaseConnection + "\n" + "select=" + select + "\n" + "databaseConnection.isClosed()=";
            try { errorMessageAux += databaseConnection.isClosed(); }
            catch (SQLException sqle2) { errorMessageAux += "Error on call: " + sqle2; }
        
            saveErrorMessage("In cmu.survey.DatabaseList.doQuery(\"" + aDatabaseQuery + "\") [part A], \n" + errorMessageAux, sqle);
        }
        catch (Exception ex) {
                String errorMessage = "<br>There has been a database error.  Please report the following error to the system administrator to have it fixed:<br>Error excecuting the database Query of \"" + databaseQuery + "\"" + ex;
            saveErrorMessage("In cmu.survey.DatabaseList.doQuery(\"" + aDatabaseQuery + "\") [part B], \nStep 1b\n" + errorMessage, ex);
        }
    }

    /**
     * Runs a second query as a plain Statement, so the text must already be complete SQL. It
     * resets currentAuxRecord so that isCurrentItemInAuxQuery() starts matching from this result's
     * first row.
     */
    public void doAuxillaryQuery(String auxillaryDatabaseQuery)
    {
	try
	{
	    auxDatabaseQuery = auxillaryDatabaseQuery;
	    currentAuxRecord = null;
	    // The previous auxiliary statement is closed before it is replaced, since nothing else
	    // keeps a reference to it.
	    if (auxResultSet != null) auxResultSet.getStatement().close();
	    Statement statement = databaseConnection.createStatement();
	    auxResultSet = statement.executeQuery(auxillaryDatabaseQuery);
	}
	catch(Exception ex)
	{
	    String errorMessage = "Error excecuting the database Query of \"" + auxillaryDatabaseQuery + "\"" + ex;
	    saveErrorMessage("In cmu.survey.DatabaseList.doAuxillaryQuery(\"" + auxillaryDatabaseQuery + "\"), \n" + errorMessage, ex);
	}
    }
    
    /**
     * Identifier from the auxiliary row that has been read but not yet matched; null means the
     * next check reads another row.
     */
    String currentAuxRecord;
    /**
     * Field list parsed by the first getFields(String) call and reused on later calls until
     * reinit().
     */
    protected String[] fieldsToShowArray;

    /**
     * Tells whether the current main row is among the rows of the auxiliary query, which marks
     * options as selected. It walks both results together: an auxiliary value is consumed only
     * when it equals this row's field, so a match is found only when auxiliary rows come in the
     * same order as their matching main rows. An empty, null or "null" auxDatabaseQuery means
     * nothing is selected.
     */
    public boolean isCurrentItemInAuxQuery(String identifierField)
    {
	if(auxDatabaseQuery == null || auxDatabaseQuery.equalsIgnoreCase("null") || auxDatabaseQuery.length() == 0)
	{
	    return(false);
	}
	// The auxiliary query is run on the first call only; the flag keeps later rows from restarting
	// it.
	if(auxillaryQueryHasBeenCalled == false && auxDatabaseQuery != null && !auxDatabaseQuery.equalsIgnoreCase("null")) { doAuxillaryQuery(auxDatabaseQuery); auxillaryQueryHasBeenCalled = true;}
	try
	{
	    if(auxResultSet != null)
	    {
		// A value that did not match stays held for the next main row. When the auxiliary rows run
		// out, every later row returns false.
		if(currentAuxRecord == null) { if(auxResultSet.next()) { currentAuxRecord = auxResultSet.getString(identifierField); } else return(false); }
		if(currentAuxRecord.equals(getField(identifierField)))
		{
		    currentAuxRecord = null; // So that the next record can be fetched
		    return(true);
		} else return(false);
	    } else
	    {
		String errorMessage = "Programmer error: Option set cannot be printed without an auxillary query string -- it is needed to determine what is selected and what isn't!\ndatabaseQuery = " + databaseQuery + "\n" + "auxDatabaseQuery = " + auxDatabaseQuery + "\n" + "(auxDatabaseQuery == null) = " + (auxDatabaseQuery == null) + "\n" + "(Error in DatabaseList.isCurrentStringInAuxQuery())";
		saveErrorMessage("In cmu.survey.DatabaseList.isCurrentItemInAuxQuery(\"" + identifierField + "\"), \n" + errorMessage);
	    }
	}
	catch(Throwable ex)
	{
	    String errorMessage = "Programmer error in DatabseList.isCurrentItemInAuxQuery() with the identifierField of  " + identifierField;
	    saveErrorMessage("In cmu.survey.DatabaseList.isCurrentItemInAuxQuery(\"" + identifierField + "\"), \n" + errorMessage, ex);
	}
	return(false);
    }
    
    /**
     * Set once the auxiliary query has been run for this tag use; reinit() clears it.
     */
    boolean auxillaryQueryHasBeenCalled = false;
    
    /**
     * Values of the current row already read, by field name; null until the first getField() after
     * a reset.
     */
    Hashtable recordFields;

    /**
     * Returns a field of the current main row as text, or "" if the value is SQL NULL, the column
     * is missing or no query has run. Non-null values are cached in recordFields, so repeated
     * reads skip JDBC until resetFieldsForNextRecord() clears the cache. Null values are not
     * cached and are looked up again each time.
     */
    public String getField(String fieldName)
    {
        String fieldValue = null;
        if (recordFields == null)
        {
            recordFields = new Hashtable();
        }
        else
        {
            fieldValue = (String) recordFields.get(fieldName);
        }
        if (fieldValue != null) return(fieldValue);
        
        try
        {
            if (resultSet == null)
            {
                String errorMessage = "Programmer error:  cmu.survey.DatabaseList.getField(\"" + fieldName + "\") was called before the query was executed on the database.";
                saveErrorMessage("In cmu.survey.DatabaseList.getField(\"" + fieldName + "\"), \n\ndatabaseQuery=" + databaseQuery + "\nqueryObjectName=" + queryObjectName + "\n" + errorMessage);
            }
            else 
            {
                fieldValue = resultSet.getString(fieldName);
            }
            if (fieldValue != null) recordFields.put(fieldName, fieldValue);
        }
        catch(Exception ex)
        {
            String errorMessage = "Error with the SQL Query for getting the value of " + fieldName + ": " + ex;
            saveErrorMessage("In cmu.survey.DatabaseList.getField(\"" + fieldName + "\"), \n\ndatabaseQuery=" + databaseQuery + "\nqueryObjectName=" + queryObjectName + "\n" + errorMessage, ex);
        }

        if (fieldValue != null)
        {
            return(fieldValue);
        }
        else
        {
            return("");
        }
    }

    /**
     * Must be called whenever the cursor moves, or getField() would return the previous row's
     * cached values.
     */
    public void resetFieldsForNextRecord()
    {
        recordFields = null;
    }
    
    /**
     * Clears the field cache and advances the main cursor. It returns false when there is no
     * result set, when no rows are left, or when the move fails.
     */
    public boolean moveToNextRecord()
    {
        try
        {
	    resetFieldsForNextRecord();

	    if(resultSet==null) return(false);
	    
            return(resultSet.next());
        }
        catch(Exception e)
        {
            saveErrorMessage("Could not move to next reccord: resultSet=" + resultSet, e);
        }
	
	return(false);
    }

    public boolean moveToNextAuxillaryRecord()
    {
        try
        {
            if (auxResultSet != null)
            {
                return(auxResultSet.next());
            }
            else
                return(false);
        }
        catch(Exception e)
        {
            saveErrorMessage("Could not move to next reccord: resultSet=" + resultSet, e);
        }
        
        return(false);
    }
    
    /**
     * Runs databaseQuery and prints the named field of the first row only. On failure the error
     * text is also written to the page.
     */
    public void printField(String fieldToShow)
    {
        try
        {
            doQuery();

            if ( resultSet.next() )
            {
                out.print(getField(fieldToShow));
            }
        }
        catch(Exception ex)
        {
            try
            {
                String errorMessage = "In cmu.survey.DatabaseList.printField(\"" + fieldToShow + "\"), \n" + "Error printing the value of " + fieldToShow + ": " + ex;
                saveErrorMessage(errorMessage, ex);
                out.print(Maintenance.sendBugGetMessage(errorMessage, ex));
            }
            catch(IOException ioe) { }
        }
        
    }

    /**
     * Returns the current row's values for every column, in column order, read by column label
     * through getField().
     */
    public Vector getFields()
    {
        Vector returnStrings = new Vector();
        
        try
        {
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columns = metaData.getColumnCount();

            if (debug) Maintenance.debugOutput("-DatabaseList.getFields(): columns to print: " + columns);

            for(int i = 1; i<= columns; i++)
            {
                String field = metaData.getColumnLabel(i);
                String theFieldData = getField(field);
                returnStrings.add(theFieldData);

                if (debug) Maintenance.debugOutput("--DatabaseList.getFields(): theFieldData[" + i + "]: " + theFieldData);
            }
        }
        catch(Exception ex)
        {
            String errorMessage = "Error in DatabaseList.getFields(): " + ex;
            errorMessage += "\nreturnStrings so far: " + returnStrings;
            saveErrorMessage(errorMessage, ex);
        }
        
        return(returnStrings);
    }

    /** Parses a comma separated list into an array. **/
    protected static String[] breakDownToArray(String fieldsToShow)
    {
        StringTokenizer st = new StringTokenizer (fieldsToShow, ",");
        String[] fieldsToShowArray = new String [st.countTokens()];
        for (int i = 0; i < fieldsToShowArray.length; i++)
        {
            fieldsToShowArray[i] = st.nextToken();

            while(fieldsToShowArray[i].startsWith(" ")) fieldsToShowArray[i] = fieldsToShowArray[i].substring(1);
            while(fieldsToShowArray[i].endsWith(" ")) fieldsToShowArray[i] = fieldsToShowArray[i].substring(0, fieldsToShowArray[i].length()-1);
        }

        return(fieldsToShowArray);
    }
    
    /**
     * Returns the current row's values for the columns named in a comma list, in result column
     * order rather than list order. An entry matches a column by label or name, ignoring case, and
     * "*" matches every column. The list is parsed only on the first call, so later calls in the
     * same tag use reuse it whatever they pass.
     */
    public Vector getFields(String fieldsToShow)
    {
        if (fieldsToShowArray == null) fieldsToShowArray = breakDownToArray(fieldsToShow);
        
        Vector returnStrings = new Vector();
        
        try
        {
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columns = metaData.getColumnCount();
            
            for(int i = 1; i<= columns; i++)
            {
                boolean isInPrintList = false;

                for (int f=0; f<fieldsToShowArray.length && !isInPrintList; f++)
                {
                    if (fieldsToShowArray[f].equalsIgnoreCase(metaData.getColumnLabel(i)) || fieldsToShowArray[f].equalsIgnoreCase(metaData.getColumnName(i)))
                    {
                        isInPrintList = true;
                    }
                    else if (fieldsToShowArray[f].equals("*")) isInPrintList = true;
                }

                if (!isInPrintList)
                {
                    // Entries written as expressions are tried next, by the text after "AS " and
                    // then by the text after a period.
                    for (int f=0; f<fieldsToShowArray.length && !isInPrintList; f++)
                    {
                        // Starting at 1 makes the first search begin at index 2. For "COUNT(*) AS
                        // total", "AS " is found and the text after it, "total", is compared with
                        // the column.
                        int asLoc=1;
                        while (asLoc>=0 && !isInPrintList)
                        {
                            asLoc = fieldsToShowArray[f].toUpperCase().indexOf("AS ", asLoc+1);
                            if (asLoc!=-1)
                            {
                                String asColumnName = fieldsToShowArray[f].substring(asLoc+3);
                                if (asColumnName.equalsIgnoreCase(metaData.getColumnLabel(i)) || asColumnName.equalsIgnoreCase(metaData.getColumnName(i)))
                                    isInPrintList = true;
                            }
                        }

                        int periodLoc=0;
                        while (periodLoc>=0 && !isInPrintList)
                        {
                            // Matches the part after a period. For example "t.name" matches a
                            // column "name". The search starts at index 1, so a period at index 0
                            // is skipped.
                            periodLoc = fieldsToShowArray[f].toUpperCase().indexOf(".", periodLoc+1);
                            if (periodLoc!=-1)
                            {
                                String asColumnName = fieldsToShowArray[f].substring(periodLoc+1);
                                if (asColumnName.equalsIgnoreCase(metaData.getColumnLabel(i)) || asColumnName.equalsIgnoreCase(metaData.getColumnName(i)))
                                    isInPrintList = true;
                            }
                        }
                    }
                }

                if (isInPrintList)
                {
                    // The value is read by label, the name the result set gives the column.
                    String theFieldData = getField(metaData.getColumnLabel(i));
                    returnStrings.add(theFieldData);
                }
            }

            return(returnStrings);
        }
        catch(Exception ex)
        {
            String errorMessage = "Error in DatabaseList.getFields(" + fieldsToShow + "): " + ex;
            errorMessage += "\nreturnStrings so far: " + returnStrings;
            saveErrorMessage(errorMessage, ex);
        }
        
        return(returnStrings);
    }
    
    /**
     * Builds one row's HTML: an optional link whose query string carries field values, an optional
     * option element marked selected when isCurrentItemInAuxQuery() matches, and the chosen values
     * joined by ", ". Values are HTML-escaped, and link parameters are URL-encoded with the
     * platform default encoding.
     */
    public String returnOneLine(String fieldsToShow)
    {
        String returnString = "";
        
        try
        {
            if (linkTo != null) {
                returnString += "<a href=\"" + linkTo;

                // fieldToPassInLink turns the query string on. When it was split into several
                // names, each becomes its own name=value pair joined by &.
                if (fieldToPassInLink!=null) {
                    returnString += "?";
                    if(fieldsToPass != null) {
                        for (int i = 0; i < fieldsToPass.length; i++) {
                            if (i != 0) {
                                returnString += "&";
                            }
                            returnString += fieldsToPass[i] + "=" + URLEncoder.encode(getField(fieldsToPass[i]));
                        }
                    } else {
                        returnString += fieldToPassInLink + "=" + URLEncoder.encode(getField(fieldToPassInLink));
                    }
                }

                returnString += " \">";
            }
            
            if (optionTag != null)
            {
                returnString += "<option value=\"" + escapeHtml(getField(fieldToPassInLink)) + "\"";
                
                // This advances the auxiliary cursor on a match, so the method should be called
                // once per row, in row order.
                if (isCurrentItemInAuxQuery(fieldToPassInLink))
                    returnString += " selected ";
                
                returnString += ">";
            }
            
            Vector strings = getFields(fieldsToShow);

            for (int i = 0; i<strings.size(); i++)
            {
                returnString += escapeHtml(strings.get(i).toString()) + ", ";
            }
            
            // Removes the separator after the last value; for example "Smith, Ann, " becomes
            // "Smith, Ann".
            returnString = returnString.substring(0, returnString.length()-2);
            
            if (optionTag != null)
            {
                returnString += "</option>";
            }

            if (linkTo != null) {
                returnString += "</a>";
            }
            
            return(returnString);
        }
        catch(Exception ex)
        {
            String errorMessage = "Error in DatabaseList.returnOneLine(), printing " + fieldsToShow + ": " + ex;
            saveErrorMessage(errorMessage, ex);
        }

        return(returnString);
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes with
     * entities; null becomes "".
     */
    private static String escapeHtml(String text)
    {
        if (text == null) return("");
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return(escaped.toString());
    }

    /**
     * Wraps one row in startWith and endWith. With saveAsSession, the row text without those
     * wrappers is also appended to a session attribute named after the field list, with ", "
     * between rows.
     */
    public String getOneLine(String fieldToShow)
    {
        String oneLine = "";
        if (startWith != null) oneLine += startWith;

        String theValue = returnOneLine(fieldToShow);

        oneLine += theValue;
        
        if (saveAsSession)
        {
            String attribute = (String) theConnection.getSession().getAttribute(fieldToShow);
            if (attribute==null || attribute.length()==0)
            {
                theConnection.getSession().setAttribute(fieldToShow, theValue);
            }
            else
            {
                theConnection.getSession().setAttribute(fieldToShow, attribute + ", " + theValue);
            }
        }
        
        if (endWith != null) oneLine += endWith;

        return(oneLine);
    }

    public void printOneLine(String fieldToShow)
    {
	try
	{
	    out.print(getOneLine(fieldToShow));
	}
	catch(Exception ex)
	{
	    String errorMessage = "Error in DatabaseList.printOneLine(), printing " + fieldToShow + ": " + ex;
	    saveErrorMessage(errorMessage);
	}
    }

    boolean saveAsSession = false;
    public void setSaveAsSession(boolean saveIntoSessionVariable)
    {
        saveAsSession = saveIntoSessionVariable;
    }
    public boolean getSaveAsSession()
    {
        return(saveAsSession);
    }
    
    String startWith;
    String endWith;
    String linkTo;

    String fieldToPassInLink;
    private String[] fieldsToPass = null;

    /**
     * Builds the lines for the remaining rows from the current cursor position, so doQuery() must
     * run first. With saveAsSession the session attribute is emptied first, so it holds only this
     * list. A SQL error stops the loop and the lines built so far are returned.
     */
    public String getList(String fieldToShow)
    {
        // You must have already called doQuery() before doing this!
	String list = "";
        try
        {
            if (saveAsSession)
            {
                theConnection.getSession().setAttribute(fieldToShow, "");
            }
            
            int numPrinted = 0;
            while(resultSet.next())
            {
                // Clears the cached values so getField() reads the row just reached.
                resetFieldsForNextRecord();
                numPrinted ++;

                list += getOneLine(fieldToShow);
            } // End while loop
	    return(list);
        } // End try
        catch (SQLException sqle)
        {
            String errorMessage = "In cmu.survey.DatabaseList.printList(\"" + fieldToShow + "\"), " + "error with the SQL Query for getting the list of " + fieldToShow + ": " + sqle;
            saveErrorMessage(errorMessage);
        }
	return(list);
    }
    
    /**
     * Failures to write to the page are dropped.
     */
    public void printList(String fieldToShow)
    {
	try
	{
	    out.print(getList(fieldToShow));
	}
	catch(IOException ioe)
	{
	}
    }
    
    /**
     * Runs the query and prints its list only when both the query and the field attributes are
     * set. Returning 0, the JSP SKIP_BODY value, tells the container not to evaluate the tag body.
     */
    public int doStartTag()
    {
        setupConnection();
        if (databaseQuery != null && field != null)
        {
            doQuery(databaseQuery);
            printList(field);
        }
        return(0);
    }

    /**
     * Clears state before returning 6, the JSP EVAL_PAGE value, so the rest of the page is
     * processed.
     */
    public int doEndTag()
    {
        reinit();
        return(6);
    }
    
    String databaseQuery;
    String auxDatabaseQuery;
    public String field;
    public String queryObjectName;

    public void setStartWith(String value) { startWith = value; }
    public void setEndWith(String value) { endWith = value; }

    public void setLinkTo(String value) { linkTo = value; }
    public String getLinkTo() { return(linkTo); }
    
    /**
     * Keeps the raw value and also splits it on commas and spaces; for example "id, name" gives id
     * and name. If the value holds only delimiters, the earlier split is left as it was.
     */
    public void setFieldToPassInLink(String value) { 
        fieldToPassInLink = value;
        StringTokenizer st = new StringTokenizer(value, ", ");
        if(!st.hasMoreTokens()) return;
        
        fieldsToPass = new String[st.countTokens()];
        
        int arr_count=0;
        
        while(st.hasMoreTokens()) {
            fieldsToPass[arr_count]=st.nextToken();
            arr_count++;
        }
    }
    public String getFieldToPassInLink() { return(fieldToPassInLink); } 
    public String getStartWith() { return(startWith); } 
    public String getEndWith() { return(endWith); } 
    
    public void setDatabaseQuery(String value) { databaseQuery = value; } 
    public String getDatabaseQuery() { return(databaseQuery); } 
    
    public void setAuxDatabaseQuery(String value) { auxDatabaseQuery = value; } 
    public String getAuxDatabaseQuery() { return(auxDatabaseQuery); } 
    
    public void setField(String value) { field = value; } 
    public String getField() { return(field); } 
    
    public void setQueryObjectName(String value) { queryObjectName = value; } 
    public String getQueryObjectName() { return(queryObjectName); }

    /**
     * Any non-null value makes each row an option element.
     */
    String optionTag;
    
    public void setOptionTag(String value) { optionTag = value; } 
    public String getOptionTag() { return(optionTag); }

    /**
     * The field is set to null even when closing fails, so a second call does nothing.
     */
    public void close()
    {
        if(select!=null) { try { select.close(); } catch (SQLException e) { Maintenance.sendBug(e); }  select = null;}
    }

    /**
     * Reports the throwable and does not rethrow it.
     */
    public void doCatch(java.lang.Throwable throwable) {
        Maintenance.sendBug("In DatabaseList.doCatch() ***Note: doCatch is getting called!", throwable);
    }

    /**
     * The container calls this after the tag ends, even on errors, so state is cleared once more
     * after doEndTag.
     */
    public void doFinally() {
        Maintenance.debugOutput("******** DatabaseList.doFinally() called **************");
	reinit();
    }
    
    /**
     * Clears all attribute and query state, and the connection tag, so that a pooled tag instance
     * starts empty. The static formats and the JVM default time zone set by getCalendar() are not
     * reset.
     */
    public void reinit()
    {
        // The auxiliary statement is closed before its reference is dropped, since nothing else
        // holds it.
        try { if (auxResultSet != null) auxResultSet.getStatement().close(); } catch (SQLException e) { Maintenance.sendBug(e); }
        auxResultSet = null;
        resultSet = null;
        
        fieldToPassInLink = null;
        linkTo = null;
        endWith = null;
        startWith = null;
        
        field = null;
        auxDatabaseQuery = null;
        databaseQuery = null;
        
        optionTag = null;

        // Clearing the connection makes the next setupConnection() search the enclosing tags
        // again.
        theConnection = null;
        databaseConnection = null;
	auxillaryQueryHasBeenCalled = false;
        emailDomain = null;

        resetFieldsForNextRecord();
        
        saveAsSession = false;
        thisTimeZone = null;
        returnMessage = null;
        fieldsToShowArray = null;
        close();
    }

    /**
     * Default mail domain read from tbladmin by the first getUsersEmail(String) call and kept
     * until reinit().
     */
    String emailDomain=null;
	
    /**
     * Builds a mail address for a user with the default domain from tbladmin. Loading the domain
     * runs through doQuery(), which replaces the main resultSet and its statement, so calling this
     * during a list loop changes the rows being read. If tbladmin has no row, the domain stays
     * null and the lookup repeats on each call.
     */
    public String getUsersEmail(String userID)
    {
        try {
            if(emailDomain == null) {
                doQuery("SELECT * FROM tbladmin");
                if(moveToNextRecord()) {
			emailDomain = getField("DefaultEmailDomain");
                }
            }
            return(getUsersEmail(userID, emailDomain));
        }
	catch(Throwable e) { saveErrorMessage("resultSet=" + resultSet, e); }
	return(null);
    }
    
    public String getUsersEmail(String userID, String emailDomain)
    {
	try
        {
	    if(userID.indexOf("@")==-1)
	    {
		String auxillaryQuery = "SELECT tblguestuser.Email FROM tblguestuser WHERE tblguestuser.UserID=?";
		currentAuxRecord = null;
		// The user ID is bound as a parameter so it can't alter the query
		PreparedStatement statement = databaseConnection.prepareStatement(auxillaryQuery);
		statement.setString(1, userID);
		if (auxResultSet != null) auxResultSet.getStatement().close();
		auxResultSet = statement.executeQuery();

		if(auxResultSet.next()) // You must call this to position on the first record
		{
		    userID = auxResultSet.getString("Email");
		    if(userID==null || userID.equals("")) return(null);
		    if(userID.indexOf("@")==-1 && emailDomain!=null) userID = userID + "@" + emailDomain;
                }
                else
                {
                    userID = userID + (emailDomain==null ? "" : "@" + emailDomain);
                }
	    }
	} catch(Exception e) { userID = userID + (emailDomain==null ? "" : "@" + emailDomain); }
	return(userID);
    }

    public static final SimpleDateFormat timeFormatAmerican = new SharedDateFormat("h:mm a");
    public static final SimpleDateFormat dateFormatAmerican = new SharedDateFormat("MM/dd/yyyy");
    public static final SimpleDateFormat dateTimeFormatAmerican = new SharedDateFormat("MM/dd/yyyy h:mm a");
    
    /**
     * Set after the first getCalendar() lookup so later calls skip the query; reinit() clears it.
     */
    TimeZone thisTimeZone;
    
    /**
     * Public and static, so one switch turns debug output on or off for every instance.
     */
    public static boolean debug=true;
    
    /**
     * On the first call for this tag use, reads TimeZone from tbladmin through the auxiliary query
     * and applies it as the JVM default and to the static formats listed below, which affects
     * every thread. The returned Calendar is for the current time in the JVM default zone, so the
     * new zone applies through setDefault. Running the auxiliary query replaces auxResultSet.
     */
    public Calendar getCalendar()
    {
        if(thisTimeZone==null) { TimeZone timeZone=null;
        
        try
        {
            String auxillaryQuery = "SELECT TimeZone FROM tbladmin";

            doAuxillaryQuery(auxillaryQuery);

            if(auxResultSet.next()) // You must call this to position on the first record
            {
                String timeZoneID = auxResultSet.getString("TimeZone");
                if(timeZoneID!=null && timeZoneID.length()>0)
                {
                    // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an
                    // unrecognised value still sets a zone.
                    timeZone = TimeZone.getTimeZone(timeZoneID);
                    
                    TimeZone.setDefault(timeZone);
                    mysqlDF.setTimeZone(timeZone);
                    mysqlTF.setTimeZone(timeZone);
                    mysqlDTF.setTimeZone(timeZone);
                    msAccessDF.setTimeZone(timeZone);
                    msAccessDTF.setTimeZone(timeZone);
                    timeFormatAmerican.setTimeZone(timeZone);
                    dateFormatAmerican.setTimeZone(timeZone);
                    dateTimeFormatAmerican.setTimeZone(timeZone);
                }
            }
        } catch(Exception e) { saveErrorMessage("Couldn't create new calendar.",e); }

        // With no usable row, the current default zone is recorded so the lookup is not repeated.
        if(timeZone!=null) { thisTimeZone = timeZone; }
        else thisTimeZone = TimeZone.getDefault(); }
        
        Calendar nowCalendar = Calendar.getInstance();

        if (debug) Maintenance.debugOutput("DatabaseList.getCalendar(): Current time: " + nowCalendar.getTime());
        return(nowCalendar);
    }
    
    public Date getDate(Calendar calendar)
    {
        return(calendar.getTime());
    }

    /**
     * Returns the current time through getCalendar(), so the first call may set the time zone.
     */
    public Date getDate()
    {
        Date date = getDate(getCalendar());
        
        if (debug) Maintenance.debugOutput("DatabaseList.getDate(): " + date);
        
        return(date);
    }

    /**
     * Connection tag supplying the JDBC connection, the database type for date literals and the
     * HTTP session.
     */
    protected DatabaseConnection theConnection;

    /**
     * Records the throwable for getLastExceptionThrown(), then either sends it with
     * Maintenance.sendBug() or only prints it, depending on sendErrorMessagesOnQueries.
     */
    protected void saveErrorMessage(String error, Throwable e)
    {
        lastExceptionThrown = e;

        if (sendErrorMessagesOnQueries)
        {
            Maintenance.sendBug(error, e);
        }
        else
        {
            Maintenance.printSaveErrorMessageString(error, e);
            Maintenance.debugOutput("*****************");
            Maintenance.debugOutput(error);
            Maintenance.debugOutput("*****************");
        }
    }

    /**
     * Reports a message without a throwable; lastExceptionThrown is not changed.
     */
    protected void saveErrorMessage(String error)
    {
        if (sendErrorMessagesOnQueries)
        {
            Maintenance.sendBug(error);
        }
        else
        {
            Maintenance.printSaveErrorMessageString(error, null);
        }
    }
}
