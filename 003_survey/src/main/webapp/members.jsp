<%-- Needs a login: the logged-in user's own record. --%>
<html>
<head><title>Members</title><script src="survey.js"></script></head>
<body>
<survey:survey databaseName="${initParam.databaseName}" table="tblguestuser" pageToLoginTo="login.jsp"
    userIDField="UserID" neverMakeNewRecord="true" showAMessageAboutSubmission="true"
    submitImage="images/RadioButtonEmpty.gif" submitImageRollover="images/RadioButtonFilled.gif">
  <survey:title question="Your email address" useDifferentBackgroundColor="false"/>
  <survey:textQuestion question="Email" dbField="Email"/>
</survey:survey>
<p><a href="admin.jsp">Administration</a></p>
</body>
</html>
