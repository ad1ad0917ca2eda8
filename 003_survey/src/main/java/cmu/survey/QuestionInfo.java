package cmu.survey;

/**
A bunch of data that we have for a question, kept in the survey's question history.
See {@link Question#flushBufferedPrint} for its use.
 */

public class QuestionInfo
{
	String questionText;
	Question probablyInvalidQuestion;
	int numberOfColumns = 0;
	String type;
	String dbField;
	boolean unclosedTable = true;

	public QuestionInfo()
	{
	}

	public QuestionInfo(String questionText, String dbField, String type, int numberOfColumns, Question theQuestion)
	{
		this.questionText = questionText;
		this.dbField = dbField;
		this.type = type;
		this.numberOfColumns = numberOfColumns;
		probablyInvalidQuestion = theQuestion;
	}

	/**
	 * Returns the question text followed by the field in parentheses.
	 */
	public String toString()
	{
		return questionText + "(" + dbField + ")";
	}
}
