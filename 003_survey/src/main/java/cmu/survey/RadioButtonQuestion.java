package cmu.survey;

import java.util.Vector;

/**
 A radio button question. This has a question (dbField) and a list of choices in the radio button manner.
 The choices come either from the "choices=" array attribute or from a database table.
 */
public class RadioButtonQuestion extends Question
{
	static String radioButtonOnImage = imageDirectory + "RadioButtonFilled.gif";

	static String radioButtonOffImage = imageDirectory + "RadioButtonEmpty.gif";

	/**
	 * An array of choices or null.
	 *
	 * @see setChoices
	 */
	String choices[];

	/**
	 * Should the choices be going horizontally (true) or vertically (false)?
	 *
	 * @see setHorizontal
	 * @see getHorizontal
	 */
	boolean horizontal = false;

	/**
	 * Is the horizontal set to true?
	 *
	 * @see setHorizontal
	 */
	public boolean getHorizontal()
	{
		return horizontal;
	}

	/**
	 * Should the choices be going horizontally (true) or vertically (false)?
	 *
	 * @see setHorizontal
	 * @see getHorizontal
	 */
	public void setHorizontal(boolean isHorizontal)
	{
		horizontal = isHorizontal;
	}

	/**
	 * Should we show the titles of the buttons, the ones with the text like TV or Friends on a TV Guide question?
	 *
	 * @see setShowTitles
	 * @see getShowTitles
	 */
	boolean showTitles = true;

	/**
	 * Are we showing the titles of the buttons, the ones with the text like TV or Friends on a TV Guide question?
	 *
	 * @see setShowTitles
	 */
	public boolean getShowTitles()
	{
		return showTitles;
	}

	/**
	 * Should we show the titles of the buttons, the ones with the text like TV or Friends on a TV Guide question?
	 *
	 * @see setShowTitles
	 * @see getShowTitles
	 */
	public void setShowTitles(boolean doShowTitles)
	{
		showTitles = doShowTitles;
	}

	/**
	 * Gets the choices array or null.
	 *
	 * @see setChoices
	 */
	public String[] getChoices()
	{
		return choices;
	}

	/**
	 * Sets the choices array for use in radio buttons or null.
	 *
	 * @see getChoices
	 */
	public void setChoices(String[] newChoices)
	{
		choices = newChoices;
	}

	String choicesTable = null;

	String choicesField = null;

	String choicesIDField = null;

	String choicesSQLWhere;

	public String getChoicesTable()
	{
		return choicesTable;
	}

	public void setChoicesTable(String newValue)
	{
		this.choicesTable = newValue;
	}

	public String getChoicesField()
	{
		return choicesField;
	}

	public void setChoicesField(String newValue)
	{
		this.choicesField = newValue;
	}

	public String getChoicesIDField()
	{
		return choicesIDField;
	}

	public void setChoicesIDField(String newValue)
	{
		this.choicesIDField = newValue;
	}

	public void setChoicesSQLWhere(String where)
	{
		choicesSQLWhere = where;
	}

	/**
	 * Should we randomize the order of the answers? Currently unused.
	 */
	boolean randomizeAnswerOrder = false;

	/**
	 * Whether to save the option that was chosen to the database as a string, the title
	 * of the option. Other choices are to save as a the index number of the option.
	 */
	boolean saveTheTitle;

	public void setSaveTheTitle(boolean saveToTableTheTitleNotTheIndex)
	{
		saveTheTitle = saveToTableTheTitleNotTheIndex;
	}

	boolean showTheRadioButtonGraphic = true;

	public void setShowTheRadioButtonGraphic(boolean show)
	{
		showTheRadioButtonGraphic = show;
	}

