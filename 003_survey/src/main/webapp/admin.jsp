<%-- For admins only: the site's date, in its time zone, and a user's email address. --%>
<%@ page import="cmu.survey.DatabaseConnection,cmu.survey.DatabaseList" %>
<%
    if (!DatabaseConnection.checkIsAdminAndRedirectIfFalse(request, response)) return;
    DatabaseConnection connection = new DatabaseConnection();
    connection.setDatabaseName(application.getInitParameter("databaseName"));
    connection.setPageContext(pageContext);
    connection.doStartTag();
    DatabaseList list = new DatabaseList();
    list.setupConnection(connection);
    String user = request.getParameter("user") == null ? (String) session.getAttribute("currentUserID") : request.getParameter("user");
%>
<html>
<head><title>Administration</title></head>
<body>
<p id="date"><%= DatabaseList.dateTimeFormatAmerican.format(list.getDate()) %></p>
<p id="email"><%= list.getUsersEmail(user) %></p>
</body>
</html>
<% connection.doEndTag(); %>
