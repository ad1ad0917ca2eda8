package cmu.survey;

import java.io.IOException;

/**
 * The superclass for all question types.
 */
public abstract class Question extends DatabaseList
{
	public Question()
	{
	}

	public Question(Survey s)
	{
		survey = s;
		theConnection = s;
		if (out == null)
			out = s.out;
	}

	public static String imageDirectory = "images/";

	/**
	 * The location of a blank image, used in the layout of much of the
	 * surveys. The default is "images/blank.gif".
	 */
	public static String blankImageLocation = imageDirectory + "blank.gif";

	/**
	 * The field in the database that this question uses. The type is
	 * prepended to it in the form field name (see getFieldAndType).
	 *
	 * @see setDbField
	 */
	protected String dbField;

	/**
	 * The question. This is the text of the question that will be asked on the
	 * report screen, like "First name" for instance.
	 *
	 * @see setQuestion
	 */
	protected String question;

	/**
	 * Text that goes in its own column after the answer, like "days".
	 *
	 * @see setEndQuestion
	 */
	protected String endQuestion;

	/**
	 * Help text for this question. This is HTML that is shown in a popup
	 * by a javascript call when the user clicks the "?" link.
	 *
	 * @see setHelpText
	 * @see getHelpText
	 */
	protected String helpText;

	/**
	 * Sets the field in the database that this question represents. This is the
	 * actual field, like first_name for instance, and it is same name as needed
	 * in a SELECT or INSERT or UPDATE query.
	 *
	 * @see getDbField
	 */
	public void setDbField(String newDbField)
	{
		dbField = newDbField;
	}

	/**
	 * Gets the field in the database that this question represents.
	 *
	 * @see setDbField
	 */
	public String getDbField()
	{
		return dbField;
	}

	/**
	 * Sets the text of the question to be displayed. This is the text of the
	 * question that will be asked on the report screen, like "First name" for
	 * instance.
	 *
	 * @see getQuestion
	 */
	public void setQuestion(String questionText)
	{
		question = questionText;
	}

	/**
	 * Gets the text of the question to be displayed. This is the text of the
	 * question that will be asked on the report screen, like "First name" for
	 * instance.
	 *
	 * @see setQuestion
	 */
	public String getQuestion()
	{
		return question;
	}

	/**
	 * Sets the text that goes at the end of this question after all the
	 * answers.
	 *
	 * @see getEndQuestion
	 */
	public void setEndQuestion(String endQ)
	{
		endQuestion = endQ;
	}

	/**
	 * Gets the text of the message that appears at the end of this question
	 * after all the answers.
	 *
	 * @see setEndQuestion
	 */
	public String getEndQuestion()
	{
		return endQuestion;
	}

	/**
	 * Sets the HTML for help messages for this question. It is shown in a
	 * popup by a javascript call.
	 *
	 * @see getHelpText
	 */
	public void setHelpText(String theHelpHTML)
	{
		helpText = theHelpHTML;
	}

	/**
	 * Gets the help text.
	 *
	 * @see setHelpText
	 */
	public String getHelpText()
	{
		return helpText;
	}

	boolean autoSubmitWhenFinishedWithThisQuestion = false;

	/**
	 * Sets this to automatically submit the survey when a user has finished
	 * with this question. In RadioButtonQuestions that's when they click on
	 * the radio button.
	 * @see getAutoSubmitWhenFinishedWithThisQuestion
	 */
	public void setAutoSubmitWhenFinishedWithThisQuestion(boolean autoSubmit)
	{
		autoSubmitWhenFinishedWithThisQuestion = autoSubmit;
	}

	/**
	 * Gets whether the survey is automatically submitted when a user has
	 * finished with this question.
	 * @see setAutoSubmitWhenFinishedWithThisQuestion
	 */
	public boolean getAutoSubmitWhenFinishedWithThisQuestion()
	{
		return autoSubmitWhenFinishedWithThisQuestion;
	}

	/**
	 * The type of the question's field, one of FieldTypes.
	 *
	 * @see getType
	 */
	protected String type;

	public static final String FieldTypes[] = new String[]{"string", "number", "stringKey", "numberKey", "timezone", "timezoneKey", "datetime", "password", "passwordKey",};