	/**
	 Prints the question with radio buttons drawn by Javascript, then plain radio buttons
	 inside NOSCRIPT for browsers without Javascript.
	 */
	public void makeRadioButtons()
	{
		// Collect the choices, either from the choices array or from the database.
		Vector choicesNames = new Vector();
		Vector choicesIndexIDs = new Vector();

		if (choices != null)
		{
			for (int i = 0; i < choices.length; i++)
			{
				choicesNames.add(choices[i]);
				choicesIndexIDs.add((i + 1) + "");
			}
		}
		else if (choicesTable != null || choicesField != null || choicesIDField != null)
		{
			if (choicesTable == null || choicesField == null || choicesIDField == null)
			{
				Maintenance.sendBug("In RadioButtonQuestion, choicesTable, choicesField, and choicesIDField must all be values.\n" + "choicesTable=" + choicesTable
						+ " [This is the table]\n" + "choicesField=" + choicesField + " [This is the field whose titles will show]\n" + "choicesIDField=" + choicesIDField
						+ " [This is the field whose numbers will be entered into the database into this questions field]\n");

				return;
			}

			String query = "SELECT " + choicesField + ", " + choicesIDField + " FROM " + choicesTable;

			if (choicesSQLWhere != null && choicesSQLWhere.length() > 0)
			{
				query += " WHERE " + choicesSQLWhere;
			}

			doQuery(query);

			// visit all records in our resultSet.
			while (moveToNextRecord())
			{
				// retrieve the title values, joined with commas.
				Vector titles = getFields(choicesField);

				String title = "";

				for (int i = 0; i < titles.size(); i++)
				{
					title += titles.get(i) + ", ";
				}

				if (title.length() >= 2)
					title = title.substring(0, title.length() - 2);

				choicesNames.add(title);
				choicesIndexIDs.add(getField(choicesIDField));
			}

		}

		try
		{
			print(getQuestion());

			print("\n<SCRIPT language=\"javascript\">\n<!--\ndocument.write('");

			printTimeSpentField();

			String valStr = getValueFromDB();
			int valueInt = 0;

			// If there's an answer saved in the table...
			if (valStr != null && valStr.length() > 0)
			{
				// ...and it's numeric...
				if (getTypeIsNumeric())
				{
					// ...then get its int value.
					valueInt = Integer.parseInt(valStr);
				}
			}

			// Print out a hidden field holding the saved value, read by the
			// ClickRadio script calls below.
			print("<input type=\"hidden\" name=\"" + getFieldAndType() + "\" value=\"" + encodeForAttributeInScript(valStr) + "\">" + "");

			for (int i = 0; i < choicesNames.size(); i++)
			{
				int choicesIndexID = Integer.parseInt(choicesIndexIDs.get(i).toString());
				String thisNameValue; // can be title or index
				boolean selectThisOne;

				// If we are to save the title, set the value of this
				// one to that.
				if (saveTheTitle)
				{
					thisNameValue = choicesNames.get(i).toString();

					selectThisOne = thisNameValue.equals(valStr);
				}
				else
				{
					thisNameValue = choicesIndexID + "";

					selectThisOne = (choicesIndexID == valueInt);
				}

				if (horizontal)
				{
					doMiddleOfQuestion();

					print("<center>");
				}

				String javascriptClickRadio;

				// Numeric values are passed unquoted, string values quoted.
				if (getTypeIsNumeric())
				{
					javascriptClickRadio = "javascript:ClickRadio(\\'" + type + "\\',\\'" + dbField + "\\'," + thisNameValue + ");";
				}
				else
				{
					javascriptClickRadio = "javascript:ClickRadio(\\'" + type + "\\',\\'" + dbField + "\\',\\'" + encodeForAttributeInScript(escapeForScript(thisNameValue)) + "\\');";
				}

				javascriptClickRadio += getTimeSpentInOnClickOrPressed(true) + (getAutoSubmitWhenFinishedWithThisQuestion() ? survey.getSubmitInJavaScript() : "");

				print("<table><tr>");

				if (showTheRadioButtonGraphic)
				{
					print("<td><a href=\"" + javascriptClickRadio + "\" onMouseDown=\"" + javascriptClickRadio + "\"><img border=0 src=\""
							+ (selectThisOne ? radioButtonOnImage : radioButtonOffImage) + "\" name=\"" + dbField + encodeForAttributeInScript(thisNameValue) + "\"></a></td>");
				}

				if (showTitles)
				{
					print("<td valign=center><a href=\"" + javascriptClickRadio + "\" onMouseDown=\"" + javascriptClickRadio + "\">" + encodeForAttributeInScript(choicesNames.get(i).toString()) + "</a><img src=\""
							+ blankImageLocation + "\" width=\"20\" height=\"0\"></td>");
				}

				print("</tr></table>");

				if (horizontal)
				{
					print("</center>");
				}

				print("');\n");

				// Select this button if the hidden field holds its value, otherwise clear it.
				if (getTypeIsNumeric())
				{
					print("if (getAnObject('" + type + "_" + dbField + "').value==" + thisNameValue + ") ClickRadio('" + type + "','" + dbField + "'," + thisNameValue + "); else ClearRadio('"
							+ dbField + "'," + thisNameValue + ");\n");
				}
				else
				{
					String scriptValue = escapeForScript(thisNameValue);
					print("if (getAnObject('" + type + "_" + dbField + "').value=='" + scriptValue + "') ClickRadio('" + type + "','" + dbField + "','" + scriptValue + "'); else ClearRadio('"
							+ dbField + "','" + scriptValue + "');\n");
				}

				if (i < choicesNames.size() - 1)
				{
					print("document.write('");
				}
			}

			// With no choices, the document.write opened above is still open.
			if (choicesNames.size() == 0)
			{
				print("');\n");
			}

			print("// -->\n" + "</SCRIPT>\n");
			print("\n<NOSCRIPT>\n");

			for (int i = 0; i < choicesNames.size(); i++)
			{
				int choicesIndexID = Integer.parseInt(choicesIndexIDs.get(i).toString());

				// we use a new column if it's horizontal:
				if (horizontal)
				{
					doMiddleOfQuestion();
				}

				print("<input type=\"radio\" name=\"" + getFieldAndType() + "\" value=\"" + (saveTheTitle ? encodeForAttributeInScript(choicesNames.get(i).toString()) : "" + choicesIndexID) + "\">");

				if (showTitles)
				{
					print(choicesNames.get(i));
				}

				print("<img src=\"" + blankImageLocation + "\" width=\"20\" height=\"0\">");
			}

			print("</NOSCRIPT>\n");

			setNumberOfColumns(1 + choicesNames.size());

		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}
	}

