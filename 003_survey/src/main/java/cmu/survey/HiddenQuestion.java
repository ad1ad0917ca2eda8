package cmu.survey;

public class HiddenQuestion extends Question {
    String value;
    /**
     * Use to show a hidden field.  NOTE that THIS COULD MESS UP
     * A GENERIC UPDATE!!!  Use cmu.survey.GenericHidden instead.
     * You might have to use HiddenQuestion, however, if you have
     * a form that allows the user to select what row, etc. to
     * modify.
     */
    public HiddenQuestion() {
    }

    public HiddenQuestion(Survey s) {
        super(s);
    }

    boolean userSetValue = false;
    /**
     * Set the value or name; this is passed into the HTML textfield's
     * value property.
     * <b>Make sure to clean this beforehand!</b>
     * If you are setting the value to a String or int, be sure to 
     * <b>double-single-quote</b> it if necessary, so that if you
     * are saving a value like "John's CD's," the apostrophe gets saved!
     * (You need to use Survey.cleanStringBetter() for this.)
     * Any values set through this function will be used instead of grabbing
     * data from a db (normally the value is based on some session
     * variable or passed-in value from another page).
     */
    public void setValue(String s) {
        value = s;
        userSetValue = true;
    }

    /**
     * Set the value or name; this is passed into the HTML textfield's
     * value property.
     * This is passed in as a number instead of a String.
     */
    public void setValue(int i) {
        value = i + "";
        userSetValue = true;
	
	if (type == null || type.length() == 0)
	    type = "number"; //no longer the default, but still *used* to be the default if I'm not specifying it myself
    }

    /** Get the current value of this question */
    public String getValue() {
        return value;
    }

    public int doStartTag() {
        initSurvey();

        try {
            out.print("<input type=\"hidden\" name=\"" + getFieldAndType() + 
                    "\" value=\"");

            if (userSetValue)
                out.print(value == null ? "" : value);
	    else
                out.print(getValueFromDB());
            
            out.print("\">\n");
        } catch (Throwable e) {
            Maintenance.sendBug(e);
        }

        return SKIP_BODY;
    }
    
    public void reinit() {
        super.reinit();
        value = null;
        userSetValue = false;
    }
}
