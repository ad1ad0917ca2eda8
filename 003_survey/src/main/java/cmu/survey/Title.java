package cmu.survey;

/** A title tag that uses a title bar look.
	To show a generic large and bold title within a question. 
	<br><b>Example:</b><br>&lt;sdfcmu:title&gt; Survey Title &lt;/sdfcmu:title&gt;<br>

	 @see Question
*/
public class Title extends Question
{
boolean useDifferentBackgroundColor = true;
public void setUseDifferentBackgroundColor(boolean useDifferentBackground)
{
	useDifferentBackgroundColor = useDifferentBackground;
}


boolean bold = true;
public void setBold(boolean boldIt)
{
	bold = boldIt;
}

	public int doStartTag( )
	{	
		try
		{	
			// initSurvey has to run before doStartOfQuestion, because this tag skips
			// super.doStartTag.
			initSurvey();
			if (useDifferentBackgroundColor)
				doStartOfQuestion("#6699ff");
			else
				doStartOfQuestion();
			
			if (question != null)
			{
				print("\n");
				if (bold)
					print("<b>");
				print(question);
				if (bold)
					print("</b>");
			}

			doEndOfQuestion();
		}
		catch (Throwable e)
		{
			Maintenance.sendBug(e);
		}
		return SKIP_BODY;			
	}


	public void reinit()
	{
		super.reinit();
		// These return to their defaults so a pooled tag instance does not keep the previous
		// page's settings.
		useDifferentBackgroundColor = true;
		bold = true;
	}
}	// end class Title
