package cmu.survey;

import java.io.IOException;
import java.util.Vector;

/** Get a field from a SQL table, in MySQL format, decides whether to display it as radio 
* buttons or a list.
 * @see cmu.survey.DatabaseList
 */
public class TableField extends DatabaseList
{
	String table;
	String sqlwhere;
	String sqlOrderBy;
	
	/** Used for a quick query.
	 * 
	 * @param	databaseName	The database to access
	 
	 */ 
	public void init(String databaseName)
	{
		// Opens its own connection from the page context, for static helpers that only need
		// doQueryGetVector and close.
		DatabaseConnection connection = new DatabaseConnection();
		connection.setDatabaseName(databaseName);
		connection.setPageContext(pageContext);
		connection.doStartTag(); // connect to the database.
		setupConnection(connection);	
	}

	/** Set up the init of this Tag
	 * @param		tableName		the SQL table to load the list from
	 * @param		fieldName		the SQL field to load the list from
	 * @param		sqlWhere		SQL WHERE clause
	 * @param		sqlOrderByParameter		SQL ORDER BY clause
	 * @param		databaseName	The database to access
	 * @param		startWithText	text to put before each option
	 * @param		endWithText	text to put after each option
	 
	 * @see cmu.survey.DatabaseConnection
	 */ 

	public void init(String tableName, String fieldName, String sqlWhere,
			String sqlOrderByParameter, String databaseName,
			String startWithText, String endWithText)
	{
		/* set the attributes */
		setField(fieldName);
		setTable(tableName);
		setSQLOrderBy(sqlOrderByParameter);
		setSqlwhere(sqlWhere);
		setStartWith(startWithText);
		setEndWith(endWithText);

		/* open a connection to the database */
		DatabaseConnection connection = new DatabaseConnection();
		connection.setDatabaseName(databaseName);
		// Here the connection is opened before the page context is set, the reverse of the
		// one-argument init; callers outside a JSP page rely on this with a null pageContext.
		connection.doStartTag(); // open the database
		connection.setPageContext(pageContext);
		setupConnection(connection);
	}
		/** Set up the init of this Tag
	 * @param		tableName		the SQL table to load the list from
	 * @param		fieldName		the SQL field to load the list from
	 * @param		sqlWhere		SQL WHERE clause
	 * @param		databaseName	The database to access
	 * @param		startWithText	text to put before each option
	 * @param		endWithText	text to put after each option
	 
	 * @see cmu.survey.DatabaseConnection
	 */ 

	public void init(String tableName, String fieldName, String sqlWhere,
			String databaseName,
			String startWithText, String endWithText)
	{
			// A null ORDER BY makes generateQuery leave the clause out.
			init( tableName, fieldName, sqlWhere, null, databaseName,
			 startWithText, endWithText);
	}

	/**
	 * Runs a caller-built query and returns the field values of the first row only. Returns null
	 * when the query is null or empty, when no row matches, or after an error has been reported.
	 */
	public Vector doQueryGetVector(String queryString)
	{
		try
		{
			if (queryString != null && queryString.length() > 0)
			{
				doQuery(queryString);
				if (moveToNextRecord())
				{
					Vector vector = getFields();
					return vector;
				}	// end if there is a record
			}	// end if we have a valid query
		} // end try
		catch (Throwable ex)
		{
			// Errors are reported and printed to the page when an output writer exists, never
			// thrown to the caller.
			try
			{
				String debugOutputStr = Maintenance.sendBugGetMessage(ex);
				if (out != null)
					out.print("<br>" + debugOutputStr);
			}
			catch (IOException ioe)
			{
				String debugOutput2 = "\n And then, while trying to print out an error in cmu.survey.TableField.doQueryGetVector(), we got another error: " + ioe;
				Maintenance.sendBug(debugOutput2, ioe);
			}
		}	// end if we got an early exception
		return null;
	}	// end doQueryGetVector()
	
