<%-- A plain form saved by the genericUpdate tag into the table named by the "tableName" session attribute. --%>
<% session.setAttribute("tableName", "tblsurvey"); %>
<html>
<head><title>Quick update</title></head>
<body>
<survey:databaseConnection databaseName="${initParam.databaseName}">
  <survey:genericUpdate/>
  <p id="dbMessage"><%= dbMessage == null ? "" : dbMessage %></p>
</survey:databaseConnection>
<form action="update.jsp" method="post">
  Survey number <input type="text" name="numberKey_id">
  Name <input type="text" name="string_name">
  <input type="submit" name="submit" value="Save">
</form>
</body>
</html>
