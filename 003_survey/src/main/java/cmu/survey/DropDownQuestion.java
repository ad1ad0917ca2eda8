/*
 * Renders a question as an HTML select list whose options come from the choices array when it is
 * set, or otherwise from a query built from choicesTable, choicesField, choicesIDField and an
 * optional choicesSQLWhere. doStartTag prints the time-spent field, the question text, then the
 * select wrapper around makeDropDowns, and finally the end of the question. The option whose id
 * equals the value from getValueFromDB is marked SELECTED. reinit clears all the choice settings
 * so the instance can be reused.
 */
package cmu.survey;

import java.util.Vector;

public class DropDownQuestion extends Question {

	String[] choices;

	public String[] getChoices() {
		return choices;
	}

	public void setChoices(String[] newChoices) {
		choices = newChoices;
	}

	// -------------------------------------------------------
	// Instead of setting choices, set choicesTable
	// choicesField, and choicesIDField
	// -------------------------------------------------------

	String choicesTable = null;
	String choicesField = null;
	String choicesIDField = null;
	String choicesSQLWhere;

	public String getChoicesTable() {
		return choicesTable;
	}

	public void setChoicesTable(String newValue) {
		choicesTable = newValue;
	}

	public String getChoicesField() {
		return choicesField;
	}

	public void setChoicesField(String newValue) {
		choicesField = newValue;
	}

	public String getChoicesIDField() {
		return choicesIDField;
	}

	public void setChoicesIDField(String newValue) {
		choicesIDField = newValue;
	}

	public void setChoicesSQLWhere(String where) {
		choicesSQLWhere = where;
	}

	/**
	 * Prints the drop down options, taken from choices or from the database.
	 */
	@SuppressWarnings("unchecked")
	public void makeDropDowns() {

		Vector choicesNames = new Vector();
		Vector choicesIDs = new Vector();

		if (choices != null) {
			for (int i = 0; i < choices.length; i++) {
				choicesNames.add(choices[i]);
				// Hard-coded choices get ids counting from 1, so choices {"Red","Blue"} give
				// option values 1 and 2.
				choicesIDs.add((i + 1) + "");
			}
		} else if (choicesTable != null || choicesField != null
				|| choicesIDField != null) {
			// The database will be used to create the drop down items, instead
			// of having them hard-coded.
			if (choicesTable == null || choicesField == null
					|| choicesIDField == null) {
				// The query needs all three names, so if only some are set, report it and print no
				// options.
				Maintenance
						.sendBug("In DropDownQuestion, choicesTable, choicesField, and choicesIDField "
								+ "must all be values.\n"
								+ "choicesTable="
								+ choicesTable
								+ " [This is the table]\n"
								+ "choicesField="
								+ choicesField
								+ " [This is the field whose titles will show]\n"
								+ "choicesIDField="
								+ choicesIDField
								+ " [This is the field whose numbers will be entered into the database "
								+ "into this questions field]\n");
				return;
			}

			String query = "SELECT " + choicesField + ", " + choicesIDField
					+ " FROM " + choicesTable;

			// The where text is appended after WHERE exactly as given.
			if (choicesSQLWhere != null && choicesSQLWhere.length() > 0) {
				query += " WHERE " + choicesSQLWhere;
			}

			doQuery(query);

			while (moveToNextRecord()) {
				// A field can yield several values; each is followed by ", ", and the last
				// separator is cut off, so [A, B] becomes "A, B, " and then "A, B".
				Vector titles = getFields(choicesField);
				String title = "";
				for (int i = 0; i < titles.size(); i++) {
					title += titles.get(i) + ", ";
				}
				if (title.length() >= 2) {
					title = title.substring(0, title.length() - 2);
				}
				choicesNames.add(title);
				choicesIDs.add(getField(choicesIDField));
			} // Get next choice from database
		}

		// Actually make drop down
		try {
			String value = getValueFromDB();

			for (int i = 0; i < choicesNames.size(); i++) {
				// Each id must parse as an int; a non-numeric id throws, is reported below, and
				// stops any remaining options from printing.
				int choicesID = Integer.parseInt((String) choicesIDs.get(i));
				print(" <option value=\""
						+ choicesID
						+ "\""
						+ ((value != null && value.equals(choicesID + "")) ? " SELECTED "
								: "") + ">" + choicesNames.get(i) + "</option>\n");
			}
		} catch (Throwable e) {
			Maintenance.sendBug(e);
		}
	}

	public int doStartTag() {
		super.doStartTag();

		try {
			printTimeSpentField();

			// Print out the question if there is one.
			if (question != null) {
				print("\n" + question);
				doMiddleOfQuestion();
			}
			print("<select name=\"" + getFieldAndType() + "\">");

			makeDropDowns();

			print("</select>");
			print("\n<br>\n");

			doEndOfQuestion();
		} catch (Throwable e) {
			Maintenance.sendBug(e);
		}

		// The tag body is never evaluated; all output comes from the attributes.
		return (SKIP_BODY);
	}

	public void reinit() {
		super.reinit();
		choices = null;
		choicesSQLWhere = null;
		choicesIDField = null;
		choicesTable = null;
		choicesField = null;

	}

}