	/**
	 * One-shot query on its own connection, closed before returning; the result is null on no rows
	 * or on error.
	 */
	public static Vector doQueryGetVector(String query, String databaseName)
	{
			TableField tableField = new TableField();
			tableField.init(databaseName);
			Vector results =  tableField.doQueryGetVector( query );
			tableField.close();
			tableField.theConnection.doEndTag();
			return results;
	}
	
	/**
 	 * Gets the field, given the parameters
 	 * @param		tableName		the SQL table to load the list from
 	 * @param		fieldName		the SQL field to load the list from
 	 * @param		sqlWhere		SQL WHERE clause.
 	 * @param		sqlOrderBy	sqlOrderBy SQL ORDER BY clause.
 	 * @param		databaseName	The database connection to use.
 	 * @param		startWithText		The text to put before each option.
 	 * @param		endWithText		The text to put after each option.
 	 * @return	A string of the field.
 	 */
	public static String getTableField( String tableName, String fieldName, String sqlWhere,
	String sqlOrderBy, String databaseName, String startWithText, String endWithText)
	{
			TableField tableField = new TableField();
			tableField.init(  tableName,  fieldName,  sqlWhere, sqlOrderBy, databaseName,  startWithText,  endWithText);
			String result = tableField.getTableField();
			tableField.theConnection.doEndTag();
			return result;
	}

	/**
	 * Same as the seven-argument form with no ORDER BY clause.
	 */
	public static String getTableField( String table, String field, String sqlWhere,
	String databaseName, String startWith, String endWith)
	{
			TableField tableField = new TableField();
			tableField.init(  table,  field,  sqlWhere, databaseName,  startWith,  endWith);
			String result = tableField.getTableField();
			tableField.theConnection.doEndTag();
			return result;
	}



	/**
 	 * Gets the field, given the parameters
 	 * @param		tableName		the SQL table to load the list from
 	 * @param		fieldName		the SQL field to load the list from
 	 * @param		sqlWhere		SQL WHERE clause.
 	 * @param		databaseName	The database connection to use.
 	 * @return	A string of the field.
 	 */
	public static String getTableField( String tableName, String fieldName, String sqlWhere,
	 String databaseName)
	{
			TableField tableField = new TableField();
			tableField.init(  tableName,  fieldName,  sqlWhere,  databaseName, null, null);
			String result = tableField.getTableField();
			tableField.theConnection.doEndTag();
			return result;
	}
		/**
 	 * Gets a vector of the field, given the parameters
 	 * @param		tableName		the SQL table to load the list from
 	 * @param		fieldName		the SQL field to load the list from
 	 * @param		sqlWhere		SQL WHERE clause.
 	 * @param		databaseName	The database connection to use.
 	 * @return	A vector of the field values of the first matching record.
 	 */
	public static Vector getPlainTableFieldsVector( String tableName, String fieldName, String sqlWhere,
	 String databaseName)
	{
			TableField tableField = new TableField();
			tableField.init(  tableName,  fieldName,  sqlWhere,  databaseName, null, null);
			Vector result = tableField.getPlainTableFieldsVector();
			tableField.theConnection.doEndTag();
			return result;
	}

		/**
 	 * Gets a vector of the field, given the parameters
 	 * @param		tableName		the SQL table to load the list from
 	 * @param		fieldName		the SQL field to load the list from
 	 * @param		sqlWhere		SQL WHERE clause.
 	 * @param		databaseName	The database connection to use.
 	 * @return	A vector holding a vector of field values for each record.
 	 */
	public static Vector getPlainTableFieldsVectorOfVectors( String tableName, String fieldName, String sqlWhere,
	 String databaseName)
	{
			return getPlainTableFieldsVectorOfVectors( tableName,  fieldName,  sqlWhere, null, databaseName);
	}