	/**
	 * Encodes a value as HTML character references so it can stand in a
	 * quoted attribute written from a single-quoted javascript string.
	 */
	private static String encodeForAttributeInScript(String value)
	{
		if (value == null)
			return null;

		StringBuffer sb = new StringBuffer(value.length());

		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);

			switch (c)
			{
				case '&':
				case '<':
				case '>':
				case '"':
				case '\'':
				case '\\':
				case '\n':
				case '\r':
					sb.append("&#").append((int) c).append(';');
					break;
				default:
					sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * Escapes a value for a single-quoted javascript string.
	 */
	private static String escapeForScript(String value)
	{
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * We begin the tag.
	 */
	public int doStartTag()
	{
		super.doStartTag();

		try
		{
			// Default the type according to what is saved.
			if (type == null)
			{
				if (saveTheTitle)
				{
					type = "string";
				}
				else
				{
					type = "number";
				}
			}

			makeRadioButtons();

			doEndOfQuestion();

		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}
		return 0;
	}

	public void reinit()
	{
		super.reinit();

		choices = null;
		horizontal = false;
		showTitles = true;
		choicesSQLWhere = null;
		choicesIDField = null;
		choicesTable = null;
		choicesField = null;
		showTheRadioButtonGraphic = true;
		randomizeAnswerOrder = false;
		saveTheTitle = false;
	}

}
