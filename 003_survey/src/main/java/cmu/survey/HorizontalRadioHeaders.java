/*
 * Prints a header row of bold, centered choice labels, with optional bold question text first,
 * between doStartOfQuestion and doEndOfQuestion, preceding each label with doMiddleOfQuestion.
 */
package cmu.survey;

public class HorizontalRadioHeaders extends Question {
    String[] choices;

    public String[] getChoices() {
        return choices;
    }

    public void setChoices(String[] newChoices) {
        choices = newChoices;
    }

    public int doStartTag() {
        try {
            initSurvey();
	    doStartOfQuestion("#6699ff");
	    if (question != null)
		print("\n<b>"+question+"</b>");
	    // Choices must be set first; null choices throw here, and the catch reports it through
	    // sendBug.
	    for (int i=0;i<choices.length;i++) {
		doMiddleOfQuestion();
                print("<b><center>" + choices[i] + "</center></b>");
	    }
	    doEndOfQuestion();
        } catch (Throwable e) {
            Maintenance.sendBug(e);
        }

        return SKIP_BODY;
    }
}