		/**
 	 * Gets a vector of the field, given the parameters
 	 * @param		tableName		the SQL table to load the list from
 	 * @param		fieldName		the SQL field to load the list from
 	 * @param		sqlWhere		SQL WHERE clause.
 	 * @param		sqlOrderBy		SQL ORDER BY clause
 	 * @param		databaseName	The database connection to use.
 	 * @return	A vector holding a vector of field values for each record.
 	 */
	public static Vector getPlainTableFieldsVectorOfVectors( String tableName, String fieldName, String sqlWhere,
	 String sqlOrderBy, String databaseName)
	{
			TableField tableField = new TableField();
			tableField.init(  tableName,  fieldName,  sqlWhere,  sqlOrderBy, databaseName, null, null);
			Vector result = tableField.getPlainTableFieldsVectorOfVectors();
			tableField.theConnection.doEndTag();
			return result;
	}


	/**
	 * Reuses this object's open connection, so unlike the static helpers it needs no database name
	 * and opens no new connection.
	 */
	public Vector getVectorOfVectors( String tableName, String fieldName, String sqlWhere,
	 String sqlOrderBy)
	{
			setTable(tableName);
			// set the attributes
			setField(fieldName);
			setSQLOrderBy(sqlOrderBy);
			setSqlwhere(sqlWhere);
			return getPlainTableFieldsVectorOfVectors();
	}

	
	/**
	 * Returns the rendered list for every matching record, or an empty string when the where
	 * clause is "EMPTY" or the query fails.
	 */
	public String getTableField()
	{
		try
		{
			String queryString = generateQuery();
			if ( queryString != null && queryString.length() > 0)
			{
				doQuery( queryString );
				String contentOfListForThisRecord = getList(field);
				return contentOfListForThisRecord;
			}	// end if we have a valid query

		} // end try
		catch(Throwable ex)
		{
			// The message names doStartTag because this is the method doStartTag prints from.
			String debugOutput = "In cmu.survey.TableField.doStartTag(), "
				+ "while getting the list of \""+field+"\" "
				+ "we got an error: "
				+ ex;
			try
			{
				debugOutput = Maintenance.sendBugGetMessage(debugOutput, ex);
				if (out != null)
					out.print("<br>" + debugOutput);
			}
			catch (IOException ioe)
			{
				debugOutput += "\n And then, while trying to print out an error in cmu.survey.TableField.doStartTag(), we got another error: " + ioe;
				Maintenance.sendBug(debugOutput, ioe);
			}
		}	// end if we got an early exception
		return "";
	}             	// end getTableField()

		
	/**
	 * Returns only the first matching record's fields; null both when nothing matches and on
	 * error, so callers can't tell the two apart.
	 */
	public Vector getPlainTableFieldsVector()
	{
		try
		{
			String queryString = generateQuery();
			if ( queryString != null && queryString.length() > 0)
			{
				doQuery( queryString );
				if (moveToNextRecord())
				{
					Vector vector = getFields(field);
					return vector;
				}
				else
				{
					Maintenance.debugOutput("TableField.getPlainTableFieldsVector(): There are no rows in the database that match the query."  );
				}// end else there are no rows that match our query
			}	// end if we have a valid query
		} // end try
		catch (Throwable ex)
		{
			try
			{
				String debugOutputStr = Maintenance.sendBugGetMessage(ex);
				if (out != null)
					out.print("<br>" + debugOutputStr);
			}
			catch (IOException ioe)
			{
				String debugOutput2 = "\n And then, while trying to print out an error in cmu.survey.TableField.getPlainTableFieldsVector(), we got another error: " + ioe;
				Maintenance.sendBug(debugOutput2, ioe);
			}
		}	// end if we got an early exception
		return null;
	}             	// end getPlainTableFieldsVector()
	

