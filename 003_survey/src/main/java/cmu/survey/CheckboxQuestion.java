/*
 * Renders a checkbox-style survey question as a JSP tag. It prints the question's shared opening
 * markup, then a hidden form field holding the stored answer, and then a clickable image whose
 * filled or empty state reflects that answer, followed by the question text as a second clickable
 * link. All of this visible markup is written from inside a script block, and a notice is shown to
 * browsers that cannot run it. Any failure is reported through Maintenance.sendBug, and the tag
 * body is always skipped.
 */
package cmu.survey;

public class CheckboxQuestion extends Question {
  public int doStartTag() {
    initSurvey();
    try {

      doStartOfQuestion();

      // When the tag sets no type, the type falls back to "number".
      if (this.type == null)
        this.type = "number";

      // Everything up to the closing script tag is emitted as one single-quoted document.write
      // argument, so the embedded quotes below are escaped as \\' to survive inside that literal.
      this.print("\n<" + "\u0053\u0043" + "RIPT language=\"javascript\">\n<" + "!--\n");

      this.print("document.write('");

      printTimeSpentField();

      // A null or empty stored value leaves value at 0, which shows the empty image. Only "1"
      // shows the filled image. Non-numeric text makes parseInt throw, the catch below reports it,
      // and the rest of the question is not printed.
      String valStr = getValueFromDB();
      int value = 0;
      if (valStr != null && valStr.length() > 0)
        value = Integer.parseInt(valStr);
      this.print("<input type=\"hidden\" name=\"" + getFieldAndType() + "\" value=\""
          + valStr + "\">" + "");

      this.print("<table><tr><td><a href=\"javascript:return false;\" onMouseDown=\"javascript:ClickCheckbox(\\'"
          + this.dbField
          + "\\');"
          + getTimeSpentInOnClickOrPressed(true)
          + "\"><img border=0 src=\""
          + (value == 1 ? checkboxOnImage : checkboxOffImage)
          + "\" name=\"" + this.dbField + "\"></a></td>");

      // A null question becomes empty text. Otherwise it goes through
      // Survey.cleanStringValueForApostrophesOnly before it is placed inside the single-quoted
      // document.write argument.
      String newQuestion = question == null ? "" : Survey
          .cleanStringValueForApostrophesOnly(question);

      this.print("<td><a href=\"javascript:return false;\" onMouseDown=\"javascript:ClickCheckbox(\\'"
          + this.dbField
          + "\\');\" style=\"text-decoration: none\" CLASS=checkboxOrRadio>&nbsp;"
          + newQuestion + "</a></td></tr></table>" + "');\n// -->\n<" + "/SCRIPT>\n");

      this.print("\n<NOSCRIPT>\n");
      this.print("This question cannot be answered with a non-JavaScript enabled browser!  Please upgrade to Netscape, Internet Explorer, or Opera.");

      this.print("</NOSCRIPT>\n");

      doEndOfQuestion();

    }
    catch (Throwable e) {
      Maintenance.sendBug(e);
    }
    return SKIP_BODY;

  }

  /**
   * Both image paths are built once, when the class loads, from Question.imageDirectory.
   */
  static String checkboxOnImage = cmu.survey.Question.imageDirectory + "CheckboxFilled.gif";
  static String checkboxOffImage = cmu.survey.Question.imageDirectory + "CheckboxEmpty.gif";

}