	public static final boolean FieldTypeIsNumeric[] = new boolean[]{false, true, false, true, false, false, false, false, false,};

	/**
	 * Sets the type of the question's field. It must be one of FieldTypes
	 * (case-insensitive); otherwise a bug report is sent and the type is left
	 * unchanged.
	 *
	 * @see getType
	 */
	public void setType(String newType)
	{
		boolean isValidType = false;

		if (newType != null)
		{
			for (int i = 0; i < FieldTypes.length; i++)
			{
				if (newType.equalsIgnoreCase(FieldTypes[i]))
				{
					isValidType = true;
					break;
				}
			}
		}

		if (isValidType)
		{
			type = newType;
		}
		else
		{
			Maintenance.sendBug("In cmu.survey.Question.setType(), the type '" + newType + "' was not a valid type.\n"
					+ "It was not one of the following types: \n" + "    number   (used for numbers in the database field '[fieldName]')\n"
					+ "    string   (used for strings in the database field '[fieldName]')\n"
					+ "    numberKey   (used for numbers that are keys/unique IDs in the database field '[fieldName]')\n"
					+ "    stringKey   (used for strings that are keys/unique IDs in the database field '[fieldName]')\n"
					+ "    timezone   (used for time zones)\n" + "    timezoneKey   (used for time zones that are keys/unique IDs)\n"
					+ "    datetime   (used for date/time)\n");
		}
	}

	/**
	 * Gets the type of this question. See setType for details.
	 *
	 * @see setType
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Is the value in this textbox numeric?
	 *
	 */
	public boolean getTypeIsNumeric()
	{
		for (int i = 0; i < FieldTypes.length; i++)
		{
			if (type.equalsIgnoreCase(FieldTypes[i]))
				return FieldTypeIsNumeric[i];
		}
		return false;
	}

	/**
	 * The type followed by an underscore then the field name, like datetime_dateCreated.
	 * @see #getType
	 * @see #getDbField
	 */
	public String getFieldAndType()
	{
		return type + "_" + dbField;
	}

	/**
	 * The default value to be used if there isn't another value provided (from
	 * the request or from the database).
	 * @see #getValueFromDB
	 */
	String defaultValue = "";

	/**
	 * Gets the default value, the value to be used if there isn't another
	 * value provided (from the request or from the database).
	 * @see #getValueFromDB
	 */
	public String getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Sets the default value for this question.
	 * @see #getDefaultValue
	 */
	public void setDefaultValue(String defaultValueInDB)
	{
		defaultValue = defaultValueInDB;
	}

	/**
	The survey this question belongs to.
	@see Survey
	*/
	Survey survey;

	int predictedNumberOfColumns = 0;

	/**
	 * Sets the number of columns that this thing uses.
	 */
	protected void setNumberOfColumns(int numColumns)
	{
		predictedNumberOfColumns = numColumns;

		if (endQuestion != null)
			predictedNumberOfColumns++;
	}

	int actualNumberOfColumns = 0;

	/**
	 * The extra java scripts, onClick and onKeyPress, that update the time
	 * spent on this question and, for numeric fields, check for letters
	 * being typed. Empty unless the survey times responses.
	 *
	 * @param thisIsWrittenInJavaScript Is this entity written inside a java script, so single
	 * quotes need to be encoded?
	 */
	public String getExtraJavaScripts(boolean thisIsWrittenInJavaScript)
	{
		if (survey.getTimeResponses())
		{
			String numberChecker = getTypeIsNumeric() ? "return checkInputForNumbersOnly('document.form1.number_" + dbField + ";')" : "";

			if (numberChecker.length() > 0 && thisIsWrittenInJavaScript)
			{
				numberChecker = Survey.cleanStringValueForApostrophesOnly(numberChecker);
			}

			String inside = getTimeSpentInOnClickOrPressed(thisIsWrittenInJavaScript);

			return " onClick=\"" + inside + "\" onKeyPress=\"" + inside + numberChecker + "\"";
		}

		return "";
	}

