package cmu.survey;

/**
 * A class to put in a text-entry text box question, where the user will type their answer
 */
public class TextQuestion  extends Question
{
	String inputType = "text";

	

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
			if (question != null)
			{
				  print("\n<br>" + question);
				  doMiddleOfQuestion();
			}
					  // The value is escaped because it sits inside a double-quoted value
					  // attribute, where a raw quote would end it.
					  print("<input type=\"" +
					  inputType + "\" name=\"" + getFieldAndType() + "\""
					  + " value=\"" + ( value == null ? "" : escapeHtml(value) ) + "\" size=25 maxlength=255 " +
				   	getExtraJavaScripts(false) + ">\n");
			print ("\n<br>\n");
			doEndOfQuestion();
		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}
		return SKIP_BODY;
	}	

	/** Encodes text so that it shows as plain text inside an HTML attribute.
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
