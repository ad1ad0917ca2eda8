package cmu.survey;

/**
 * A class showing a text area that the user can type their answer into, which is 
 * normally empty. If you expect the answer to be short, use a TextQuestion instead.
 */
public class TextAreaQuestion extends Question
{
	/**
	 * The defaults are an 80-column, 20-row box, kept as ints and returned as strings for tag
	 * attributes.
	 */
	int columns = 80;

	/** Get the number of columns the text box will be (not pixels)
	 */
	public String getColumns()
	{
		return columns+"";
	}
	public String getCols() { return getColumns(); }

	int rows = 20;

	/** Get the number of rows the text area (a text area is a multi-line box) will be (not pixels)
	 */
	public String getRows()
	{
		return rows+"";
	}
	/** Set the number of columns the text box is (not pixels)
	 */
	public void setColumns(String numColumns)
	{
		// A value that isn't a number throws NumberFormatException from the setter.
		columns = Integer.parseInt( numColumns );
	}
	public void setCols(String numColumns) { setColumns(numColumns); }
	/** Set the number of rows this text area tag will have (not pixels) - 
		Rows are the number of lines of type that will fit.
	 */
	public void setRows(String numRows)
	{
		rows = Integer.parseInt( numRows );
	}

	public int doStartTag( )
	{
		super.doStartTag();
		try
		{
			/* Default the answer type to a string */
			if (type == null)
				type = "string";
			printTimeSpentField();
			String value = getValueFromDB();
		
			// The stored answer is escaped before it goes between the textarea tags, so markup in
			// an earlier answer shows as text and cannot close the element.
			print ("\n" + ((question==null) ? "" : question)+
					  "<br>&nbsp;&nbsp;<textarea cols=\"" + columns + "\" rows=\"" +
					  rows + 
					  "\" name=\"" + getFieldAndType() +
					  "\" class=\"styleform\" " + getExtraJavaScripts(false) + ">" +
					  (value == null? "": escapeHtml(value) )
					  + "</textarea>&nbsp;&nbsp;\n");
			print ("\n<br>\n");
			doEndOfQuestion();
		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}
		return SKIP_BODY;
	}	

	/** Encodes text so that it shows as plain text inside HTML.
	 */
	private static String escapeHtml(String text)
	{
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': buffer.append("&amp;"); break;
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '"': buffer.append("&quot;"); break;
				case '\'': buffer.append("&#39;"); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