	/**
	 * The javascript call that updates the time spent on this question, or
	 * an empty string if the survey doesn't time responses.
	 */
	public String getTimeSpentInOnClickOrPressed(boolean thisIsWrittenInJavaScript)
	{
		if (survey.getTimeResponses())
		{
			String script = "set_elapsed_time('document.form1.number_" + dbField + "_timeSpent');";

			if (thisIsWrittenInJavaScript)
			{
				script = Survey.cleanStringValueForApostrophesOnly(script);
			}

			return script;
		}

		return "";
	}

	/**
	 * Links this question with its survey and sets up the database
	 * connection.
	 */
	public void initSurvey()
	{
		if (theConnection == null && survey != null)
		{
			theConnection = survey;
		}

		setupConnection();

		if (survey == null && theConnection instanceof Survey)
		{
			survey = (Survey) theConnection;
		}
	}

	String bufferedOutput = "";

	String beginningOfTableBufferedOutput = "";

	/**
	 * Prints stuff. Does not actually print stuff right now, just collects
	 * what would be printed for later printing. This is because we don't know
	 * how many columns there will be until the end of the question, but we
	 * need to know the number of columns at the beginning of the question to
	 * write the <TD>s properly.
	 */
	public void print(String toPrint)
	{
		bufferedOutput += toPrint;
	}

	/**
	 * Prints the value.toString.
	 */
	public void print(Object toPrint)
	{
		bufferedOutput += toPrint.toString();
	}

	/**
	 * This prints that buffer. It records this question and its number of
	 * columns in the survey's question history, so a new table is started
	 * when the number of columns changed from the previous question.
	 *
	 * It also prints the end of the previous question and the top of the next.
	 */
	public void flushBufferedPrint()
	{
		try
		{
			if (predictedNumberOfColumns != 0)
				actualNumberOfColumns = predictedNumberOfColumns;

			QuestionInfo lastQuestionInfo = survey.getLastQuestionInHistory();

			String addToFront = "";

			if (lastQuestionInfo != null)
			{
				// finish up the old table cell
				addToFront = "</td></tr>\n";

				if (lastQuestionInfo.numberOfColumns != actualNumberOfColumns)
				{
					// make it a new column
					addToFront += "</table>\n" + beginningOfTableBufferedOutput;
				}

				addToFront = "<!--lastQuestionInfo.numberOfColumns=" + lastQuestionInfo.numberOfColumns + "  actualNumberOfColumns="
						+ actualNumberOfColumns + "-->" + addToFront;
			}
			else
			{
				// this begins the first question
				addToFront = beginningOfTableBufferedOutput;
			}

			QuestionInfo questionInfo = new QuestionInfo(question, dbField, type, actualNumberOfColumns, this);

			survey.addQuestionInfoToHistory(questionInfo);

			out.print(addToFront + bufferedOutput + "<tr><td colspan=" + actualNumberOfColumns + ">\n");

			// And finally reinit the bufferedOutput.
			//
			bufferedOutput = "";
		}
		catch (Throwable t)
		{
			Maintenance.sendBug(t);
		}
	}

	/**
	 * We begin the tag: sets up the survey and prints the start of the
	 * question.
	 */
	public int doStartTag()
	{
		try
		{
			initSurvey();

			doStartOfQuestion();
		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}
		return 0;
	}

	/***
	 * Gets the value from the database of whatever dbField is, whatever question is.
	 */
	public String getValueFromDB()
	{
		// Without a dbField there is nothing to query.
		if (dbField == null || dbField.length() == 0)
			return defaultValue;

		String result;
		String query = null;

		try
		{
			if (survey != null)
			{
				if (survey.getRetrieveValuesFromDB())
				{
					query = "SELECT " + dbField + " FROM " + survey.getTable();

					if (survey.getWhere() != null)
						query += " WHERE " + survey.getWhere();

					doQuery(query);

					if (resultSet == null || resultSet.wasNull())
						return defaultValue;

					result = null;

					if (moveToNextRecord())
					{
						result = getField(dbField);
					}

					if (result == null || result.length() < 1)
						result = defaultValue;
				}
				else
				{
					result = defaultValue;
				}
			}
			else
			{
				result = defaultValue;

				Maintenance.sendBug("In Question.getValueFromDB(), we couldn't find the survey!!  The databaseConnection we have is: "
						+ databaseConnection);
			}

		}
		catch (Throwable e)
		{
			Maintenance.sendBug("In Question.getValueFromDB():\n" + "Query=" + query + "\n" + "dbField=" + dbField + "\n"
					+ "We got an error.", e);

			result = defaultValue;
		}
		return result;
	}

