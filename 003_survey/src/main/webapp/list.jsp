<%-- Lists of the surveys. --%>
<html>
<head><title>Surveys</title></head>
<body>
<survey:databaseConnection databaseName="${initParam.databaseName}">
  <h3>Surveys</h3>
  <ul id="links">
    <survey:databaseList databaseQuery="SELECT id, name FROM tblsurvey ORDER BY id" field="name"
        linkTo="survey.jsp" fieldToPassInLink="id" startWith="<li>" endWith="</li>" saveAsSession="true"/>
  </ul>
  <h3>Surveys of people who like surveys</h3>
  <select id="options" name="ignore_likers" multiple>
    <survey:databaseList databaseQuery="SELECT id, name FROM tblsurvey ORDER BY id" field="name"
        optionTag="true" fieldToPassInLink="id" auxDatabaseQuery="SELECT id FROM tblsurvey WHERE likes=1 ORDER BY id"/>
  </select>
  <h3>Names, A to Z</h3>
  <div id="names"><survey:tableField table="tblsurvey" field="name" sqlwhere="name IS NOT NULL" SQLOrderBy="name" endWith="<br>"/></div>
</survey:databaseConnection>
<p id="saved"><%= session.getAttribute("name") %></p>
</body>
</html>
