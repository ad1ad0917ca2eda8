<%-- A survey of every question type, kept in tblsurvey under its id (survey.jsp?id=2). --%>
<%
    String id = request.getParameter("id");
    if (id == null) id = request.getParameter("numberKey_id");
    int surveyID = id == null ? 1 : Integer.parseInt(id.trim());
%>
<html>
<head><title>Survey</title><script src="survey.js"></script><script src="overlib.js"></script></head>
<body>
<survey:survey databaseName="${initParam.databaseName}" table="tblsurvey" where='<%= "id=" + surveyID %>'
    timeResponses="true" countTimesVisitingPageField="visits" showDeleteButton="true"
    showAMessageAboutSubmission="true" emailResultsTo="${initParam.emailResultsTo}"
    emailResultsSubjectLine="Survey results" pageWidth="640" percentQuestion="40"
    headerBackgroundColor="#6699ff" backgroundColor1="#eeeeee" backgroundColor2="#dcdcdc" submitButtonText="Save">
  <survey:title question="A short survey"/>
  <survey:hiddenQuestion dbField="id" type="numberKey" value='<%= String.valueOf(surveyID) %>'/>
  <survey:hiddenQuestion dbField="created" type="datetime" value="AUTO-GENERATE-DATETIME"/>
  <survey:textQuestion question="Your name" dbField="name" helpText="Your <b>first</b> name is enough."/>
  <survey:textAreaQuestion question="Comments" dbField="comments" cols="40" rows="3"/>
  <survey:passwordQuestion question="A secret word" dbField="secret"/>
  <survey:checkboxQuestion question="I like surveys" dbField="likes"/>
  <survey:radioButtonQuestion question="Favourite colour" dbField="color"
      choices='<%= new String[] {"Red", "Green", "Blue"} %>'/>
  <survey:radioButtonQuestion question="Mood" dbField="mood" saveTheTitle="true"
      choices='<%= new String[] {"Fine", "Can\'t say"} %>'/>
  <survey:horizontalRadioHeaders question="How much do you like the sea?"
      choices='<%= new String[] {"Not at all", "A bit", "A lot"} %>'/>
  <survey:radioButtonQuestion question="The sea" dbField="rating" horizontal="true" showTitles="false"
      choices='<%= new String[] {"Not at all", "A bit", "A lot"} %>'/>
  <survey:dropDownQuestion question="Sport" dbField="sport" type="number" choicesTable="tblchoice" choicesField="Title" choicesIDField="ChoiceID"/>
  <survey:dropDownQuestion question="Size" dbField="size" type="number" endQuestion="(shirt)"
      choices='<%= new String[] {"Small", "Medium", "Large"} %>'/>
  <survey:timeZoneQuestion question="Your time zone" dbField="zone"/>
  <survey:listRows question="All surveys" table="tblsurvey" field="name" sqlOrderBy="id"
      linkTo="survey.jsp" fieldToPassInLink="id"/>
</survey:survey>
<p id="dbMessage"><%= dbMessage == null ? "" : dbMessage %></p>
</body>
</html>
