<%-- Log in as a user of tblguestuser; login.jsp?ignore_signup=yes makes a new user instead. --%>
<%@ page import="cmu.survey.TableField,java.util.Vector" %>
<html>
<head><title>Log in</title><script src="survey.js"></script></head>
<body>
<survey:survey databaseName="${initParam.databaseName}" table="tblguestuser" isLoginPage="true"
    tableToVerifyLoginTo="tblguestuser" userIDField="UserID" nextPage="members.jsp"
    createUsersAtLogin="${param.ignore_signup == 'yes'}" submitButtonText="Log in">
  <survey:title question="${param.ignore_signup == 'yes' ? 'Sign up' : 'Log in'}"/>
  <survey:textQuestion question="User ID" dbField="UserID" type="stringKey"/>
  <survey:passwordQuestion question="Password" dbField="Password" type="passwordKey"/>
  <input type="hidden" name="ignore_signup" value="${param.ignore_signup == 'yes' ? 'yes' : ''}">
</survey:survey>
<p id="dbMessage"><%= dbMessage == null ? "" : dbMessage %></p>
<%
    // Once logged in, the user and whether they are an admin, for the pages that check it
    String loginWhere = (String) session.getAttribute(request.getRequestURI() + ": LoginLoginWhere");
    String userID = (String) session.getAttribute(request.getRequestURI() + ": LoginUserID");
    if (loginWhere != null && userID != null) {
        Vector isAdmin = TableField.getPlainTableFieldsVector("tblguestuser", "IsAdmin", loginWhere,
            application.getInitParameter("databaseName"));
        session.setAttribute("currentUserID", userID);
        session.setAttribute("isAdmin", isAdmin == null ? "0" : isAdmin.get(0));
    }
%>
</body>
</html>