	/** Generates a simple query with a given table and field.
	 */
	public String generateQuery()
	{
			String queryString =  "SELECT " + field;
			// The link field is added as a second column only when it differs from field, so the
			// same column is never selected twice.
			if (getFieldToPassInLink() != null && ! getFieldToPassInLink().equals(field))
				queryString = queryString + ", " + getFieldToPassInLink();
				queryString = queryString + " FROM " + table ;	// note: spaces are needed in front of keywords
			// An empty where string adds no WHERE clause, while "EMPTY" (in any case) makes the
			// whole query null, which callers treat as "no results".
			if (sqlwhere != null)
			{
				if (! sqlwhere.equals("") &&
					! sqlwhere.equalsIgnoreCase("EMPTY"))
					queryString = queryString + " WHERE " + sqlwhere;
					
				if (sqlwhere.equalsIgnoreCase("EMPTY"))
					return null;
			}	// end if there is an sqlwhere
			// Any non-null ORDER BY is appended, even an empty string.
			if (sqlOrderBy != null)
			{
					queryString = queryString + " ORDER BY " + sqlOrderBy;
			}
			//note that this could allow the programmer to use SQL to modify the database.
			return queryString;
	}


	
	/**
	 * Returns one Vector of field values per record, in query order. An empty Vector means no
	 * rows, an "EMPTY" where clause or an error; it is never null.
	 */
	public Vector getPlainTableFieldsVectorOfVectors()
	{
		Vector fields = new Vector();
		String queryString = null;
		try
		{
			queryString = generateQuery();
			if ( queryString != null && queryString.length() > 0)
			{
				doQuery( queryString );
				/* do this for every record found */
				while (moveToNextRecord())
				{
					Vector vector = getFields(field);
					fields.add(vector);
				}
				// Returning inside the try means a failure partway through still returns the rows
				// read so far, through the final return.
				return fields;
			}	// end if we have a valid query
		} // end try
		catch(Throwable ex)
		{
			String debugOutput = "In cmu.survey.TableField.doStartTag(), "
				+ "while getting the list of \""+field+"\" "
				+ "we got an error: "
				+ ex;
			debugOutput += "\nqueryString=" + queryString + "\n";
			try
			{
				debugOutput = Maintenance.sendBugGetMessage(debugOutput, ex);
				if (out != null)
					out.print("<br>" + debugOutput);
			}
			catch (IOException ioe)
			{
				debugOutput += "\n And then, while trying to print out an error in cmu.survey.TableField.doStartTag(), we got another error: " + ioe;
				Maintenance.sendBug(debugOutput, ioe);
			}
		}	// end if we got an early exception
		return fields;
	}


	/**
	 * The connection has to be set up before getTableField queries. queryObjectName is set to
	 * field before the list is built.
	 */
	public int doStartTag()
	{
		setupConnection();
		queryObjectName = field;
		try
		{
			String contentOfListForThisRecord = getTableField();
			out.print(contentOfListForThisRecord);
		}
		catch (IOException ioe)
		{
			String debugOutput2 = "And then, while trying to print out an error in cmu.survey.TableField.doStartTag(), we got another error: " + ioe;
			Maintenance.sendBug(debugOutput2, ioe);
		}
		return SKIP_BODY;
	}             	// end doStartTag()
	

	/** Set the value of table
	 * @param		value	Set table of the list options
	 */
	public void setTable(String value)
	{
		table = value;
	}
	public String getTable()
	{
		return table;
	}

	/** Set the value of sqlwhere
	 * @param		value	Set sqlwhere of the list options
	 */
	public void setSqlwhere(String value)
	{
		sqlwhere = value;
	}
	public String getSqlwhere()
	{
		return sqlwhere;
	}

	/** Set the value of sqlOrderBy
	 * @param		value	Set sqlOrderBy
	 */
	public void setSQLOrderBy(String value)
	{
		sqlOrderBy = value;
	}
	
	/** Reset the values set in this object.
	 */
	public void reinit()
	{
		super.reinit();
		sqlOrderBy = null;
		sqlwhere = null;
		table = null;
	}	// end reinit()

}                 	          // end class TableField