	/**
	 * If this displays the time, this prints out the special hidden fields that
	 * grab the time there.
	 */
	public void printTimeSpentField()
	{
		if (survey.getTimeResponses())
		{
			try
			{
				print("<input type=\"hidden\" name=\"number_" + dbField + "_timeSpent\" value=\"0\">");
			}
			catch (Throwable e)
			{
				Maintenance.sendBug(e);
			}
		}
	}

	public final String TIME_SPENT_JAVASCRIPT_1 = "set_elapsed_time(\\'document.form1.number_";

	public final String TIME_SPENT_JAVASCRIPT_2 = "_timeSpent\\');";

	/**
	 * Prints the top of each question, alternating the background colors.
	 * It is up to each subclass to handle things.
	 *
	 * @exception IOException
	 */
	protected void doStartOfQuestion() throws IOException
	{
		if (survey.getCurrentBackgroundColor().equals(survey.getClearBackgroundColor())
				|| survey.getCurrentBackgroundColor().equals(survey.getBackgroundColor2()))
		{
			doStartOfQuestion(survey.getBackgroundColor1());
		}
		else
		{
			doStartOfQuestion(survey.getBackgroundColor2());
		}
	}

	/**
	 * This prints the top of a new question given the backgroundColor that this question may
	 * mainly be in. "backgroundColor" should be the HTML color, like "#FF0000" for red or
	 * "#FFFFFF" for white.
	 * @see cmu.survey.RadioButtonQuestion.makeRadioButtons
	 */
	protected void doStartOfQuestion(String backgroundColor) throws IOException
	{
		beginningOfTableBufferedOutput = "<table border=\"0\" width=\"100%\" cellpadding=\"4\">";

		print("<tr><td bgcolor=\"" + backgroundColor + "\"" + ((survey.getPercentQuestion() > -1) ? (" width=\"" + survey.getPercentQuestion() + "%\"") : "")
				+ "><font size=\"" + survey.getFontSize() + "\" face=\"Arial\">");

		survey.setCurrentBackgroundColor(backgroundColor);

		actualNumberOfColumns++;
	}

	/**
	 * Starts a new column within the current question.
	 */
	protected void doMiddleOfQuestion()
	{
		try
		{
			print("</font></td><td bgcolor=\"" + survey.getCurrentBackgroundColor() + "\"><font size=\"" + survey.getFontSize() + "\" face=\"Arial\">");
			actualNumberOfColumns++;

		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}
	}

	/**
	 * Prints the end of a question. This prints the endQuestion, if there is one,
	 * and the helpText if there is some (as a javascript command) and then flushes
	 * out the bufferedPrint.
	 */
	protected void doEndOfQuestion()
	{
		try
		{
			if (endQuestion != null)
			{
				doMiddleOfQuestion();

				print(endQuestion);
			}

			if (helpText != null && helpText.length() > 0)
			{
				doMiddleOfQuestion();

				// The trailing arguments tell overlib where to place the popup.
				print("<a href=\"javascript:void(0);\" onClick=\"overlib('" + Survey.cleanStringValueForApostrophesOnly(helpText)
						+ "', STICKY, CAPTION, 'Help', CLOSECLICK, LEFT, OFFSETX, -25, OFFSETY, -25, SNAPX, 5, SNAPY, 5);return false;\">?</a>");
			}

			// The last column:
			print("</font></td></tr>");

		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}

		flushBufferedPrint();
	}

	public void reinit()
	{
		super.reinit();

		survey = null;
		defaultValue = "";
		dbField = endQuestion = question = type = null;
		actualNumberOfColumns = predictedNumberOfColumns = 0;
		bufferedOutput = beginningOfTableBufferedOutput = "";
		helpText = null;
		autoSubmitWhenFinishedWithThisQuestion = false;
	}
}
