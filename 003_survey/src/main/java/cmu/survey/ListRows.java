/*
 * Renders one question as the values of a single database column, each followed by an HTML line
 * break, optionally turned into links, filtered and ordered by SQL fragments set as tag
 * attributes.
 */
package cmu.survey;

public class ListRows extends Question {
	String table;
	String sqlwhere;
	String sqlOrderBy;

	public void setTable(String theTable) {
		this.table = theTable;
	}

  public void setSqlwhere(String value) {
    sqlwhere = value;
  }
	public String getSqlwhere() {
		return sqlwhere;
	}
  public void setSqlOrderBy(String value) {
    sqlOrderBy = value;
  }

	public int doStartTag() {
		super.doStartTag();
		TableField tableField;

		try {

			tableField = new TableField();
			tableField.setupConnection(theConnection);
			// Without a table attribute, the column is read from the survey's own table.
			if(table!=null) {
				tableField.setTable(table);
			} else {
				tableField.setTable(survey.getTable()); // make them get from getTable()
			}

			tableField.setField(field);
			tableField.setEndWith("<br>");
			// Links are set only for a non-empty linkTo; otherwise the values print as plain text.
			if(linkTo!=null&&linkTo.length()>0) {
				tableField.setLinkTo(linkTo);
				tableField.setFieldToPassInLink(fieldToPassInLink);
			}

			tableField.setSqlwhere(sqlwhere);
			tableField.setSQLOrderBy(sqlOrderBy);

			print(tableField.getTableField());

			doEndOfQuestion();
		} catch(Throwable e) {
			Maintenance.sendBug(e);
		}
		return SKIP_BODY;
	}

	/**
	 * Clears the attributes so a reused tag instance does not carry the previous table, filter or
	 * order into its next use.
	 */
	public void reinit() {
		super.reinit();
		sqlOrderBy=null;
		sqlwhere=null;
		table=null;
	}
		
}
